/*
 * Background thread that removes entries from the temp archive directory whose last modification
 * is more than two days old, logging each decision.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.lucy.datamodel.ResourceManager;

import java.io.File;
import java.util.Date;

class TempArchiveCleaner extends Thread {
	final LandingActivity activity;
	
	TempArchiveCleaner(final LandingActivity activity) {
		this.activity = activity;
	}
	public void run() {
        Log.w("TempArchiveCleaner", "working...");
        // Each listed directory is scanned at its top level only; there is no recursion.
        final String[] DIRS = { ResourceManager.getTempArchiveDir() };
        for (final String dir : DIRS) {
            deleteOldFiles(dir);
        }
        Log.w("TempArchiveCleaner", "knock off");
    }
    
    private void deleteOldFiles(final String path) {
        final File f = new File(path);
        final File[] children = f.listFiles();
        
        // listFiles gives null when the path is missing or is not a directory, and then nothing
        // happens.
        if (children != null) {
            for (final File child : children) {
                Date lastModDate = new Date();
                final Date lastMod = new Date(child.lastModified());
                // 172800000 ms is 2 × 24 × 3600 × 1000. A file modified three days ago has a diff
                // of 259200000 and is deleted; one from yesterday is kept. delete does not remove
                // a non-empty subdirectory, and the logged result then shows false.
                final long diff = lastModDate.getTime() - lastMod.getTime();
                // older than two days
                if (diff > 172800000L) {
                    Log.w("TempArchiveCleaner", "old ");
                    final boolean result = child.delete();
                    Log.w("TempArchiveCleaner", child.getAbsolutePath() + " deleted, result:" + result);
                } else {
                    Log.w("TempArchiveCleaner", "not delete, " + child.getAbsolutePath());
                }
            }
        }
    }
    
}
