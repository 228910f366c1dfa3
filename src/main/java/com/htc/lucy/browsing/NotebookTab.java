/*
 * Browsing tab that lists notebooks, built on BrowsingNotesTab by overriding its hooks: the
 * layout, a NotebookAdapter, a ListView from a view stub and a NoteBookNavigator loader. With no
 * edit action a row click opens that notebook; during editing it toggles the row in
 * selectedPositions and pushes the action and positions to the adapter. The create menu item opens
 * a dialog guarded by dismissDialogShowing, which NotebookDismissListener clears. Sync and
 * note-change broadcasts call requestReload when they concern the notebook list.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.util.ArrayList;

public class NotebookTab extends BrowsingNotesTab implements AdapterView.OnItemClickListener, BrowsingController {
    /**
     * Read from the launching intent's NOTEBOOK_ID extra; stays 0 without extras, and getInt also
     * yields 0 when the key is absent.
     */
    private int notebookId = 0;
    
    /**
     * True while the new-notebook dialog is up; it stops the create item from opening a second
     * copy.
     */
    boolean dismissDialogShowing = false;
    
    @Override
    public void onCreate(Bundle bundle) {
        Log.d("Lucy", Thread.currentThread().getName() + ": " + this + " onCreate");
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        
        final Intent intent = activity.getIntent();
        final Bundle data = intent.getExtras();
        if (data != null) {
            notebookId = data.getInt("NOTEBOOK_ID");
        }
        
        // Assigned after super.onCreate, so any value the base class set there is replaced.
        mode = BrowsingMode.MODE_ALL_NOTEBOOKS;
    }
    
    @Override
    protected void inflateMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.browsing_notebook_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Items are handled only while the tab is visible and selection is not locked; then every
        // item, including those passed to handleMenuItem, reports true. Otherwise false lets other
        // handlers see it.
        if (getUserVisibleHint() && !isSelectionLocked()) {
            switch (item.getItemId()) {
            case R.id.browsing_menu_create_notebook:
                {
                    if (!dismissDialogShowing) {
                        showDialog(202);
                    }
                }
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
            handled = true;
        }
        return handled;
    }

    @Override
    protected ViewGroup inflateMainLayout() {
        if (inflater != null)
            return (ViewGroup) inflater.inflate(R.layout.specific_notebook_tab, null);
        return null;
    }

    @Override
    protected void createAdapter() {
        adapter = new NotebookAdapter(getActivity());
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        if (emptyView != null)
            emptyView.setText(getString(R.string.no_notebook_warning_text));
    }

    @Override
    protected void initListView() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.note_abs_view_view_stub);
        if(stub!=null)
        {
            // The stub's layout must produce a LucyListView, or this cast throws
            // ClassCastException.
            listView = (LucyListView) stub.inflate();
        }
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (listView instanceof LucyListView) {
                ((LucyListView) listView).setLucyABSListViewInterface(this);
            }
            listView.setBackground(null);
        }
    }

    @Override
    protected void createNoteLoader() {
        noteData = new NoteBookNavigator(getActivity(), tabIndex, 2);
    }

    @Override
    protected void bindNoteData() {
        if (noteData != null)
            ((BrowsingCallback)adapter).onResult(noteData.getCurrentList());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // A missing adapter or record opens notebook id 0.
        if (actionType == EditAction.NONE) {
            final NoteRecord item = (adapter != null) ? (NoteRecord)adapter.getItem(position) : null;
            openNotebook((item != null) ? item.getId() : 0, false);
        } else if(isEditing()){
            NoteRecord noteRecord = null;
            if(adapter!=null)
            {
                noteRecord =  (NoteRecord) (adapter.getItem(position));
            }
            if(noteRecord!=null) {
                // Local notebooks cannot be picked for move, group or share; each case shows its
                // own warning toast and leaves the selection unchanged.
                if (actionType == EditAction.MOVE && NoteUtils.isNoteLocal(noteRecord)) {
                    Toast.makeText(activity, getResources().getString(R.string.multi_move_notebook_warning), Toast.LENGTH_SHORT).show();
                } else if (actionType == EditAction.GROUP && NoteUtils.isNoteLocal(noteRecord)) {
                    Toast.makeText(activity, getResources().getString(R.string.multi_group_notebook_warning), Toast.LENGTH_SHORT).show();
                } else if ((actionType == EditAction.SHARE_IMAGE
                         || actionType == EditAction.SHARE_TEXT)
                         && NoteUtils.isNoteLocal(noteRecord)) {
                    Toast.makeText(activity, getResources().getString(R.string.multi_share_notebook_warning), Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedPositions.contains(position)) {
                        // The Integer cast makes remove drop the value, not the element at that
                        // index: with [2, 5] selected, clicking row 5 removes 5, while remove by
                        // index 5 would throw.
                        selectedPositions.remove((Integer)position);
                    } else {
                        selectedPositions.add(position);
                    }
                    
                    // The adapter receives the action and positions before notifyDataSetChanged so
                    // the redrawn rows show the new checks.
                    if(adapter!=null)
                    {
                        ((BrowsingCallback)adapter).onNoteSelected(actionType);
                        ((BrowsingCallback)adapter).onItemsSelected(selectedPositions);
                        adapter.notifyDataSetChanged();
                    }
                    updateSelectionTitle();
                }
            }
        }
    }
    
    
    @Override
    public void showDialog(int id) {
        // Only dialog 202 is built here, with RenameOkListener and a dismiss listener; any other
        // id goes to the base class.
        if (id == 202) {
            com.htc.lib1.cc.widget.ab alertDialog = createNewNotebookDialog(new RenameOkListener(this), null);
            if (alertDialog != null) {
                alertDialog.setOnDismissListener(new NotebookDismissListener(this));
                alertDialog.show();   
                // Set only when the dialog was created, so a null dialog does not block the next
                // attempt.
                dismissDialogShowing = true;
            }
        } else {
            super.showDialog(id);
        }
    }
    
    @Override
    protected void handleContextMenuAction(int contextItem) {
        NoteRecord item;
        switch (contextItem) {
        // Opens the notebook of the first checked row, then clears the checked items.
        case 0:
            if (AppConfig.debugMode) 
                Log.d("Lucy", "[BrowsingNotebookTab] long press to open note");
            // With no adapter or checked list, id 0 is opened.
            item = (adapter != null && checkedItems!= null) ? (NoteRecord)adapter.getItem(checkedItems.get(0)) : null;
            openNotebook((item != null) ? item.getId() : 0, false);
            if (checkedItems != null)
                checkedItems.clear();
            break;
        // Asks for confirmation; OK runs DeleteNotebookListener and cancel passes no listener.
        case 1:
            if (AppConfig.debugMode) 
                Log.d("Lucy", "[BrowsingNotebookTab] long press to delete note");
            new com.htc.lib1.cc.widget.AlertDialogBuilder(activity).a(R.string.select_delete)
                    .b(R.string.delete_notebook_field_prompt)
                    .b(R.string.select_cancel, null)
                    .a(R.string.select_ok, new DeleteNotebookListener(this)).b();
            break;
        default:
            if (AppConfig.debugMode) Log.e("Lucy", "[BrowsingNotebookTab]handleDialogClickAction(), This item does not exist");
        }
    }

    @Override
    protected IntentFilter createNoteChangeFilter() {
        final IntentFilter filter = super.createNoteChangeFilter();
        
        // Adds the notebook-list sync action to the base filter so handleSyncBroadcast receives
        // it.
        filter.addAction("com.htc.lucy.LUCY_SYNC_NOTEBOOK_LIST_DONE");
        return filter;
    }
    
    @Override
    protected boolean handleSyncBroadcast(final Context context, final Intent intent) {
        boolean status = super.handleSyncBroadcast(context, intent);
        if (status)
            return false;
        //handle the sync broadcast events specific to the notebook overview tab
        if (intent.getAction().equals("com.htc.lucy.LUCY_SYNC_NOTEBOOK_LIST_DONE")) {
            if(AppConfig.debugMode) Log.i("Lucy", "[BrowsingNotebookTab]handleSyncReceive, LUCY_SYNC_NOTEBOOK_LIST_DONE");
            // Reloads and returns true only for LUCY_SYNC_NOTEBOOK_LIST_DONE; any other action
            // returns the base result, which is false here.
            requestReload(); // reload notebook overview
            return true;
        }
        
        return status;
    }
    
    @Override
    protected boolean handleNoteChanged(final Intent intent) {
        //reload the notebook list only if a changed notebook ID is non-zero
        ArrayList<Integer> changedBooks = intent.getIntegerArrayListExtra("KEY_CHANGED_NB_IDS");
        if (AppConfig.debugMode) Log.i("Lucy", "[BrowsingNotebookTab]Note changed listener, changed notebook ID:" + changedBooks);
        // Reloads at most once, on the first non-zero id: [0, 0, 3] reloads, while [0] or a
        // missing extra does not. The method returns true in every case.
        if (changedBooks != null) {
            if (changedBooks.size() > 0) {
                for (int i=0; i<changedBooks.size(); i++) {
                    if(changedBooks.get(i) != 0) {
                        requestReload();
                        break;
                    }
                }
            } 
        }
        
        return true;
    }

    @Override
    protected int getDeletePromptResId() {
        return R.string.delete_notebook_processing_prompt;
    }
}
