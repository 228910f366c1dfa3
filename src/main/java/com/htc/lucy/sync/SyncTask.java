/*
 * Base class for background sync jobs, holding a session id, a weak reference to the context and
 * stop flags, plus helpers that send the app's sync broadcasts. checkPreconditions maps each unmet
 * condition to its own exception for the caller to handle: no context reference, no network,
 * external storage not mounted, or too little free space. broadcastSyncDone emits the
 * LUCY_SYNC_DONE broadcast that SyncBroadcastReceiver consumes, carrying status 1 or 0, the
 * session id and a change id. Each broadcast helper does nothing once the context has been
 * collected.
 */
package com.htc.lucy.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.ResponseException;
import com.htc.lucy.sync.cloud.SyncLogger;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.LucyOPResult;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class SyncTask<T, R> extends AsyncTask<T, Void, R> {
	int pendingCount = 0;
	int count = 0;
	int status;
	protected String sessionId;
	/**
	 * Weak so that a long-running task does not keep the context alive; every helper checks both
	 * the reference and its target before sending.
	 */
	WeakReference<Context> contextRef;
	protected Object lock = new Object();
	protected SyncLogger listener; 
	protected boolean waiting = false;
	/**
	 * requestStop sets only this flag; requestStopAll also sets forceStopRequested.
	 */
	boolean stopRequested = false;
	boolean forceStopRequested = false;
	/**
	 * Seconds a rescheduled single download or upload waits before it is queued again; the
	 * schedulers add 3 on each retry (5, 8, 11).
	 */
	int retryDelay = 5;
	public String getSessionId() {
		return sessionId;
	}
	public boolean isStopRequested() {
		return stopRequested;
	}
	public void requestStopAll() {
		stopRequested = true;
		forceStopRequested = true;
	}
	
	public void requestStop() {
		stopRequested = true;
	}
	
	protected void checkPreconditions() throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
		// Checks run in order and the first failure throws, so a missing reference is reported
		// before the network is tested.
		if (contextRef == null)
            throw new AuthException();
        // With no network a ConflictException is thrown, not an exception named after
        // connectivity.
        if (!NoteUtils.isNetworkAvailable(contextRef.get())) {
                throw new ConflictException();
        }
        // Storage that is not mounted throws UploadException, and too little space throws
        // CancelledException.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
        		throw new UploadException();
        }
        if (!StorageUtils.hasEnoughStorage(contextRef.get())) {
        	throw new CancelledException();
        }
	}
	
	@Override
	protected void onCancelled() {
		// Cancelling the AsyncTask also sets the stop flag, so code that polls isStopRequested
		// sees the cancellation.
		requestStop();
		super.onCancelled();
	}
	
	protected void broadcastThumbnailListDone() {
		if (contextRef != null && contextRef.get() != null) {
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_THUMBNAIL_LIST_DONE");
			intent.putExtra("SYNC_STATUS", 1);
			contextRef.get().sendBroadcast(intent);
		}
	}
	
	protected void broadcastNotebookListDone() {
		if (contextRef != null && contextRef.get() != null) {
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_NOTEBOOK_LIST_DONE");
			intent.putExtra("SYNC_STATUS", 1);
			contextRef.get().sendBroadcast(intent);
		}
	}
	
	protected void broadcastSyncDone(String sessionId, boolean notesUpdated, boolean success, long resultChangeId) {
		Context context = contextRef != null ? contextRef.get() : null;
		if (context != null) {
			// The notes-update broadcast is sent before the done broadcast.
			if (notesUpdated) {
				Intent updateIntent = new Intent("com.htc.lucy.ACTION_NOTES_UPDATE_NOTIFICATION");
				context.sendBroadcast(updateIntent);
			}
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_DONE");
			// Status 1 takes the receiver's success branch; 0 is counted there only when the
			// session id is the one the adapter is waiting on.
			if (success)
				intent.putExtra("SYNC_STATUS", 1);
			else 
				intent.putExtra("SYNC_STATUS", 0);
			intent.putExtra("SESSIONID", sessionId);
			intent.putExtra("CHANGEID", resultChangeId);
			context.sendBroadcast(intent);
		}
	}
	
	
	protected void broadcastOneNoteDone(Note note, boolean isForceGet, int syncState) {
		if (contextRef != null && contextRef.get() != null && note != null) {
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_ONE_NOTE_DONE");
			intent.putExtra("NOTE_GUID", note.getGUID());
			intent.putExtra("NOTE_ID", note.getId());
			intent.putExtra("NB_ID", note.getParentId());
			if (isForceGet)
				intent.putExtra("IS_FORCEGET", true);
			intent.putExtra("SYNC_STATUS", syncState);
			contextRef.get().sendBroadcast(intent);
		}
	}
	
	protected void broadcastDeleteNote(Note note) {
		if (contextRef != null && contextRef.get() != null && note != null) {
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_DELETE_NOTES");
			// Each list holds a single entry: the note's id or its parent notebook id.
			ArrayList<Integer> mNoteIds = new ArrayList<Integer>(Arrays.asList(note.getId()));
			ArrayList<Integer> mNBIds = new ArrayList<Integer>(Arrays.asList(note.getParentId()));
			intent.putIntegerArrayListExtra("NOTE_IDS", mNoteIds);
			intent.putIntegerArrayListExtra("NB_IDS", mNBIds);
			contextRef.get().sendBroadcast(intent);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void broadcastDeleteResult(LucyOPResult result) {
		if (contextRef != null && contextRef.get() != null && result != null) {
			Intent intent = new Intent("com.htc.lucy.LUCY_SYNC_DELETE_NOTES");
			List<Object> objs = result.getResult();
			// first entry holds the note ids, second the notebook ids
			if (objs != null && objs.size() >= 1) {
				ArrayList<Integer> mNoteIds = (ArrayList<Integer>) objs.get(0);
				intent.putIntegerArrayListExtra("NOTE_IDS", mNoteIds);
			}
			if (objs != null && objs.size() >= 2) {
				ArrayList<Integer> mNBIds = (ArrayList<Integer>) objs.get(1);
				intent.putIntegerArrayListExtra("NB_IDS", mNBIds);
			}
			contextRef.get().sendBroadcast(intent);
		}
	}
	
	protected String generateSessionId() {
		StringBuilder strBuilder = new StringBuilder();
		// The random number from 0 to 999 is appended with no separator; for example a time of
		// 1000 ms and a random 7 give "10007".
		strBuilder.append(System.currentTimeMillis()).append(new Random().nextInt(1000));
		return strBuilder.toString();
	}

}
