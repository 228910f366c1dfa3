/*
 * Holds build flags that are computed once at class load, plus a shared pool of reusable editors
 * guarded by one lock. releaseEditor unloads an editor's document and adds the editor to the pool.
 * acquireEditor removes and returns the first pooled editor whose view has no parent.
 * refreshEditors closes each pooled editor's data model but leaves the editor in the pool. All
 * three pool methods synchronize on poolLock, so threads see one consistent list.
 */
package com.htc.lucy.util;

import android.os.Build;

import com.htc.lib.debug.DebugFlags;

import java.util.ArrayList;

public class AppConfig {

	public final static boolean debugMode;
	
	public final static boolean traceMode;
	
	public static final boolean isLegacyAndroid;
	public static final Boolean supportsZoePlay;
	
	static {
		// As written, debugMode is ANDed with false and traceMode depends on it, so both evaluate
		// to false and everything gated on them stays off.
		debugMode = DebugFlags.DEBUG && false;
		traceMode = debugMode && false;
		// SDK level 19 or lower counts as legacy.
		isLegacyAndroid = Build.VERSION.SDK_INT <= 19;
		supportsZoePlay = NoteUtils.isSupportedAndroidVersion();
	}
	
	public final static String[]  packageNames = {"com.htc.lucy"};
	
	public static final String[] calendarEventColumns = {"_id", "calendar_id", "title", "begine_time", "end_time", "is_all_day", "event_uri", "is_associated_note"};

	public static Object poolLock = new Object();
	public static void releaseEditor(ReusableEditor e) {
		synchronized(poolLock) {

			try {
				e.document.unloadDocument();                     
			} catch (Exception ex) {
				Logger2.logError("Lucy", "failed to unloadDocument in putReusableEditor");
			}
			// The editor joins the pool even when unloading its document threw, so a failed unload
			// does not lose the editor.
			e.inPool = true;
			editorPool.add(e);
		}
	}

	private static ArrayList<ReusableEditor> editorPool = new ArrayList<ReusableEditor>();
	public static ReusableEditor acquireEditor() {
		synchronized(poolLock) {
			int size = editorPool.size();

			Logger2.logInfo("Lucy","pool size = "+size);


			for(int i=0;i<size;i++){

				ReusableEditor e = editorPool.get(i);
				// Only entries whose view is detached are handed out; null entries and views still
				// attached stay pooled. Returning right after remove(i) means the shifted indices
				// are never read, and an empty or unsuitable pool yields null.
				if(e != null && e.editor != null && e.editor.getParent() == null){
					editorPool.remove(i);
					return e;
				}

			}

			return null;
		}
	}

	public static void refreshEditors() {
		synchronized(poolLock) {
			int size = editorPool.size();

			Logger2.logInfo("Lucy","pool size = "+size);


			for(int i=0;i<size;i++){

				ReusableEditor e = editorPool.get(i);
				// Data models are closed in place; the editors themselves stay in the pool.
				if(e != null && e.dataModel != null){
					e.dataModel.close();
				}

			}

		}
	}
}
