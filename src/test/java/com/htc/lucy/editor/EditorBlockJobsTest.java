package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The editor's block jobs (J24, J27, J29), each driven from the editor's own buttons, panels and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class EditorBlockJobsTest {

    /** Blocks of the page the layout engine counts by kind, with the given JS filter on their binding data. */
    static int blocks(LandingActivity editor, String kind, String filter) throws Exception {
        JSONObject counts = editor.mHelper.document.getAreaHelper().getBlockElementNumber("htc-editableArea", filter);
        return counts.has(kind) ? counts.getInt(kind) : 0;
    }

    /** J29: the smiley tool opens the sticker panel; a sticker tapped there lands in the page as a sticker image block. */
    @Test
    public void stickerPickedBecomesStickerBlock() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Card", "happy birthday");
        String stuck = "function(element) { var data = element.bindingData(); return data && data['stick'] == true; }";
        assertEquals(0, blocks(editor, "ImageBlockElement", stuck));

        editor.findViewById(R.id.landing_smiley).performClick();
        Home.idle();
        assertTrue(editor.mSmileyPanel.isShowing());
        View panel = org.robolectric.Shadows.shadowOf(Home.app()).getLatestPopupWindow().getContentView();
        panel.findViewWithTag(1001.0f).performClick();
        android.widget.GridView grid = (android.widget.GridView) panel.findViewById(R.id.smiley_photo_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        // placed, the sticker is handed to the block layer for the user to move it into place
        Home.await(() -> editor.mEditorParent._context != null && editor.mCurStickerBlockId == null);
        assertEquals(1, blocks(editor, "ImageBlockElement", stuck));
        assertTrue(!editor.mSmileyPanel.isShowing());
    }
    /** A picture picked in the gallery, inserted by the editor as the gallery's answer arrives. */
    static String insertPicture(LandingActivity editor) throws Exception {
        Home.menu(editor, R.id.landing_menu_insert_image);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery;
        do {
            gallery = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult();
        } while (!android.content.Intent.ACTION_GET_CONTENT.equals(gallery.intent.getAction()));
        java.io.File png = new java.io.File(Home.app().getExternalCacheDir(), "block.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent result = new android.content.Intent().setType("image/png").setData(android.net.Uri.fromFile(png));
        org.robolectric.Shadows.shadowOf(editor).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, result);
        String images = "function(element) { return element.type() == 'ImageBlockElement'; }";
        Home.await(() -> {
            try {
                return editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Home.await(() -> editor._progressDialog == null || !editor._progressDialog.isShowing());
        return editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images)[0];
    }

    /** Where a block's middle is on the screen, over the editor's layer. */
    static float[] onScreen(LandingActivity editor, String blockId) throws Exception {
        com.htc.doc.layoutEngine.api.BoxValues<Integer> box =
                editor.mHelper.document.getAreaHelper().getBlockElement(blockId).tranBoundingBox();
        float scale = editor.mEditorView.getCurrentScale();
        return new float[] { (box.left + box.width / 2f) * scale - editor.mEditorView.getScrollX(),
                (box.top + box.height / 2f) * scale - editor.mEditorView.getScrollY() };
    }

    static void touch(View view, int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** J27: a long press on a picture selects it for editing; delete in the operation bar (confirmed) removes it. */
    @Test
    public void blockSelectedAndDeleted() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Album", "beach");
        String id = insertPicture(editor);
        float[] at = onScreen(editor, id);

        touch(editor.mEditorParent, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Home.await(() -> editor.mEditorParent._context != null && !editor.mEditorParent.mIsStartingFloat);
        touch(editor.mEditorParent, android.view.MotionEvent.ACTION_UP, at[0], at[1]);
        Home.idle();
        assertTrue(editor.mEditorParent._context != null);
        assertEquals(id, editor.mEditorParent._context.element.id());
        View delete = editor.findViewById(R.id.landing_operationbar_delete);
        assertTrue(delete.isShown());

        delete.performClick();
        Home.pressOk();
        String images = "function(element) { return element.type() == 'ImageBlockElement'; }";
        Home.await(() -> {
            try {
                return editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Home.await(() -> editor.mEditorParent._context == null);
    }

    /** J24: strokes drawn with the draw tool become an image block when the user goes back to the keyboard. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)
    public void penStrokesBecomeImageBlock() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Sketch", "cat");
        String images = "function(element) { return element.type() == 'ImageBlockElement'; }";
        assertEquals(null, editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images));
        editor.findViewById(R.id.landing_draw).performClick();
        Home.idle();
        assertTrue(editor.mPenView.getActivate());

        View pen = editor.mPenView;
        int w = pen.getWidth(), h = pen.getHeight();
        // the screen draws the layer once it is shown
        pen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)));
        long t = android.os.SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w / 4f, h / 4f, 0));
        for (int i = 1; i <= 20; i++) {
            pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE,
                    w / 4f + i * w / 50f, h / 4f + i * h / 80f, 0));
        }
        pen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP,
                w / 4f + w / 2.5f, h / 4f + h / 4f, 0));
        Home.idle();
        assertTrue(!editor.mPenView.isEmpty());

        editor.findViewById(R.id.landing_keyboard).performClick();
        Home.await(() -> {
            try {
                return editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
