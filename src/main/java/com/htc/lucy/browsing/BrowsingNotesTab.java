/*
 * Shows a browsable list of notes, either all notes or one notebook's notes, and runs the
 * selection operations, search, rearranging and pull-down sync for it. onCreate picks the mode
 * from the launching intent's action. Menu items call setActionType or enterRearrangeMode, which
 * set actionType and show the footer. Item clicks toggle adapter positions in selectedPositions,
 * and updateSelectionTitle turns them into checkedItems, which onFooterConfirm hands to delete,
 * group, ungroup, share or move according to actionType. actionType is shared state that nearly
 * every method checks. Sync broadcasts and the pull-down callbacks a, b and c drive the action
 * bar's updating state and register or remove a window-focus listener.
 */
package com.htc.lucy.browsing;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.ab;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lib1.cc.widget.dk;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.account.NotesLoginWindow;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.setting.LucyGeneralSettings;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.NoteSyncTrigger;
import com.htc.lucy.sync.SyncUtil;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;
import com.htc.lucy.util.StringListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mode and tabIndex fields, set in onCreate, decide both the list key this tab registers under
 * and whether pull-down sync, search and the notebook-layer action bar apply.
 */
public class BrowsingNotesTab extends BrowsingBaseTab 
	implements AdapterView.OnItemClickListener, dk, Selectable, BrowsingController
{
    // Selection UI
    /** Bottom footer bar */
    protected HtcFooter footerBar;
    /** Confirm button in footer */
    protected HtcFooterButton footerConfirmButton;
    /** Cancel button in footer */
    protected HtcFooterButton footerCancelButton;
    /**
     * Taken from the activity in initActionBar only when isNotesMode() is true, so it stays null
     * otherwise; startSearch and clearSearchText check for that before using it.
     */
    protected com.htc.lib1.cc.widget.p actionBarSearch;
    
    /**
     * Prefix for the footer's action button label; updateSelectionTitle appends the checked count
     * in parentheses.
     */
    protected String selectionTitle = "";
    /**
     * Adapter positions the user has toggled in selection mode. onSelectionMenuClick replaces the
     * list wholesale, and exitSelectionMode clears it.
     */
    protected ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Positions the footer operations actually act on, recomputed from selectedPositions by
     * updateSelectionTitle. The long-press context menu replaces it with a one-element list
     * holding the pressed position.
     */
    protected ArrayList<Integer> checkedItems = new ArrayList<Integer>();
    protected ArrayList<Integer> pendingItems = new ArrayList<Integer>();
    
    /**
     * Time in milliseconds of the last sync; 0 means none is known, so updateLastSyncLabel shows
     * no label and any pull-down counts as more than a minute since the last sync.
     */
    public long lastSyncTime = 0;
    /**
     * Time of the last pull-down that opened the login window or the no-connection dialog;
     * syncOnPullDown uses it to show those at most once per second.
     */
    protected long lastPullTime = 0;
    /**
     * Observer on which windowFocusListener was added; null means the listener is not registered,
     * which lets updateSyncState and unregisterFocusListener tell the two states apart.
     */
    protected ViewTreeObserver windowFocusObserver = null;

    /**
     * Seeded from ContentResolver.isSyncActive in onActivityCreated and updated by sync-icon
     * broadcasts. While it is false, updateSyncState registers the window-focus listener whenever
     * it shows the updating state.
     */
    protected boolean syncActive = false;
    
    /**
     * True when a rationale dialog was shown before asking for GET_ACCOUNTS; after a denial,
     * onRequestPermissionsResult shows the second permission dialog only if this is false.
     */
    private boolean permissionRequested = false;

    /**
     * Added to titleView by setupActionBarView on the single-notebook page and removed in
     * onDestroy.
     */
    TextWatcher searchTextWatcher = new TitleTextWatcher(this);
    
    /**
     * Removed and re-added on the search field each time startSearch runs.
     */
    private final TextWatcher searchQueryWatcher = new SearchTextWatcher(this);
    
    /**
     * Set as titleView's callback on the single-notebook page. onResult(null) is called when the
     * tab is hidden and before the notebook page closes.
     */
    final StringListener searchCallback = new TitleEditCallback(this);
    
    /**
     * Posts showSearchRunnable 200 ms after search is chosen from the menu.
     */
    Handler handler2 = new Handler();
    Runnable showSearchRunnable = new InterceptTouchRunnable(this);
    /**
     * Footer button listeners, installed by showFooter on the parent fragment's buttons or on this
     * tab's own footer, and removed by hideFooter.
     */
    private View.OnClickListener confirmClickListener = new RefreshClickListener(this);
    private View.OnClickListener cancelClickListener = new SecondClickListener(this);
    /**
     * Created anew for each export. hideMenu sets its autoShare flag, and the next showMenu clears
     * the flag and calls resumeShare.
     */
    com.htc.lucy.exporter.NoteShareController exporter = null;
    
    protected String searchQuery = null;
    
    /**
     * Used as the OK handler of the delete dialog opened from the long-press context menu.
     */
    DialogInterface.OnClickListener deleteConfirmListener = new SearchDialogListener(this);
    /**
     * Passed to createNewNotebookDialog when showDialog(204) builds the new-notebook dialog.
     */
    DialogInterface.OnClickListener newNotebookOkListener = new CreateNoteOkListener(this);
    DialogInterface.OnClickListener groupConfirmListener = new DeleteCancelListener(this);
    /**
     * Handles the choice made in the share dialog that showDialog(205) builds from the
     * share_option_menu array.
     */
    DialogInterface.OnClickListener shareOptionListener = new ShareChoiceDialogListener(this);
    DialogInterface.OnClickListener newNotebookCancelListener = new DialogConfirmListener(this);
    
    /**
     * Added in updateSyncState while the updating state shows and syncActive is false; removed by
     * unregisterFocusListener.
     */
    protected ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener = new WindowFocusRefreshListener(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer orientation is set after the base view is built; updateFooterOrientation does
        // nothing while footerBar is still null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        updateFooterOrientation(this.getResources().getConfiguration().orientation);
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (AppConfig.debugMode)
            Logger2.logInfo("Lucy", "[BrowsingNotesTab]" + "onCreate, Mode:"  + mode + ", NoteBook ID:" + tabIndex);
        
        // Without this the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected calls,
        // and the whole menu path below would never run.
        setHasOptionsMenu(true);
        Bundle bundle = activity.getIntent().getExtras();
        String action = activity.getIntent().getAction();
        
        // Any action other than SINGLE_NOTE_PAGE, including none, gives the all-notes list with
        // tabIndex 0, the value the rest of the class treats as the all-notes tab.
        if (TextUtils.isEmpty(action) || !action.equals("com.htc.lucy.SINGLE_NOTE_PAGE")) {
            mode = BrowsingMode.MODE_ALL_NOTES;
            this.tabIndex = 0;
            if (bundle != null) {
                // Bundle.getInt returns 0 when NOTE_ID is absent.
                unusedCount = bundle.getInt("NOTE_ID");
            }
        } else { // single note page
            mode = BrowsingMode.MODE_NOTES_SINGLE_PAGE;
            
            if(bundle != null) {
                // The notebook id becomes tabIndex, so list keys, move-dialog preselection and
                // change filtering all follow it; a missing key yields 0, and a null bundle leaves
                // tabIndex unchanged.
                this.tabIndex = bundle.getInt("NOTEBOOK_ID");
                unusedCount = bundle.getInt("NOTE_ID");
            }
            
        }
        
    }
       
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (tabCallback != null) {
            // Registered under getListKey so that notifyDataChanged calls made with the same key
            // reach this fragment; onDestroy removes the same key.
            tabCallback.registerFragmentId(getListKey(), getId());
        }
        
        Account account = LucyAccounts.getLucyAccount(this.getActivity());
        if (account != null) {
        	// Only the Lucy account is checked here; with no such account syncActive keeps its
        	// default of false.
        	syncActive = ContentResolver.isSyncActive(account, "com.htc.lucy");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {            
        case 35:
            // Opens the login window whatever resultCode came back.
            startActivity(new Intent(activity, NotesLoginWindow.class));
            break;
            
        // Request code 34 is the one openNotebook uses for the single-notebook page, so this runs
        // when that page returns.
        case 34: // open notebook from notebook grid
        	if (resultCode == Activity.RESULT_OK) {
	        	// data is only read when resultCode is RESULT_OK.
	        	Bundle bundle = data.getExtras();
	        	
	        	if(bundle != null) {
	        		int idNoteBook = bundle.getInt("NOTEBOOK_ID");
	        		
	        		if (tabCallback != null) {
	        			// The key is built with this tab's mode and the returned notebook id; if
	        			// the mode's string is MODE_ALL_NOTES and the id is 12, the key is
	        			// "MODE_ALL_NOTES_12".
	        			tabCallback.notifyDataChanged(getNotebookListKey(idNoteBook));
	        		}
	        	}  
        	}
        	
            break;
        }
    }    
    
    @Override
    public void onDestroy() {
        if (tabCallback != null) {
            // Unregisters before super.onDestroy, using the same key as onActivityCreated, so mode
            // and tabIndex must not change in between.
            tabCallback.unregisterFragmentId(getListKey());
        }
        
        if(titleView != null)
            titleView.removeTextChangedListener(searchTextWatcher);
        
        super.onDestroy();
    }
    

    protected String getListKey()
    {
        // For example, a single-notebook page for notebook 7 gives the mode's string followed by
        // "_7"; the all-notes tab always ends in "_0".
        return mode.toString() + "_"+ String.valueOf(tabIndex);
    }
    
    /**
     * Same format as getListKey but for another notebook id, letting this tab address another
     * list's registration.
     */
    protected String getNotebookListKey(int id)
    {
        return mode.toString() + "_"+ String.valueOf(id);
    }
    
    @Override
    public boolean isSelecting() {        
        // Selection counts as editing, so callers of the Selectable interface see the same state
        // that isEditing reports.
        return isEditing();
    }
    
    @Override
    protected View createContentView() {
        View view = super.createContentView();
        
        if (view != null) {
            // footerBar stays null when the layout has no browsing_bottom_bar, and then
            // showFooter, hideFooter and updateSelectionTitle go through parentContainer instead.
            this.footerBar = (HtcFooter)view.findViewById(R.id.browsing_bottom_bar);
            if (this.footerBar != null) {
                footerBar.a(true);
                
                if (NoteUtils.supportsChinaSenseFeature()) {
                    footerBar.setBackgroundStyleMode(9);
                }
                
                // Child 1 of the footer is used as the confirm button and child 0 as cancel, so
                // the layout must keep that order.
                footerConfirmButton = (HtcFooterButton)footerBar.getChildAt(1);
                footerCancelButton = (HtcFooterButton)footerBar.getChildAt(0);
            }
            
        }
        
        if (listView != null) {
            // for long press operations
            listView.setOnCreateContextMenuListener(this);
            
            // Pull-down refresh is wired only in list mode. Any list view that is not a
            // LucyListView is cast to LucyGridView.
            if (isNotesListMode()) {
                if (listView instanceof LucyListView) {
                    ((LucyListView) listView).setOnPullDownListener(this);
                } else {
                    ((LucyGridView) listView).setOnPullDownListener(this);
                }
            }
        }
        
        return view;
    }

    @Override
    protected void initListView() {
        super.initListView();

        if (listView != null && listView instanceof LucyGridView) {
            LucyGridView grid = (LucyGridView) listView;
            // A grid view reports to this tab through the LucyABSListViewInterface.
            grid.setLucyABSListViewInterface(this);
            
            if (isNotesListMode()) {
                grid.setBackground(null);
            }
        }
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        if (emptyView != null) {
        	// In list mode the empty view gets no background and a refresh listener, so pull-down
        	// also works when there are no notes.
        	if (isNotesListMode()) {
        		emptyView.setBackground(null);
        	}
            emptyView.setText(this.getString(R.string.no_notes_warning_text));
            if (isNotesListMode()) {
                // startSearch removes this listener while searching; refreshList calls
                // initEmptyView again, which puts it back along with the no-notes text.
                emptyView.setRefreshListener(new TabListener(this));
            }
        }
    }
    
    @Override
    protected void initActionBar() {
        // Returns before super runs if the activity is gone, so none of the action bar is set up
        // then.
        if (activity == null) return;

        super.initActionBar();  
        
        if (mode == BrowsingMode.MODE_NOTES_SINGLE_PAGE) {
	        // Only the single-notebook page uses the activity's title view, with searchCallback
	        // receiving its result.
	        titleView = activity.getNoteTitleAutoCompleteTextView();
	        titleView.setCallback(searchCallback);
        } 

        if (isNotesMode()) {
         // init search bar on action bar
            actionBarSearch = activity.getActionBarSearch();
             
            AutoCompleteTextView autoCompleteTextView = actionBarSearch.getAutoCompleteTextView();
            if (autoCompleteTextView != null) {
                // IME_ACTION_DONE gives the search keyboard a Done key instead of the default
                // action.
                autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                autoCompleteTextView.setOnClickListener(new GridTouchClickListener(this, autoCompleteTextView));
            }               
        }
        
        // Runs last because setupActionBarView uses titleView, which is assigned just above.
        setupActionBarView();
    }

    private void startSearch() {
        if(actionBarSearch == null) {
            Logger2.logError("Lucy", "[BrowsingNotesTab] actionBarSearch is Null, stop search function");
            return ;
        }
        
        com.htc.lib1.cc.widget.d searchActionBar = actionBarExt.a();
        
        // The search view is added only when it has no parent, so starting a search twice does not
        // add it again.
        if(actionBarSearch.getParent() == null) {
            searchActionBar.c(actionBarSearch);
            searchActionBar.setBackUpEnabled(true);
        }
        
        // The background depends on the current orientation.
        searchActionBar.setBackground(NoteUtils.getActivityBackground(getActivity(), this.getResources().getConfiguration().orientation));
        
        // Leaving search goes through SearchClearClickListener, not the default back action.
        searchActionBar.setBackUpOnClickListener(new SearchClearClickListener(this));
        
        // The same watcher is removed before it is added, so repeated searches register it only once.
        actionBarSearch.getAutoCompleteTextView().removeTextChangedListener(searchQueryWatcher);
        actionBarSearch.getAutoCompleteTextView().addTextChangedListener(searchQueryWatcher);
        
        // no pull-down refresh on the empty view while searching
        if (emptyView != null && mode != BrowsingMode.MODE_NOTES_SINGLE_PAGE) {
            // The all-notes empty view had a refresh listener from initEmptyView; clearing it
            // stops pull-down refresh during search.
            emptyView.setRefreshListener(null);
        }
    }
    
    protected void searchNotes(String title) {
        // The title searched for is passed along to SaveTitleCallback. onSelectionChanged calls
        // this with "" to reset the list when search ends.
        noteData.searchNotes(title, new SaveTitleCallback(this, title));
    }
    
    @Override
    protected void setupActionBarView() {
        if (mode == BrowsingMode.MODE_NOTES_SINGLE_PAGE) {
            if (actionBarMenu != null) {
                // Both views are removed before titleView is added back, so the title shows once
                // even when this runs again.
                actionBarMenu.removeView(dropDownTitle);
                actionBarMenu.removeView(titleView);
                actionBarMenu.setBackUpEnabled(true);
                actionBarMenu.setBackUpOnClickListener(new NotebookTitleClickListener(this));
                
                if (titleView != null) {
                    actionBarMenu.c(titleView);
                    titleView.addTextChangedListener(searchTextWatcher);                
                }
                // The options menu is refreshed only while it is open, so an open menu matches the
                // new action bar.
                if(activity.isMenuOpen()) {    
                	activity.invalidateOptionsMenu();    
                }
            }
        } else {
            super.setupActionBarView();
        }
    }
    
    @Override
    protected void registerKeyListener() {
        
        // The listener is kept in keyListener as well as registered on the activity, so the same
        // instance stays reachable.
        keyListener = new BackNavigationTask(this);
        activity.registerOnKeyPressListener(keyListener);
    }
    
    protected void inflateMenu(Menu menu){
        // Notebook pages inflate browsing_notes_menu; the root list inflates browsing_menu.
        if (!isRoot()) {
            activity.getMenuInflater().inflate(R.menu.browsing_notes_menu, menu);
        } else {
        	activity.getMenuInflater().inflate(R.menu.browsing_menu, menu);
        }
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {        
        // The full menu is rebuilt on each prepare in normal and search modes, so item states
        // never carry over from an earlier call.
        if(actionType == EditAction.NONE || actionType == EditAction.SEARCH) {
            menu.clear();
            inflateMenu(menu);
            
            Account account = getAccount(activity);       
            MenuItem itemToShow = null;
            
            // With an account, the cancel-sync item is shown only while isSyncing reports true;
            // with no account, the login item is shown instead.
            if (account != null) {
                if (isSyncing(this.getActivity())) {
                    itemToShow = menu.findItem(R.id.browsing_menu_cancel_sync);
                }
            } else {
                itemToShow = menu.findItem(R.id.browsing_menu_login);
            }
            
            if(itemToShow != null) {
                itemToShow.setVisible(true);
            }
             
            if(this.adapter != null) {                
                // An empty list disables the whole multiple_operation_group. A non-empty list with
                // no entries in getCurrentList, the list the move dialog draws its targets from,
                // disables only Move.
                if(adapter.getCount() == 0) {
                    menu.setGroupEnabled(R.id.multiple_operation_group, false);   
                }else {
                    if(noteData != null && (noteData.getCurrentList() == null || noteData.getCurrentList().size() == 0)) { 
                        MenuItem moveMenu = menu.findItem(R.id.browsing_menu_move);
                        
                        if (moveMenu != null) {
                            moveMenu.setEnabled(false);
                        }
                    }
                }
            }
            
            // The tips-app check runs once: a null flag means not checked yet, and the result is
            // stored on the activity.
            if (activity != null && activity.getShowMeFlag() == null) {
                activity.setShowMeFlag(NoteUtils.isTipsAppInstalled(activity));
            }

            if (activity != null && !activity.getShowMeFlag()) {
                MenuItem help = menu.findItem(R.id.browsing_menu_help);
                if (help != null) {
                    help.setVisible(false);
                }
            }

        } else if(actionType == EditAction.REARRANGE) {
            // Rearrange mode shows no options menu at all.
            menu.close();
            menu.clear();
        }  else if(isEditing()) {
        	menu.clear();
        	activity.getMenuInflater().inflate(R.menu.browsing_selection_menu, menu);
            
            final MenuItem menuSelectAll = menu.findItem(R.id.browsing_selection_menu_selectall);
            final MenuItem menuDeselectAll = menu.findItem(R.id.browsing_selection_menu_deselectall);
            if (menuSelectAll != null && menuDeselectAll != null) {
                if (adapter != null) {
                    // Example with 3 items: none selected enables only Select all, all 3 selected
                    // enables only Deselect all, and 1 selected enables both. Select all may skip
                    // some items, so afterwards both can stay enabled.
                    if(selectedPositions.size() == 0) {
                        menuSelectAll.setEnabled(true);
                        menuDeselectAll.setEnabled(false);
                    } else if(selectedPositions.size() == adapter.getCount()) {
                        menuSelectAll.setEnabled(false);
                        menuDeselectAll.setEnabled(true);
                    } else {
                        menuSelectAll.setEnabled(true);
                        menuDeselectAll.setEnabled(true);
                    }
                } else {
                    menuSelectAll.setEnabled(false);
                    menuDeselectAll.setEnabled(false);
                }
            }
        }
        // Called after this tab's changes, so the base class sees the final menu.
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored while the tab is not visible or the parent's context menu is open; returning
        // false leaves the item to other handlers.
        if (!this.getUserVisibleHint() || isSelectionLocked()) return false;
        
        switch (item.getItemId()) {
        case R.id.browsing_menu_search:
            // A second search choice while already searching does nothing; search is offered only
            // in notes mode.
            if (actionType != EditAction.SEARCH && isNotesMode()) {
            	
                handler2.postDelayed(showSearchRunnable, 200);
                
                clearSearchText();                
                
                // actionType becomes SEARCH before startSearch and before the empty text is
                // cleared, so the code they reach sees search mode.
                actionType = EditAction.SEARCH;
                
                // change to search style
                startSearch();
                
                actionBarExt.c();
                
                clearEmptyText();
                
                if (actionBarSearch != null) {
                    actionBarSearch.getAutoCompleteTextView().requestFocus();
                }                
            } 
            break;
            
        case R.id.browsing_menu_create:
            createNewNote(); 
            break;

        case R.id.browsing_menu_group: 
            if (!isRoot()) {
                // The error is only logged; group selection still starts.
                Logger2.logError("Lucy", "[BrowsingNotesTab] GROUP should not in notebook layer!!");
            }    	     
			// setActionType enters selection first, then the footer is shown, and
			// updateSelectionTitle runs last because it writes to that footer or to
			// parentContainer.
			setActionType(EditAction.GROUP);
			showFooter();
            this.selectionTitle = this.getResources().getString(R.string.select_group);
			updateSelectionTitle();
            break;

        case R.id.browsing_notebook_menu_ungroup:
            if (isRoot()) {
                Logger2.logError("Lucy", "[BrowsingNotesTab] UNGROUP should not in root layer!!");
            }
            setActionType(EditAction.UNGROUP);
            showFooter();
            this.selectionTitle = this.getResources().getString(R.string.select_ungroup);
            updateSelectionTitle();
            break;

        case R.id.browsing_selection_menu_selectall:
            onSelectionMenuClick(R.id.browsing_selection_menu_selectall);
            break;
            
        case R.id.browsing_selection_menu_deselectall:
            onSelectionMenuClick(R.id.browsing_selection_menu_deselectall);
            break;
            
        default:
            handleMenuItem(item);
            break;
        }
        
        // True is returned even when handleMenuItem matches no item.
        return true;
    }
    
    protected void requestPartialSync() {
        Account account = getAccount(this.activity);
        if (account != null) {
            Bundle bundle = new Bundle();
            // The sync type goes through the extras bundle to NoteSyncTrigger; with no account
            // nothing is requested.
            bundle.putInt("REQUEST_SYNC_TYPE", 7);
            NoteSyncTrigger.requestSync(this.getActivity(), account, bundle);
            
            if(AppConfig.debugMode)
                Logger2.logDebug("Lucy", "partial sync Triger from browsing");
        }
    }
    
    protected void cancelSync() {

        Account account = LucyAccounts.getLucyAccount(this.activity);

        if (account != null) {
            // Cancels the Lucy account's sync, and the HTC account's sync too unless Google Drive
            // is in use; the progress display is hidden either way.
            ContentResolver.cancelSync(account, "com.htc.lucy");
        }
        
        if (!LucyPreferences.isUseGDrive(this.getActivity())) {
            Account accountHTC = LucyAccounts.getHtcAccount(this.activity);
            if (accountHTC != null) {
                ContentResolver.cancelSync(accountHTC, "com.htc.lucy");
            }
        }
        
        showSyncProgress(false);
    }
    
    protected void openLoginWindow() {
	    if (activity == null) return;
	    
	    // Without a network the no-connection dialog (id 206) opens instead of the login window.
	    if (!NoteUtils.isNetworkAvailable(this.activity)) {
	        if (AppConfig.debugMode) {
	           Logger2.logDebug("Lucy", "BrowsingNoteTab login but no network" );
	        }
	        showDialog(206);
	    } else {
		    Intent accountSetupIntent = new Intent();
	        accountSetupIntent.setClass(activity, NotesLoginWindow.class);    
	        startActivity(accountSetupIntent);
	    }
	}
    
    protected void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.browsing_menu_login:
            if (AppConfig.debugMode)
                Logger2.logDebug("Lucy", "BrowsingNoteTab MENU_ID_LOGIN by gridview menu" );
            
          if (!NoteUtils.isNetworkAvailable(this.activity)) {
              if (AppConfig.debugMode)
                    Logger2.logDebug("Lucy", "BrowsingNoteTab can not login without network" );
              showDialog(206);
            } else {     
                openLoginWindow();
            }
            break;

            
        case R.id.browsing_menu_cancel_sync:
            cancelSync();
            break;

        
        case R.id.browsing_menu_move:
            // Move, Delete and Group share one pattern: set the action, show the footer, then
            // label it with the selected count.
            setActionType(EditAction.MOVE);            
            showFooter();
            this.selectionTitle = this.getResources().getString(R.string.select_move);
            updateSelectionTitle();
            
            break;

        case R.id.browsing_menu_rearrange:
            // The action button gets the save text after entering rearrange mode;
            // updateSelectionTitle is not called here, so the text stays until selection labels
            // are set again.
            enterRearrangeMode();
            
            if(parentContainer != null) {                
                parentContainer.setActionButtonText(this.getResources().getString(R.string.save_note_progress_title));
                
            } else if (footerConfirmButton != null) {
                footerConfirmButton.setText(this.getResources().getString(R.string.save_note_progress_title));
            }      
            showFooter();
            
            break;

        case R.id.browsing_menu_delete:            
            setActionType(EditAction.DELETE);
            showFooter();
            this.selectionTitle = this.getResources().getString(R.string.select_delete);
            updateSelectionTitle();
            break;
        
        case R.id.browsing_menu_share:
            // Opens the share-type dialog. shareOptionListener handles the choice.
            showDialog(205); 
            break;
        
        case R.id.browsing_menu_edit_tabs:
            if(parentContainer != null)
                parentContainer.startReorder();
            break;

        case R.id.browsing_menu_settings:
		   Intent LucyGeneralSettings = new Intent(getActivity(), LucyGeneralSettings.class);

		   // Request code 38 has no case in onActivityResult, so the settings result is not acted
		   // on.
		   startActivityForResult(LucyGeneralSettings, 38);
           break;
        case R.id.browsing_menu_help:
            // Help launches the tips app only when the show-me flag is set.
            if (activity != null && activity.getShowMeFlag()) {
                NoteUtils.launchShowMe(activity, "notes", "com.htc.guide");
            }
            break;
        }
        
    }
    
    protected void onSelectionMenuClick(int menuItemId) {
        // Does nothing outside selection mode or without an adapter. Deselect-all just leaves the
        // fresh empty list.
        if(!isEditing() || adapter == null) return;

        selectedPositions = new ArrayList<Integer>();
        
        if (menuItemId == R.id.browsing_selection_menu_selectall ) {
            // select all
            ArrayList<NoteRecord> data = noteData.getNotes();
            // Indices from noteData.getNotes() are used as adapter positions, so both must list
            // items in the same order.
            if(data != null) {
                for(int i=0; i<data.size(); i++) {
                    NoteRecord item = data.get(i);
                    
                    // The skipped cases follow onItemClick: local items cannot be moved, grouped
                    // or shared, and items whose getTotal() is 5 are skipped for every action
                    // except DELETE. With DELETE and 4 notes the result is [0, 1, 2, 3].
                    if ((actionType == EditAction.MOVE
                            || actionType == EditAction.GROUP
                            || actionType == EditAction.SHARE_IMAGE || actionType == EditAction.SHARE_TEXT)
                            && NoteUtils.isNoteLocal(item)){                       
                         
                    } else if ((actionType == EditAction.MOVE
                            || actionType == EditAction.GROUP || actionType == EditAction.UNGROUP
                            || actionType == EditAction.SHARE_IMAGE || actionType == EditAction.SHARE_TEXT)
                            && item.getTotal() == 5){   
                    } else {
                        selectedPositions.add(Integer.valueOf(i));
                    }
                }
            }
        }
            
        ((BrowsingCallback)adapter).onItemsSelected(selectedPositions);
        adapter.notifyDataSetChanged();
        updateSelectionTitle();
    }
    
    /**
     * true restores the normal action bar; false switches to the selection layout with a header
     * describing actionType.
     */
    public void setActionBarMode(boolean isDefaultMode) {
        if (isDefaultMode) { //Normal mode
            // In a notebook page the action bar is emptied, given the title view back and its
            // back-up button is enabled again.
            if (!isRoot() && actionBarMenu != null) {
                actionBarMenu.removeAllViews();
                actionBarMenu.c(titleView);                
                actionBarMenu.setBackUpEnabled(true);
            }
            
            if(activity != null){
                if(dropDownTitle != null)
                    dropDownTitle.setPrimaryText(activity.getResources().getString(R.string.browsing_title));
                // sync progress bar
                if (isSyncing(activity)) {
                    this.showSyncProgress(true);
                }
                
     	        activity.invalidateOptionsMenu(); 	        
            }
        }
        else { // Selection mode 
            // In a notebook page the drop-down title replaces the title view, back-up is disabled,
            // and the keyboard for the title is hidden.
            if (!(isRoot()) && actionBarMenu != null) {
                actionBarMenu.removeAllViews();
                actionBarMenu.c(dropDownTitle);         
                actionBarMenu.setBackUpEnabled(false);
                
                if(titleView != null) {
                    onItemCheckChanged(titleView, false);
                }
            }
  
            // show select mode action bar
            if(dropDownTitle != null){
                // NONE and SEARCH fall to default and leave the header text unchanged.
                switch (actionType) {
                                case DELETE:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_delete_msg));
                                    break;
                                case GROUP:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_group_msg));
                                    break;
                                case UNGROUP:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_ungroup_msg));
                                    break;
                                case SHARE_IMAGE:
                                case SHARE_TEXT:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_share_msg));
                                    break;
                                case MOVE:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_move_msg));
                                    break;
                                case REARRANGE:
                                    dropDownTitle.setPrimaryText(getResources().getString(R.string.select_rearrange_msg));
                                    break;
                default : break;
                            }                
            }
            
            // Sync progress is hidden during selection; updateSyncState also ignores show requests
            // while actionType is not NONE.
            this.showSyncProgress(false);
            
            activity.invalidateOptionsMenu();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
        NoteRecord item = null;
        
        // In selection mode a click toggles the item's position unless a rule forbids it, in which
        // case only a toast appears.
        if(isEditing()) {

            if (adapter != null) {
                item = (NoteRecord)adapter.getItem(position);
            }    
            
            if (item != null) {
                // The checks run in order, so a local item that also has getTotal() of 5 gets the
                // local-item warning. DELETE and UNGROUP never get the local-item warnings.
                if(actionType == EditAction.MOVE && NoteUtils.isNoteLocal(item)) {                             
                    Toast.makeText(activity, this.getResources().getString(R.string.multi_move_notebook_warning), 
                            Toast.LENGTH_SHORT).show();
                    
                } else if(actionType == EditAction.GROUP && NoteUtils.isNoteLocal(item)){
			         Toast.makeText(activity, this.getResources().getString(R.string.multi_group_notebook_warning), 
	                                     Toast.LENGTH_SHORT).show();

                } else if((actionType == EditAction.SHARE_IMAGE || actionType == EditAction.SHARE_TEXT ) 
                        && NoteUtils.isNoteLocal(item)){
                    Toast.makeText(activity, this.getResources().getString(R.string.multi_share_notebook_warning), 
                            Toast.LENGTH_SHORT).show();
                }  else if((actionType == EditAction.MOVE 
                        || actionType == EditAction.GROUP 
                        || actionType == EditAction.UNGROUP 
                        || actionType == EditAction.SHARE_IMAGE 
                        || actionType == EditAction.SHARE_TEXT )
                        && item.getTotal() == 5){
                    Toast.makeText(activity, this.getResources().getString(R.string.multiselect_unsynced_note_warning), 
                            Toast.LENGTH_SHORT).show();
                }
           
                else {                    
                    // Positions are stored as Integer objects so remove deletes the value rather
                    // than the element at that index.
                    if(selectedPositions.contains(Integer.valueOf(position))) {
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        selectedPositions.add(Integer.valueOf(position));
                    }
                    
                    if(adapter != null) {
                        ((BrowsingCallback)adapter).onNoteSelected(this.actionType);
                        ((BrowsingCallback)adapter).onItemsSelected(selectedPositions);
                        adapter.notifyDataSetChanged();
                    }

                    updateSelectionTitle();
                }
            }

       
        } else { //Normal mode

            if (adapter != null) {
                item = (NoteRecord)adapter.getItem(position);
            }
            // In normal mode a click opens the item; openNote ignores null items.
            openNote(item);
        }
    }
    
    private void openNote(NoteRecord item)
    {
        // Only records whose getCount() is 1 open; any other count, or null, returns without doing
        // anything.
        if (item == null || item.getCount() != 1) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // ReturnMode 1 here differs from the 0 that createNewNote sends, which is how the editor's
        // two entry points are told apart.
        bundle.putInt("Caller", 3);
        bundle.putInt("ReturnMode", 1);
        bundle.putInt("Notebook", item.getPosition());
        bundle.putInt("Note", item.getId());
        // Opening from the all-notes tab (tabIndex 0) a note whose position is non-zero asks the
        // editor to go back to the notebook tab.
        if (this.tabIndex == 0 && item.getPosition() != 0) {
            bundle.putBoolean("BACK_TO_NOTEBOOK_TAB", true);
        }
        intent.putExtras(bundle);
        intent.setClass(this.activity, LandingActivity.class);

        // launch the editor only once
        if (reloadPending == false) {
            startActivity(intent);
            reloadPending = true;
        }
    }

    public void showFooter() {
        // The parent fragment is read again on each call and cached in parentContainer, which
        // hideFooter and updateSelectionTitle then use. The tab's own footer is used only when
        // there is no parent.
        parentContainer = (BrowsingFragment)this.getParentFragment();
        
        if (parentContainer != null) {
            parentContainer.setSelectionMode(true);
            parentContainer.setActionButtonClickListener(this.confirmClickListener);
            parentContainer.setCancelButtonClickListener(this.cancelClickListener);
        } else if (this.footerBar != null) {
            footerBar.setVisibility(View.VISIBLE);
            footerConfirmButton.setOnClickListener(this.confirmClickListener);
            footerCancelButton.setOnClickListener(this.cancelClickListener);
        }
    }
    
    public void hideFooter() {
        // Goes through whichever footer showFooter used, since parentContainer is still the one
        // cached there.
        if (parentContainer != null){
            parentContainer.setSelectionMode(false);
            parentContainer.setActionButtonClickListener(null);
            parentContainer.setCancelButtonClickListener(null);
        } else if (footerBar != null) {
            footerBar.setVisibility(View.GONE);
            footerConfirmButton.setOnClickListener(null);
            footerCancelButton.setOnClickListener(null);
        }
    }
    
    public void onFooterCancel()  {
        // finish Rearrange and show ActionBar
        if (actionType == EditAction.REARRANGE) {
            finishRearrangeAndRefresh();
        // finish and show ActionBar and FooterBar
        } else if (isEditing()) {
            exitSelectionMode();
        }    
    }
    
    public void onFooterConfirm() {
        // Save order here
        if (actionType == EditAction.REARRANGE) {
            // Rearrange saves the new order even though checkedItems is empty in that mode.
            saveNotebookOrder();
            // other behaviors
        } else if (checkedItems.size() > 0) {
                    switch (actionType) {
                                case DELETE:
                                    deleteSelectedNotes();
                                    break;
                                case GROUP:
                                    showGroupDialog();
                                    break;
                                case UNGROUP:
                                    showUngroupDialog();
                                    break;
                                case SHARE_IMAGE:
                                    shareAsImage();
                                    break;
                                case SHARE_TEXT:
                                    shareAsText();
                                    break;
                                case MOVE:
                                    showMoveDialog();
                                    break;
                                    
                default : break;
                            }            
        }     
    }
    
    private void onSelectionStart() {
    }

    private void onSelectionEnd() {
    }
    
    public void setActionType(EditAction type) {        
        // actionType must change before setActionBarMode(false) because the selection header is
        // chosen from it.
        onSelectionStart();

        actionType = type;
        setActionBarMode(false);
        showSyncProgress(false);

        ((BrowsingCallback)adapter).onNoteSelected(actionType);
        ((BrowsingCallback)adapter).onItemsSelected(null);
        if (parentContainer != null) {
            parentContainer.setEditMode(false);
        }

        if (listView != null) {
            // Long-press menus are turned off for the whole selection and turned back on by
            // exitSelectionMode.
            listView.setOnCreateContextMenuListener(null);
        }
    }
    
    public void exitSelectionMode() {
        // The footer is hidden first, while parentContainer still points at the footer showFooter
        // used.
        hideFooter();
        
        // actionType is NONE before setActionBarMode(true) so the menu rebuild it triggers takes
        // the normal-mode branch.
        actionType = EditAction.NONE;
        setActionBarMode(true);
        if (this.activity != null) {
            if (isSyncing(this.activity)) {
                showSyncProgress(true);
            }
        }
        // Selection is cleared and the adapter told the new action and the empty list before the
        // list is refreshed by refreshUI2.
        this.selectedPositions.clear();
        ((BrowsingCallback)adapter).onNoteSelected(actionType);
        ((BrowsingCallback)adapter).onItemsSelected(selectedPositions);
        onSelectionEnd();
        
        // The parent's edit mode comes back only in list mode, the mode in which setActionType and
        // enterRearrangeMode turned it off.
        if (isNotesListMode() && parentContainer != null) {
           parentContainer.setEditMode(true);
        }
             
        if (listView != null) {
            listView.setOnCreateContextMenuListener(this);
        }
        refreshUI2();
    }
    
    public void enterRearrangeMode() {
        actionType = EditAction.REARRANGE;
        setActionBarMode(false);

        // The first visible position is read before createContentView runs again and is then
        // applied to reorderListView, so the rearrange view opens where the list was; with no list
        // it starts at 0.
        int scrollPosition = (listView != null) ? listView.getFirstVisiblePosition() : 0;
        this.createContentView();
        
        if (reorderListView != null) {
            reorderListView.setSelection(scrollPosition);
        }
        activity.invalidateOptionsMenu();
        
        if (noteData != null) {
            // The note data's history is cleared when rearranging begins.
            noteData.clearHistory();
        }
        
        if (parentContainer != null) {
           parentContainer.setEditMode(false);
        }
    }
    
    public void finishRearrange() {

        actionType = EditAction.NONE;
        setActionBarMode(true);
        
        if (parentContainer != null) {
           parentContainer.setEditMode(true);
        }
        
        // Stays 0 unless both the reorder view and its adapter exist; ScrollRestoreRunnable gets
        // it on a new thread.
        int scrollPosition = 0;
        
        if (reorderListView != null && reorderAdapter != null) {
            scrollPosition = reorderListView.getFirstVisiblePosition();
        }
        
        new Thread(new ScrollRestoreRunnable(this, scrollPosition)).start();
    }

    final void finishRearrangeAndRefresh() {
        // hide the footer and toggle the actionbar
        hideFooter();
        finishRearrange();
    }

    public void createNewNote() {
	    if(noteData != null){
	        
	        // Launches only when checkStorageAndWarn returns false and syncing is false; syncing
	        // is then set so repeated taps start no second editor.
	        if(!StorageUtils.checkStorageAndWarn(activity) && !syncing) {
	            syncing = true;
	            Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putInt("Caller", 3);
	            bundle.putInt("ReturnMode", 0);
	            // The new note goes into the notebook that noteData currently shows.
	            bundle.putInt("Notebook", noteData.getNoteBookId());
	            intent.putExtras(bundle);
	            intent.setClass(activity, LandingActivity.class);

	            startActivity(intent);
	        }
	    }
    }

    
    public void createNotebook(String path) {
        // The error is only logged; the notebook is still created.
        if (!isRoot()) {
            Logger2.logError("Lucy", "[BrowsingNotesTab] clickNewNotebook should not in notebook layer!!");
        }
  
        // An empty or null name becomes the default notebook title.
        if (TextUtils.isEmpty(path)) {
            path = getResources().getString(R.string.notebook_default_title);
        }

        // Names over 100 characters are refused: a 101-character name leaves selection mode and
        // shows the illegal-name dialog (id 203), while 100 characters is accepted.
        if (path.length() > 100) {
            this.exitSelectionMode();
            showDialog(203);
        } else {    
            if (AppConfig.debugMode) {               
                Logger2.logDebug("Lucy", "[BrowsingNotesTab] clickNewNotebook start new NB");
            }
    
            com.htc.lib1.cc.app.ProgressDialog newNotebookProgress = com.htc.lib1.cc.app.ProgressDialog.a(this.activity, "", 
                    getResources().getString(R.string.saving_note_processing_prompt), false);
            // The progress dialog goes to NewNotebookCallback along with the request.
            noteData.addNote(path, new NewNotebookCallback(this, newNotebookProgress));
        }  
    }
    
    public void createGroupNotebook(String path) {

        // Same name rules as createNotebook: empty becomes the default title, over 100 characters
        // is refused.
        if (TextUtils.isEmpty(path)) {
            path = getResources().getString(R.string.notebook_default_title);
        }

        if (path.length() > 100) {
            this.exitSelectionMode();
            showDialog(203);
        } else {    
            if (AppConfig.debugMode) {
                Logger2.logDebug("Lucy", "[BrowsingNotesTab] clickGroupNotebook start new NB");
            }
            
            com.htc.lib1.cc.app.ProgressDialog newNotebookProgress = com.htc.lib1.cc.app.ProgressDialog.a(this.activity, "", 
                    getResources().getString(R.string.saving_note_processing_prompt), false);
            // The checked positions become the group's members; toIntArray gives null when
            // checkedItems is empty.
            noteData.groupNotes(path, toIntArray(checkedItems), new GroupNotebookCallback(this, newNotebookProgress));
        }        
    }

    public void showMoveDialog() {        
        ArrayList<NoteRecord> nbs = noteData.getCurrentList();
        
        if(nbs != null) {
            // Stays -1, so no entry is preselected, unless an entry's id equals tabIndex.
            int selIndex = -1;
            
            ArrayList<NoteRecord> nb = new ArrayList<NoteRecord>();

            // add fake root notebook
            nb.add(new NoteRecord(getResources().getString(R.string.fake_root_notebook_name), 
                            "", 0, 0, 0, "", 0));
            nb.addAll(nbs);

            CharSequence[] titls = new CharSequence[nb.size()];
            // Example: current list A (id 4) and B (id 7) with tabIndex 7 gives titles [root, A,
            // B] and selIndex 2.
            for (int i=0; i<nb.size(); i++) {
                NoteRecord record = nb.get(i);
                titls[i] = record.getTitle();
                if (record.getId() == this.tabIndex) selIndex = i;
            }
            
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.a(getString(R.string.select_move));
              
            // The click listener gets the same list the titles came from, so a clicked index maps
            // to the matching record.
            builder.a(titls, selIndex, new MoveNotebookClickListener(this, nb));
            builder.b(this.getResources().getString(R.string.select_cancel), new CancelClickListener(this));
            builder.b();
        }      
    }
    
    protected int getDeletePromptResId() {
        // Overriding this changes only the text shown while notes are deleted.
        return R.string.delete_note_processing_prompt;
    }

    public void deleteSelectedNotes() {
        com.htc.lib1.cc.app.ProgressDialog deleteNoteProgress  = com.htc.lib1.cc.app.ProgressDialog.a(this.activity, "", 
                getResources().getString(getDeletePromptResId()), false);
        // The checked positions are passed as an int array; DeleteNotebookCallback gets the
        // progress dialog with the request.
        noteData.deleteNotes(toIntArray(checkedItems), new DeleteNotebookCallback(this, deleteNoteProgress));       
    }
   
    public void showGroupDialog() {       
        AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
        
        // The confirm button uses a new DeleteCancelListener; cancel has no listener and only
        // closes the dialog.
        builder.a(R.string.select_group)
        .b(this.getResources().getString(R.string.confirm_group_msg))
        .b(R.string.select_cancel, null)
        .a(R.string.select_ok, new DeleteCancelListener(this)).b();
    }
    
    public void showUngroupDialog() {       
        AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
        
        // Same dialog shape as group, with UngroupClickListener doing the work on OK.
        builder.a(R.string.select_ungroup)
        .b(this.getResources().getString(R.string.confirm_ungroup_msg))
        .b(R.string.select_cancel, null)
        .a(R.string.select_ok, new UngroupClickListener(this)).b();
    }
    
    
    public void exportSelectedNotes(boolean isImage) {
        File shareDir = new File(ResourceManager.getTempArchiveDir());                
        LucyDBManager dbM = new LucyDBManager(this.getActivity()); 
        exporter = new com.htc.lucy.exporter.NoteShareController(activity, dbM);
        // The exporter is attached to the activity's decor view, and its completion callback gets
        // the same database manager.
        exporter.attachContainer((ViewGroup)this.getActivity().getWindow().getDecorView());
        exporter.setCompletionListener(new ExportCallbackImpl(this, dbM));
        
        // Checked positions are expanded to note ids; an empty result, which toIntArray returns as
        // null, gives a toast instead of an export.
        int[] noteIds = collectNoteIds(checkedItems);
        if (noteIds != null && noteIds.length > 0) {
            exporter.startExport(isImage, noteIds, shareDir);
        } else {
            Toast.makeText(activity, this.getResources().getString(R.string.multiselect_unsynced_notes_warning), Toast.LENGTH_SHORT).show();
        }
        // Selection mode ends whether or not an export started, and right after the export is
        // begun.
        exitSelectionMode();
    }
    
    public void shareAsImage() {
        exportSelectedNotes(true);
    }
    
    public void shareAsText() {
        exportSelectedNotes(false);
    }
    
    public void saveNotebookOrder() {
        com.htc.lib1.cc.app.ProgressDialog saveOrderProgress  = com.htc.lib1.cc.app.ProgressDialog.a(this.activity, "", 
                getResources().getString(R.string.saving_note_processing_prompt), false);
        // The order is saved under tabIndex as a string, for example "0" for the all-notes tab.
        noteData.saveNotes(String.valueOf(tabIndex), new ConfirmRearrangeListener(this, saveOrderProgress));       
    }

    public void updateSelectionTitle() {    
        // Cleared first because the share branch fills the list in place; every other branch
        // replaces it with a copy.
        checkedItems.clear();
        
        if(actionType == EditAction.SHARE_TEXT || actionType == EditAction.SHARE_IMAGE) {
            for(int i = 0; i < selectedPositions.size(); i++) {
                int pos = selectedPositions.get(i);
                // For sharing, only positions of type 1, or of type 2 with a non-zero flag, count;
                // other positions stay selected but are not shared.
                if((noteData.getNoteType(pos) == 2 && noteData.getNoteFlag(pos) != 0) 
                        || noteData.getNoteType(pos) == 1) {
                        checkedItems.add(pos);  
                } 
                
            }
        } else {
            // clone makes a new list, so later toggles in selectedPositions do not change
            // checkedItems until this runs again.
            checkedItems = (ArrayList<Integer>)selectedPositions.clone();
        }
        
        // Example: title "Delete" with 3 checked gives "Delete (3)"; with 0 checked the button is
        // disabled.
        String text = String.format("%s (%d)", selectionTitle, checkedItems.size());
        
        if (parentContainer != null) {
            parentContainer.setActionButtonText(text);
            if (checkedItems.size() == 0) {
                parentContainer.setActionButtonEnabled(false);
            } else {
                parentContainer.setActionButtonEnabled(true);
            }
        } else {
            // With no parent fragment footerConfirmButton must exist, or this line cannot run.
            footerConfirmButton.setText(text);
            if (checkedItems.size() == 0) {
                footerConfirmButton.setEnabled(false);
            } else {
                footerConfirmButton.setEnabled(true);
            }
        }
    }
            
    public int[] toIntArray(List<Integer> list){
        int[] ret = null;
        // An empty list gives null, not an empty array, so callers must allow for null.
        if(list.size() <= 0)
            return ret;
        ret = new int[list.size()];
        // Example: [2, 5] becomes {2, 5} in the same order.
        for(int i = 0; i < ret.length; i++)
            ret[i] = list.get(i).intValue();
        return ret;
    }  

    
    public int[] collectNoteIds(ArrayList<Integer> indexs) {
        List<Integer> ids = new ArrayList<Integer>();
        
        for(int pos : indexs) {
            // Type 2 positions are expanded to every note returned by loadNotesFrom for that id;
            // other positions add just their own note.
            if(noteData.getNoteType(pos) == 2) {
                int notebookID = noteData.getNoteId(pos);  
                
                ArrayList<NoteRecord> notes = noteData.loadNotesFrom(notebookID);
                
                if(notes != null && notes.size() > 0) {
                    for(NoteRecord note : notes) {   
                        // Notes whose getTotal() is 5 are left out in both branches. Ids are not
                        // de-duplicated, so one note reached twice is listed twice.
                        if (note.getTotal() != 5) {
                            ids.add(note.getId());
                        }
                    }
                }
            } else {
                NoteRecord note = noteData.getNote(pos);
             if (note != null && note.getTotal() != 5) {
                 ids.add(note.getId());
                 }
            }
        }
        
        // No ids gives null via toIntArray, which exportSelectedNotes checks for.
        return this.toIntArray(ids);
    }

    
    protected void showNoResult() {
        if(emptyView != null) {
            // Replaces the no-notes text with the no-results text.
            emptyView.setText(R.string.search_no_result);
        }
    }
    
    protected void clearEmptyText() {
        if(emptyView != null) {
            emptyView.setText("");
        }
    }
    
    protected void refreshList() {      
        // initEmptyView restores the no-notes text and, in list mode, the refresh listener that
        // startSearch removed.
        initEmptyView();
    }
    
    protected void clearSearchText(){
        if (actionBarSearch != null) {
            actionBarSearch.getAutoCompleteTextView().setText("");
            // Hides the clear icon because the text is now empty.
            actionBarSearch.setClearIconVisibility(View.INVISIBLE);
        }
    }

    // /////////////////////////Interface functions////////////////////////////////////////
    
    @Override
    public EditAction getCurrentNote() {
      // Returns the current edit action.
      return actionType;
    }
    
    @Override
    public void onItemCheckChanged(View titleView, boolean showSoftKeyboard) {
        if (titleView != null) {
            // With showSoftKeyboard true the keyboard is forced open, by toggling when the input
            // manager is not active for the view and by showSoftInput otherwise; with false it is
            // hidden through the view's window token.
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            
            if (showSoftKeyboard) {
                if (!inputMethodManager.isActive(titleView)) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                } else {
                    inputMethodManager.showSoftInput(titleView, InputMethodManager.SHOW_FORCED);
                }
            } else {
                inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
            }
        }
        
    }
    
    @Override
    public void onSelectionChanged() {        
        // In search this ends the search: the list is reset with an empty query, actionType goes
        // back to NONE, and the search text is cleared.
        if (actionType == EditAction.SEARCH){
            searchNotes("");
            actionType = EditAction.NONE;
            actionBarExt.c();
            clearSearchText();             
        } else if(!isRoot() && actionBarMenu != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("NOTEBOOK_ID", noteData.getNoteBookId());
        
            int intentFlag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            Bundle data = getActivity().getIntent().getExtras();
            Bundle args = getArguments();
            
            // If the page was opened with BACK_TO_NOTEBOOK_TAB or the fragment has arguments, the
            // activities above the main one are cleared and the flag is passed back.
            if ((data != null && data.getBoolean("BACK_TO_NOTEBOOK_TAB", false))
                         || args != null ) {
                intentFlag = (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                bundle.putBoolean("BACK_TO_NOTEBOOK_TAB", true);
            } 
            
            intent.putExtras(bundle);     
            intent.setClass(this.getActivity(), BrowsingMainActivity.class);
            intent.setFlags(intentFlag);
            startActivity(intent);
        
            // The result is set before finish() so the caller receives RESULT_OK. A title being
            // edited is saved first, so a rename sets unusedFlag in time.
            searchCallback.onResult(null);
            if(unusedFlag) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                unusedFlag = false;
            }
            
            getActivity().finish();   
        }   
     }   
    
    @Override
    public void showMenu() {
        // Does nothing while the tab is not visible, including the call to super.showMenu.
        if (this.getUserVisibleHint()) {
            // In list mode the sync progress is made to match whether a sync is running.
            if (isNotesListMode()) {
                if (this.isSyncing(this.getActivity())) {
                    showSyncProgress(true);
                } else {
                    showSyncProgress(false);
                }
            }
            
            // resume a share that was interrupted while hidden
            if(exporter != null && exporter.autoShare) {
            exporter.autoShare = false;
            exporter.resumeShare();
            }
            
            super.showMenu();
        }  
    }
    
    @Override
    public void hideMenu() {

       // A share in progress is marked to resume, and showMenu picks it up when the tab is shown
       // again.
       if(exporter != null)
       exporter.autoShare=true;
           
       if (searchCallback != null) {
            // A title being edited is handed to the callback before the tab is hidden.
            searchCallback.onResult(null);
        }
        if(isNotesMode() && actionBarSearch != null) {
            // close soft keyboard
            onItemCheckChanged(actionBarSearch.getAutoCompleteTextView(), false);
        }

        // Closes the activity's context menu and removes the focus listener before super.hideMenu
        // runs.
        this.getActivity().closeContextMenu();
                
        unregisterFocusListener();
        
        super.hideMenu();
    }
        
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // do not let the system restore child fragments
        outState.remove("android:fragments"); 
    }
    
    public void showDialog(int id) {
        ab dialog = null;
        
        // Ids 203 to 206 are the illegal-name, new-notebook, share and no-connection dialogs;
        // unknown ids show nothing.
        switch (id) {
        case 203:
            dialog = createIllegalNameDialog();
            break;
            
        case 204: {
            dialog = createNewNotebookDialog(this.newNotebookOkListener, this.newNotebookCancelListener);
        }
        break;
        
        case 205:
            dialog = createShareDialog();
            break;
            
        case 206:
            dialog = createNoConnectionDialog();
            break;
            
        default:
            break;
        }
        
        // The builders return null when the activity is gone or, for new notebook, the layout
        // could not be made, and then no dialog shows.
        if (dialog != null) {
            dialog.show();
        }
    }
    
    private ab createIllegalNameDialog() {
        Activity activity = this.getActivity();
        ab dialog = null;
        
        if (activity != null) {
            // A single OK button with no listener only closes the dialog.
            dialog = new AlertDialogBuilder(activity)
            .a(this.getString(R.string.illegal_notebook_naming_title))
            .b(this.getString(R.string.illegal_notebook_nameing_message)).a(this.getString(R.string.select_ok), null).a();
        }
        
        return dialog;
    }
    
    private ab createShareDialog() {
        Activity activity = this.getActivity();
        ab dialog = null;
        
        if (activity != null) {
            // The share option array sets the list items; which one was picked reaches
            // shareOptionListener.
            dialog = new AlertDialogBuilder(activity).a(R.string.share_as)
                .a(this.getResources().getStringArray(R.array.share_option_menu), this.shareOptionListener)
                .b(R.string.select_cancel, null).a();
        }
        
        return dialog;
    }
    
    protected ab createNewNotebookDialog(DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelListener) { 
        // Without an inflater no dialog is built and null is returned.
        if (this.inflater != null) {
            View layoutViewLogin = inflater.inflate(R.layout.common_new_notebook_dialog, null);
              
            if (layoutViewLogin != null) {
                final EditText editNoteTitle = (EditText) layoutViewLogin.findViewById(R.id.Edit_NoteTitle);
                
                // The name field starts empty each time.
                editNoteTitle.setText("");
                
                Activity activity = this.getActivity();
                if(activity != null) {
                    ab newNotebook = new AlertDialogBuilder(activity)
                                        .a(R.string.dialog_title_newnotebook)
                                        .a(this.getString(R.string.select_ok), onClickListener)
                                        .b(this.getString(R.string.select_cancel), cancelListener)
                                        .a(layoutViewLogin).a();
                    
                    newNotebook.a(new ActionModeStarter(this, activity));
                    
                    // open keyboard
                    handler.postDelayed(new DelayedShowKeyboard(this, editNoteTitle), 50);
                    return newNotebook;
                } else {
                    Logger2.logError("Lucy", "[BrowsingNotesTab] new notebook dialog inflate fail.");
                }
            } else {
                Logger2.logError("Lucy", "[BrowsingNotesTab] new notebook dialog not initial.");
            }
        }
        
        return null;
    }
    
    private ab createNoConnectionDialog() {
        Activity activity = this.getActivity();
        ab dialog = null;
        
        if (activity != null) {
            // The settings button goes through OpenSettingsListener and cancel through
            // DialogDismissListener.
            dialog = new AlertDialogBuilder(activity)
                .b(this.getString(R.string.no_connection_hint))
                .a(this.getString(R.string.unable_to_connect))
                .a(this.getString(R.string.dialog_button_setting), new OpenSettingsListener(this))
                .b(this.getString(R.string.select_cancel), new DialogDismissListener(this))
                .a();
        }
        
        return dialog;
    }

    
    protected void openNotebook(int id, boolean backToNotebookTab) {
        // Id 0 means the all-notes list: from a notebook page this brings the main activity to the
        // front, and on the all-notes tab it does nothing.
        if (id == 0){
            if (this.tabIndex != 0) {
                Intent intent = new Intent();
                intent.setClass(this.getActivity(), BrowsingMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);        
            }
        } else {
            Intent intent = new Intent("com.htc.lucy.SINGLE_NOTE_PAGE");
            Bundle bundle = new Bundle();
            bundle.putInt("NOTEBOOK_ID", id);
            bundle.putBoolean("BACK_TO_NOTEBOOK_TAB", backToNotebookTab);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 34 makes onActivityResult notify this notebook's list when the page
            // returns.
            startActivityForResult(intent, 34);
        }
    }
        
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            
            int i = adapterInfo.position;
            // checkedItems is replaced, not cleared, so it holds just the long-pressed position
            // for handleContextMenuAction and the delete dialog.
            checkedItems = null;
            checkedItems = new ArrayList<Integer>();
            checkedItems.add(i);

            String title = this.getItemTitle(i);
            if (title != null) {
                menu.setHeaderTitle(title);
            } else {
                menu.setHeaderTitle(this.getString(R.string.context_menu_title_unknown));
            }
            
            // Item ids 0 and 1 must match the cases in handleContextMenuAction.
            menu.add(0, 0, 0, this.getString(R.string.context_menu_item_open_note));
            menu.add(0, 1, 0, this.getString(R.string.context_menu_item_delete_note));            
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {        
        // Same guard as onOptionsItemSelected: hidden tabs and an open parent context menu handle
        // nothing.
        if (!this.getUserVisibleHint() || isSelectionLocked()) return false;
        
        handleContextMenuAction(item.getItemId());
        
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The footer is laid out again after rotation.
        updateFooterOrientation(newConfig.orientation);
    }

    void updateFooterOrientation(int orientation) {
        // Acts only when the feature check passes and the footer exists; portrait passes true, any
        // other orientation false.
        if (NoteUtils.supportsChinaSenseFeature() && footerBar != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                footerBar.b(true);
            } else {
                footerBar.b(false);
            }
        }
    }
  
    protected void handleContextMenuAction(int itemID) {
        switch (itemID) {
        case 0: {
            if(AppConfig.debugMode)
                Logger2.logDebug("Lucy", "[BrowsingNotesTab] long press to open note");

            NoteRecord note = null;
            if (adapter != null && checkedItems != null) {
                // Opens the one position stored by onCreateContextMenu, then clears checkedItems.
                note = (NoteRecord)adapter.getItem(checkedItems.get(0));
            }
            
            this.openNote(note);
            
            if(checkedItems != null){
                checkedItems.clear();
            }
        }
            break;
            
        case 1: {
            if(AppConfig.debugMode)
                Logger2.logDebug("Lucy", "[BrowsingNotesTab] long press to delete note");
            
            // The delete dialog's OK goes to deleteConfirmListener while checkedItems still holds
            // the pressed position.
            AlertDialogBuilder deleteNote = new AlertDialogBuilder(activity)
            .a(R.string.select_delete)
            .b(R.string.delete_note_field_prompt_phone)
            .b(R.string.select_cancel, null)
            .a(R.string.select_ok, deleteConfirmListener);
            
            deleteNote.b(); 
            }
            break;
        default:
            if(AppConfig.debugMode)
                Logger2.logError("Lucy", "[BrowsingNotesTab]handleDialogClickAction(), " +
                        "This item does not exist");
            break;
        }
    }
    
    protected String getItemTitle(int index) {
        // Returns null when the adapter has no item at the index; onCreateContextMenu then shows
        // the unknown-item title.
        NoteRecord item = (NoteRecord)adapter.getItem(index);
        String title = null;
        
        if (item != null) {
            title = item.getTitle();         
        } else {
            Logger2.logError("Lucy", "[BrowsingNotesTab] onCreateContextMenu: get mItemTitle from adapter null.");
        }
        
        return title;
    }

    
    @Override
    protected IntentFilter createNoteChangeFilter() {
        IntentFilter intentSyncFilter = super.createNoteChangeFilter();
        // Adds the sync-icon action so handleSyncBroadcast receives these intents.
        intentSyncFilter.addAction("com.htc.lucy.SYNC_ICON_STATUS");
    
        return intentSyncFilter;
    }
    
    @Override
    protected boolean handleSyncBroadcast(Context context, Intent intent) {
        boolean result = false;
        
        // Only intents the base class did not handle are checked here.
        if (!super.handleSyncBroadcast(context, intent)) {
            //sync status
            if (intent.getAction().equals("com.htc.lucy.SYNC_ICON_STATUS")) {
                // A hidden tab ignores the new state but still reports the intent as handled.
                if (this.getUserVisibleHint()) {
                    syncActive = intent.getBooleanExtra("SYNC_ICON_FLAG", false);
                    
                    if(AppConfig.debugMode)
                        Logger2.logDebug("Lucy", "BrowsingNoteTab receive intent sync icon to "+syncActive);
                    
                    showSyncProgress(syncActive);
                    
                    // The focus listener is removed even when the new state shows progress.
                    unregisterFocusListener();
                }

                result = true;
            }
        }

        
        return result;
    }

    
    @Override
    protected boolean handleNoteChanged(Intent intent) {        
        boolean viewReloadPending2 = false;
        
        // In search only the first changed id is checked against the search results;
        // Integer.parseInt throws if it is not a decimal number.
        if (actionType == EditAction.SEARCH) {
            String[] changedIds = intent.getStringArrayExtra("KEY_CHANGED_IDS");
            if(changedIds != null && changedIds.length > 0) {
                ArrayList<NoteRecord> searchList = noteData.getNotes();
                
                int changedId = Integer.parseInt(changedIds[0]);
                
                if(searchList != null) {
                    for(NoteRecord item : searchList) {
                        if(item.getId() == changedId) {
                            // do reload data
                            viewReloadPending2 = true;
                            break;
                        }    
                    }
                } 
            } else {
                viewReloadPending2 = false;
            }
        } else if (actionType == EditAction.NONE) {
            // In normal mode a notebook tab reloads only if its id is among the changed notebook
            // ids, while the all-notes tab (tabIndex 0) always reloads. Other action types never
            // reload here.
            ArrayList<Integer> changedNbIDs = intent.getIntegerArrayListExtra("KEY_CHANGED_NB_IDS");
            
            if (AppConfig.debugMode)
                Logger2.logInfo("Lucy", "[BrowsingNoteTab]Note changed listener, changed notebook ID:" + changedNbIDs + ", current NB ID:"+getTabIndex());

            if (this.getTabIndex() != 0) {//Is in tab
                //if changed NB id && current NB id are the same
                for (int i=0; i<changedNbIDs.size(); i++) {                
                    if (this.getTabIndex() == changedNbIDs.get(i)) {
                        // do reload data
                        viewReloadPending2 = true;
                        break;
                    }
                }
            } else {//in Notes tab 
                viewReloadPending2 =  true;
            }
        }
        
        if(viewReloadPending2) {    
            // dataChanged is set under syncLock, then the list registered under getListKey is told
            // of the change.
            synchronized (syncLock) {
                dataChanged = true;
            }            
           
            if (tabCallback != null) {
                tabCallback.notifyDataChanged(getListKey());
            }
            
            int action = intent.getIntExtra("KEY_CHANGED_ACTION", -1);
            // A KEY_CHANGED_ACTION of 0 sets scrollToTop; a missing extra gives -1, which does
            // not.
            if (action == 0) {
                scrollToTop = true;
            }
        } 
        
        return viewReloadPending2;
    }
    
    @Override
    protected boolean handleSyncDone(Intent intent) {
        if(AppConfig.debugMode)
            Logger2.logDebug("Lucy", "[BrowsingNoteTab] SYNC DONE status ");
                
        // Starts the background update before the base class handles the sync-done intent.
        syncInBackground();
        
        return super.handleSyncDone(intent);
    }
    
    @Override
    protected boolean handleOneNoteDone(Intent intent) {  
        Boolean result = false;
        
        // A missing NB_ID gives -1. A reload is requested when it matches this tab, or always on
        // the all-notes tab (tabIndex 0).
        int changedNBID = intent.getIntExtra("NB_ID", -1);
        
        if(AppConfig.debugMode)
            Logger2.logInfo("Lucy", "[BrowsingNoteTab]One note done or delete notes listener");
        
        if (this.getTabIndex() == changedNBID) {
            result = true;
        } else if (this.getTabIndex() == 0) {
            result = true;
        }               
        
        if (result) {
            requestReload();    
        }
        
        return result;
    }
    
    protected void showSyncProgress(boolean show){
        // test is false here, so progress shows only while isSyncing reports a running sync.
        updateSyncState(show, false);
    }
    
    protected void updateSyncState(boolean show, boolean test){
        // Only list mode has a sync display. With test true the updating state shows even when no
        // sync is running, which syncOnPullDown relies on.
        if (isNotesListMode()) {
            if(show && (this.isSyncing(this.getActivity()) || test)) {
                
                // During selection a show request changes nothing, and a hide request still hides.
                if(actionType == EditAction.NONE)//no sync icon when selection mode
                {
                    //perform network check
                    if(NoteUtils.isNetworkAvailable(activity)) {
                        showUpdatingState();
                        
                        // While syncActive is false the focus listener is added on the root view's
                        // observer, and the observer is kept so it can be removed later.
                        if (!syncActive && rootView != null) {
                            if (windowFocusObserver == null) {
                                windowFocusObserver = rootView.getViewTreeObserver();
                            }
                            
                            if (windowFocusObserver != null && windowFocusObserver.isAlive()) {
                                windowFocusObserver.addOnWindowFocusChangeListener(windowFocusListener);
                            }
                        }
                    } else {
                        hideUpdatingState();
                    }
                }
            } else {
                hideUpdatingState();
            }
        }
    }
    
    protected void showUpdatingState(){
        // Skips the calls when state 3 is already set, so repeated show requests do nothing.
        if(actionBarMenu != null && actionBarMenu.getUpdatingState() != 3){
            actionBarMenu.a(3, R.string.app_name);    
            actionBarMenu.setUpdatingState(3);
        }
    }
    
    protected void hideUpdatingState(){
        // Going to state 0 also removes the focus listener.
        if(actionBarMenu != null && actionBarMenu.getUpdatingState() != 0){
            actionBarMenu.setUpdatingState(0);
            unregisterFocusListener();
          }
    }
    
    //clear the focus observer
    protected void unregisterFocusListener(){
        if (windowFocusObserver != null) {
            // An observer that is no longer alive cannot be used, so a fresh one from rootView is
            // used for the removal.
            if (!windowFocusObserver.isAlive()) {
                windowFocusObserver = rootView.getViewTreeObserver();
            }
            windowFocusObserver.removeOnWindowFocusChangeListener(windowFocusListener);
            windowFocusObserver = null;
        }
    }
    

    public void updateProgress(int p, int max) {
        // Forwards to a(p, max).
        a(p, max);
    }
    
    // pull-down progress update
    @Override
    public void a(int p, int max) {
        // Only in normal mode and when the action bar is not in updating state 3.
        if (actionType == EditAction.NONE
                && actionBarMenu.getUpdatingState() != 3) {

            // At progress 0, the start of a pull, the last-sync label is refreshed and the
            // rotation maximum set before progress is applied.
            if (actionBarMenu.getRotationProgress() == 0) {
                this.updateLastSyncLabel();
                actionBarMenu.setRotationMax(max);
            }
            
            actionBarMenu.setRotationProgress(p);
        }
    }
    
    // pull-down refresh done
    @Override
    public void c() {
        // On release: a running sync fills the rotation to its maximum and keeps progress showing;
        // otherwise progress is hidden.
        if (actionType == EditAction.NONE) {
            if (this.isSyncing(this.getActivity())) {
                if(actionBarMenu != null) actionBarMenu.setRotationProgress(actionBarMenu.getRotationMax());
                showSyncProgress(true);
            } else {
                showSyncProgress(false);
            }
        }
    }
    
    // pull-down triggered
    @Override
    public void b() {
        System.currentTimeMillis();

        // Pull-down sync needs GET_ACCOUNTS; with it already granted, syncOnPullDown runs at once.
        final String[] permissions = new String[] { Manifest.permission.GET_ACCOUNTS };

        if (activity != null) {

            if (!NoteUtils.hasPermissions(activity, permissions)) {
                // permissionRequested records whether the rationale dialog is shown, so
                // onRequestPermissionsResult knows what was shown before a denial.
                permissionRequested = NoteUtils.shouldShowPermissionRationale(activity, permissions);
                if (permissionRequested) {
                    NoteUtils.showSinglePermissionFirstDialog(activity, Manifest.permission.GET_ACCOUNTS,
                            new PermissionRequestListener(this, permissions));
                } else {
                    // 207 must match the case in onRequestPermissionsResult. Asked through the
                    // fragment so that the result comes back to this tab.
                    requestPermissions(permissions, 207);
                }
            } else {
                syncOnPullDown();
            }
        }
    }

    @Override
    public void d() {
    }

    // pull-down cancelled
    @Override
    public void a() {
        // In normal mode with an account and no running sync, the rotation is filled to its
        // maximum unless the state is 3, then the updating state is set to 1.
        if (actionType == EditAction.NONE) {
            Account account = this.getAccount(this.activity);
            if (account != null) {
                // cancel pull down refresh
                if (!this.isSyncing(this.getActivity())) {
                    if (actionBarMenu.getUpdatingState() != 3) {
                        actionBarMenu.setRotationProgress(actionBarMenu.getRotationMax());
                    }
                    if (actionBarMenu != null) actionBarMenu.setUpdatingState(1);
                }
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 207, the one b uses, is handled.
        switch (requestCode) {
        case 207:
            if (activity != null) {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (AppConfig.debugMode)
                            Logger2.logDebug("Lucy", "[BrowsingNotesTab]" + "contact permission granted");
                    } else {
                        Logger2.logError("Lucy", "[BrowsingNotesTab]" + "No contact permission!!");
                    }

                    // A grant starts the pull-down sync; a denial shows the second permission
                    // dialog only if no rationale was shown when asking and none is offered now.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.syncOnPullDown();
                    } else {
                        final String[] permission = new String[] { Manifest.permission.GET_ACCOUNTS };
                        if (!permissionRequested
                                && !NoteUtils.shouldShowPermissionRationale(activity, permission)) {
                            NoteUtils.showSinglePermissionSecondDialog(activity, Manifest.permission.GET_ACCOUNTS,
                                    NoteUtils.createDismissListener(activity));
                        }
                    }
                }
            }
            break;
        }
     }

    private void syncOnPullDown() {
        long currentTime = System.currentTimeMillis();

        // Does nothing outside normal mode.
        if (actionType == EditAction.NONE) {
            if (NoteUtils.isNetworkAvailable(activity)) {
                Account account = this.getAccount(this.activity);
                if (account != null) {
                    if (!this.isSyncing(this.getActivity())) {
                        // More than 60 s since the last sync starts a sync check thread. Example:
                        // lastSyncTime 0 always qualifies, while a sync 30 s ago only reloads
                        // notes with the updating state forced on.
                        if (currentTime - lastSyncTime > 60000L) {
                            this.showSyncProgress(false);
                            if(AppConfig.debugMode)
                                Logger2.logDebug("Lucy", "pull down sync triger");
                            new Thread(new SyncCheckRunnable(this)).start();
                        } else {
                            if (AppConfig.debugMode)
                                Logger2.logDebug("Lucy", "NotesGridViewActivity pull down no exceed one minute.");

                            // show the sync state before the reload thread starts
                            Thread newSession = new Thread(new LoadNotesRunnable(this));
                            updateSyncState(true, true);
                            newSession.start();
                        }
                    } else {
                        // A sync already running just keeps its progress showing.
                        this.showSyncProgress(true);
                    }
                } else {
                    // With no account the login window opens at most once per second; Math.abs
                    // keeps this working if the clock moves back.
                    if (Math.abs(currentTime - lastPullTime) > 1000L) {
                        lastPullTime = currentTime;
                        this.openLoginWindow();
                    }
                    this.showSyncProgress(false);
                
                }
            } else {
                // With no network the no-connection dialog (206) shows at most once per second,
                // and progress is hidden every time.
                if (Math.abs(currentTime - lastPullTime) > 1000L) {
                    lastPullTime = currentTime;
                    if (AppConfig.debugMode)
                        Logger2.logDebug("Lucy", "BrowsingNoteTab pull down sync triger but no network" );
                    showDialog(206);
                }
                showSyncProgress(false);                               
             }
        }
    }

    
    public void syncInBackground() {  
        // Runs only when there is an account.
        if(this.getAccount(this.activity) != null)
            new Thread(new SyncTimeUpdater(this)).start();
    }
    
    public void updateLastSyncLabel() {
        Account account = this.getAccount(this.activity);
        
        if (account != null) {   

            // Example label: the last-updated string, a space, then the relative date from
            // formatRelativeDate; with lastSyncTime 0 the label is cleared.
            if (lastSyncTime > 0) {
                String updateText = getString(R.string.action_bar_last_updated) + 
                        " " + NoteUtils.formatRelativeDate(activity, lastSyncTime);
                actionBarMenu.a(1, updateText);
            } else{
                actionBarMenu.a(1, null);
            }
            
            // A new SyncTimeUpdater thread starts on each call while there is an account.
            new Thread(new SyncTimeUpdater(this)).start();
        } else {
            actionBarMenu.a(1, null);
        }
    }
    
    protected boolean isSyncing(Context context) {
        
        boolean isBusy = false;
        
        // With Google Drive only SyncUtil.isSyncActive counts. Otherwise, if both the Lucy and the
        // HTC accounts exist, another account's sync also counts as busy.
        if (LucyPreferences.isUseGDrive(context))
        {
            isBusy = SyncUtil.isSyncActive(context);
        }
        else 
        {
            Account account = LucyAccounts.getLucyAccount(context);
            Account accountHTC = LucyAccounts.getHtcAccount(context);
        
            if (account == null || accountHTC == null)
            {
                isBusy = SyncUtil.isSyncActive(context);
            } 
            else 
            {
    
                // The non-short-circuit | evaluates both checks before combining them.
                isBusy = SyncUtil.isOtherAccountSyncing(context) | SyncUtil.isSyncActive(context);
            }
        }
        return isBusy;
    }
    
    protected boolean isSelectionLocked() {
        // With no parent fragment nothing is locked; otherwise the parent's context-menu-open flag
        // decides.
        if(parentContainer == null) return false;
        
        return parentContainer.getContextMenuOpen().booleanValue();
    }
    
    protected Account getAccount(Context context) {
        // The Lucy account is what sync, login and menu decisions test for; this returns null when
        // there is none.
        return LucyAccounts.getLucyAccount(context);
    }
}
