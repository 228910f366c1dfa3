/*
 * Runs one full sync between the local note database and the cloud on an AsyncTask thread, in
 * three passes: notebooks, cloud-to-local notes, then local-to-cloud notes. The notebook task and
 * each upload are handed to runningCallback, and the sync thread blocks on lock until the matching
 * listener calls notify. Downloads run in parallel on a six-thread pool, and the sync thread
 * blocks on downloadLatch until every task in the batch has counted down. Listener callbacks
 * report failures through lastError, which is rethrown after the notebook pass and again after
 * uploads; the exception's type then picks the result code reported to listener. requestStop and
 * requestStopAll shut the pool, stop unfinished downloads and drain the latch so a blocked sync
 * thread can finish.
 */
package com.htc.lucy.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.FileEntry;
import com.htc.lucy.sync.cloud.RemoteSyncApi;
import com.htc.lucy.sync.cloud.ResponseException;
import com.htc.lucy.sync.cloud.StorageException;
import com.htc.lucy.sync.cloud.SyncLogger;
import com.htc.lucy.sync.cloud.TokenException;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.LucyOPResult;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.SyncItem;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.NoteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FullSyncTask brings local data and cloud data to be the same.
 *
 */
public class FullSyncTask extends SyncTask<Object, Object> {
    // [sub-task exception handling]
    Exception lastError = null;
    // exception that ended the sync, reported to the listener
    private Exception failException = null;
    //cloud info
    RemoteSyncApi syncEngine = null;
    // Tells sender thread we are ready
    SyncRequestListener runningCallback;
    /**
     * Set on every SingleNoteUploadTask created in doUploadTask2.
     */
    SyncEventListener uploadListener;
    //lcoal data info
    private LucyDBManager dataHelper;
    /**
     * Uses dataHelper's writable database, which runFullSync closes only in its finally block,
     * after every noteController call.
     */
    private NoteController noteController;

    // [sub-task execution]
    final private int maxThreads = 6;
    /**
     * At most six downloads run at once; once requestStop or requestStopAll shuts the pool,
     * further submissions are rejected.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(maxThreads);
    /**
     * Holds every download task started in doDownloadTask2, guarded by synchronizing on the list
     * itself because stop requests read it from another thread.
     */
    private List<SingleDownloadTask> downloadTasks = new ArrayList<SingleDownloadTask>();

    /**
     * Replaced at the start of each doDownloadTask2 call with a count equal to that batch's size;
     * NoteDownloadListener counts it down once per report, and stop requests drain it to zero.
     */
    CountDownLatch downloadLatch = null;

    /**
     * The context is held weakly while a database manager and note controller are opened at once;
     * runningCallback must still be set through setRunningCallback2 before the task runs, because
     * runFullSync calls it without a null check.
     */
    public FullSyncTask(Context context, RemoteSyncApi syncEngine, String taskId, SyncLogger listener) {
        Log.d("LucySyncCloud", "[FullSyncTask]FullSyncTask()");
        this.syncEngine = syncEngine;
        this.listener = listener;
        this.sessionId = taskId;
        this.contextRef = new WeakReference<>(context);
        this.dataHelper = new LucyDBManager(context);
        this.noteController = new NoteController(context, dataHelper.getWritableDb());
    }

    public void setRunningCallback2(SyncRequestListener runningCallback) {
        Log.d("LucySyncCloud", "[FullSyncTask] setRunningCallback()");
        this.runningCallback = runningCallback;
    }

    public void setUploadListener(SyncEventListener listener) {
        this.uploadListener = listener;
    }

    /**
     * Adds a stop check to the base checks: under lock, a pending stop request is raised as
     * AuthException, which runFullSync maps to result 11.
     */
    @Override
    protected void checkPreconditions()
            throws AuthException, ResponseException, CancelledException, ConflictException,
            UploadException {
        super.checkPreconditions();
        Log.d("LucySyncCloud", "[FullSyncTask] checkAbort()");
        synchronized (lock) {
            if (isStopRequested()) {
                throw new AuthException();
            }
        }
    }

    /**
     * Returns false only when contextRef is null or the engine reports it is unavailable, and the
     * listener is not called in that case. Any Exception thrown during the passes is caught; the
     * method then returns true after reporting success or failException to listener.
     */
    protected Boolean runFullSync(String... params) {
        Log.d("LucySyncCloud", "<<start the FullSyncTask>>");
        Thread.currentThread().setName("FullSyncTask");

        // Result codes: 1 for success, 11 for AuthException (including a stop request), 12 for
        // StorageException, 13 for TokenException and 0 for any other exception; only 1 is
        // reported as success.
        int result = 1;
        long startTime = System.currentTimeMillis();
        try {
            checkPreconditions();
            //[Notebook Sync]. to get all to-sync notebooks for upload and download
            //[NOTE]get the latest change id and store it, the change id may change during syncing
            if (contextRef != null && syncEngine.isAvailable(contextRef.get())) {
                // localChangeId comes from the local sync log; cloudChangeId is compared with it
                // to decide whether the download pass can be skipped, and it is the id passed to
                // broadcastSyncDone on success.
                long localChangeId = SyncLogUtil.getCurrentSyncChangeId(dataHelper.getReadableDb());
                long cloudChangeId = syncEngine.getLargestChangeId2(localChangeId);
                Log.d("LucySyncCloud", "Sync begin, change id from " + localChangeId + " to " + cloudChangeId);

                //Notes. get and check updated or new added notes from server,check 404
                checkPreconditions();

                //step 1: notebook, 2: note download, 3: note upload
                Log.i("LucySyncCloud", "====================Sync notebook================");
                // The notebook task runs elsewhere via runningCallback. This thread blocks on lock
                // until NotebookSyncListener2 calls notify; the task is handed on while holding
                // lock, so a task that ends at once cannot notify before the wait.
                NotebookSyncTask notebookTask = new NotebookSyncTask(contextRef.get(), syncEngine, new NotebookSyncListener2(this));
                synchronized (lock) {
                    runningCallback.onNotebookAdd2(notebookTask);
                    try {
                        // An interrupt is only logged; the code then goes on as if the notebook
                        // pass had finished.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("LucySyncCloud", "[Service] Finish notebookTask sync task");

                // An error recorded by NotebookSyncListener2 ends the sync here, before any note
                // work, and the catch blocks below map it to a result code.
                if (lastError != null) {
                    throw lastError;
                }

                boolean fixed404Error = LucyPreferences.isFixed404Error(contextRef.get());
                checkPreconditions();
                // check hasFixedError to make sure the local version is latest. force to try download one time(resolve 404 error)
                Log.i("LucySyncCloud", "====================2-1 Note: Cloud to Local================");
                // The download pass is skipped only when both conditions hold. For example, with
                // local id 40, cloud id 40 and the flag true, it is skipped; with the flag false,
                // it runs once even though the ids match.
                if ((localChangeId >= cloudChangeId) && fixed404Error) {
                    //no need to sync.
                    Log.i("LucySyncCloud", "Local note list is latest, no need to download.");
                } else {
                    // Get all notes in local
                    List<Note> localNotes = noteController.getNoteListByGuidType(0);
                    // Holds only notes that are also in the cloud, mapping guid to local row id;
                    // guids missing from the map reach the download task with id -1.
                    Map<String, Integer> localGuidIdMap = new HashMap<String, Integer>();

                    //to check if any notes can be downloaded
                    List<FileEntry> cloudNotebooks = syncEngine.listEntries(
                            "note.json", NoteUtils.getMimeType("note.json"));
                    //noteId and mimeType
                    List<String> cloudNotebooksIds = new ArrayList<>();
                    // Keyed by entry title, which is treated as the note guid; if two entries
                    // share a title, the last entry's mimeType is kept.
                    Map<String, String> cloudNotebooksMimes = new HashMap<>();
                    for (FileEntry entry : cloudNotebooks) {
                        Log.d("LucySyncCloud", "[Full Sync] checking cloud note..." + entry.title);
                        cloudNotebooksIds.add(entry.title);
                        cloudNotebooksMimes.put(entry.title, entry.mimeType);
                    }
                    checkPreconditions();
                    // Always delete SyncItems if notes NOT exist in cloud
                    List<SyncItem> deleteSyncItems = new ArrayList<SyncItem>();
                    // Note guid for downloading
                    List<String> downloadNoteGuidList = new ArrayList<String>();
                    List<String> downloadThumbList = new ArrayList<String>();

                    if (localNotes != null) {
                        // checking if de need to delete de local notes.
                        for (Note syncItem : localNotes) {
                            // A local note whose guid is absent from the cloud listing is queued
                            // for local deletion.
                            if (!cloudNotebooksIds.contains(syncItem.getGUID())) {
                                Log.d("LucySyncCloud", "[Full Sync] checking delete note..." + syncItem.getGUID());
                                deleteSyncItems.add(syncItem);
                            } else {
                                localGuidIdMap.put(syncItem.getGUID(), syncItem.getId());
                            }
                        }
                        if (!deleteSyncItems.isEmpty()) {
                            // 2.2.1 cloud doesn't have the notes, delete note items in local.
                            LucyOPResult results = noteController.delelteItems(deleteSyncItems);
                            if (results != null && results.getResult() != null) {
                                // Do response notify UI
                                broadcastDeleteResult(results);
                                // waiting is later passed to broadcastSyncDone; here it is set
                                // only when the delete returned a result.
                                waiting = true;
                            }
                        }

                        for (String entryId : cloudNotebooksIds) {
                            if (!TextUtils.isEmpty(entryId)) {
                                boolean exist = false;
                                for (Note item : localNotes) {
                                    if (entryId.equals(item.getGUID())) {
                                        // item exists
                                        exist = true;
                                        String cloudMimeType = cloudNotebooksMimes.get(entryId);
                                        if (!TextUtils.isEmpty(cloudMimeType)) {
                                            // The cloud entry's mimeType is compared with the
                                            // note's stored ETag. If they differ, both content and
                                            // thumbnail are fetched; if they match, a thumbnail is
                                            // fetched only when the thumbnail path is empty. An
                                            // empty cloud value fetches nothing for that note.
                                            if (!cloudMimeType.equals(item.getETag())) {
                                                downloadNoteGuidList.add(entryId);
                                                downloadThumbList.add(entryId);
                                            } else if (TextUtils.isEmpty(item.getThumbnailPath())) {
                                                downloadThumbList.add(entryId);
                                            }
                                        }
                                        break;
                                    }
                                }
                                // item doesn't exist, download.
                                if (!exist) {
                                    // A cloud guid with no local note is fetched in full; empty
                                    // guids were skipped by the check above.
                                    downloadNoteGuidList.add(entryId);
                                    downloadThumbList.add(entryId);
                                }
                            }
                        }
                    } else {
                        // With no local note list, every cloud entry is queued for both content
                        // and thumbnail.
                        downloadNoteGuidList.addAll(cloudNotebooksIds);
                        downloadThumbList.addAll(cloudNotebooksIds);
                    }

                    checkPreconditions();
                    Log.i("LucySyncCloud", ">>> [Cloud] Get chunk list, size: " + downloadNoteGuidList.size());
                    // Download notes content
                    if (downloadNoteGuidList.size() > 0) {
                        // doDownloadTask2 empties the list it is given and blocks until the batch
                        // has reported back.
                        doDownloadTask2(downloadNoteGuidList, localGuidIdMap, 0);
                    }
                    // Download thumbnail
                    checkPreconditions();
                    Log.i("LucySyncCloud", ">>> [Cloud] Get thunbmail list, size: " + downloadThumbList.size());

                    if (downloadThumbList.size() > 0) {
                        // The map is rebuilt from a fresh query so that thumbnail tasks see ids
                        // for any rows written by the content pass.
                        localNotes = noteController.getNoteListByGuidType(0);
                        localGuidIdMap.clear();
                        if (localNotes != null) {
                            for (Note syncItem : localNotes) {
                                if (cloudNotebooksIds.contains(syncItem.getGUID())) {
                                    localGuidIdMap.put(syncItem.getGUID(), syncItem.getId());
                                }
                            }
                        }
                        // Type 1 is used for the thumbnail batch here, and type 0 for the content
                        // batch above.
                        doDownloadTask2(downloadThumbList, localGuidIdMap, 1);
                        // Do response notify UI
                        broadcastThumbnailListDone();
                    }
                    // Records that the forced download has run, so later syncs can skip this pass
                    // when the change ids match; it is reached only if the download pass did not
                    // throw.
                    if (!LucyPreferences.setFixed404Error(contextRef.get(), true)) {
                        Log.w("LucySyncCloud", "setHasFixed404ErrorPref Failed");
                    }
                }

                //upload
                Log.i("LucySyncCloud", "====================2-2 Note: Local to Cloud================");
                // 2.3 do upload sync.
                checkPreconditions();
                // get locally modified notes
                List<Note> modifiedNotes = noteController.getModifiedNoteList();
                List<Note> uploadList = new ArrayList<Note>();
                // reverse the query results
                if (modifiedNotes != null) {
                    // Uploads go in the reverse of the order getModifiedNoteList returns.
                    for (int i = modifiedNotes.size() - 1; i >= 0; i--) {
                        uploadList.add(modifiedNotes.get(i));
                    }
                }
                checkPreconditions();
                Log.i("LucySyncCloud", ">>> [Cloud] get upload note count: " + uploadList.size());
                if (uploadList.size() > 0) {
                    this.doUploadTask2(uploadList);
                }

                // Errors recorded by the download and upload listeners surface only here, after
                // every upload has been attempted.
                if (lastError != null) {
                    throw lastError;
                }
                Log.d("LucySyncCloud", "Sync end, cloud change id:" + cloudChangeId);
                // Success is broadcast only after both note passes; waiting carries any request
                // set by deletes or by listener results.
                broadcastSyncDone(sessionId, waiting, true, cloudChangeId);
                result = 1;
            } else {
                Log.e("LucySyncCloud", "pre-process fail, return");
                broadcastSyncDone(sessionId, false, false, 0);
                return false;
            }
        } catch (StorageException e) {
            failException = e;
            result = 12;
        } catch (AuthException e) {
            failException = e;
            result = 11;
        } catch (TokenException e) {
            failException = e;
            result = 13;
        } catch (Exception e) {
            failException = e;
            result = 0;
        } finally {
            Log.d("LucySyncCloud", "[FullSyncTask total sync time:"
                    + (System.currentTimeMillis() - startTime) + " , state:" + result + "]");
            // The database manager is closed and cleared whatever the outcome; noteController
            // shares its database, so no database work may follow this block.
            if (dataHelper != null) {
                dataHelper.close();
                dataHelper = null;
            }
            // The engine is reset on every path, including the early false return.
            syncEngine.reset();
        }
        // An exception thrown by the listener is caught here, so it never escapes runFullSync.
        try {
            if (listener != null) {
                if (result == 1) {
                    listener.log(sessionId, true);
                } else {
                    listener.log(sessionId, failException);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stops the download sub tasks as well.
     */
    @Override
    public void requestStopAll() {
        Log.d("LucySyncCloud", "[FullSyncTask] removeTask()");
        // stop download
        downloadExecutor.shutdown();
        // Only unfinished tasks are asked to stop. Shutting the pool beforehand lets queued tasks
        // run but blocks new ones.
        synchronized (downloadTasks) {
            for (SingleDownloadTask downloadTask : downloadTasks) {
                if (downloadTask != null && AsyncTask.Status.FINISHED != downloadTask.getStatus()) {
                    downloadTask.requestStopAll();
                }
            }
        }
        // Counting down once per remaining count releases an await in doDownloadTask2 even if some
        // tasks never report back. For example, a count of 3 gives three countDown calls.
        if (downloadLatch != null) {
            long latchCountNum = downloadLatch.getCount();
            for (int i = 0; i < latchCountNum; i++) {
                downloadLatch.countDown();
            }
        }

        super.requestStopAll();
    }

    /**
     * Stops the download sub tasks as well.
     */
    @Override
    public void requestStop() {
        // Follows the same sequence as requestStopAll, but calls requestStop on each task and on
        // the base class.
        Log.d("LucySyncCloud", "[FullSyncTask] stopTask()");
        // stop download
        downloadExecutor.shutdown();
        synchronized (downloadTasks) {
            for (SingleDownloadTask downloadTask : downloadTasks) {
                if (downloadTask != null && AsyncTask.Status.FINISHED != downloadTask.getStatus()) {
                    downloadTask.requestStop();
                }
            }
        }

        if (downloadLatch != null) {
            long latchCountNum = downloadLatch.getCount();
            for (int i = 0; i < latchCountNum; i++) {
                downloadLatch.countDown();
            }
        }

        super.requestStop();
    }

    /**
     * Starts one SingleDownloadTask per guid on the pool and waits for all of them to report
     * through NoteDownloadListener. Each task gets the guid's local row id, or -1 if the guid has
     * none.
     */
    private void doDownloadTask2(List<String> downloadList, Map<String, Integer> localNoteIdList, int downloadType)
            throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
        Log.d("LucySyncCloud", "[FullSyncTask] doDownloadTask()->action:" + downloadType);
        if (downloadList != null && downloadList.size() > 0) {
            //init the count down
            downloadLatch = new CountDownLatch(downloadList.size());
            while (downloadList.size() > 0) {
                checkPreconditions();
                // Entries are removed from the caller's list. If checkPreconditions fails partway,
                // the remaining guids are never sent, the latch stays above zero, and tasks
                // already submitted keep running.
                String guid = downloadList.remove(0);
                int id = -1;
                Integer localNoteId = localNoteIdList.get(guid);
                if (localNoteId != null) {
                    id = localNoteId.intValue();
                }
                SingleDownloadTask task = new SingleDownloadTask(id, guid, contextRef.get(), syncEngine, downloadType, 1, new NoteDownloadListener(this));
                synchronized (downloadTasks) {
                    downloadTasks.add(task);
                }
                task.executeOnExecutor(downloadExecutor, new String[0]);
            }
            // The wait is skipped if a stop was already requested; a stop requested during the
            // wait drains the latch and releases it.
            if (!isStopRequested() && downloadLatch.getCount() > 0) {
                try {
                    // block current thread, wait until all download operations are back.
                    downloadLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The task list is cleared only on this waited path.
                synchronized (downloadTasks) {
                    downloadTasks.clear();
                }
            }
        }
    }

    /**
     * Hands notes to runningCallback one at a time, in list order, and removes them from
     * uploadList as it goes. The hand-off happens while holding lock, so NoteUploadListener cannot
     * notify before wait is entered. If onUploadAdd2 returns false, the loop moves on without
     * waiting, and an interrupt is logged and treated as completion.
     */
    private void doUploadTask2(List<Note> uploadList)
            throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
        Log.d("LucySyncCloud", "[FullSyncTask] doUploadTask()");
        while (uploadList.size() > 0) {
            checkPreconditions();
            Note item = uploadList.remove(0);
            SingleNoteUploadTask task = new SingleNoteUploadTask(item.getId(), contextRef.get(), syncEngine, new NoteUploadListener(this));
            task.setListener(uploadListener);
            synchronized (lock) {
                if (runningCallback.onUploadAdd2(task)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs the whole sync on the background thread; runFullSync's Boolean becomes the task result.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runFullSync((String[]) params);
    }

}
