package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.template.TemplateRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The editor's collage: a tap on the empty collage fills it from the gallery; its editor's style bar restyles it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class EditorCollageTest {

    /**
     * The page's collage as the page holds it, read past the layout engine's bridge: a read through
     * the bridge on the main thread would hold up the editor's worker threads that wait for it.
     */
    static String page(LandingActivity editor, String script) {
        String[] json = new String[1];
        editor.mEditorView.evaluateJavascript(script, v -> json[0] = v);
        Home.idle();
        return json[0];
    }

    static JSONObject collage(LandingActivity editor) {
        try {
            return new JSONObject(page(editor, "$('#collage').collagearea('getCollageData')"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int style(LandingActivity editor) {
        return collage(editor).optJSONObject("config").optInt("style");
    }

    /** The user long-presses the middle of the collage on the page; its editor opens with the style bar. */
    static void tapCollage(LandingActivity editor) throws Exception {
        JSONObject box = collage(editor).getJSONObject("areaBoundingBox");
        float scale = editor.mEditorView.getCurrentScale();
        float x = (box.getInt("left") + box.getInt("width") / 2f) * scale - editor.mEditorView.getScrollX();
        float y = (box.getInt("top") + box.getInt("height") / 2f) * scale - editor.mEditorView.getScrollY();
        long t = SystemClock.uptimeMillis();
        editor.mEditorParent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.mEditorParent.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        Home.await(() -> editor.mCollageEditor != null && editor.mCollageEditor.isEditable()
                && editor.mCollageStyleBar.getChildAt(0).hasOnClickListeners());
        assertTrue(editor.mCollageEditingBar.isShown());
    }

    /** A tap on the empty collage in the page offers camera or gallery; the user picks the gallery. */
    static ShadowActivity.IntentForResult askGallery(LandingActivity editor) {
        editor.mEditorView.evaluateJavascript("document.getElementById('collage').click()", null);
        Home.await(() -> editor._alertDialog != null && editor._alertDialog.isShowing());
        editor._alertDialog.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult[] gallery = new ShadowActivity.IntentForResult[1];
        Home.await(() -> (gallery[0] = shadowOf(editor).getNextStartedActivityForResult()) != null
                && Intent.ACTION_GET_CONTENT.equals(gallery[0].intent.getAction()));
        return gallery[0];
    }

    /** A new note from the home screen, on the photo-blog template. */
    static LandingActivity photoBlogNote() {
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_create);
        Intent editorIntent = shadowOf((Activity) home).getNextStartedActivity();
        LandingActivity editor = Home.launch(LandingActivity.class, editorIntent).get();
        EditorJobsTest.pickTemplate(editor, Arrays.asList(TemplateRepository.templateNames).indexOf("PhotoBlogTemplate"));
        return editor;
    }

    @Test
    public void galleryPhotoFillsCollageAndStyleBarRestylesIt() throws Exception {
        LandingActivity editor = photoBlogNote();
        ShadowActivity.IntentForResult gallery = askGallery(editor);
        File png = new File(Home.app().getExternalCacheDir(), "cell.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setType("image/png").setData(Uri.fromFile(png)));
        Home.await(() -> page(editor, "BlockElement.getObject($('#collage').collagearea('getBlockElementId', 0)).s.url")
                .endsWith(".png\"") && collage(editor).optInt("count") == 1
                && (editor._progressDialog == null || !editor._progressDialog.isShowing()));

        // a cancelled delete confirmation leaves no dialog counted; a tap opens the filled collage's editor,
        // and the collage takes the style picked in its style bar
        Home.menu(editor, R.id.landing_menu_delete);
        Home.latestDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Home.idle();
        tapCollage(editor);
        int before = style(editor);
        View other = editor.mCollageStyleBar.getChildAt(before == 1 ? 0 : 1);
        other.performClick();
        Home.await(() -> style(editor) != before);
        assertEquals(((Integer) other.getTag()).intValue(), style(editor));
    }

    /** Backing out of the gallery answers the collage's request: the next tap offers the photo sources again. */
    @Test
    public void cancelledGalleryLeavesCollageAskingAgain() throws Exception {
        LandingActivity editor = photoBlogNote();
        ShadowActivity.IntentForResult gallery = askGallery(editor);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        Home.idle();
        assertEquals(Intent.ACTION_GET_CONTENT, askGallery(editor).intent.getAction());
    }
}
