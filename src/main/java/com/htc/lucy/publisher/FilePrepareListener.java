/*
 * Tracks exported files for a publish task. Each exported file is removed from the pending list; a
 * visible one becomes an upload item in the service's shared publish context, and a hidden one is
 * dropped and may end the task. When export completes, the item publisher's prepare step returns
 * the target to use and uploading begins. A PublishUploadException restarts the publisher with a
 * PreprocessListener wrapping this listener, and any other failure aborts the task.
 */
package com.htc.lucy.publisher;

import android.util.Log;

import com.htc.lucy.exporter.ExportItem;
import com.htc.lucy.exporter.ExportListener;

import java.io.File;
import java.util.ArrayList;

class FilePrepareListener implements ExportListener {
    FilePrepareListener(PublishService s, ArrayList list, int n) {
        this.service = s;
        this.files = list;
        this.total = n;
    }
    final PublishService service;
    final ArrayList files;
    final int total;

    @Override
    public void onItemExported(ExportItem file) {
        // The service lock is held because the upload queue and task state are shared with other
        // callbacks; a task id of zero is treated as no running task, so a late event is ignored.
        synchronized (service._lock) {
            if (service.mTaskId == 0) {
                return;
            }
            files.remove(file);
            Log.i("PublishService", "Finish prepare file " + file.path);
            // For example, total 4 with 1 file still pending logs (4-1)*100/4 = 75%.
            Log.i("PublishService", "process progress " +
                    ((total - files.size()) * 100) / total + "%");
            if (file.visible) {
                File f = new File(file.path);
                // When export gave no title, the file's on-disk name is used instead.
                String filename = (file.title != null) ? file.title : f.getName();
                PublishItem2 item = new PublishItem2(file.path,
                        filename, file.fileName, service.mPublishContext.target.folderId);
                item.priority = file.sortOrder;
                item.payload = file;
                service.mPublishContext.items.add(item);
                // The queue is pushed at once only in auto-upload mode; otherwise items wait until
                // onComplete calls uploadItems.
                if (service.mPublishContext.autoUpload) {
                    service.uploadItems();
                }
            } else {
                service.mPublishContext.exportItems.remove(file);
                service.checkTaskFinish();
            }
        } // synchronized
    }

    @Override
    public void onComplete() {
        try {
            Log.d("PublishService", "Run preprocess");
            service.mPublishContext.target =
                service.mItemPublisher.prepare(
                    service.mPublishContext.target, service.mPublishContext.items);
            service.uploadItems();
        } catch (PublishUploadException e) {
            Log.w("PublishService", "Run preprocess fail, token expire try yo resign permission !!");
            service.mItemPublisher.start(service, new PreprocessListener(this));
        } catch (Exception e) {
            Log.e("PublishService", "Run preprocess fail");
            e.printStackTrace();
            service.abortTask(e);
        }
    }

    @Override
    public void onError(Exception e) {
        Log.d("PublishService", "Exporter get error ");
        e.printStackTrace();
        service.abortTask(e);
    }
}
