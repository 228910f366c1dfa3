package com.htc.lucy.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;

import com.htc.lib1.cc.app.HtcShareActivity;
import com.htc.lucy.R;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.util.NotePreviewRenderer;
import com.htc.lucy.util.ThumbnailListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Sharing a note as images and exporting it to HTML, as the user starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class ShareExportJobsTest {

    /** The app's folders follow this run's storage, as in a fresh process. */
    @org.junit.Before
    public void freshFolders() throws Exception {
        java.lang.reflect.Field dir = com.htc.lucy.datamodel.ResourceManager.class.getDeclaredField("filesDirPath");
        dir.setAccessible(true);
        dir.set(null, Home.app().getExternalFilesDir(null).getAbsolutePath());
        com.htc.lucy.datamodel.ResourceManager.setShareDir(null);   // set by the data services of an earlier test
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();    // the provider's folders as an earlier test's storage had them
    }

    static LandingActivity openNote(String title, String text) {
        Home.note(0, title, text);
        BrowsingMainActivity home = Home.start();
        Home.notesTab(home).onItemClick(null, null, 0, 0);
        Intent open = shadowOf((Activity) home).getNextStartedActivity();
        LandingActivity editor = Home.launch(LandingActivity.class, open).get();
        Home.await(() -> (Boolean) field(editor, "mIsDocLoaded") && (Boolean) field(editor, "mUIReady"));
        return editor;
    }

    /** The editor's state, read as its own fields hold it. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = LandingActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An app on the device that takes the given send action and type. */
    static ComponentName installTarget(String action, String type) throws Exception {
        ComponentName target = new ComponentName("com.example.files", "com.example.files.Receive");
        shadowOf(Home.app().getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(Home.app().getPackageManager()).addIntentFilterForActivity(target, filter);
        return target;
    }

    /** The exporter screen shows the chooser; the user picks the first app, and Android hands the result back. */
    static void pickFirstTarget(Activity from) {
        Intent toExporter = awaitSentTo(from, new ComponentName(Home.app(), NoteExporterActivity.class));
        NoteExporterActivity exporter = Robolectric.buildActivity(NoteExporterActivity.class, toExporter).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(exporter).getNextStartedActivityForResult();
        assertEquals(HtcShareActivity.class.getName(), chooser.intent.getComponent().getClassName());
        ActivityController<HtcShareActivity> share = Robolectric.buildActivity(HtcShareActivity.class, chooser.intent).setup();
        android.view.ViewGroup content = (android.view.ViewGroup) share.get().findViewById(android.R.id.content);
        GridView grid = (GridView) content.getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ShadowActivity picked = shadowOf(share.get());
        shadowOf(exporter).receiveResult(chooser.intent, picked.getResultCode(), picked.getResultIntent());
        Home.idle();
    }

    /** Lets the main looper run, its clock moving on, until the condition holds (the app waits on timers). */
    static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        org.junit.Assert.fail("timed out waiting");
    }

    /** The intent started toward the target, once the app has built it. */
    static Intent awaitSentTo(Activity from, ComponentName target) {
        Intent[] sent = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (target.equals(i.getComponent())) {
                    sent[0] = i;
                    return true;
                }
            }
            return false;
        });
        return sent[0];
    }

    /** Share as images from the editor on the start's screen (1080 x 1920); the picked app gets JPEG pages of the note's text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shareAsImagesSendsNotePages() throws Exception {
        ComponentName target = installTarget(Intent.ACTION_SEND_MULTIPLE, "image/*");
        LandingActivity editor = openNote("Sketch", "");
        com.htc.lucy.editor.EditorHelper helper = (com.htc.lucy.editor.EditorHelper) field(editor, "mHelper");
        helper.insertText("a tree by the lake");
        List<Bitmap> pages = shareAsImages(editor, target);
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).getHeight() < 1920 / 4);   // a line's height, not a screen's

        helper.insertText("\nand the hills".repeat(160));
        pages = shareAsImages(editor, target);
        android.webkit.WebView page = (android.webkit.WebView) field(editor, "mEditorView");
        int content = page.getContentHeight() * page.getWidth() / 540;   // device pixels of the 540 px wide page
        assertTrue(content > 1920);
        assertEquals((content + 3839) / 3840, pages.size());   // pages of twice the screen's height
        assertEquals(content, pages.stream().mapToInt(Bitmap::getHeight).sum(), 64);   // within a line
    }

    /** A note whose long title holds an underscore is still sent as its page (the page's file name is cut to fit). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shareAsImagesWithLongTitleSendsPage() throws Exception {
        ComponentName target = installTarget(Intent.ACTION_SEND_MULTIPLE, "image/*");
        LandingActivity editor = openNote("散步_" + "湖".repeat(97), "");
        ((com.htc.lucy.editor.EditorHelper) field(editor, "mHelper")).insertText("a tree by the lake");
        assertEquals(1, shareAsImages(editor, target).size());
    }

    /** Shares the open note as images from the editor's Share menu to the target; the pages it receives. */
    static List<Bitmap> shareAsImages(LandingActivity editor, ComponentName target) throws Exception {
        Home.menu(editor, R.id.landing_menu_share);
        Home.latestDialog().getListView().performItemClick(null, 2, 2);
        return sentPages(editor, target);
    }

    /** The user picks the target in the chooser; the pages it receives. */
    static List<Bitmap> sentPages(Activity from, ComponentName target) throws Exception {
        pickFirstTarget(from);
        List<Bitmap> pages = new ArrayList<>();
        for (Uri page : awaitSentTo(from, target).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("com.htc.lucy.fileprovider", page.getAuthority());
            try (InputStream in = Home.app().getContentResolver().openInputStream(page)) {
                pages.add(BitmapFactory.decodeStream(in));
            }
        }
        return pages;
    }

    /** Share as images from the home screen's menu on a 720 x 1280 screen; the picked app gets pages of the note's whole text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homeShareAsImagesSendsNotePage() throws Exception {
        ComponentName target = installTarget(Intent.ACTION_SEND_MULTIPLE, "image/*");
        com.htc.lucy.datamodel.Note walk = Home.note(0, "Walk", "a tree by the lake");
        walk.putExportProperty("document", new org.json.JSONObject("{version: 1, template: 'BlankTemplate0', areas: {"
                + "title: {type: 'htc-textArea', html: '', blocks: [], widgets: []}, area0: {type: 'htc-editableArea',"
                + " html: 'a tree by the lake" + "<br>and the hills".repeat(120) + "', blocks: [], widgets: []}},"
                + " resource: {}, audiobox: null}"));   // as the editor saves it, a line break as <br>
        walk.saveLocal(null, new com.htc.lucy.datamodel.LucyDBManager(Home.app()));
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_share);
        Home.latestDialog().getListView().performItemClick(null, 0, 0);
        Home.notesTab(home).onItemClick(null, null, 0, 0);
        Home.notesTab(home).onFooterConfirm();
        List<Bitmap> pages = sentPages(home, target);

        NotePreviewRenderer preview = new NotePreviewRenderer(home, new com.htc.lucy.datamodel.LucyDBManager(Home.app()));
        preview.setContainer((android.view.ViewGroup) home.getWindow().getDecorView());   // the note's page as the share renders it
        boolean[] shown = new boolean[1];
        preview.setListener(new ThumbnailListener() {
            public void onPathReady(String path) { }
            public void onPictureReady(android.graphics.Picture picture) { shown[0] = true; }
        });
        preview.loadNoteById(walk.getId());
        await(() -> shown[0]);
        android.webkit.WebView page = preview.getWebView();
        int content = page.getContentHeight() * page.getWidth() / 540;   // device pixels of the 540 px wide page
        assertTrue(content > 1280);
        assertEquals((content + 2559) / 2560, pages.size());   // pages of twice the screen's height
        assertEquals(720, pages.get(0).getWidth());
        assertEquals(content, pages.stream().mapToInt(Bitmap::getHeight).sum(), 64);   // within a line
    }

    /** The share menu's publish entry asks the publish service, then exports the note to HTML with its text. */
    @Test
    public void publishExportsNoteToHtml() throws Exception {
        LandingActivity editor = openNote("Trip", "");
        ((com.htc.lucy.editor.EditorHelper) field(editor, "mHelper")).insertText("we saw the northern lights");
        com.htc.lucy.editor.EditorBlockJobsTest.insertPicture(editor);
        Home.menu(editor, R.id.landing_menu_share);
        Home.latestDialog().getListView().performItemClick(null, 0, 0);
        Home.idle();
        Intent check = shadowOf(Home.app()).getNextStartedService();
        while (!com.htc.lucy.publisher.PublishService.ACTION_CHECK_TASK.equals(check.getAction())) {
            check = shadowOf(Home.app()).getNextStartedService();
        }
        assertEquals(com.htc.lucy.publisher.PublishService.ACTION_CHECK_TASK, check.getAction());
        Robolectric.buildService(com.htc.lucy.publisher.PublishService.class).create().get().onStartCommand(check, 0, 1);
        await(() -> field(editor, "mExportWorkspace") != null
                && new java.io.File((String) field(editor, "mExportWorkspace"), "index.html").length() > 0
                && Home.latestDialog() != null && Home.latestDialog().isShowing()
                && editor.getString(R.string.export_export_files_failed)
                        .equals(String.valueOf(shadowOf(Home.latestDialog()).getMessage())));
        java.io.File index = new java.io.File((String) field(editor, "mExportWorkspace"), "index.html");
        String html = new String(java.nio.file.Files.readAllBytes(index.toPath()), "UTF-8");
        StringBuilder names = new StringBuilder();
        java.nio.file.Files.walk(index.getParentFile().toPath()).filter(java.nio.file.Files::isRegularFile).forEach(f -> {
            names.append(f).append(' ').append(f.toFile().length()).append('\n');
        });
        String info = names + html.substring(0, Math.min(3000, html.length()));
        assertTrue(info, html.contains("we saw the northern lights"));
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("htc-ImageBlockElement[^>]*><img src=\"([^\"]+)\"").matcher(html);
        assertTrue(info, img.find());
        java.io.File picture = new java.io.File(index.getParentFile(), img.group(1));
        assertTrue(info, picture.isFile());
        assertNotNull(info, BitmapFactory.decodeFile(picture.getPath()));
    }

    /** Share as archive from the editor; the picked app gets a readable content URI of a .lucy zip holding the note. */
    @Test
    public void shareAsArchiveSendsLucyZip() throws Exception {
        ComponentName target = installTarget(Intent.ACTION_SEND, "application/octet-stream");
        LandingActivity editor = openNote("Recipe", "");
        ((com.htc.lucy.editor.EditorHelper) field(editor, "mHelper")).insertText("two eggs and flour");
        Home.menu(editor, R.id.landing_menu_share);
        Home.latestDialog().getListView().performItemClick(null, 1, 1);
        pickFirstTarget(editor);

        Intent sent = awaitSentTo(editor, target);
        Uri archive = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(archive.getPath().endsWith(".lucy"));
        // a file: URI would throw FileUriExposedException at the manifest's target SDK
        assertEquals("content", archive.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        StringBuilder names = new StringBuilder();
        boolean hasText = false;
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                Home.app().getContentResolver().openInputStream(archive))) {
            java.util.zip.ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                names.append(entry.getName()).append(' ');
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = zip.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                hasText |= bytes.toString("UTF-8").contains("two eggs and flour");
            }
        }
        assertTrue(names.toString(), hasText);
    }
}
