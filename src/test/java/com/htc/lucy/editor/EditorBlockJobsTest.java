package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.UrlOverlapInfo;
import com.htc.lucy.R;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The editor's block jobs, each driven from the editor's own buttons, panels and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class EditorBlockJobsTest {

    /** Blocks of the page the layout engine counts by kind, with the given JS filter on their binding data. */
    static int blocks(LandingActivity editor, String kind, String filter) throws Exception {
        JSONObject counts = editor.mHelper.document.getAreaHelper().getBlockElementNumber("htc-editableArea", filter);
        return counts.has(kind) ? counts.getInt(kind) : 0;
    }

    /** The smiley tool opens the sticker panel; a sticker tapped there lands in the page as a sticker image block, kept with the note. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
        assertEquals(1, EditorJobsTest.pictures(EditorJobsTest.savedAndReopened(editor)).size());
    }
    /** A picture picked in the gallery, inserted by the editor as the gallery's answer arrives. */
    public static String insertPicture(LandingActivity editor) throws Exception {
        return insertPicture(editor, 200, 150);
    }

    static String insertPicture(LandingActivity editor, int width, int height) throws Exception {
        pickPicture(editor, width, height);
        putDown(editor);
        return editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea",
                "function(element) { return element.type() == 'ImageBlockElement'; }")[0];
    }

    /** A single inserted picture or shot comes placed over the page; Done puts it down. */
    static void putDown(LandingActivity editor) {
        Home.await(() -> editor.mEditorParent.isBlockOverlap() && !editor.mEditorParent.mIsStartingFloat);
        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
    }

    /** One picture picked in the gallery from the editor's menu, inserted as the gallery's answer arrives. */
    static void pickPicture(LandingActivity editor, int width, int height) throws Exception {
        Home.menu(editor, R.id.landing_menu_insert_image);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery;
        do {
            gallery = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult();
        } while (!android.content.Intent.ACTION_GET_CONTENT.equals(gallery.intent.getAction()));
        java.io.File png = new java.io.File(Home.app().getExternalCacheDir(), "block.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.Intent result = new android.content.Intent().setType("image/png").setData(android.net.Uri.fromFile(png));
        org.robolectric.Shadows.shadowOf(editor).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, result);
        awaitInserted(editor);
    }

    /** The insert's progress shown and gone (the page is asked nothing meanwhile: the insert's thread talks to it). */
    static void awaitInserted(LandingActivity editor) {
        String inserting = editor.getString(R.string.insert_image_DBtitle);
        Home.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d instanceof android.app.ProgressDialog && !d.isShowing()
                        && inserting.equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getTitle()))));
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
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A long press on the block selects it for editing in the block layer. */
    static void select(LandingActivity editor, String id) throws Exception {
        select(editor, id, 0);
    }

    /** A long press dx px right of the block's middle. */
    static void select(LandingActivity editor, String id, float dx) throws Exception {
        float[] at = onScreen(editor, id);
        at[0] += dx;
        touch(editor.mEditorParent, MotionEvent.ACTION_DOWN, at[0], at[1]);
        later(1000);
        Home.await(() -> editor.mEditorParent._context != null && !editor.mEditorParent.mIsStartingFloat);
        touch(editor.mEditorParent, MotionEvent.ACTION_UP, at[0], at[1]);
        Home.idle();
        assertEquals(id, editor.mEditorParent._context.element.id());
    }

    static void later(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Fingers on the block layer (x, y pairs), a moment after the last touch (the layer skips closer ones). */
    static void fingers(LandingActivity editor, int action, float... xy) throws InterruptedException {
        Thread.sleep(20);
        later(20);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = android.os.SystemClock.uptimeMillis();
        editor.mEditorParent.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static OverlapInfo placed(LandingActivity editor, String id) throws Exception {
        return ((com.htc.doc.layoutEngine.api.MediaBlock) editor.mHelper.document.getAreaHelper().getBlockElement(id)).overlapInfo();
    }

    /** A selected picture follows one finger; two fingers spread and turn it; the page keeps the result. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)
    public void blockMovedScaledAndRotated() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Album", "beach");
        String id = insertPicture(editor);
        select(editor, id);
        OverlapInfo before = placed(editor, id);
        float zoom = editor.mEditorView.getCurrentScale();
        float[] at = onScreen(editor, id);

        fingers(editor, MotionEvent.ACTION_DOWN, at[0], at[1]);
        fingers(editor, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 20);
        fingers(editor, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 40);
        fingers(editor, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 40);
        Home.await(() -> editor.mEditorParent._context.mode == EditMode.None);
        OverlapInfo moved = placed(editor, id);
        assertEquals(before.position.first + 60 / zoom, moved.position.first, 2);
        assertEquals(before.position.second + 40 / zoom, moved.position.second, 2);

        // fingers 80 px apart spread to 120 px and turn by 30 degrees around the block's middle
        float[] c = onScreen(editor, id);
        fingers(editor, MotionEvent.ACTION_DOWN, c[0] - 40, c[1]);
        fingers(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0] - 40, c[1], c[0] + 40, c[1]);
        float dx = (float) (60 * Math.cos(Math.PI / 6)), dy = (float) (60 * Math.sin(Math.PI / 6));
        fingers(editor, MotionEvent.ACTION_MOVE, c[0] - dx, c[1] - dy, c[0] + dx, c[1] + dy);
        fingers(editor, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0] - dx, c[1] - dy, c[0] + dx, c[1] + dy);
        fingers(editor, MotionEvent.ACTION_UP, c[0] - dx, c[1] - dy);
        Home.await(() -> editor.mEditorParent._context.mode == EditMode.None);
        OverlapInfo turned = placed(editor, id);
        assertEquals(1.5, turned.scaleFactor.first, 0.05);
        assertEquals(30, turned.ratio, 0.5);

        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
        assertEquals(30, placed(editor, id).ratio, 0.5);
    }

    /** A long press on a picture selects it for editing; delete in the operation bar (confirmed) removes it. */
    @Test
    public void blockSelectedAndDeleted() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Album", "beach");
        String id = insertPicture(editor);
        select(editor, id);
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

    /** Strokes drawn with the draw tool become an image block when the user goes back to the keyboard. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)
    public void penStrokesBecomeImageBlock() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Sketch", "cat");
        String images = "function(element) { return element.type() == 'ImageBlockElement'; }";
        assertEquals(null, editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", images));
        editor.findViewById(R.id.landing_draw).performClick();
        Home.idle();
        assertTrue(editor.mPenView.getActivate());

        stroke(editor, 0.25f);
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

    /** The rectangle tool's corner dragged in crops the selected picture; an outline drawn with the free tool cuts it to that shape; each result, and the note reopened, is picked near its edge. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void blockCroppedAndCutToFreeShape() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Album", "beach");
        String id = insertPicture(editor, 1200, 900);
        select(editor, id);
        UrlOverlapInfo before = (UrlOverlapInfo) placed(editor, id);
        editor.mImageEditingBar.findViewById(R.id.reediting_rectButton).performClick();
        later(300);
        htc.note.lib.ClipEditor clip = (htc.note.lib.ClipEditor) editor.mEditorParent._clipEditor;
        assertTrue(clip.isShown());
        android.graphics.Rect r = new android.graphics.Rect(clip.getRect());
        touch(clip, MotionEvent.ACTION_DOWN, r.right, r.bottom);
        for (int i = 1; i <= 5; i++) {
            touch(clip, MotionEvent.ACTION_MOVE, r.right - i * r.width() / 15, r.bottom - i * r.height() / 15);
        }
        touch(clip, MotionEvent.ACTION_UP, r.right - r.width() / 3, r.bottom - r.height() / 3);
        assertTrue(clip.getRect().width() < r.width());
        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
        UrlOverlapInfo cropped = (UrlOverlapInfo) placed(editor, id);
        assertTrue(!before.primaryUrl.equals(cropped.primaryUrl));
        assertTrue(cropped.offsetX < before.offsetX);
        assertTrue(editor.mHelper.document.getAreaHelper().getBlockElement(id).bindingData().has("cropRect"));

        // the free tool: a closed loop drawn over the picture
        selectNearEdge(editor, id);
        editor.mImageEditingBar.findViewById(R.id.reediting_freeButton).performClick();
        later(300);
        View free = editor.mEditorParent._freeShapeEditor;
        assertTrue(free.isShown());
        float cx = free.getWidth() / 2f, cy = free.getHeight() / 2f, rad = Math.min(cx, cy) * 0.7f;
        touch(free, MotionEvent.ACTION_DOWN, cx + rad, cy);
        for (int i = 1; i <= 24; i++) {
            touch(free, MotionEvent.ACTION_MOVE, cx + rad * (float) Math.cos(i * Math.PI / 12), cy + rad * (float) Math.sin(i * Math.PI / 12));
        }
        free.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(free.getWidth(), free.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        touch(free, MotionEvent.ACTION_UP, cx + rad, cy);
        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
        assertEquals(1, blocks(editor, "ImageBlockElement", "function(element) { return element.polygon().length > 8; }"));
        selectNearEdge(editor, id);
        editor.findViewById(R.id.landing_operationbar_done).performClick();
        Home.await(() -> editor.mEditorParent._context == null);
        selectNearEdge(EditorJobsTest.savedAndReopened(editor), id);
    }

    /** The block's outline spans its width and height, so a long press 3/10 of its width right of its middle selects it. */
    static void selectNearEdge(LandingActivity editor, String id) throws Exception {
        JSONObject s = new JSONObject(EditorCollageTest.page(editor, "(function(s) { var x = $.map(s.polygon, function(p) { return p.x; }),"
                + " y = $.map(s.polygon, function(p) { return p.y; }); return { w: s.width, h: s.height,"
                + " spanX: Math.max.apply(null, x) - Math.min.apply(null, x), spanY: Math.max.apply(null, y) - Math.min.apply(null, y) };"
                + " })(BlockElement.getObject('#" + id + "').s)"));
        assertEquals(s.getDouble("w"), s.getDouble("spanX"), 5);
        assertEquals(s.getDouble("h"), s.getDouble("spanY"), 5);
        select(editor, id, 0.3f * s.getInt("w") * editor.mEditorView.getCurrentScale());
    }

    /** A stroke on the pen layer, from (1/4, top) of the layer to the right and down. */
    static void stroke(LandingActivity editor, float top) {
        View pen = editor.mPenView;
        int w = pen.getWidth(), h = pen.getHeight();
        // the screen draws the layer once it is shown
        pen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)));
        long t = android.os.SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4f, h * top, 0));
        for (int i = 1; i <= 20; i++) {
            pen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    w / 4f + i * w / 50f, h * top + i * h / 80f, 0));
        }
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP,
                w / 4f + w / 2.5f, h * top + h / 4f, 0));
        Home.idle();
    }

    /** A drawing low on the short page, saved and opened again, is selected and goes back to the pen with the edit button, the page left at its top; a stroke added there comes back as the new drawing in its place. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void drawingReEdited() throws Exception {
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_create);
        LandingActivity drawer = Home.launch(LandingActivity.class, org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).get();
        // the birthday card: its page is a free (floating) area, where drawings are placed
        EditorJobsTest.pickTemplate(drawer, java.util.Arrays.asList(com.htc.lucy.template.TemplateRepository.templateNames).indexOf("CardBirthdayTemplate"));
        String images = "function(element) { return element.type() == 'ImageBlockElement'; }";
        drawer.findViewById(R.id.landing_draw).performClick();
        Home.idle();
        stroke(drawer, 0.6f);
        drawer.findViewById(R.id.landing_keyboard).performClick();
        Home.await(() -> flattened(drawer, images));
        LandingActivity editor = EditorJobsTest.savedAndReopened(drawer);
        java.util.List<android.graphics.Bitmap> drawn = EditorJobsTest.pictures(editor);
        assertEquals(1, drawn.size());
        String id = firstBlock(editor, images);

        select(editor, id);
        assertTrue(editor.mFreeDrawEditingBar.isShown());
        editor.mFreeDrawEditingBar.findViewById(R.id.reediting_button).performClick();
        Home.await(() -> editor.mIsReEdit && firstBlock(editor, images) == null);
        assertEquals(0, editor.mEditorView.getScrollY());
        later(1000);
        assertTrue(editor.mPenView.getActivate());
        stroke(editor, 0.5f);
        editor.findViewById(R.id.landing_keyboard).performClick();
        Home.await(() -> flattened(editor, images));
        assertEquals(1, editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-floatingArea", images).length);
        // the old drawing and the new stroke above it make one taller picture
        java.util.List<android.graphics.Bitmap> kept = EditorJobsTest.pictures(EditorJobsTest.savedAndReopened(editor));
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getHeight() > drawn.get(0).getHeight());
    }

    /** The drawing's block is placed and its strokes are handed on: queued for the flatten, or gone from the pen layer (a save before that would flatten them again). */
    static boolean flattened(LandingActivity editor, String images) {
        return firstBlock(editor, images) != null && (!editor.mLayerMgr.isQueueEmpty() || !editor.mPenView.hasPendingPens() || editor.mPenView.isDrawEmpty());
    }

    /** The first such block of the free area, read past the bridge (EditorCollageTest.page): the flatten's thread talks to the page meanwhile. */
    static String firstBlock(LandingActivity editor, String filter) {
        String id = EditorCollageTest.page(editor, "(function(){ var ids = [];"
                + " $('.' + FloatingAreaHelper.classOfFloatingarea).each(function(index, area) {"
                + " $(area).genericarea('getBlockElement').each(function(element) { if ((" + filter + ")(element)) ids.push(element.id()); });"
                + " }); return ids.length ? ids[0] : null; })()");
        return id == null || id.equals("null") ? null : id.replace("\"", "");
    }
}
