/*
 * Handles local broadcasts about note moves. Only MOVE_ONE_NOTE_DONE for the note currently open
 * is acted on; MOVE_FULL_NOTE_DONE is ignored. On a match it unregisters itself and reloads the
 * note. It then either asks for a forced download or rebuilds the EditorHelper around the reloaded
 * note and rebinds the editor parent and layer manager to it.
 */
package com.htc.lucy.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.htc.lucy.datamodel.Note;

class MoveNoteReceiver extends BroadcastReceiver {
        final LandingActivity activity;
    
        MoveNoteReceiver(final LandingActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                Log.e("Lucy", "mMoveReceiver, get null intent");
                return;
            }

            final String action = intent.getAction();
            if ("com.htc.intent.action.MOVE_ONE_NOTE_DONE".equals(action)) {
                final Bundle b = intent.getExtras();
                if (b == null) {
                    Log.e("Lucy", "mMoveReceiver, get null bundle");
                    return;
                }
                
                // 1. get result of move note
                final int noteId = b.getInt("NOTE_ID", -1);
                
                // 2. handle get note
                Note curNote = activity.mBase.getCurrentNote();
                // A missing NOTE_ID reads as -1, the same value used when no note is open, so that
                // pair also counts as a match.
                final int curNoteID = (curNote != null) ? curNote.getId() : -1;
                Log.d("Lucy", "mMoveReceiver, noteId:" + noteId + " currentID: " + curNoteID);
                if (noteId != curNoteID) {
                    Log.e("Lucy", "mMoveReceiver, noteId != currentID");
                    return;
                } else {
                	// 3. reload success, unregister mMoveReceiver

                	if (null != activity.mMoveNoteFilter) {
                		// Nulling mMoveNoteFilter first means a second matching broadcast skips
                		// the unregister call while the filter stays null.
                		activity.mMoveNoteFilter = null;
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(activity.mMoveReceiver);
                    }

                    // A reloadNote result of 5, logged as syncing, only shows the network
                    // reminder; the editor keeps its current helper.
                    if (5 == activity.mBase.reloadNote()) {
                        Log.d("Lucy", "SingleNoteDownloadTask SyncItem.Status.STATUS_SYNCING");
                        activity.displayNetworkReminderToForceGet();
                    } else {
                        Note note = activity.mBase.getCurrentNote();
                        String html = activity.mTemplateMgr.getTemplatePath(activity.mCurTemplate);
                        // The editor view is recreated only when the note has resources and
                        // mReuseRes.inPool is false.
                        if (note.hasResources() && !activity.mReuseRes.inPool) {
                            activity.recreateEditorView();
                        }

                        // The new helper is built from the note's "document" export properties
                        // plus the current template and its HTML path. The following lines use its
                        // document, so it must be assigned first.
                        activity.mHelper = new EditorHelper(note.getExportProperties("document"), activity.mEditorView,
                                activity.mCurTemplate, html, activity.mDocCallback, 
                                activity.mContext, activity.getDocument());
                        // The week-start setting defaults to 1 when absent and is stored on the
                        // data bridge as text, so 1 becomes "1".
                        Integer weekStartPos = Settings.System.getInt(activity.getContentResolver(), "calendar_start_weekday", 1);
                        activity.mHelper.document.getDataBridgeHelper().set("CALENDAR_START_WEEKDAY", weekStartPos.toString());
                        activity.autoSaveNote();
                        // Show error when html not complete
                        activity.mHelper.setStatusListener(activity.onWebResourceRespond);
                        activity.mEditorParent.setDocument(activity.mHelper.document);

                        // The layer manager is rebuilt only if a current note still exists.
                        if ((activity.mBase != null) && (activity.mBase.getCurrentNote() != null)) {
                            activity.mLayerMgr = new FlattenManager(
                                    activity.mBase.getCurrentNote(), activity.mHelper);
                            activity.mLayerMgr.setListener(activity.mLayerCallback);
                        }
                    }
                }
            } else if ("com.htc.intent.action.MOVE_FULL_NOTE_DONE".equals(action)) {
                // nothing to do
            }
        }
    }
