/*
 * Groups a set of note records into a notebook named groupName in the background and hands the new
 * group id to the listener. The first NoteNavigator passed to execute does the grouping and the
 * owner's callback is signalled. onPostExecute then decrements the owner's running-task counter.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.ArrayList;

class GroupNotesTask extends AsyncTask<NoteNavigator,String,String> {
	final NoteTaskManager owner;
	private final ArrayList<NoteRecord> notes;
	private final ValueListener listener;
	String groupName;
	
	public GroupNotesTask(NoteTaskManager owner, String groupName, ArrayList<NoteRecord> notes, ValueListener listener){
		super();
		this.owner=owner;
		this.notes=notes;
		this.listener=listener;
		this.groupName=groupName;
	}
	
	@Override
	protected String doInBackground(NoteNavigator... params) { return groupNotes(params); }

	protected String groupNotes(NoteNavigator... params){		
		Thread.currentThread().setName("groupNotesTask");
		Logger2.logDebug("Lucy", "call DB to group items");		
		// params[0] must be supplied to execute; the returned id becomes the value delivered under
		// the NoteSaved key.
		String newGroupId = params[0].getNotebookId(groupName,this.notes);
		Logger2.logDebug("Lucy", "group finished");
		owner.callback.onResult(null);
		return newGroupId;
	}
		
	@Override
	protected void onPostExecute(String groupId) { onGroupDone(groupId); }
	
	protected void onGroupDone(String groupId){
		owner.runningTasks--;
		if(listener!=null)
			listener.onValue("NoteSaved", groupId);
	}
}
