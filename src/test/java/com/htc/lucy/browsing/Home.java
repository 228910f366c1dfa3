package com.htc.lucy.browsing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.Notebook;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What the browsing tests share: the start as Android does it, data made by the app's code, waits. */
public final class Home {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user granted storage and accounts (the first-start permission dialog answered yes). */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        // the app's own signature permissions, which the device grants it at install
        shadowOf(app()).grantPermissions("com.htc.permission.ACCESS_LUCY",
                "com.nero.permission.LUCY_BR_Status_Update");
        // a device with its storage mounted and free (1 GB on the external and the data partition)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(
                android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        org.robolectric.shadows.ShadowStatFs.registerStats(
                android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    /** The home screen of the last start(). */
    public static ActivityController<BrowsingMainActivity> home;

    /** The launcher start: BrowsingMainActivity from the launcher intent, created, started, resumed. */
    public static BrowsingMainActivity start() {
        grantPermissions();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<BrowsingMainActivity> c = Robolectric.buildActivity(BrowsingMainActivity.class, launch).setup();
        home = c;
        BrowsingMainActivity activity = c.get();
        await(() -> tab(activity, "TAB_ALL_NOTES") != null && loaded(tab(activity, "TAB_ALL_NOTES")));
        return activity;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        grantPermissions();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The tab that is the whole content of a BrowsingNotesActivity (single notebook page, picker). */
    static BrowsingBaseTab contentTab(Activity activity) {
        BrowsingBaseTab t = (BrowsingBaseTab) activity.getFragmentManager().findFragmentById(android.R.id.content);
        await(() -> loaded(t));
        return t;
    }

    /** Every text shown in the view and its children. */
    public static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    static BrowsingNotesTab tab(Activity activity, String tag) {
        Fragment pager = activity.getFragmentManager().findFragmentById(android.R.id.content);
        if (!(pager instanceof BrowsingFragment)) {
            return null;
        }
        return (BrowsingNotesTab) pager.getChildFragmentManager().findFragmentByTag(tag);
    }

    public static BrowsingNotesTab notesTab(Activity activity) {
        return tab(activity, "TAB_ALL_NOTES");
    }

    /** Swipes the pager to the notebooks tab and waits for its list. */
    public static NotebookTab notebookTab(Activity activity) {
        BrowsingFragment pager = (BrowsingFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        pager.c().setCurrentItem(1);
        idle();
        await(() -> tab(activity, "TAB_NOTEBOOK") != null && loaded(tab(activity, "TAB_NOTEBOOK")));
        return (NotebookTab) tab(activity, "TAB_NOTEBOOK");
    }

    static boolean loaded(BrowsingBaseTab tab) {
        synchronized (BrowsingBaseTab.syncLock) {
            return tab.noteData != null && !tab.syncInProgress;
        }
    }

    /** Waits for the tab's next load (started by a broadcast or a task) to reach the screen. */
    static void awaitReload(BrowsingBaseTab tab) {
        idle();
        await(() -> loaded(tab));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (threads, AsyncTasks) finishes. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** The user picks a menu item, as the framework hands it to the activity. */
    public static void menu(Activity activity, int itemId) {
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    public static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    /** Types the name into the shown notebook-name dialog and presses OK. */
    static void answerNameDialog(String name) {
        AlertDialog d = latestDialog();
        ((EditText) d.findViewById(R.id.Edit_NoteTitle)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void pressOk() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A note created by the navigator of its notebook and saved; its text goes to the note's row (search, grid), not to its page. */
    public static Note note(int notebookId, String title, String text) {
        LucyDBManager dbm = new LucyDBManager(app());
        try {
            Thread.sleep(2);    // a note's folder is named by the millisecond it is made in
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Note note = NoteNavigator.forNotebook(notebookId, dbm).createNote(true);
        note.setTitle(title);
        note.setPlainText(text);
        note.load2(new com.htc.lucy.util.NoteCipher(dbm.getReadableDb()));
        note.saveLocal(null, dbm);
        return note;
    }

    public static int notebook(String title) {
        LucyDBManager dbm = new LucyDBManager(app());
        Notebook nb = new Notebook(title, false);
        nb.saveLocal(dbm, false);
        return nb.getId();
    }

    public static List<String> column(String sql, String... args) {
        LucyDBManager dbm = new LucyDBManager(app());
        List<String> out = new ArrayList<>();
        try (Cursor c = dbm.getReadableDb().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    static List<String> titlesShown(BrowsingBaseTab tab) {
        return titles(tab.adapter);
    }

    static List<String> titles(android.widget.Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((com.htc.lucy.datamodel.NoteRecord) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private Home() {
    }
}
