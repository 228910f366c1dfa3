// Stand-in for HTC's library class com.htc.lib1.backup.BackupAgentBase (an android BackupAgent with progress, cancel
// and file-access helpers for subclasses).
package com.htc.lib1.backup;

import android.app.backup.BackupAgent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class BackupAgentBase extends BackupAgent {
    volatile boolean canceled;
    int progress;
    int progressTotal;
    ArrayList<String> accessList = new ArrayList<String>();
    boolean accessListRecursive;

    /** The estimated size of the backup in bytes. */
    protected long getEstimateSize() {
        return 0;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Over the quota the backup stops. */
    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        canceled = true;
    }

    public void updateProgress(int current, int total) {
        progress = current;
        progressTotal = total;
    }

    /** The files the backup may read. */
    public void setAccessList(ArrayList<String> list, boolean recursive) {
        accessList = list;
        accessListRecursive = recursive;
    }

    public InputStream openRemoteFile(String uri, boolean unused) throws FileNotFoundException {
        return getContentResolver().openInputStream(Uri.parse(uri));
    }
}
