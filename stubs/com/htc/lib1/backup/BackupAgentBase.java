// Stand-in for HTC's library class com.htc.lib1.backup.BackupAgentBase (an android BackupAgent with progress, cancel
// and file-access helpers for subclasses). It plays the backup host: it keeps a copy of each file the agent lists at
// backup and serves the kept copy on restore.
package com.htc.lib1.backup;

import android.app.backup.BackupAgent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BackupAgentBase extends BackupAgent {
    volatile boolean canceled;
    int progress;
    int progressTotal;
    ArrayList<String> accessList = new ArrayList<String>();
    boolean accessListRecursive;
    /** The host's copies of the backed-up files by their uri; they outlive the app's own data. */
    static final HashMap<String, File> kept = new HashMap<String, File>();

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

    /** The files the backup may read; the host keeps a copy of each. */
    public void setAccessList(ArrayList<String> list, boolean recursive) {
        accessList = list;
        accessListRecursive = recursive;
        for (String uri : list) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
                File copy = File.createTempFile("backup", ".lucy");
                copy.deleteOnExit();
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                kept.put(uri, copy);
            } catch (IOException e) {
                Log.w("BackupAgentBase", "cannot keep " + uri, e);
            }
        }
    }

    /** The host's kept copy of a backed-up file. */
    public InputStream openRemoteFile(String uri, boolean unused) throws FileNotFoundException {
        File copy = kept.get(uri);
        if (copy == null) {
            throw new FileNotFoundException(uri);
        }
        return new FileInputStream(copy);
    }
}
