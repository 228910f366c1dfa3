package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.htc.lucy.R;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.host.PdfDocumentShadow;
import com.htc.lucy.template.BackgroundActivity;
import com.htc.lucy.template.TemplateRepository;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The note editor's jobs, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class EditorJobsTest {

    /** Home screen menu "create": the editor opens for a new note, then the template picker. */
    static LandingActivity newNoteFromHome() {
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_create);
        Intent editorIntent = shadowOf((Activity) home).getNextStartedActivity();
        LandingActivity editor = Home.launch(LandingActivity.class, editorIntent).get();
        pickTemplate(editor, 0);
        return editor;
    }

    /** From the launcher, a new note whose title and text the user types in the editor. */
    public static LandingActivity typeNote(String title, String text) {
        LandingActivity editor = newNoteFromHome();
        editor.mTitleView.setText(title);
        editor.mHelper.insertText(text);
        return editor;
    }

    /** The next activity started with the given class (earlier starts, such as the home's, are passed over). */
    static ShadowActivity.IntentForResult awaitStarted(Activity activity, String className) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Home.await(() -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() != null && className.equals(r.intent.getComponent().getClassName())) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The picker the editor started answers as the user's tap on a template leaves it. */
    static void pickTemplate(LandingActivity editor, int position) {
        ShadowActivity.IntentForResult request = awaitStarted(editor, BackgroundActivity.class.getName());
        assertEquals(3, request.requestCode);
        // the picker opens only with storage and the calendar (its calendar templates) granted
        shadowOf(Home.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        ActivityController<BackgroundActivity> picker = Robolectric.buildActivity(BackgroundActivity.class, request.intent).setup();
        GridView grid = (GridView) picker.get().findViewById(R.id.gridview_background);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        ShadowActivity shadowPicker = shadowOf(picker.get());
        shadowOf(editor).receiveResult(request.intent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        Home.await(() -> editor.mIsDocLoaded && editor.mUIReady);
    }

    /** A note made by the app's data model, opened from the home screen grid as the user taps it. */
    static LandingActivity openNote(String title, String text) {
        Home.note(0, title, text);
        return openFirstNote();
    }

    /** The first note of the home screen grid, opened in the editor as the user taps it. */
    public static LandingActivity openFirstNote() {
        BrowsingMainActivity home = Home.start();
        Home.notesTab(home).onItemClick(null, null, 0, 0);
        Intent open = shadowOf((Activity) home).getNextStartedActivity();
        LandingActivity editor = Home.launch(LandingActivity.class, open).get();
        Home.await(() -> editor.mIsDocLoaded && editor.mUIReady);
        return editor;
    }

    /** Back saves the note; the home screen is started again and the note opened from its grid. */
    static LandingActivity savedAndReopened(LandingActivity editor) {
        editor.onBackPressed();
        Home.await(editor::isFinishing);
        BrowsingMainActivity home = Home.start();
        Home.notesTab(home).onItemClick(null, null, 0, 0);
        Intent open = shadowOf((Activity) home).getNextStartedActivity();
        LandingActivity again = Home.launch(LandingActivity.class, open).get();
        Home.await(() -> again.mIsDocLoaded && again.mUIReady);
        return again;
    }

    /** The picture blocks of the note's page, each shown and its file decoded. */
    static java.util.List<Bitmap> pictures(LandingActivity editor) throws Exception {
        org.json.JSONArray blocks = new org.json.JSONArray(EditorCollageTest.page(editor, "$.map(window.context.document.serialize().areas,"
                + " function(a) { return $.grep(a.blocks, function(b) { return b.type == 'ImageBlockElement'; }); })"));
        java.util.List<Bitmap> out = new java.util.ArrayList<>();
        for (int i = 0; i < blocks.length(); i++) {
            String url = blocks.getJSONObject(i).getString("url");
            assertTrue("hidden " + url, !blocks.getJSONObject(i).getBoolean("hidden"));
            java.io.File file = new java.io.File(new java.net.URL(url).getPath());
            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
            assertNotNull(file + " (" + file.length() + " bytes)", bitmap);
            out.add(bitmap);
        }
        return out;
    }

    /** Text typed on the keyboard, as the input method hands it to the page's view. */
    static void type(LandingActivity editor, String text) {
        editor.mEditorView.dispatchKeyEvent(new KeyEvent(android.os.SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        Home.idle();
    }

    /** A key of the editor's footer pressed and let go (space and backspace repeat while held). */
    static void footerKey(LandingActivity editor, int id) {
        View key = editor.findViewById(id);
        EditorBlockJobsTest.touch(key, MotionEvent.ACTION_DOWN, 1, 1);
        EditorBlockJobsTest.touch(key, MotionEvent.ACTION_UP, 1, 1);
        Home.idle();
    }

    /**
     * A new note's title and typed text (the caret moved back into it, the typing undone and
     * redone with the footer keys) are saved on back with a thumbnail, and the note opens again with both.
     */
    @Test
    public void newNoteIsSavedOnBackAndOpensAgain() {
        LandingActivity editor = newNoteFromHome();
        editor.mTitleView.setText("Groceries");
        type(editor, "milk");
        footerKey(editor, R.id.space);
        type(editor, "bread");
        for (int i = 0; i < 6; i++) {
            editor.mEditorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        type(editor, " and");
        assertEquals("milk and bread", editor.mHelper.getTextContent());
        editor.findViewById(R.id.undo).performClick();
        Home.idle();
        assertEquals("", editor.mHelper.getTextContent());
        editor.findViewById(R.id.redo).performClick();
        Home.idle();
        assertEquals("milk and bread", editor.mHelper.getTextContent());

        LandingActivity again = savedAndReopened(editor);
        assertEquals(Arrays.asList("Groceries"), Home.column("select title from notes where type = 1"));
        String thumbnail = Home.column("select thumbnail_path from notes where type = 1").get(0);
        assertTrue(new java.io.File(thumbnail).length() > 0);
        assertEquals("Groceries", again.mTitleView.getText().toString());
        assertEquals("milk and bread", again.mHelper.getTextContent());
    }

    /** A new note left empty and closed with back leaves no note behind. */
    @Test
    public void emptyNewNoteIsNotKept() {
        LandingActivity editor = newNoteFromHome();
        editor.onBackPressed();
        Home.await(editor::isFinishing);
        assertEquals(Arrays.asList(), Home.column("select id from notes where type = 1"));
    }

    /** Text typed into an open note is saved by the editor's own timer, thumbnail too, while the note stays open. */
    @Test
    public void typedTextIsAutoSaved() {
        LandingActivity editor = openNote("Diary", "day one");
        editor.mHelper.insertText("rain later");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Home.await(() -> String.valueOf(Home.column("select text_content from notes where title = ?", "Diary")).contains("rain later"));
        assertTrue(!editor.isFinishing());
        String thumbnail = Home.column("select thumbnail_path from notes where title = ?", "Diary").get(0);
        assertTrue(new java.io.File(thumbnail).length() > 0);
    }

    /** The background menu opens the picker for this note; the picked template is applied and saved. */
    @Test
    public void pickedTemplateIsAppliedToOpenNote() {
        LandingActivity editor = openNote("Diary", "day one");
        Home.menu(editor, R.id.landing_menu_template);
        pickTemplate(editor, 2);
        Home.await(() -> TemplateRepository.templateNames[2].equals(editor.mBase.getCurrentNote().getTemplate()));
        assertEquals(TemplateRepository.templateNames[2], editor.mCurTemplate);

        editor.onBackPressed();
        Home.await(() -> Home.column("select template from notes where title = ?", "Diary")
                .equals(Arrays.asList(TemplateRepository.templateNames[2])));
    }

    /** A picked calendar event is linked to the note (and saved), then unlinked from the same menu. */
    @Test
    public void calendarEventIsLinkedAndUnlinked() {
        shadowOf(Home.app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        LandingActivity editor = openNote("Meeting", "agenda");
        Home.menu(editor, R.id.landing_menu_calendar);
        Home.pressOk();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent event = new Intent().putExtra("event_uri", "content://com.android.calendar/events/7")
                .putExtra("event_title", "Weekly sync");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, event);
        Home.await(() -> Home.column("select calendar_event from notes where title = ?", "Meeting")
                .equals(Arrays.asList("content://com.android.calendar/events/7")));

        Home.menu(editor, R.id.landing_menu_calendar);
        android.app.AlertDialog options = Home.latestDialog();
        options.getListView().performItemClick(null, 2, 2);
        Home.await(() -> Home.column("select calendar_event from notes where title = ?", "Meeting").get(0) == null);
    }

    /** Delete asks first; confirmed, the note is gone and the editor goes back to the list. */
    @Test
    public void deleteConfirmedRemovesNote() {
        LandingActivity editor = openNote("Old list", "eggs");
        Home.menu(editor, R.id.landing_menu_delete);
        Home.pressOk();
        Home.await(editor::isFinishing);
        assertTrue(Home.column("select id from notes where title = ?", "Old list").isEmpty());
        assertEquals(BrowsingMainActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** Text shared from another app (ACTION_SEND) lands in a new note. */
    @Test
    public void sharedTextGoesIntoNewNote() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Recipe").putExtra(Intent.EXTRA_TEXT, "two eggs, flour")
                .setClassName(Home.app(), LandingActivity.class.getName());
        LandingActivity editor = Home.launch(LandingActivity.class, send).get();
        pickTemplate(editor, 0);
        Home.await(() -> editor.mIntent == null);
        assertTrue(editor.mHelper.getTextContent().contains("two eggs, flour"));

        editor.onBackPressed();
        Home.await(() -> Home.column("select title from notes where type = 1").equals(Arrays.asList("Recipe")));
    }

    /** With the write tool, a handwritten letter goes into the text at the size of the text at the cursor. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void handwritingTakesTextFontSize() {
        LandingActivity editor = openNote("Letter", "dear");
        // the note's lines in larger letters, as a template may set them
        editor.mEditorView.evaluateJavascript("$('.htc-lineArea').css('font-size', '24px');", null);
        editor.findViewById(R.id.landing_write).performClick();
        Home.idle();
        EditorBlockJobsTest.stroke(editor, 0.3f);
        Home.await(() -> editor.mIsPenViewDirty);
        java.util.regex.Matcher written = java.util.regex.Pattern.compile("htc-handwriting-element[^>]*height=\\\\?\"(\\d+)")
                .matcher(editor.mHelper.saveDocument().toString());
        assertTrue(written.find());
        assertEquals(24, Integer.parseInt(written.group(1)));
    }

    /** The share menu offers text; picking it hands the note's text to the exporter screen. */
    @Test
    public void shareAsTextStartsExporter() {
        LandingActivity editor = openNote("Poem", "roses are red");
        Home.menu(editor, R.id.landing_menu_share);
        android.app.AlertDialog options = Home.latestDialog();
        options.getListView().performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult exporter = awaitStarted(editor, com.htc.lucy.exporter.NoteExporterActivity.class.getName());
        assertEquals(42, exporter.intent.getIntExtra("HTC_SHARE_TYPE", -1));
    }

    /** Print captures the page and hands it to the print spooler, which gets a page layout named after the note; each page draws its own slice of the note inside the margins, at the width of the paper last picked. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {HtmlUnitWebViewShadow.class, PrintSpooler.class, PdfDocumentShadow.class})
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void printHandsPagesToSpooler() throws Exception {
        LandingActivity editor = openNote("Invoice", "");
        // 720 px wide, so A4 shrinks it and A3 takes it whole; 47 lines are taller than A4's printable band and
        // A3's, but not than A4's sheet
        editor.mHelper.insertText("total 12" + "\nitem".repeat(46));
        Home.menu(editor, R.id.landing_menu_print);
        assertEquals("Invoice", PrintSpooler.jobName);
        android.print.PrintDocumentAdapter adapter = PrintSpooler.adapter;
        adapter.onStart();
        assertEquals("Invoice", layout(adapter, android.print.PrintAttributes.MediaSize.ISO_A4).getName());
        adapter.onWrite(new android.print.PageRange[] {android.print.PageRange.ALL_PAGES}, android.os.ParcelFileDescriptor.open(
                new java.io.File(editor.getCacheDir(), "print.pdf"), android.os.ParcelFileDescriptor.MODE_READ_WRITE | android.os.ParcelFileDescriptor.MODE_CREATE),
                new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.WriteResultCallback() { });
        Bitmap first = PdfDocumentShadow.pages.get(0), second = PdfDocumentShadow.pages.get(1);
        int[] rows = drawnRows(first);
        assertTrue(rows[1] < first.getHeight() - 36);   // the half-inch bottom margin stays blank
        int drawnWidth = 0;
        for (int x = 0; x < first.getWidth(); x++) drawnWidth += first.getPixel(x, rows[0]) != 0 ? 1 : 0;
        // each row of the note printed once: the pages' rows add up to the note's height at the width it is drawn
        assertEquals(editor.mPicture.getHeight() * drawnWidth / (float) editor.mPicture.getWidth(), rows[2] + drawnRows(second)[2], 2);
        // the spooler writes the same layout again (preview, then print): that file holds just the note's two pages
        adapter.onWrite(new android.print.PageRange[] {android.print.PageRange.ALL_PAGES}, android.os.ParcelFileDescriptor.open(
                new java.io.File(editor.getCacheDir(), "print2.pdf"), android.os.ParcelFileDescriptor.MODE_READ_WRITE | android.os.ParcelFileDescriptor.MODE_CREATE),
                new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.WriteResultCallback() { });
        assertEquals(2, ((PdfPrintAdapter) adapter).pdfDocument.getPages().size());

        int a3 = layout(adapter, android.print.PrintAttributes.MediaSize.ISO_A3).getPageCount();   // the user picks A3
        Home.menu(editor, R.id.landing_menu_print);
        assertEquals(layout(PrintSpooler.adapter, android.print.PrintAttributes.MediaSize.ISO_A3).getPageCount(), a3);
    }

    /** The print dialog lays the job out on the paper picked; the layout the adapter reports. */
    static android.print.PrintDocumentInfo layout(android.print.PrintDocumentAdapter adapter, android.print.PrintAttributes.MediaSize paper) {
        android.print.PrintDocumentInfo[] info = new android.print.PrintDocumentInfo[1];
        adapter.onLayout(null, new android.print.PrintAttributes.Builder().setMediaSize(paper)
                .setResolution(new android.print.PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS).build(),
                new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(android.print.PrintDocumentInfo doc, boolean changed) {
                        info[0] = doc;
                    }
                }, null);
        return info[0];
    }

    /** A printed page's drawn rows down its middle: the first, the last and how many. */
    static int[] drawnRows(Bitmap page) {
        int[] rows = {-1, -1, 0};
        for (int y = 0; y < page.getHeight(); y++) {
            if (page.getPixel(page.getWidth() / 2, y) != 0) {
                rows[0] = rows[0] < 0 ? y : rows[0];
                rows[1] = y;
                rows[2]++;
            }
        }
        return rows;
    }

    /** The system print spooler's part: it takes the job the app hands over. */
    @org.robolectric.annotation.Implements(android.print.PrintManager.class)
    public static class PrintSpooler {
        static String jobName;
        static android.print.PrintDocumentAdapter adapter;

        @org.robolectric.annotation.Implementation
        protected android.print.PrintJob print(String name, android.print.PrintDocumentAdapter documentAdapter,
                android.print.PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
    }

    /** The open note deleted by a sync is announced; OK closes the editor. */
    @Test
    public void noteDeletedBySyncClosesEditor() {
        LandingActivity editor = openNote("Shared", "x");
        java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
        ids.add(editor.mBase.getCurrentNote().getId());
        Home.app().sendBroadcast(new Intent("com.htc.lucy.LUCY_SYNC_DELETE_NOTES").putIntegerArrayListExtra("NOTE_IDS", ids));
        Home.idle();
        assertEquals(editor.getString(R.string.landing_note_deleted_msg),
                shadowOf(Home.latestDialog()).getMessage().toString());
        Home.pressOk();
        assertTrue(editor.isFinishing());
    }

    /** A fetch asked for offline waits for the network; back online the syncing dialog shows until the note comes. */
    @Test
    public void fetchedNoteShowsWithNoDialogLeft() {
        LandingActivity editor = openNote("Shared", "from the other phone");
        android.net.ConnectivityManager cm = Home.app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        editor.forceGetNote();
        shadowOf(cm).setActiveNetworkInfo(up);
        Home.app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Home.idle();
        assertTrue(editor.isShowDialog());
        assertTrue(shadowOf(Home.app()).getAllStartedServices().stream()
                .anyMatch(i -> "com.htc.lucy.FORCEGET_SINGLE_NOTE".equals(i.getAction())));

        // the sync service's report (SyncTask.broadcastOneNoteDone): the note was fetched
        com.htc.lucy.datamodel.Note note = editor.mBase.getCurrentNote();
        EditorHelper shown = editor.mHelper;
        Home.app().sendBroadcast(new Intent("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE").putExtra("NOTE_GUID", note.getGUID())
                .putExtra("NOTE_ID", note.getId()).putExtra("NB_ID", note.getParentId())
                .putExtra("IS_FORCEGET", true).putExtra("SYNC_STATUS", 1));
        Home.await(() -> editor.mHelper != shown);
        assertEquals("Shared", editor.mBase.getCurrentNote().getTitle());
        assertTrue(!editor.isShowDialog() && !editor.isFinishing());
    }

    /** A note left without a title is saved under the default title. */
    @Test
    public void untitledNoteGetsDefaultTitle() {
        LandingActivity editor = newNoteFromHome();
        editor.mHelper.insertText("no title here");
        editor.onBackPressed();
        Home.await(() -> Home.column("select title from notes where type = 1")
                .equals(Arrays.asList(editor.getString(R.string.note_default_title))));
    }

    /** Pictures picked in the gallery become image blocks; past the limit of 15 the editor says so and stops; all 15 are kept. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void galleryPicturesInsertedUpToLimit() throws Exception {
        LandingActivity editor = openNote("Photos", "trip");
        Home.menu(editor, R.id.landing_menu_insert_image);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        while (!Intent.ACTION_GET_CONTENT.equals(gallery.intent.getAction())) {
            gallery = shadowOf(editor).getNextStartedActivityForResult();
        }
        android.content.ClipData picked = null;
        for (int i = 0; i < 16; i++) {
            java.io.File png = new java.io.File(Home.app().getExternalCacheDir(), "pic" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                android.graphics.Bitmap.createBitmap(40 + i, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            android.content.ClipData.Item item = new android.content.ClipData.Item(android.net.Uri.fromFile(png));
            if (picked == null) {
                picked = new android.content.ClipData("pictures", new String[] { "image/png" }, item);
            } else {
                picked.addItem(item);
            }
        }
        Intent result = new Intent().setType("image/png");
        result.setClipData(picked);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, result);

        String limit = editor.getString(R.string.landing_limit_images_msg);
        Home.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)
                        && limit.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
        assertEquals(15, editor.getImageElementCount() + editor.getZoeElementCount());
        java.util.Set<Integer> widths = new java.util.TreeSet<>();
        for (Bitmap kept : pictures(savedAndReopened(editor))) {
            widths.add(kept.getWidth());
        }
        assertEquals(15, widths.size());
    }

    /** One picture picked in the gallery is left placed over the page; Back ends the placing, Back again saves, and the reopened note shows it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void singleGalleryPicturePlacedThenKept() throws Exception {
        LandingActivity editor = openNote("Photos", "trip");
        EditorBlockJobsTest.pickPicture(editor, 200, 150);
        Home.await(() -> editor.mEditorParent.isBlockOverlap() && !editor.mEditorParent.mIsStartingFloat);
        editor.onBackPressed();
        Home.idle();
        assertEquals(1, pictures(savedAndReopened(editor)).size());
    }

    /** A picture pasted from the clipboard (as copied from a note) becomes an image block, shrunk to the page's width. */
    @Test
    public void pastedPictureBecomesResizedBlock() throws Exception {
        LandingActivity editor = openNote("Clips", "see below");
        java.io.File png = new java.io.File(Home.app().getExternalCacheDir(), "wide.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(3000, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ((android.content.ClipboardManager) Home.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newHtmlText("picture", "", "<img src=\"file://" + png + "\">"));
        // the page's paste, as the text menu's Paste starts it
        editor.mEditorView.evaluateJavascript("var e = document.createEvent('Event'); e.initEvent('paste', true, true);"
                + " (document.activeElement || document.body).dispatchEvent(e);", null);
        EditorBlockJobsTest.awaitInserted(editor);
        assertEquals(1, editor.getImageElementCount());
        String id = editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea",
                "function(element) { return element.type() == 'ImageBlockElement'; }")[0];
        java.net.URL url = ((com.htc.doc.layoutEngine.api.UrlOverlapInfo) EditorBlockJobsTest.placed(editor, id)).primaryUrl;
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(url.getPath(), size);
        assertTrue(Math.abs(size.outWidth - editor.mHelper.getTemplateWidth()) <= 1);
        assertTrue(Math.abs(size.outHeight - size.outWidth / 10) <= 1);
    }

    /**
     * The record tool asks for the microphone (refused once, then allowed), puts a recording block in
     * the note and the audio service records into its file.
     */
    @Test
    public void recordToolRecordsIntoNote() throws Exception {
        EditorAudioTest.audioService();
        shadowOf(Home.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LandingActivity editor = openNote("Lecture", "notes");
        ShadowActivity.PermissionsRequest asked = null;
        for (boolean allowed : new boolean[] { false, true }) {
            editor.findViewById(R.id.landing_recording).performClick();
            Home.idle();
            assertTrue(asked != shadowOf(editor).getLastRequestedPermission());
            asked = shadowOf(editor).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
            assertTrue(!editor.isBtnRecPressed && !editor.isAudioRecording());
            if (allowed) {
                shadowOf(Home.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            }
            editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { allowed ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED });
            Home.idle();
            if (!allowed) {
                assertEquals(editor.getString(R.string.landing_permission_needed_msg),
                        shadowOf(editor._alertDialog).getMessage().toString());
                editor._alertDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        Home.await(() -> editor.isBtnRecPressed && editor.isAudioRecording());
        assertTrue(editor.findViewById(R.id.landing_recording).isSelected());

        editor.findViewById(R.id.landing_recording).performClick();
        Home.await(() -> !editor.isAudioRecording());
        assertTrue(!editor.isBtnRecPressed && asked == shadowOf(editor).getLastRequestedPermission());
        assertEquals(1, editor.mHelper.getAudioRecordCount());
    }
}
