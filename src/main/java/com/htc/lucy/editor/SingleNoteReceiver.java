/*
 * Handles the broadcast that a single-note sync finished. It acts only when the reported note is
 * the one open and IS_FORCEGET is true; it then unregisters itself and branches on SYNC_STATUS.
 * Status 1 reloads the note and then retries the forced get, shows dialog 16, or rebuilds the
 * EditorHelper, editor parent and layer manager. Statuses 4, 8 and 13 close dialogs and show a
 * specific dialog. Any other status closes dialogs, warns when offline, and still rebuilds the
 * helper.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.util.NoteUtils;

class SingleNoteReceiver extends BroadcastReceiver {
    final LandingActivity activity;

    SingleNoteReceiver(final LandingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        if (intent == null) {
            Log.e("Lucy", "mGetReceiver get null intent");
            return;
        }
        
        final String action = intent.getAction();
        if ("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE".equals(action)) {
            final Bundle b = intent.getExtras();
            if (b == null) {
                Log.e("Lucy", "mGetReceiver get null bundle");
                return;
            }
            
            // Missing extras fall back to -1, null or false, so an intent without IS_FORCEGET is
            // dropped below.
            final int noteId = b.getInt("NOTE_ID", -1);
            final int nbId = b.getInt("NB_ID", -1);
            final String noteGuid = b.getString("NOTE_GUID");
            final boolean forceGetting = b.getBoolean("IS_FORCEGET", false);
            final int state = b.getInt("SYNC_STATUS", -1);
            
            Note curNote = activity.mBase.getCurrentNote();
            final int curNoteID = (curNote != null) ? curNote.getId() : -1;
            Log.d("Lucy", "[SingleNoteDownloadTask]get Note from server, noteId:" + noteId + ", noteBook ID:" + nbId
                            + ", noteGuid:" + noteGuid + ", forceGetting:" + forceGetting + " currentID: "
                            + curNoteID);
            // With no note open, curNoteID is -1, which still matches a broadcast lacking NOTE_ID.
            if (noteId != curNoteID) {
                Log.e("Lucy", "get Note from server mGetNoteFilter = null");
                return;
            }
            if (!forceGetting) {
                Log.e("Lucy", "get Note from server mGetNoteFilter = null");
                return;
            }
            
            // This receiver is removed with the activity's own unregisterReceiver, not
            // LocalBroadcastManager, and only while mGetNoteFilter is non-null. Nulling the filter
            // first keeps a second broadcast from unregistering again.
            if (null != activity.mGetNoteFilter) {
                activity.mGetNoteFilter = null;
                activity.unregisterReceiver(activity.mGetReceiver);
            }
            switch (state) {
                case 1:
                	int ret = activity.mBase.reloadNote();
                    // Result 5, logged as syncing, triggers another forced get; 7, logged as
                    // error, shows dialog 16; any other value is treated as a completed reload.
                    if (5 == ret) {
                        Log.d("Lucy", "SingleNoteDownloadTask SyncItem.Status.STATUS_SYNCING");
                        activity.forceGetNote();
                    } else if (7 == ret) {
                        Log.e("Lucy", "SingleNoteDownloadTask SyncItem.Status.STATUS_ERROR");
                        activity.showDialog(16);
                    } else {
                    	
                        // Open dialogs are closed before the editor is rebuilt around the reloaded
                        // note.
                        activity.closeAllDialog();
                    	Note note = activity.mBase.getCurrentNote();
                        String html = activity.mTemplateMgr.getTemplatePath(activity.mCurTemplate);

                        if (note.hasResources() && !activity.mReuseRes.inPool) {
                            activity.recreateEditorView();
                        }

                        // Same rebuild as after a note move: a new helper from the note's
                        // "document" properties, template and HTML path. Then the week-start
                        // setting (default 1), autosave and the status listener, and finally
                        // rebinding the editor parent and layer manager.
                        activity.mHelper = new EditorHelper(note.getExportProperties("document"), activity.mEditorView,
                                        activity.mCurTemplate, html, activity.mDocCallback, 
                                        activity.mContext, activity.getDocument());
                        Integer weekStartPos = Settings.System.getInt(activity.getContentResolver(), "calendar_start_weekday", 1);
                        activity.mHelper.document.getDataBridgeHelper().set("CALENDAR_START_WEEKDAY", weekStartPos.toString());
                        activity.autoSaveNote();
                        // Show error when html not complete
                        activity.mHelper.setStatusListener(activity.onWebResourceRespond);
                        activity.mEditorParent.setDocument(activity.mHelper.document);
                        
                        if ((activity.mBase != null) && (activity.mBase.getCurrentNote() != null)) {
                            activity.mLayerMgr = new FlattenManager(
                                    activity.mBase.getCurrentNote(), activity.mHelper);
                            activity.mLayerMgr.setListener(activity.mLayerCallback);
                        }

                        Log.d("Lucy", "get Note from server: success");
                    }
                    break;
               
                case 4:
                    activity.closeAllDialog();
                    activity.showDialog(22);
                    break;
                case 8:
                    activity.closeAllDialog();
                    activity.showNoInternetDialog();
                    break;
                case 13:
                    activity.closeAllDialog();
                    activity.showDialog(21);
                    break;
                // Fallback for every status not listed, including the -1 default when SYNC_STATUS
                // is absent.
                default:
                    Log.e("Lucy", "get Note from server: other error. state = " + state);
                    activity.closeAllDialog();
                    // Here the no-internet dialog appears only when the network is unavailable;
                    // status 8 shows it unconditionally.
                    if (!NoteUtils.isNetworkAvailable(activity.mContext)) {
                        activity.showNoInternetDialog();
                    }
                    
                    // Unlike status 1, no reload is done here, and neither the week-start value
                    // nor the layer manager is refreshed; the helper is rebuilt from the current
                    // note object.
                    Note note = activity.mBase.getCurrentNote();
                    String html = activity.mTemplateMgr.getTemplatePath(activity.mCurTemplate);
                    if (note.hasResources() && !activity.mReuseRes.inPool) {
                        activity.recreateEditorView();
                    }
                    activity.mHelper = new EditorHelper(note.getExportProperties("document"), activity.mEditorView, activity.mCurTemplate, html,
                                    activity.mDocCallback, activity.mContext, activity.getDocument());
                    activity.autoSaveNote();
                    // Show error when html not complete
                    activity.mHelper.setStatusListener(activity.onWebResourceRespond);
                    activity.mEditorParent.setDocument(activity.mHelper.document);
            }
        } else {
            Log.i("Lucy", "get Note from server note != current note");
        }
    }
}
