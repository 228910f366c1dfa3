/*
 * Loads the Photo-Blog template into a Document bound to a WebView, fills the "collage" area with
 * two photos through a PhotoPicker, then edits it in a CollageEditLayout and checks the saved
 * order. The document's updates arrive as posted work, so each step is followed by settle() before
 * its results are read. The calls must run in this order: the template loads before the area is
 * looked up, the gallery event precedes sendPhotoList, and the editor is bound and laid out before
 * the touches so the cells have real bounds.
 */
package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.htc.doc.layoutEngine.Document;
import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.dialog.PhotoPicker;
import com.htc.doc.layoutEngine.dialog.PhotoPickerUi;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A photo collage: two photos come in through the photo picker, the collage editor opens on the
 * collage area, one photo is dragged onto the other's cell, and the edit is confirmed; the
 * document's collage then holds the photos in swapped order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class CollageSwapTest {

    static final String TEMPLATE = "file:///android_asset/templates/Photo-Blog/PhotoBlogTemplate.js";

    /** The gallery is "launched" (canAddPhotos false keeps the request open for the list). */
    static class GalleryUi implements PhotoPickerUi {
        @Override public boolean canAddPhotos(int amount) { return false; }
        @Override public void openCamera(String areaId, String cameraBlockId) { }
        @Override public void showOptions(String[] options, DialogInterface.OnClickListener l, DialogInterface.OnCancelListener c) { }
        @Override public int resolveId(String resourceName) { return 0; }
    }

    /**
     * Twenty passes of idling the main looper with a 20 ms sleep between give about 400 ms for
     * work posted from elsewhere; the last idle runs whatever was posted during the final sleep.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** settle(), then runs the main looper until done holds: background loads take longer on a busy machine. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The condition is checked before every pass, for at most 20000 ms. A timeout returns quietly,
     * so the assertion that follows is what reports the failure.
     */
    static void settle(Condition done) throws Exception {
        settle();
        for (long end = System.currentTimeMillis() + 20000; !done.holds() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void draggedPhotoSwapsWithTheOtherCell() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Document document = new Document();
        document.associate(new WebView(activity), new URL("file:///android_asset/layoutEngine/host.html"));
        document.loadDocument(new URL(TEMPLATE), "PhotoBlogTemplate", null);
        settle();

        PhotoPicker picker = new PhotoPicker(activity, document, new GalleryUi());
        ContainerArea collage = (ContainerArea) document.getAreaHelper().getArea("collage");
        collage.triggerEvent("gallery");
        settle();
        picker.sendPhotoList(new JSONArray().put("file:///sdcard/a.jpg").put("file:///sdcard/b.jpg"));
        settle(() -> collage.getBlockElementCount() == 2);
        assertEquals(2, collage.getBlockElementCount());
        // Both ids are kept so the swap can be proven afterwards; assertNotEquals rules out a pass
        // where two equal ids would look swapped without moving.
        String first = collage.getBlockElement(0).id();
        String second = collage.getBlockElement(1).id();
        assertNotEquals(first, second);

        CollageEditLayout editor = new CollageEditLayout(activity);
        // Draws 100x100 solid bitmaps, red for a path ending in a.jpg and green for any other, so
        // the editor never reads a file.
        editor.setOnRequestBitmapCallback(new BitmapLoader2() {
            @Override
            public Bitmap loadBitmap(String path) {
                Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                b.eraseColor(path.endsWith("a.jpg") ? Color.RED : Color.GREEN);
                return b;
            }
        });
        activity.setContentView(editor);
        HitResult hit = new HitResult();
        hit.area = collage;
        editor.setCollageBlockElement(hit);
        // The block count comes from the collage's own data, so the editor builds one block per
        // photo the document holds.
        editor.loadBlocks(editor.getCollageData().getInt("count"));
        editor.bindLayout(hit, 1.0f, 2, "collage", null);
        settle(() -> editor.blockLayouts.size() == 2);
        // Measuring and laying out at 540 by 540 gives the block views the bounds that the touch
        // coordinates below are taken from.
        editor.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 540, 540);
        assertEquals(2, editor.blockLayouts.size());

        View from = editor.blockLayouts.get(0);
        View to = editor.blockLayouts.get(1);
        // Each point is the centre of its cell, found from that cell's left or top edge plus half
        // its width or height.
        float x0 = from.getLeft() + from.getWidth() / 2f, y0 = from.getTop() + from.getHeight() / 2f;
        float x1 = to.getLeft() + to.getWidth() / 2f, y1 = to.getTop() + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 16 ms apart step linearly from one centre to the other; at i = 5 the finger is
        // halfway, at (x0 + x1) / 2.
        for (int i = 1; i <= 10; i++) {
            editor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));

        editor.saveEdits(true, true);
        // The save lands asynchronously, so the test waits until the first block carries the
        // second photo's id.
        settle(() -> second.equals(collage.getBlockElement(0).id()));

        assertEquals(second, collage.getBlockElement(0).id());
        assertEquals(first, collage.getBlockElement(1).id());
    }
}
