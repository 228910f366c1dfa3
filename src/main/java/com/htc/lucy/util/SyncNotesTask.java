/*
 * Signals the owner's callback from a background thread. On completion it decrements both of the
 * owner's running counters and reports NoteSaved to the listener.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

class SyncNotesTask extends AsyncTask<Void,String,String> {
	final NoteTaskManager owner;
	private final ValueListener listener;
	
	public SyncNotesTask(NoteTaskManager owner, ValueListener listener){
		super();
		this.owner=owner;
		this.listener=listener;
	}
	
	@Override
	protected String doInBackground(Void... params){ return syncNotes(params); }
	
	protected String syncNotes(Void... params){
		if(!isCancelled()){
			Thread.currentThread().setName("syncNotesTask");
			owner.callback.onResult(null);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) { onSyncDone(result); }
	
	protected void onSyncDone(String results){
		// A cancelled task returns before decrementing, leaving both counters as they were.
		if(isCancelled())
			return;
		
		owner.runningTasks--;
		owner.runningAsyncTasks--;
		
		if(listener!=null)
			listener.onValue("NoteSaved", true);
	}

}
