package com.htc.lucy.browsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home screen's jobs as a user runs them from the launcher start: notes and
 * notebooks come from the app's own data code, everything else from menus, taps and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.htc.lucy.browsing.SyncManagerShadow.class)
public class HomeJobsTest {

    private static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /** The all-notes grid lists every note, in and out of notebooks, with its title. */
    @Test
    public void allNotesTabListsEveryNote() {
        Home.note(0, "Shopping", "milk and bread");
        int trip = Home.notebook("Trip");
        Home.note(trip, "Packing", "tent");

        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        assertEquals(set("Shopping", "Packing"), new HashSet<>(Home.titlesShown(tab)));
        assertTrue(tab.listView.getAdapter() == tab.adapter);
    }

    /** The notebooks tab lists each notebook with the number of its notes, "Trip (2)". */
    @Test
    public void notebookTabShowsNotebooksWithNoteCounts() {
        int trip = Home.notebook("Trip");
        Home.note(trip, "Packing", "tent");
        Home.note(trip, "Route", "north");

        BrowsingMainActivity home = Home.start();
        NotebookTab tab = Home.notebookTab(home);

        assertEquals(1, tab.adapter.getCount());
        ListView list = (ListView) tab.listView;
        assertTrue(Home.texts(tab.adapter.getView(0, null, list)).contains("Trip (2)"));
    }

    /**
     * Tapping a notebook opens its page by the implicit action; its title renamed there and the
     * page left by its up button, the notebooks tab shows the new name.
     */
    @Test
    public void openNotebookPageAndRenameIt() {
        int trip = Home.notebook("Trip");
        Home.note(trip, "Packing", "tent");
        List<String> made = Home.column("select create_time from notes where id = ?", String.valueOf(trip));
        BrowsingMainActivity home = Home.start();
        NotebookTab notebooks = Home.notebookTab(home);

        notebooks.onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult sent = shadowOf((Activity) home).getNextStartedActivityForResult();
        assertEquals("com.htc.lucy.SINGLE_NOTE_PAGE", sent.intent.getAction());
        assertEquals(34, sent.requestCode);
        assertEquals(trip, sent.intent.getIntExtra("NOTEBOOK_ID", -1));
        ResolveInfo target = home.getPackageManager().resolveActivity(sent.intent, 0);
        assertEquals(BrowsingNotesActivity.class.getName(), target.activityInfo.name);

        Intent intent = new Intent(sent.intent).setComponent(
                new ComponentName(home, BrowsingNotesActivity.class));
        Home.home.pause().stop();
        ActivityController<BrowsingNotesActivity> page = Home.launch(BrowsingNotesActivity.class, intent);
        BrowsingBaseTab tab = Home.contentTab(page.get());
        assertEquals(Arrays.asList("Packing"), Home.titlesShown(tab));
        assertEquals("Trip", tab.titleView.getText().toString());

        tab.titleView.setText("Holidays");
        tab.actionBarMenu.getChildAt(0).performClick();     // the action bar's up button
        assertTrue(page.get().isFinishing());
        // finish() hands the result over as it stands; the home screen gets it before it resumes
        int resultCode = shadowOf((Activity) page.get()).getResultCode();
        Intent result = shadowOf((Activity) page.get()).getResultIntent();
        page.pause();
        Home.home.restart();
        shadowOf((Activity) home).receiveResult(sent.intent, resultCode, result);
        Home.home.resume();
        page.stop().destroy();
        assertEquals(Arrays.asList("Holidays"),
                Home.column("select title from notes where id = ?", String.valueOf(trip)));
        assertEquals(made, Home.column("select create_time from notes where id = ?", String.valueOf(trip)));
        Home.await(() -> notebooks.adapter.getCount() == 1
                && Home.texts(notebooks.adapter.getView(0, null, (ListView) notebooks.listView)).contains("Holidays (1)"));
    }

    /** The notebooks menu's "create notebook" asks a name and makes the notebook. */
    @Test
    public void createNotebookFromMenu() {
        BrowsingMainActivity home = Home.start();
        NotebookTab tab = Home.notebookTab(home);

        Home.menu(home, R.id.browsing_menu_create_notebook);
        Home.answerNameDialog("Recipes");
        Home.await(() -> Home.titlesShown(tab).contains("Recipes"));

        assertEquals(Arrays.asList("Recipes"), Home.column("select title from notes where type = 2"));
    }

    /**
     * The checks on a new notebook's name: an empty name gives the default title; a name given twice gets a
     * suffix the second time; a name over 100 characters is refused with the illegal-name dialog
     * and nothing is made.
     */
    @Test
    public void notebookNameRules() {
        BrowsingMainActivity home = Home.start();
        NotebookTab tab = Home.notebookTab(home);
        String defaultTitle = home.getString(R.string.notebook_default_title);

        Home.menu(home, R.id.browsing_menu_create_notebook);
        Home.answerNameDialog("");
        Home.await(() -> Home.titlesShown(tab).size() == 1);
        assertEquals(Arrays.asList(defaultTitle), Home.column("select title from notes where type = 2"));

        Home.menu(home, R.id.browsing_menu_create_notebook);
        Home.answerNameDialog("Mum's recipes");
        Home.await(() -> Home.titlesShown(tab).size() == 2);
        Home.menu(home, R.id.browsing_menu_create_notebook);
        Home.answerNameDialog("Mum's recipes");
        Home.await(() -> Home.titlesShown(tab).size() == 3);
        assertEquals(set(defaultTitle, "Mum's recipes", "Mum's recipes_1"),
                new HashSet<>(Home.column("select title from notes where type = 2")));

        char[] longName = new char[101];
        Arrays.fill(longName, 'x');
        Home.menu(home, R.id.browsing_menu_create_notebook);
        Home.answerNameDialog(new String(longName));
        AlertDialog refused = Home.latestDialog();
        assertTrue(refused.isShowing());
        assertEquals(home.getString(R.string.illegal_notebook_naming_title),
                shadowOf(refused).getTitle().toString());
        assertEquals(3, Home.column("select title from notes where type = 2").size());
    }

    /** Group two selected notes into a new named notebook, then ungroup it again. */
    @Test
    public void groupNotesIntoNotebookAndUngroup() {
        Home.note(0, "Shopping", "milk");
        Home.note(0, "Recipes", "soup");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        Home.menu(home, R.id.browsing_menu_group);
        tab.onItemClick(null, null, 0, 0);
        tab.onItemClick(null, null, 1, 0);
        tab.onFooterConfirm();
        Home.pressOk();                 // "group the selected notes?"
        Home.answerNameDialog("Kitchen");
        Home.await(() -> Home.column("select id from notes where type = 2 and title = ?", "Kitchen").size() == 1);
        String id = Home.column("select id from notes where type = 2 and title = ?", "Kitchen").get(0);
        assertEquals(set("Shopping", "Recipes"),
                new HashSet<>(Home.column("select title from notes where parent = ?", id)));

        // the group opens the new notebook's page; ungroup there
        Intent intent = new Intent("com.htc.lucy.SINGLE_NOTE_PAGE").putExtra("NOTEBOOK_ID", Integer.parseInt(id))
                .setComponent(new ComponentName(home, BrowsingNotesActivity.class));
        ActivityController<BrowsingNotesActivity> page = Home.launch(BrowsingNotesActivity.class, intent);
        BrowsingNotesTab inside = (BrowsingNotesTab) Home.contentTab(page.get());
        Home.menu(page.get(), R.id.browsing_notebook_menu_ungroup);
        inside.onItemClick(null, null, 0, 0);
        inside.onItemClick(null, null, 1, 0);
        inside.onFooterConfirm();
        Home.pressOk();
        Home.await(() -> Home.column("select id from notes where type = 1 and parent = 0").size() == 2);
    }

    /** Move a selected note into a notebook picked from the move dialog. */
    @Test
    public void moveNoteIntoNotebook() {
        Note shopping = Home.note(0, "Shopping", "milk");
        int trip = Home.notebook("Trip");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        Home.menu(home, R.id.browsing_menu_move);
        tab.onItemClick(null, null, 0, 0);
        tab.onFooterConfirm();
        AlertDialog choose = Home.latestDialog();
        // entry 0 is the root; the notebook follows
        shadowOf(choose).clickOnItem(1);
        Home.await(() -> Home.column("select parent from notes where id = ?",
                String.valueOf(shopping.getId())).equals(Arrays.asList(String.valueOf(trip))));
    }

    /** Delete selected notes; without an account the rows go and the folders are cleaned up. */
    @Test
    public void deleteSelectedNotes() {
        Note shopping = Home.note(0, "Shopping", "milk");
        Home.note(0, "Recipes", "soup");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);
        int pos = Home.titlesShown(tab).indexOf("Shopping");

        Home.menu(home, R.id.browsing_menu_delete);
        tab.onItemClick(null, null, pos, 0);
        tab.onFooterConfirm();
        Home.await(() -> Home.column("select title from notes").equals(Arrays.asList("Recipes")));
        Home.await(() -> !new java.io.File(shopping.getBaseDir()).exists());
        Home.awaitReload(tab);
        assertEquals(Arrays.asList("Recipes"), Home.titlesShown(tab));
    }

    /**
     * Rearrange by drag shows the reorder list and keeps the new order once confirmed: the grid
     * shows it, and so does the reorder list opened again.
     */
    @Test
    public void rearrangeNotesKeepsOrder() {
        Home.note(0, "First", "a");
        Home.note(0, "Second", "b");
        Home.note(0, "Third", "c");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);
        List<String> before = Home.titlesShown(tab);

        Home.menu(home, R.id.browsing_menu_rearrange);
        assertNotNull(tab.reorderListView);
        assertTrue(tab.reorderListView.isShown());
        drag((ListView) tab.reorderListView, 0, 2);
        tab.onFooterConfirm();
        Home.await(() -> tab.actionType == EditAction.NONE);

        // the dragged order is what the notes' seq_order now says (highest first)
        List<String> expected = Arrays.asList(before.get(1), before.get(2), before.get(0));
        assertEquals(expected, Home.column("select title from notes where type = 1 order by seq_order desc"));
        Home.await(() -> tab.adapter != null);     // the grid is back, loaded again
        assertEquals(expected, Home.titlesShown(tab));
        Home.menu(home, R.id.browsing_menu_rearrange);
        assertEquals(expected, Home.titles(tab.reorderAdapter));
    }

    /** Search by a word of a note's text narrows the grid to that note. */
    @Test
    public void searchNotesByTypedWord() {
        Home.note(0, "Shopping", "milk and bread");
        Home.note(0, "Recipes", "soup");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        Home.menu(home, R.id.browsing_menu_search);
        tab.actionBarSearch.getAutoCompleteTextView().setText("bread");
        Home.await(() -> Home.titlesShown(tab).equals(Arrays.asList("Shopping")));

        tab.actionBarSearch.getAutoCompleteTextView().setText("Recip");
        Home.await(() -> Home.titlesShown(tab).equals(Arrays.asList("Recipes")));
    }

    /**
     * Another app picks a note with com.htc.lucy.NOTE_PICKER and gets its id back; a note
     * already linked to a calendar event is refused.
     */
    @Test
    public void notePickerReturnsPickedNote() {
        Note free = Home.note(0, "Shopping", "milk");
        Intent pick = new Intent("com.htc.lucy.NOTE_PICKER");
        ResolveInfo target = Home.app().getPackageManager().resolveActivity(pick, 0);
        assertEquals(BrowsingNotesActivity.class.getName(), target.activityInfo.name);

        ActivityController<BrowsingNotesActivity> c = Home.launch(BrowsingNotesActivity.class,
                new Intent(pick).setComponent(new ComponentName(Home.app(), BrowsingNotesActivity.class)));
        BrowsingBaseTab picker = Home.contentTab(c.get());
        assertTrue(picker instanceof NotePickerTab);
        picker.onItemClick(null, null, 0, 0);

        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf((Activity) c.get()).getResultCode());
        assertEquals(free.getId(), shadowOf((Activity) c.get()).getResultIntent().getIntExtra("notepicker_id_result", -1));
    }

    @Test
    public void notePickerRefusesNoteWithCalendarEvent() {
        Note linked = Home.note(0, "Meeting", "agenda");
        linked.setCalendarEvent("content://com.android.calendar/events/7");
        linked.saveLocal(null, new com.htc.lucy.datamodel.LucyDBManager(Home.app()));

        ActivityController<BrowsingNotesActivity> c = Home.launch(BrowsingNotesActivity.class,
                new Intent("com.htc.lucy.NOTE_PICKER").setComponent(new ComponentName(Home.app(), BrowsingNotesActivity.class)));
        BrowsingBaseTab picker = Home.contentTab(c.get());
        picker.onItemClick(null, null, 0, 0);

        assertFalse(c.get().isFinishing());
    }

    /** Opening a note sends the editor the note, its notebook and the caller. */
    @Test
    public void tappingNoteOpensEditorWithExtras() {
        int trip = Home.notebook("Trip");
        Note packing = Home.note(trip, "Packing", "tent");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        tab.onItemClick(null, null, Home.titlesShown(tab).indexOf("Packing"), 0);
        Intent editor = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals("com.htc.lucy.editor.LandingActivity", editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("Caller", -1));
        assertEquals(1, editor.getIntExtra("ReturnMode", -1));
        assertEquals(trip, editor.getIntExtra("Notebook", -1));
        assertEquals(packing.getId(), editor.getIntExtra("Note", -1));
        assertTrue(editor.getBooleanExtra("BACK_TO_NOTEBOOK_TAB", false));
    }

    /** The menu's "create" opens the editor for a new note in the current notebook. */
    @Test
    public void createNoteOpensEditorForNewNote() {
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_create);
        Intent editor = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals("com.htc.lucy.editor.LandingActivity", editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("ReturnMode", -1));
        assertEquals(0, editor.getIntExtra("Notebook", -1));
    }

    /**
     * A note saved elsewhere (the editor's NOTE_CHANGED broadcast) shows in the grid when the user
     * comes back to the home screen.
     */
    @Test
    public void tabsRefreshOnNoteChangedBroadcast() {
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);
        assertEquals(0, tab.adapter.getCount());

        Home.home.pause();
        Home.note(0, "Later", "added by the editor");
        Home.idle();                    // the broadcast arrives while the editor is in front
        Home.home.resume();
        Home.await(() -> Home.titlesShown(tab).equals(Arrays.asList("Later")));
    }

    private static android.accounts.Account addAppAccount() {
        android.accounts.Account account = new android.accounts.Account("user@example.com", "com.htc.lucy.account");
        android.accounts.AccountManager.get(Home.app()).addAccountExplicitly(account, null, null);
        return account;
    }

    /** Pulling the grid down with an account asks the sync adapter (com.htc.lucy) for a sync. */
    @Test
    public void pullDownRequestsSyncAndCancelStopsIt() {
        android.accounts.Account account = addAppAccount();
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        tab.b();        // the grid's pull-down callback
        Home.await(() -> org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy") != null
                && org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy").syncRequests > 0);
        android.os.Bundle extras = org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy").syncExtras;
        assertTrue(extras.getBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL));

        Home.menu(home, R.id.browsing_menu_cancel_sync);
        assertEquals(0, org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy").syncRequests);
    }

    /** A sync of the session ended well, as the sync adapter logs it, ago ms back. */
    private static com.htc.lucy.sync.data.SyncLogUtil.SyncLog syncEnded(String session, long ago) {
        com.htc.lucy.datamodel.LucyDBManager dbm = new com.htc.lucy.datamodel.LucyDBManager(Home.app());
        com.htc.lucy.sync.data.SyncLogUtil.SyncLog log =
                com.htc.lucy.sync.data.SyncLogUtil.writeSyncStartLog(dbm.getWritableDb(), session);
        log.mState = 1;
        com.htc.lucy.sync.data.SyncLogUtil.writeSyncEndLog(dbm.getWritableDb(), log, session);
        log.mEndTime -= ago;
        dbm.getWritableDb().execSQL("UPDATE sync_logs SET end_time = ? WHERE id = ?", new Object[] {log.mEndTime, log.mId});
        return log;
    }

    /**
     * The first pull-down after the start shows when the last sync ended ("Last updated");
     * after a sync ends (LUCY_SYNC_DONE), the tab reads the new time and the next pull-down shows it.
     */
    @Test
    public void syncDoneUpdatesLastSyncTime() {
        addAppAccount();
        com.htc.lucy.sync.data.SyncLogUtil.SyncLog earlier = syncEnded("s0", 3 * 24 * 60 * 60 * 1000L);
        Home.note(0, "Shopping", "milk");
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);

        String label = home.getString(R.string.action_bar_last_updated) + " "
                + com.htc.lucy.util.NoteUtils.formatRelativeDate(home, earlier.mEndTime);
        pullDown(tab, label);

        com.htc.lucy.sync.data.SyncLogUtil.SyncLog log = syncEnded("s1", 0);
        Home.app().sendBroadcast(new Intent("com.htc.lucy.LUCY_SYNC_DONE"), "com.htc.permission.ACCESS_LUCY");

        Home.await(() -> tab.lastSyncTime == log.mEndTime);
        String newLabel = home.getString(R.string.action_bar_last_updated) + " "
                + com.htc.lucy.util.NoteUtils.formatRelativeDate(home, log.mEndTime);
        assertNotEquals(label, newLabel);
        pullDown(tab, newLabel);
    }

    /** The user pulls the grid down past the threshold; it is released once the action bar shows the label. */
    private static void pullDown(BrowsingNotesTab tab, String label) {
        android.view.View grid = tab.listView;
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 100, 110, 0));
        Home.await(() -> Home.texts(tab.actionBarMenu).contains(label));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 100, 20, 0));
    }

    /** A pull without an account opens the login window instead of syncing. */
    @Test
    public void pullDownWithoutAccountOpensLogin() {
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);
        tab.b();
        Intent login = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals("com.htc.lucy.account.NotesLoginWindow", login.getComponent().getClassName());
    }

    /** The pull-down's GET_ACCOUNTS result (207) reaches the tab that asked and starts the sync. */
    @Test
    public void accountsPermissionResultReachesTab() {
        android.accounts.Account account = addAppAccount();
        BrowsingMainActivity home = Home.start();
        BrowsingNotesTab tab = Home.notesTab(home);
        shadowOf(Home.app()).denyPermissions(android.Manifest.permission.GET_ACCOUNTS);

        tab.b();
        // asked by the tab itself (a fragment request), so the framework answers the tab
        ShadowActivity.IntentForResult asked = shadowOf((Activity) home).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(207, asked.requestCode);
        // the user allows it: the system's dialog answers the request with the names and grants
        shadowOf(Home.app()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        Intent answer = new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        new String[] {android.Manifest.permission.GET_ACCOUNTS})
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf((Activity) home).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Home.await(() -> org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy") != null
                && org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.htc.lucy").syncRequests > 0);
    }

    /** Drags a row of the reorder list by its handle onto another row, as a finger would. */
    private static void drag(ListView list, int from, int to) {
        android.view.View decor = list.getRootView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        android.view.View row = list.getChildAt(from - list.getFirstVisiblePosition());
        android.view.View handle = row.findViewById(R.id.dragger);
        int[] l = new int[2];
        int[] h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        android.view.View target = list.getChildAt(to - list.getFirstVisiblePosition());
        float y2 = target.getTop() + target.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, x, y2, 0));
        Home.idle();
    }
}
