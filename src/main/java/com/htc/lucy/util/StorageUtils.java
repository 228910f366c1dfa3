/*
 * Free-space checks for external and internal storage built on StatFs block counts, plus a
 * recursive file-size helper and checkStorage, which can warn the user with a dialog. The has*
 * predicates compare free bytes with a fixed 2097152 bytes (2 MiB). checkStorage uses either that
 * external test or a 10 MiB internal one. The storage query methods are static synchronized, so
 * they share one class lock.
 */
package com.htc.lucy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

import java.io.File;

public class StorageUtils {

	private static String logTag = "Lucy";
	private static final String dataDirectory = Environment.getDataDirectory().getPath();

	public synchronized static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public synchronized static long getAvailableExternalStorage() {
		try {
			if (!isExternalStorageMounted()) {
				Logger2.logError(logTag, "availableStorage      NO_STORAGE_ERROR");
				// Instead of a negative value, an unmounted volume gives 404 and a failed StatFs
				// gives 406, so a caller comparing against the 2 MiB limit sees too little space.
				return 404L;
			} else {
				File storageDirectory = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(storageDirectory.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Free bytes are available blocks times block size; for example, 1000 blocks of
				// 4096 bytes give 4096000.
				return availableBlocks * blockSize;
			}
		} catch (Exception e) {
			Logger2.logError(logTag, "availableStorage      CANNOT_STAT_ERROR");
			return 406L;
		}
	}

	public synchronized static boolean hasEnoughExternalStorage() {
		long limit = 2097152L;
		return getAvailableExternalStorage() > limit;
	}

	public synchronized static boolean hasAvailableSpace(long limit) {
		return getAvailableExternalStorage() > limit;
	}

	public synchronized static long getAvailableInternalStorage() {
		// Unlike the external query there is no try block here, so a StatFs failure reaches the
		// caller.
		StatFs stat = new StatFs(dataDirectory);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		long availSize = availableBlocks * blockSize;
		Logger2.logInfo(logTag, "internal memory: " + availSize);

		return availSize;
	}

	public synchronized static boolean hasEnoughStorage(Context context) {
		if (hasEnoughInternalStorage() && hasEnoughExternalStorage()) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized static boolean hasEnoughInternalStorage() {
		long limit = 2097152L;
		return getAvailableInternalStorage() > limit;
	}

	/**
	 * Recurses into directories; a null file, a path that is neither a file nor a listable
	 * directory, or an empty directory counts as 0.
	 */
	public static long getFileSize(File f) {
        long size = 0;
        if (f != null) {
        	if (f.isFile()) {
	        	size = f.length();
	        }
	        else {
		    	File flist[] = f.listFiles();
		
		    	if (flist != null) {
			    	for(File sf : flist) {
			    		size += getFileSize(sf);
			    	}
		    	}
	    	}
        }
		return size;
	}
	
	public static boolean checkStorageAndWarn(Activity act)
	{
		return checkStorage(act,true,true);
	}
	/**
	 * Returns true when space is short, not when it is sufficient: the result is just the negation
	 * of bEnough. The dialog appears only for a mounted volume that is short and when bWarn is
	 * set. Cancelling it or pressing the negative button finishes the activity together with its
	 * affinity.
	 */
	public static boolean checkStorage(Activity act,boolean bExternal,boolean bWarn)
	{
		boolean bResult = false;
		boolean bEnough = false;
		boolean bMount = false;

		if(bExternal)
		{
			bEnough = StorageUtils.hasEnoughExternalStorage();
			String state = Environment.getExternalStorageState();
			bMount = state.equals(Environment.MEDIA_MOUNTED);
		}
		else
		{
			// The internal check uses a 10 MiB floor with >=, unlike the 2 MiB test with > on the
			// external path, and the internal volume always counts as mounted.
			long limit = 10 * 1024 * 1024;
			bEnough = StorageUtils.getAvailableInternalStorage() >= limit;
			bMount = true;
		}

		// Example: an unmounted external volume reports 404 bytes, so bEnough is false but bMount
		// is false too; no dialog appears, yet the method still returns true.
		if (bMount && !bEnough && bWarn){

			AlertDialogBuilder mDialog = new AlertDialogBuilder(act);
			mDialog.setTitle(act.getResources().getString(R.string.storage_full_title))
			.setMessage(act.getResources().getString(R.string.storage_full_msg))
			.setOnCancelListener(new FinishAffinityCancelListener(act))
			.setPositiveButton(R.string.dialog_button_setting, new StorageSettingsClickListener(act))
			.setNegativeButton(R.string.select_cancel, new FinishAffinityClickListener(act));
			mDialog.show();

		}

		if(!bEnough)
		{
			bResult = true;
		}
		return bResult;
	}

}
