/*
 * Base fragment for one tab of note browsing: it builds either a grid of notes or, in rearrange
 * mode, a drag-to-reorder list, then loads notes off the main thread and refreshes the adapter
 * when loading ends. onCreate registers a receiver for note and sync broadcasts, onCreateView
 * builds the content and starts the first load, onResume and onPause call showMenu and hideMenu,
 * and onDestroy releases the adapters, the receiver and the loader. A load runs LoadNotesTask on a
 * new thread, which posts UpdateUiTask back through the handler. The static syncLock guards
 * dataChanged, syncInProgress and pendingRefresh, so a change broadcast that arrives mid-load
 * becomes one more load instead of a refresh with stale data.
 */
package com.htc.lucy.browsing;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lib1.cc.widget.HtcReorderListView;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.StatusBarReceiver;

/**
 * The adapter must implement BrowsingCallback, because every lifecycle step casts it to that type.
 * onItemClick does nothing here.
 */
public class BrowsingBaseTab extends Fragment implements AdapterView.OnItemClickListener
{
    protected AbsListView listView = null;
    protected BaseAdapter adapter = null;

    protected LayoutInflater inflater = null;
    protected Handler handler = new Handler();
    public NoteBookNavigator noteData;
    /**
     * Chooses what createContentView builds: REARRANGE gives the reorder list, and any other
     * action gives the grid.
     */
    protected EditAction actionType = EditAction.NONE;
    protected boolean reloadPending = false;
    /**
     * The notebook this tab shows, passed to the loader. 0 marks the root tab for isRoot, and
     * hideMenu saves the value as the last notebook.
     */
    protected int tabIndex = 0;

    protected int pageIndex = 0;

    protected boolean syncing = false;
    protected boolean unusedFlag = false;// set by a rename: the notebook page returns RESULT_OK
    /**
     * dataChanged asks for a reload the next time showMenu runs for a visible tab, and
     * startLoadingNotes clears it. It and the two load flags below are changed under syncLock.
     */
    protected boolean dataChanged = false;
    /**
     * Set by a NOTE_CHANGED broadcast whose KEY_CHANGED_ACTION extra is 0. Only showMenu consumes
     * it, and only when data changed and the list has notes.
     */
    protected boolean scrollToTop = false;
    /**
     * List position to jump to after the next refresh of the root tab. -1 means none, and
     * refreshUI2 resets it to -1 once used.
     */
    protected int pendingSelection = -1;
    protected int unusedCount = 0;
    /**
     * True from startLoadingNotes until UpdateUiTask ends with nothing pending. While it is true,
     * deferrable broadcasts set pendingRefresh instead of reloading, and UpdateUiTask then skips
     * its refresh and loads again.
     */
    protected boolean syncInProgress = false;
    protected boolean pendingRefresh = false;
    /**
     * Static, so this one lock is shared by every tab instance.
     */
    protected static Object syncLock = new Object();

    protected String title = "";
    protected com.htc.lib1.cc.widget.ActionBarExt actionBarExt;
    protected com.htc.lib1.cc.widget.d actionBarMenu;
    protected com.htc.lucy.util.TitleEditText titleView;
    protected com.htc.lib1.cc.widget.j dropDownTitle;

    /**
     * reorderAdapter and reorderListView exist only in rearrange mode. createContentView recycles
     * the adapter and clears both when it rebuilds the grid.
     */
    protected NoteListAdapter reorderAdapter = null;
    protected HtcReorderListView reorderListView = null;
    protected BrowsingMainActivity activity = null;
    protected boolean titleUpdated = false;
    protected ViewGroup rootView = null;
    protected FrameLayout contentHolder = null;

    protected HtcOverlapLayout overlapLayout;
    protected HtcEmptyView emptyView;
    protected BrowsingFragment parentContainer = null;

    /**
     * Non-null only after onCreate has registered noteSyncReceiver; onDestroy uses it to decide
     * whether to unregister.
     */
    protected IntentFilter receiverFilter = null;

    protected ActivityFinisher keyListener = null;

    protected TabCallback tabCallback = null;

    protected BrowsingMode mode = BrowsingMode.MODE_ALL_NOTES;

    /**
     * True for every edit action except NONE and SEARCH.
     */
    protected boolean isEditing()
    {
        return (actionType == EditAction.DELETE || actionType == EditAction.GROUP
                || actionType == EditAction.UNGROUP || actionType == EditAction.SHARE_IMAGE
                || actionType == EditAction.SHARE_TEXT
                || actionType == EditAction.MOVE
                || actionType == EditAction.REARRANGE);

    }

    protected boolean isRoot()
    {
        return (tabIndex == 0);

    }

    public int getTabIndex()
    {
        return tabIndex;
    }

    protected boolean isNotesListMode()
    {
        // ALL_NOTES, ALL_NOTEBOOKS and PUBLISH count as list modes. createContentView gives these
        // a plain FrameLayout root, while SINGLE_PAGE and PICKER keep the overlap layout.
        return (mode == BrowsingMode.MODE_ALL_NOTES
                || mode == BrowsingMode.MODE_ALL_NOTEBOOKS || mode == BrowsingMode.MODE_NOTES_PUBLISH);
    }

    protected boolean isNotesMode()
    {
        // Unlike isNotesListMode, this includes SINGLE_PAGE and leaves out ALL_NOTEBOOKS. PICKER
        // is in neither.
        return (mode == BrowsingMode.MODE_ALL_NOTES
                || mode == BrowsingMode.MODE_NOTES_SINGLE_PAGE || mode == BrowsingMode.MODE_NOTES_PUBLISH);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // initActionBar relies on activity, which onCreate has already set.
        this.initActionBar();
        // The fragment shows this holder; each rebuild of the content (rearrange mode and back)
        // puts its new root in it.
        contentHolder = new FrameLayout(activity);
        createContentView();
        // The first load starts only after createContentView has made the adapter, so the
        // UpdateUiTask it posts has an adapter to bind the notes into.
        startLoadingNotes();
        return contentHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // activity is set here, before onCreateView, and every later step uses it. The cast
        // requires the host to be a BrowsingMainActivity.
        activity = (BrowsingMainActivity) this.getActivity();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        receiverFilter = createNoteChangeFilter();
        // Only senders holding the ACCESS_LUCY permission can deliver to this receiver. It stays
        // registered until onDestroy, not only while the tab is resumed.
        activity.registerReceiver(noteSyncReceiver, receiverFilter,
                "com.htc.permission.ACCESS_LUCY", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        parentContainer = (BrowsingFragment) this.getParentFragment();
        // The host activity also serves as the TabCallback.
        tabCallback = activity;
    }

    protected void initActionBar()
    {
        // Skipped while the fragment has no activity. Otherwise it caches actionBarExt,
        // actionBarMenu and dropDownTitle for setupActionBarView and sets the drop-down's primary
        // text to the browsing title.
        if (activity != null)
        {
            if (AppConfig.debugMode)
            {
                Logger2.logInfo("Lucy", "[BrowsingTab]initActionBar, mMode:" + mode);
            }
            actionBarExt = activity.getActionBarExt();
            actionBarMenu = actionBarExt.b();

            dropDownTitle = activity.getActionBarDropDown();
            dropDownTitle.setPrimaryText(activity.getResources().getString(
                    R.string.browsing_title));
        }
    }

    protected void setupActionBarView()
    {

        // Does nothing until initActionBar has filled actionBarMenu.
        if (actionBarMenu != null)
        {
            actionBarMenu.setBackUpEnabled(false);

            // dropDownTitle is handed over only while it has no parent view.
            if (dropDownTitle != null && dropDownTitle.getParent() == null)
            {
                actionBarMenu.c(dropDownTitle);
            }

            // The options menu is rebuilt only when it is open.
            if (activity.isMenuOpen())
            {
                activity.invalidateOptionsMenu();
            }
        }
    }

    protected ViewGroup inflateMainLayout()
    {
        // Returns null when there is no inflater, and createContentView then builds nothing.
        return inflater != null ? (ViewGroup) inflater.inflate(R.layout.main_browsing_main,
                null) : null;
    }

    protected void createAdapter()
    {
        adapter = new NoteGridAdapter(activity);
    }

    /**
     * Cancels through the BrowsingCallback interface. Does nothing if no adapter was ever created.
     */
    protected void releaseAdapter()
    {
        if (adapter != null)
            ((BrowsingCallback) adapter).onCancel();
    }

    /**
     * Builds a fresh root for the current mode and action, binds either the reorder list or the
     * grid to a new adapter, and swaps the root into contentHolder. Returns that root, or null
     * when nothing could be inflated.
     */
    protected View createContentView()
    {
        rootView = inflateMainLayout();

        if (rootView == null)
        {
            if (AppConfig.debugMode)
                Logger2.logDebug("Lucy", "[BrowsingBaseTab] mInflater is Null");
            return null;
        }
        overlapLayout = (HtcOverlapLayout) rootView.findViewById(R.id.browsing_mainlayout);
        // Non-list modes keep the inflated overlap layout as the root and set it to inset the
        // status bar.
        if(!isNotesListMode())
        {
            overlapLayout.a(true);
            overlapLayout.setInsetStatusBar(true);
        }
        else
        {
            // Move the inflated children into a plain FrameLayout that takes over the layout id
            FrameLayout container = new FrameLayout(activity);
            // Always takes child 0, because each removal shifts the remaining children down. The
            // loop ends when the inflated root is empty.
            while (rootView.getChildCount() > 0)
            {
                View child = rootView.getChildAt(0);
                rootView.removeView(child);
                child.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(child);
            }
            // Giving the new container the same id keeps lookups of browsing_mainlayout working
            // after the swap.
            container.setId(R.id.browsing_mainlayout);
            rootView = container;
        }
        // A new adapter is made on every rebuild. In rearrange mode it is closed straight away.
        createAdapter();

        if (actionType == EditAction.REARRANGE)
        {
            // The grid adapter and list are dropped, so only the reorder list is live while
            // rearranging.
            if (adapter != null)
            {
                ((BrowsingCallback) adapter).onClose();
                adapter = null;
                listView = null;
            }
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.htc_reorderlist_view_stub);

            if (stub != null)
            {
                reorderListView = (HtcReorderListView) stub.inflate();
            }
            if (reorderListView != null)
            {
                // noteData must already hold loaded notes here, because the reorder list is filled
                // from it directly and not through a load.
                reorderAdapter = new NoteListAdapter(activity, noteData.getNotes());
                reorderListView.setAdapter(reorderAdapter);
                reorderListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                // On a drop, ReorderDropListener reorders noteData and refills reorderAdapter.
                reorderListView.setDropListener(dropListener);
                reorderListView.setDraggerId(R.id.dragger);
                reorderListView.setVisibility(View.VISIBLE);
                // reorderHelper is the status-bar tap receiver, and it is given whichever list is
                // built.
                reorderHelper.setListView(reorderListView);
            }

        }
        else
        {
            // Leaving rearrange mode recycles the reorder adapter and forgets the reorder list.
            if (reorderAdapter != null)
            {
                reorderAdapter.recycle();
                reorderAdapter = null;
                reorderListView = null;
            }

            initListView();
            listView.setOnItemClickListener(this);
            listView.setFocusableInTouchMode(false);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            ((BrowsingCallback) adapter).onTitleChanged(null);
            // The empty view is attached to the list later, in refreshUI2, after notes have been
            // bound.
            initEmptyView();

            reorderHelper.setListView(listView);
        }

        // Null only if this runs before onCreateView has made the holder; in that case the root is
        // only returned.
        if (contentHolder != null) {
            contentHolder.removeAllViews();
            contentHolder.addView(rootView);
        }
        return rootView;
    }

    /**
     * Inflates the grid from its stub, then sets the grid's mode and background and applies the
     * column count for the current rotation.
     */
    protected void initListView()
    {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.note_abs_view_view_stub);
        if (stub != null)
        {
            listView = (LucyGridView) stub.inflate();
        }
        listView.setClipToPadding(false);

        if (listView != null && listView instanceof LucyGridView)
        {
            LucyGridView gridView = (LucyGridView) listView;
            gridView.setMode(1);
            gridView.setBackgroundResource(R.drawable.common_app_bkg);
        }

        updateColumnCount();
        return;
    }

    protected void initEmptyView()
    {
        // Built only if the layout still has its stub. Its text and background are set here, and
        // refreshUI2 later attaches it to the list.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.notes_warning_text);
        if (stub != null) {
            emptyView =(HtcEmptyView) stub.inflate();
            emptyView.setText(getString(R.string.notes_picker_emtpy));
            emptyView.setBackgroundResource(R.drawable.common_app_bkg);
        }
    }

    /**
     * A new ActivityFinisher is made on each call, so the back key finishes the activity while
     * this tab is shown. hideMenu unregisters it.
     */
    protected void registerKeyListener()
    {
        keyListener = new ActivityFinisher(this);
        activity.registerOnKeyPressListener(keyListener);
    }

    /**
     * Public way to ask for a reload. The flag is checked the next time showMenu runs for a
     * visible tab.
     */
    public void markDataChanged()
    {
        synchronized (syncLock)
        {
            dataChanged = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The column count is reapplied on each configuration change, such as a rotation.
        updateColumnCount();
        super.onConfigurationChanged(newConfig);
    }

    public void updateColumnCount()
    {

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        int numColumns = 0;
        // Rotations 0 and 180 use the portrait count, and 90 and 270 use the landscape count. For
        // example, a display reporting ROTATION_90 gets gridview_column_num_landscape.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
        {
            numColumns = this.getResources().getInteger(R.integer.gridview_column_num_portrait);
        }
        else
        {
            numColumns = this.getResources().getInteger(R.integer.gridview_column_num_landscape);
        }

        // Any other list type keeps its own column setting.
        if (listView != null && listView instanceof LucyGridView)
        {
            ((LucyGridView) listView).setNumColumns(numColumns);
        }

        return;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        showMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideMenu();
    }

    /**
     * Runs only for the tab the user can see. It shows the remove-account dialog if needed,
     * reloads if data changed while the tab was hidden, hooks the back key and the status-bar
     * receiver, resets the remembered notebook and note, and shows a one-time toast for unsynced
     * notes.
     */
    public void showMenu()
    {
        if (this.getUserVisibleHint())
        {
            // if account removing, pop up sync message
            if (com.htc.lucy.setting.LucyPreferences.isAccountRemoving(activity))
            {
                activity.popUpRemoveAccountDialog();
            }

            if (dataChanged)
            {
                if (AppConfig.debugMode)
                {
                    Logger2.logInfo("Lucy",
                            "[BrowsingBaseTab]Notify note modified by intent.");
                }
                // Jumps to the first item only when a change asked for it and there are notes.
                // Otherwise the flag stays set for a later pass.
                if (scrollToTop && (listView != null) && ((noteData != null))
                        && noteData.getCount() != 0)
                {
                    scrollToTop = false;
                    listView.setSelection(0);
                }

                startLoadingNotes();
            }

            registerKeyListener();

            syncing = false;
            // Registers the status-bar tap receiver; hideMenu removes it.
            registerSyncReceiver();
            reloadPending = false;

            // While the tab is shown, the remembered position is reset to notebook 0 and note -1.
            // hideMenu writes tabIndex back as the last notebook.
            com.htc.lucy.setting.LucyPreferences.setLastNotebook(activity, 0);
            com.htc.lucy.setting.LucyPreferences.setLastNote(activity, -1);

            // Consumes the flag that handleLogout sets when a logout with unsynced notes arrived
            // while this tab was hidden.
            if ((com.htc.lucy.setting.LucyPreferences.hasUnsyncNote(activity)))
            {
                Toast.makeText(activity,
                        getResources().getString(R.string.toast_synchronized_backup_note),
                        Toast.LENGTH_SHORT).show();
                com.htc.lucy.setting.LucyPreferences.setHasUnsyncNote(activity, false);
            }
        }
    }

    /**
     * Runs on every pause, visible or not. It dismisses the dialog, remembers tabIndex as the last
     * notebook, drops the status-bar receiver if showMenu registered it, and unhooks the back key.
     */
    public void hideMenu()
    {
        activity.dimissRemoveAccountDialog();

        com.htc.lucy.setting.LucyPreferences.setLastNotebook(
                activity.getApplicationContext(), tabIndex);

        // statusBarFilter serves as the registered flag. A pause without a prior registration
        // skips the unregister, and clearing the flag keeps a second pause from unregistering
        // again, which Android would reject.
        if (statusBarFilter != null)
        {
            activity.unregisterReceiver(reorderHelper);
            statusBarFilter = null;
        }

        activity.unregisterOnKeyPressListener();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger2.logInfo("Lucy", "[BrowsingBaseTab]Browsing is destroied!");

        // Closes the grid adapter, recycles any reorder adapter, unregisters the receiver from
        // onCreate and closes the loader. Each step is skipped when its object was never made.
        if (adapter != null)
        {
            ((BrowsingCallback) adapter).onClose();

        }

        if (reorderAdapter != null)
        {
            reorderAdapter.recycle();
        }

        if (receiverFilter != null)
        {
            activity.unregisterReceiver(noteSyncReceiver);
        }

        if (noteData != null)
        {
            noteData.closeSafely();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Result from a launched picker. On RESULT_OK the chosen id (0 when the extra is
            // absent) becomes this activity's result and the activity finishes. Other results and
            // request codes are ignored.
            case 33:
                if (resultCode == Activity.RESULT_OK)
                {

                    int selectBookId = data.getIntExtra("notepicker_id_result", 0);
                    if (AppConfig.debugMode)
                    {
                        Logger2.logDebug("Lucy",
                                "[BrowsingBaseTab] REQUEST_CODE_SELF_LAUNCH_NOTEBOOK return "
                                        + selectBookId);
                    }

                    Intent mIntent = new Intent();
                    mIntent.putExtra("notepicker_id_result", selectBookId);

                    activity.setResult(Activity.RESULT_OK, mIntent);
                    activity.finish();
                }

                break;
            default:
                break;
        }
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    /**
     * Creates the loader for tabIndex. LoadNotesTask calls this on the load thread during the
     * first load, while noteData is still null.
     */
    protected void createNoteLoader()
    {
        noteData = new NoteBookNavigator(activity, tabIndex, 1);
    }

    /**
     * Hands the loaded notes to the adapter through BrowsingCallback. Nothing is bound before the
     * first load has created noteData.
     */
    protected void bindNoteData()
    {
        if (noteData != null)
        {
            ((BrowsingCallback) adapter).onResult(noteData.getNotes());
        }
    }

    /**
     * Clears dataChanged and marks a load as running under syncLock before starting it, so
     * broadcasts that arrive during the load are deferred into pendingRefresh. Each call starts a
     * new thread running LoadNotesTask.
     */
    protected void startLoadingNotes()
    {
        synchronized (syncLock)
        {
            dataChanged = false;
            syncInProgress = true;
        }

        new Thread(new LoadNotesTask(this)).start();
    }

    /**
     * Called from UpdateUiTask. Binds the notes, then either moves the root tab to
     * pendingSelection or only notifies a data change, and attaches the empty view once.
     */
    protected void refreshUI2()
    {
        if (adapter != null)
        {
            bindNoteData();
            if (AppConfig.debugMode) {
                Logger2.logInfo("Lucy", "[BrowsingBaseTab]refreshUI(), Notes/NB count: "
                        + adapter.getCount());
            }
            // Example: with pendingSelection 5 on the root tab, the adapter is invalidated, the
            // list jumps to position 5 and pendingSelection goes back to -1. A non-root tab leaves
            // the selection untouched.
            if (isRoot() && pendingSelection >= 0)
            {
                adapter.notifyDataSetInvalidated();
                if (listView != null)
                {
                    listView.setSelection(pendingSelection);
                }
                pendingSelection = -1;
            }
            else
            {
                adapter.notifyDataSetChanged();
            }
            // The empty view is attached only once, the first time both the list and the view
            // exist.
            if (listView != null && listView.getEmptyView() == null && emptyView != null)
            {
                listView.setEmptyView(emptyView);
            }

        }

    }

    /**
     * Set by registerSyncReceiver and cleared by hideMenu after unregistering. Non-null means
     * reorderHelper is registered.
     */
    private IntentFilter statusBarFilter = null;
    protected StatusBarReceiver reorderHelper = new StatusBarReceiver();

    protected void registerSyncReceiver()
    {
        // Registers reorderHelper for status-bar tap broadcasts after giving it the reorder list
        // in rearrange mode or the grid otherwise. Only senders holding the APP_PLATFORM
        // permission can deliver.
        statusBarFilter = new IntentFilter();
        statusBarFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");

        if (actionType == EditAction.REARRANGE)
        {
            if (reorderListView != null)
            {
                reorderHelper.setListView(reorderListView);
            }
        }
        else
        {
            if (listView != null)
            {
                reorderHelper.setListView(listView);
            }
        }

        activity.registerReceiver(
                reorderHelper,
                statusBarFilter,
                "com.htc.permission.APP_PLATFORM",
                null);
    }

    /**
     * The six note and sync actions this tab listens for; handleSyncBroadcast dispatches on them.
     */
    protected IntentFilter createNoteChangeFilter()
    {
        IntentFilter syncfilter = new IntentFilter();
        syncfilter.addAction("com.htc.lucy.NOTE_CHANGED");
        syncfilter.addAction("com.htc.lucy.LUCY_SYNC_DONE");
        syncfilter.addAction("com.htc.lucy.LUCY_SYNC_THUMBNAIL_LIST_DONE");
        syncfilter.addAction("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE");
        syncfilter.addAction("com.htc.lucy.LUCY_SYNC_DELETE_NOTES");
        syncfilter.addAction("com.htc.lucy.ACTION_LOGOUT");
        return syncfilter;

    }

    /**
     * One receiver per tab, registered in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver noteSyncReceiver = new NoteSyncReceiver(this);

    /**
     * Dispatches a broadcast by action. Returns true when it handled the broadcast, or logged and
     * dropped it, and false for any other action. NOTE_CHANGED, a successful ONE_NOTE_DONE and
     * DELETE_NOTES are deferred while a load runs.
     */
    protected boolean handleSyncBroadcast(Context context, Intent intent)
    {
        if (intent == null)
        {
            Logger2.logError("Lucy",
                    "[BrowsingBaseTab] handleSyncReceive receive intent is null.");
            return true;
        }

        String action = intent.getAction();

        if (action == null)
        {
            Logger2.logError("Lucy",
                    "[BrowsingBaseTab] handleSyncReceive receive Action is null.");
            return true;
        }
        if (action.equals("com.htc.lucy.NOTE_CHANGED"))
        {
            if (AppConfig.debugMode)
            {
                Logger2.logInfo("Lucy",
                        "[BrowsingBaseTab]Note changed listener, ACTION_LUCY_NOTE_CHANGED");
            }
            synchronized (syncLock)
            {
                // Deferred: the running load's UpdateUiTask sees pendingRefresh and starts another
                // load.
                if (syncInProgress)
                {
                    pendingRefresh = true;
                    return true;
                }
            }
            handleNoteChanged(intent);
            return true;
        }

        if (action.equals("com.htc.lucy.LUCY_SYNC_DONE"))
        {
            if (AppConfig.debugMode)
            {
                Logger2.logDebug("Lucy", "[BrowsingBaseTab] SYNC DONE status "
                        + intent.getIntExtra(
                                "SYNC_STATUS", 0));
            }
            // SYNC_DONE is never deferred. handleSyncDone reloads only when the status is 1.
            handleSyncDone(intent);
            if (activity.isMenuOpen)
            {
                activity.invalidateOptionsMenu();
            }

            return true;
        }

        if (action.equals("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE"))
        {
            // Only status 1 leads to a reload; any other status is acknowledged and otherwise
            // ignored.
            if (intent.getIntExtra("SYNC_STATUS", 0) == 1)
            {
                synchronized (syncLock)
                {
                    if (syncInProgress)
                    {
                        pendingRefresh = true;
                        return true;
                    }
                }
                handleOneNoteDone(intent);
            }
            return true;
        }

        if ("com.htc.lucy.LUCY_SYNC_DELETE_NOTES".equals(action))
        {
            synchronized (syncLock)
            {
                if (syncInProgress)
                {
                    pendingRefresh = true;
                    return true;
                }
            }
            // Deleted notes reload the same way as a finished single-note sync.
            handleOneNoteDone(intent);
            return true;
        }

        if (action.equals("com.htc.lucy.ACTION_LOGOUT"))
        {
            handleLogout(context, intent);
            return true;
        }

        // Actions without a branch are reported as not handled.
        return false;
    }

    /**
     * Loads at once if the tab is visible. Otherwise it sets dataChanged, so showMenu reloads when
     * the tab is shown again.
     */
    protected void requestReload()
    {
        if (getUserVisibleHint())
        {
            startLoadingNotes();
        }
        else
        {
            synchronized (syncLock)
            {
                dataChanged = true;
            }
        }

    }

    protected boolean handleNoteChanged(Intent intent)
    {
        // A KEY_CHANGED_ACTION of 0 also asks showMenu to scroll to the top. A missing extra reads
        // as -1 and does not.
        if (intent.getIntExtra("KEY_CHANGED_ACTION", -1) == 0)
            scrollToTop = true;
        requestReload();
        return true;
    }

    /**
     * Example: status 1 reloads. Status 12 or 4 shows the insufficient-space toast and does not
     * reload. Any other status only logs. The method returns false in every case.
     */
    protected boolean handleSyncDone(Intent intent)
    {
        boolean isSyncSucceed = true;

        if (AppConfig.debugMode)
        {
            Logger2.logDebug("Lucy", "[BrowsingBaseTab]SYNC DONE status "
                    + intent.getIntExtra(
                            "SYNC_STATUS", 0));
        }

        if (intent.getIntExtra("SYNC_STATUS", 0) != 1)
        {
            if (intent.getIntExtra("SYNC_STATUS", 0) == 12)
            {
                if (AppConfig.debugMode)
                {
                    Logger2.logDebug("Lucy",
                            "[BrowsingBaseTab] sync fail due to Cloud space not enough.");
                }
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.toast_sync_failed_insufficient_space),
                        Toast.LENGTH_SHORT).show();

            }

            else if (intent.getIntExtra(
                    "SYNC_STATUS", 0) == 4)
            {
                if (AppConfig.debugMode)
                {
                    Logger2.logDebug("Lucy",
                            "[BrowsingBaseTab] sync fail due to device space not enough.");
                }
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.toast_sync_failed_insufficient_space),
                        Toast.LENGTH_SHORT).show();

            }
            else
            {
                if (AppConfig.debugMode)
                {
                    Logger2.logDebug("Lucy",
                            "[BrowsingBaseTab] Stop rotate sync icon");
                }
            }
            isSyncSucceed = false;
        }

        if (isSyncSucceed)
        {
            requestReload();
        }

        return false;
    }

    protected boolean handleOneNoteDone(Intent intent)
    {
        if (AppConfig.debugMode)
            Logger2.logInfo("Lucy",
                    "[BrowsingBaseTab]One note done or delete notes listener");
        requestReload();
        return true;
    }

    /**
     * Clears the account-removing flag, reloads and dismisses the dialog. With unsynced notes, a
     * visible tab shows a toast at once, while a hidden tab saves the flag so showMenu shows the
     * toast later.
     */
    protected boolean handleLogout(Context context, Intent intent)
    {
        if (AppConfig.debugMode)
        {
            Logger2.logInfo("Lucy", "[BrowsingBaseTab]Receive logout");
        }

        com.htc.lucy.setting.LucyPreferences.setAccountRemoving(context, false);

        requestReload();
        /* dismiss remove account dialog */
        activity.dimissRemoveAccountDialog();

        /* pop up Block remove account toast */
        boolean hasUnsyncNote = intent.getBooleanExtra("KEY_HAS_UNSYNC_NOTE", false);
        if (hasUnsyncNote)
        {
            if (getUserVisibleHint())
            {
                Toast.makeText(activity,
                        getResources().getString(R.string.toast_synchronized_backup_note),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                com.htc.lucy.setting.LucyPreferences.setHasUnsyncNote(activity,
                        hasUnsyncNote);
            }
        }
        return true;
    }

    /**
     * Given to the reorder list in createContentView. On a drop it edits noteData and
     * reorderAdapter.
     */
    private com.htc.lib1.cc.widget.cl dropListener = new ReorderDropListener(this);
}
