/*
 * Reorders sets of note records in the background through the first NoteNavigator passed to
 * execute. On the UI thread it then decrements the owner's running-task counter and reports
 * NoteSaved to the listener.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.List;

class RearrangeNotesTask extends AsyncTask<NoteNavigator,String,String> {
	final NoteTaskManager owner;
	/**
	 * Each array is one set handed to rearrangeItems together with newOrder.
	 */
	private List<NoteRecord[]> noteSets; 
	private String newOrder;
	private final ValueListener listener;
	
	public RearrangeNotesTask(NoteTaskManager owner, List<NoteRecord[]> noteSets, String newOrder, ValueListener listener){
		super();
		this.owner=owner;
		this.noteSets=noteSets;
		this.newOrder = newOrder;
		this.listener=listener;
	}
	
	@Override
	protected String doInBackground(NoteNavigator... params) { return rearrangeNotes(params); }
	
	protected String rearrangeNotes(NoteNavigator... params){
		Thread.currentThread().setName("rearrangeNoteTask");
		Logger2.logDebug("Lucy", "call DB to switch items");
		params[0].rearrangeItems(noteSets,newOrder);
		Logger2.logDebug("Lucy", "switch finished");
		// No owner callback is signalled after rearranging; only the listener learns of
		// completion.
		return null;
	}
				
	@Override
	protected void onPostExecute(String result) { onRearrangeDone(result); }
	protected void onRearrangeDone(String result){
		owner.runningTasks--;
		if(listener!=null)
			listener.onValue("NoteSaved", true);
	}
	
}
