/*
 * Saves a note locally in the background, optionally capturing a thumbnail from a Picture first.
 * The thumbnail path from the owner's captureThumbnail, or null when no picture was given, is
 * passed to saveLocal with the owner's storage. On the UI thread the owner's running-task counter
 * is decremented, the listener, if any, gets NoteSaved, and the owner's callback is signalled.
 */
package com.htc.lucy.util;

import android.graphics.Picture;
import android.os.AsyncTask;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;

import java.util.ArrayList;

class SaveNotesTask extends AsyncTask<NoteNavigator,String,ArrayList<String>> {
	final NoteTaskManager owner;	
	private final Picture picture;
	private final Note note;
	/**
	 * Not final because the first constructor leaves it null, in which case completion is only
	 * logged.
	 */
	private ValueListener listener;
	
	public SaveNotesTask(NoteTaskManager owner, Note note, Picture pic){
		super();
		this.owner=owner;
		picture=pic;
		this.note=note;
		Logger2.logInfo("Lucy", "saveNotesTask without listener");
	}

	public SaveNotesTask(NoteTaskManager owner, Note note, Picture pic, ValueListener listener){
		super();
		this.owner=owner;
		picture=pic;
		this.note=note;
		this.listener=listener;
		Logger2.logInfo("Lucy", "saveNotesTask with listener");
	}
	
	@Override
	protected ArrayList<String> doInBackground(NoteNavigator... params) { return saveNote(params); }

	protected ArrayList<String> saveNote(NoteNavigator... params){
		Thread.currentThread().setName("saveNotesTask");
		
		// A null note makes the task a no-op apart from the completion bookkeeping.
		if(note!=null) {
			if(NoteTaskManager.debugLogging)
				Logger2.logDebug("Lucy", "call DB to save items");
			String thumbnail = null;
			if(picture!=null){
				if(NoteTaskManager.debugLogging)
					Logger2.logDebug("Lucy", "captureThumbnail begin");
				thumbnail = owner.captureThumbnail(note, picture);
				if(NoteTaskManager.debugLogging)
					Logger2.logDebug("Lucy", "captureThumbnail end");
			}
			
			if(NoteTaskManager.debugLogging)
				Logger2.logDebug("Lucy", "note save begin");
			note.saveLocal(thumbnail,owner.storage);
			if(NoteTaskManager.debugLogging)
				Logger2.logDebug("Lucy", "note save end");
		}
		return null;
	}
		
	@Override
	protected void onPostExecute(ArrayList<String> result) { onSaveDone(result); }
	
	protected void onSaveDone(ArrayList<String> results){
		owner.runningTasks--;
		if(listener!=null){
			listener.onValue("NoteSaved", true);
		}else{
			Logger2.logWarn("Lucy", "save finished, but no one cares");
		}
		owner.callback.onResult(null);
	}
}
