/*
 * Moves note records into a target notebook in the background using the first NoteNavigator passed
 * to execute and signals the owner's callback. On the UI thread it then decrements the owner's
 * running-task counter and reports MoveNotes to the listener.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.ArrayList;

class MoveNotesTask extends AsyncTask<NoteNavigator,String,ArrayList<String>> {
	final NoteTaskManager owner;	
	private final ArrayList<NoteRecord> notes;
	private final String targetGroup;
	private final ValueListener listener;
	
	public MoveNotesTask(NoteTaskManager owner, ArrayList<NoteRecord> notes, String targetGroup, ValueListener listener){
		super();
		
		this.notes=notes;
		this.targetGroup=targetGroup;
		this.listener=listener;
		this.owner = owner;
	}
	
	@Override
	protected ArrayList<String> doInBackground(NoteNavigator... params) { return moveNotes(params); }		
	
	protected ArrayList<String> moveNotes(NoteNavigator... params){
		Thread.currentThread().setName("moveNotesTask");		
		params[0].moveItemsIntoNotebook(notes,targetGroup);
		// The callback fires on the worker thread, before the counter is decremented in
		// onMoveDone.
		owner.callback.onResult(null);
		return null;
	}	
	
	@Override
	protected void onPostExecute(ArrayList<String> result) { onMoveDone(result); }
	
	protected void onMoveDone(ArrayList<String> results){
		owner.runningTasks--;
		if(listener!=null)
			listener.onValue("MoveNotes", true);
	}
}
