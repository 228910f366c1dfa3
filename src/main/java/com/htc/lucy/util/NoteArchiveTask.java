/*
 * Exports a note as a .lucy archive in the background. When no paths list is given, the note's
 * base folder is zipped into the archive directory under a name built from its title; otherwise an
 * existing .lucy path is looked up in the list. Note resources are opened and closed with a cipher
 * before exporting, and again without one after finishing or cancelling. On finishing, the result
 * path goes to the listener under ZIP_GENERATED, the owner's counter is decremented and the
 * owner's callback is signalled.
 */
package com.htc.lucy.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class NoteArchiveTask extends AsyncTask<Void,String,String> {
	
	final NoteTaskManager owner;
	final String tag="NoteArchiveTask";
	private Context context;
	private List<String> paths=null;
	private final Note note;
	private final ValueListener listener;
	/**
	 * Set by zipDirectory on an IO error so that archiveFile deletes the partial zip and returns
	 * null.
	 */
	private boolean zipFailed=false;
	
	public NoteArchiveTask(NoteTaskManager owner, Context context, Note note, List<String> paths, ValueListener listener){
		super();
		this.owner=owner;
		this.context=context;
		this.note=note;
		this.listener=listener;
		this.paths=paths;
	}
	
	@Override
	protected String doInBackground(Void ... params) { return archiveNote(params); }
	
	@Override
	protected void onCancelled(String result){cleanupCancelled(result);}
	
	@Override
	protected void onPostExecute(String path){finishArchive(path);}
	
	/**
	 * IO errors are logged here, not thrown; archiveFile then drops the zip and returns null.
	 */
	void zipDirectory(File folderToZip, File zipFileToWriteTo){
		FileOutputStream output;
        try {
            output=new FileOutputStream(zipFileToWriteTo);
            ZipOutputStream zos = new ZipOutputStream(output);
            try{
	            if(!isCancelled()){
	            	addFilesToZip(folderToZip,folderToZip,zos);
	           	}else
	           		Logger2.logWarn(tag, "zipDirectory cancelled");
            }finally {
            	// Closing in finally releases the file stream whether or not entries were written
            	// or an error occurred.
            	zos.close();
            }
        } catch (IOException e) {
			Logger2.logError(tag,"archiving encounter an io error!");
			zipFailed=true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Recursively adds each file under inRoot as an entry named by its path relative to
	 * inRootDirectory, so root /a/n with file /a/n/img/p.png gives the entry img/p.png.
	 * Cancellation is checked after listing, per file and per 8 KB buffer, so a cancelled task
	 * leaves a partial zip.
	 */
	private void addFilesToZip(File inRootDirectory, File inRoot, ZipOutputStream zos){
		if(!inRoot.isDirectory()){
			Logger2.logError(tag, "You should pass a direcotry as the first argument");
			return;
		}
		
		File[] files=inRoot.listFiles();
		if(isCancelled())
			return;
		
		// A null listing still records the folder as an empty directory entry.
		if(files==null){
			try {
				String rootName=inRoot.getName();
	            ZipEntry ze = new ZipEntry(rootName+File.separator);
			    zos.putNextEntry(ze);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(!isCancelled()&&files!=null){
			FileInputStream fis=null;
			int read=0;
			byte[] buffer=new byte[8*1024];
			for(File file : files){
				if(isCancelled()){
					Logger2.logWarn("ZipUtility", "zip cancelled in for-loop");
					return;
				}
				
				if(file.isDirectory()){
					addFilesToZip(inRootDirectory, file, zos);
				}
				else{
					try {
						fis = new FileInputStream(file);
						try{
							String name=file.getPath().substring(inRootDirectory.getPath().length()+1);//include / after root folder.
							// Only top-level encrypted copies match these names; continue still
							// runs the finally block, so the input stream is closed.
							if("document_e.json".equals(name) || "thumbnail_e.png".equals(name)){
								continue; //skip encrypted copies
							}
							ZipEntry ze = new ZipEntry(name);
							zos.putNextEntry(ze);

							while(true){
								read = fis.read(buffer);
								// A cancellation mid-copy leaves this entry truncated.
								if(-1 == read||isCancelled()){
									break;
								}
								zos.write(buffer, 0, read);
							}
						}finally{ fis.close(); }//end of try/finally

					} catch (FileNotFoundException e) {
						Logger2.logError(tag, "cannot add file to zip, file not found");
						e.printStackTrace();
					} catch (IOException e) {
						Logger2.logError(tag, "operation error, io exception");
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the zip's absolute path, or null when rootPath is null or missing, when zipping
	 * fails, or when an exception occurs.
	 */
	private String archiveFile(String rootPath, String fileName){
		if(rootPath!=null){
			File file=new File(rootPath);
	
			if(!file.exists()){ return null; }
			
			file.getName();
			try{
				String zipPath = ResourceManager.getArchiveDir()+File.separator+fileName;
				File zFile = new File(zipPath);
				zipDirectory(file,zFile);
				if(zipFailed){
					zFile.delete();
					return null;
				}
				return zFile.getAbsolutePath();
			}catch(Exception e){
				Logger2.logError(tag, "archive failed");
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns an empty string for a null note; otherwise the archive path, or whatever
	 * findResourcePath returns when paths is given.
	 */
	protected String archiveNote(Void ... params) {
		String result = "";
		if(note==null){
			Logger2.logError(tag, "Cannot archive an null note");
		}else{
			Thread.currentThread().setName("NoteExportTask");
			NoteCipher dCipher=new NoteCipher(owner.storage.getReadableDb());
			note.openResources(true,dCipher);
			note.closeResources(true,dCipher);	
			if(paths==null){
				String archiveName=NoteUtils.buildFileName(context, note.getTitle(), "lucy", -1);
				Logger2.logDebug(tag, "start zipping");
				result=archiveFile(note.getBaseDir(),archiveName);
				Logger2.logDebug(tag, "end of zipping");
			}else{
				result=note.findResourcePath(".lucy", paths);
			}
			Logger2.logInfo(tag, "archive:"+result);
		}
		return result;
	}
	
	protected void finishArchive(String result){
		if(note!=null){
			//opened before zip, so must close.
			note.openResources(false,null);
			note.closeResources(false,null);
		}
		owner.runningTasks--;
		if(listener!=null){
			listener.onValue("ZIP_GENERATED", result);
		}
		owner.callback.onResult(null);
	}
	
	protected void cleanupCancelled(String result){
		Logger2.logInfo(tag, "canceled with result");
		// Only an archive this task created is deleted; a path found in the supplied list is left
		// alone.
		if(paths==null && !TextUtils.isEmpty(result)){
			File f=new File(result);
			if(f.exists()){
				f.delete();
				Logger2.logDebugForce(tag, "[deleted] "+NoteUtils.hideFullPath(result));
			}else{
				Logger2.logWarn(tag, result+" doesn't exist, do nothing");
			}
		}else
			Logger2.logInfo(tag, "result is empty");
		if(note!=null){
			note.openResources(false,null);
			note.closeResources(false,null);
		}
		super.onCancelled(result);
	}

}
