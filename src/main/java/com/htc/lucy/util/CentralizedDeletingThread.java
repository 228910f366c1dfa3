/*
 * Deletes one or more filesystem paths recursively on a low-priority background thread; the
 * constructors only store the paths, and run walks them, skipping null or empty entries.
 */
package com.htc.lucy.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CentralizedDeletingThread extends Thread {
	
	final NoteUtils manager;
	private List<String> paths;
	
	public CentralizedDeletingThread(NoteUtils manager){
		super("CentralizedDeletingThread");
		this.manager=manager;
	}
	
	public CentralizedDeletingThread(NoteUtils manager, String path){
		this(manager);
		paths=new ArrayList<String>();
		paths.add(path);
	}
	
	/**
	 * The raw list is kept by reference and read as Strings in run; a null or empty list makes run
	 * do nothing.
	 */
	public CentralizedDeletingThread(NoteUtils manager, List paths){
		this(manager);
		this.paths=paths;
	}
	
	@Override
	public void run(){
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if((paths!=null)&&(paths.size()>0)){
			for(String path:paths){
				if(!TextUtils.isEmpty(path)){
					FileUtils.removeRecursive(path);
				}
			}
		}
	}

}
