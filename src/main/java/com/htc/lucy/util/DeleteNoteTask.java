/*
 * Deletes a batch of note records off the UI thread and then reports back. The background step
 * removes the records through the owner's storage and signals the owner's callback. The UI-thread
 * step decrements the owner's running-task counter and notifies the listener.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;

import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.util.ArrayList;

class DeleteNoteTask extends AsyncTask<NoteNavigator,String,String> {
	final NoteTaskManager owner;
	NoteNavigator note;
	private final ArrayList<NoteRecord> notes;
	private final ValueListener listener;
	
	public DeleteNoteTask(NoteTaskManager owner, NoteNavigator note, ArrayList<NoteRecord> notes, ValueListener listener){
		super();
		this.owner=owner;
		this.note=note;
		this.notes=notes;
		this.listener=listener;
	}
	
	@Override
	protected String doInBackground(NoteNavigator... params) { return deleteNotes(params); }
	
	protected String deleteNotes(NoteNavigator... params){
		Thread.currentThread().setName("deleteNoteTask");
		Logger2.logDebug("Lucy", "call DB to delete items");
		// An id of 0 selects the static NoteNavigator removal instead of deleting through this
		// note's own list.
		if(note.getId() != 0)
			note.deleteItemsInList(notes,true,owner.storage);
		else
			NoteNavigator.removeItems(notes, owner.storage, true);
		Logger2.logDebug("Lucy", "delete finished");
		owner.callback.onResult(null);
		return null;
	}
			
	@Override
	protected void onPostExecute(String result) { onDeleteDone(result); }
	
	protected void onDeleteDone(String result){
		owner.runningTasks--;
		if(listener!=null)
			listener.onValue("NoteSaved", true);
	}
}
