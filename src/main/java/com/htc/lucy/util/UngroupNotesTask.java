/*
 * Ungroups note records in the background by moving them into notebook id "0" through the first
 * NoteNavigator passed to execute, and signals the owner's callback. On the UI thread it then
 * decrements the owner's running-task counter and reports NoteSaved to the listener.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.ArrayList;

class UngroupNotesTask extends AsyncTask<NoteNavigator,String,ArrayList<String>> {
	final NoteTaskManager owner;	
	private final ArrayList<NoteRecord> notes;
	private final ValueListener listener;
	
	public UngroupNotesTask(NoteTaskManager owner, ArrayList<NoteRecord> notes, ValueListener listener){
		super();
		this.owner=owner;
		this.notes=notes;
		this.listener=listener;
	}
	
	@Override
	protected ArrayList<String> doInBackground(NoteNavigator... params) { return ungroupNotes(params); }
	
	protected ArrayList<String> ungroupNotes(NoteNavigator... params){
		Thread.currentThread().setName("ungroupNotesTask");		
		Logger2.logDebug("Lucy", "call DB to ungroup items");
		// String.valueOf(0) gives the target id "0", so ungrouping uses the same move call as
		// MoveNotesTask.
		params[0].moveItemsIntoNotebook(notes,String.valueOf(0));		
		Logger2.logDebug("Lucy", "ungroup finished");
		owner.callback.onResult(null);
		return null;
	}
			
	@Override
	protected void onPostExecute(ArrayList<String> result) { onUngroupDone(result); }
	
	protected void onUngroupDone(ArrayList<String> results){
		owner.runningTasks--;
		if(listener!=null)
			listener.onValue("NoteSaved", true);
	}
}
