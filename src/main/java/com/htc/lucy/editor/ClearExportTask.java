/*
 * Background task that deletes one exported file by path; ShareResultReceiver starts it on a new
 * thread when sharing is cancelled.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.FileUtils;

class ClearExportTask implements Runnable {
    final ShareResultReceiver owner;
    final String path;

    ClearExportTask(ShareResultReceiver owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run(){
        FileUtils.deleteExportFile(this.path);
    }

}
