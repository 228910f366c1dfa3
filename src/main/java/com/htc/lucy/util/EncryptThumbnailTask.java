/*
 * Makes an encrypted copy of a note's thumbnail in the background and records its path in the
 * notes table. It does work only when the note has a base folder, thumbnail.png exists and
 * thumbnail_e.png does not. The database manager is held weakly, so the task returns without work
 * if the manager has been released. On the UI thread it decrements the owner's running-task
 * counter.
 */
package com.htc.lucy.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.ResourceManager;

import java.io.File;
import java.lang.ref.WeakReference;

class EncryptThumbnailTask extends AsyncTask<Object,Object,Object> {

	final NoteTaskManager encryptThumbnail;
	private Note note;
	private final WeakReference<LucyDBManager> dbManagerRef;
	
	public EncryptThumbnailTask(NoteTaskManager owner, Note note, LucyDBManager dbManager){
		super();
		this.encryptThumbnail=owner;
		this.note=note;
		dbManagerRef=new WeakReference<LucyDBManager>(dbManager);
	}
	
	@Override
	protected Object doInBackground(Object[] params) { return runEncryption(params); }
	
	protected String runEncryption(Object ... params) {
		String basePath = note.getBaseDir();
		if(TextUtils.isEmpty(basePath)){ return null; } //no folder, just skip
		
		String thumbnail = basePath+File.separator+"thumbnail.png";
		String encThumbnail = basePath+File.separator+"thumbnail_e.png";
		File oldFile = new File(encThumbnail);
		File thumbnailFile = new File(thumbnail);
		
		// An existing encrypted file means the job is already done, so nothing is redone.
		if(!oldFile.exists()&&thumbnailFile.exists()){
			LucyDBManager dbManager=dbManagerRef.get();
			if(dbManager==null){
				Logger2.logDebug("Lucy", "EncryptThumbnailTask: get null LucyDBManager");
				return null;
			}
			String thumbnailSQL = "Update notes set thumbnail_path= ? where id= ?";
			try {
				NoteCipher tnCipher = new NoteCipher(dbManager.getReadableDb());
				// The notes row is updated only when encryption reports success; any exception is
				// logged and leaves the row untouched.
				if(ResourceManager.encryptThumbnail(basePath,tnCipher)){
					String path=encThumbnail;
					String[] thumbnailArg = new String[]{path, String.valueOf(note.getId())};
					Logger2.logDebug("Lucy", "EncryptThumbnailThread: encrypt note thumbnail = "+path);
					dbManager.getWritableDb().execSQL(thumbnailSQL, thumbnailArg);
				}
			}catch(Exception e){
				Logger2.logError("Lucy", "EncryptThumbnailThread: [FAILED]"+thumbnailSQL);
				e.printStackTrace();
			}
		}
		return null;
	}
		
	@Override
	protected void onPostExecute(Object unused) {
		encryptThumbnail.runningTasks--;
	}

}
