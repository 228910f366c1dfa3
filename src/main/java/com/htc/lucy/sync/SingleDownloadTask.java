/*
 * Downloads one cloud note, identified by GUID, into the local database and the note's folder as a
 * background sync task, then reports the result. doInBackground checks the client, exports a local
 * copy and calls downloadNoteAttempt. That method compares the local status and e-tags with the
 * cloud entry to choose between skipping, cloning into a conflict notebook, or updating. For
 * actions 0 and 2 it writes the metadata, and for actions 1 and 2 it fetches files. The files are
 * queued in downloadItems, and startDownload2 hands them to a shared download manager and waits
 * for the result. checkPreconditions runs between steps, so a stop request ends the run with a
 * state code that is broadcast and logged.
 */
package com.htc.lucy.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.Notebook;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.move.NoteExporter;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.FileEntry;
import com.htc.lucy.sync.cloud.NotFoundException;
import com.htc.lucy.sync.cloud.PropertyEntry;
import com.htc.lucy.sync.cloud.RemoteSyncApi;
import com.htc.lucy.sync.cloud.ResponseException;
import com.htc.lucy.sync.cloud.ResultHolder;
import com.htc.lucy.sync.cloud.StorageException;
import com.htc.lucy.sync.cloud.SyncLogger;
import com.htc.lucy.sync.cloud.TokenException;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.LucyOPResult;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteCipher;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleDownloadTask extends SyncTask<Object, Object> {


    /**
     * Last failure caught in doInBackground; it is handed to the listener instead of the
     * data-changed flag when the run ends in a state other than 1 or 14.
     */
    private Exception exception = null;
    private String guid;
    /**
     * Worker count passed to each DownloadTask built in startDownload2.
     */
    private int threadCount;
    private LucyDBManager dataHelper;
    private NoteController noteController;
    private NotebookController notebookController;
    RemoteSyncApi cloudClient;
    // 1 refreshes the thumbnail only
    private int action;
    /**
     * Set true only when downloadNoteAttempt has to create the local note because none had this
     * GUID; it is reset at the start of every attempt.
     */
    protected boolean noteCreated = false;

    /**
     * Items for the next startDownload2 call; cleared at the start of downloadNoteResource2 and
     * downloadNoteDoc2 and filled by the check methods called in between, so that order must be
     * kept.
     */
    ArrayList<TaggedTask> downloadItems = new ArrayList<TaggedTask>();
    /**
     * Items returned by the last successful thumbnail-and-resource download; downloadNoteAttempt
     * walks them to attach thumbnail and resource rows to the note. The document download never
     * replaces this list.
     */
    List<TaggedTask> resources = new ArrayList<TaggedTask>();


    /**
     * Keeps the note id in status until a local note is found, and holds the context only through
     * a weak reference. Both controllers share the writable database of one LucyDBManager, which
     * doInBackground closes when it finishes.
     */
    public SingleDownloadTask(final int noteId, final String guid, final Context context,
                              final RemoteSyncApi cloudClient, final int todo, final int threads, final SyncLogger logger) {
        Log.d("LucySyncCloud", "[SingleDownloadTask]SingleDownloadTask()");
        this.status = noteId;
        this.guid = guid;
        this.cloudClient = cloudClient;
        this.listener = logger;
        sessionId = generateSessionId();
        contextRef = new WeakReference<Context>(context);
        action = todo;
        threadCount = threads;
        dataHelper = new LucyDBManager(context);
        noteController = new NoteController(context, dataHelper.getWritableDb());
        notebookController = new NotebookController(context, dataHelper.getWritableDb());
    }

    @Override
    protected void checkPreconditions() throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
        super.checkPreconditions();
        Log.d("LucySyncCloud", "[SingleDownloadTask]checkAbort()");
        synchronized (lock) {
            if (isStopRequested()) {
                throw new ResponseException();
            }
        }

    }

    @Override
    protected Object doInBackground(Object... args) {
        long startTime = 0;
        int mSyncState = 1;
        Log.d("LucySyncCloud", "[start the SingleDownloadTask] with " + status + ", Action:" + action);
        Thread.currentThread().setName("SingleDownloadTask_Action" + action);

        startTime = System.currentTimeMillis();
        try {
            checkPreconditions();

            Note note = noteController.getNoteByGuid(guid);
            // With no context or an unavailable client the run stops with state 0, and for action
            // 2 the note is reported at once. Returning here still runs the finally block, so the
            // database is closed and the client reset, but the listener logging after it is
            // skipped.
            if (contextRef == null || !cloudClient.isAvailable(contextRef.get())) {
                Log.e("LucySyncCloud", "SingleDownloadTask pre-process fail, return it");
                mSyncState = 0;
                if (action == 2 && note != null) {
                    broadcastOneNoteDone(note, true, 0);
                }

                return false;
            }

            if (note != null && contextRef != null && dataHelper != null && contextRef.get() != null) {
                String noteBaseDir = note.getBaseDir();
                String noteRootDir = ResourceManager.getDataDir();
                // only notes stored under the data directory are exported
                if(!TextUtils.isEmpty(noteBaseDir) &&  noteBaseDir.startsWith(noteRootDir))
                {
                    // The export runs before any cloud data is written, so it works from the local
                    // version of the note.
                    NoteExporter packager = new NoteExporter(dataHelper);
                    if (packager != null)
                        packager.exportOneFile(note.getId());
                }
            }

            // A null GUID skips the download and still counts as state 1.
            if (guid != null)
                mSyncState = downloadNote2();
            else {
                Log.e("LucySyncCloud", "force get GUID is null");
                mSyncState = 1;
            }

        } catch (NotFoundException e) {
            // A missing cloud note removes the local note with that GUID. When the removal reports
            // state 1 with a result, the deletion is broadcast and the data-changed flag is set,
            // and the run ends with state 51.
            Log.w("LucySyncCloud", "[downloadNote] download NotFoundException, delete local one");
            LucyOPResult opResult = noteController.delelteItemsByGuidList(Arrays.asList(new String[]{guid}));
            if(opResult != null && opResult.getState() == 1 && opResult.getResult() != null)
            {
                broadcastDeleteResult(opResult);
                waiting = true;
            }

            exception = e;
            mSyncState = 51;
        } catch (StorageException e) {
            // Each remaining exception type is stored for the listener and mapped to its own state
            // code; any other exception gives state 0.
            exception = e;
            mSyncState = 12;
        } catch (AuthException e) {
            exception = e;
            mSyncState = 11;
        } catch (TokenException e) {
            exception = e;
            mSyncState = 13;
        } catch (ConflictException e) {
            exception = e;
            mSyncState = 8;
        } catch (UploadException e) {
            exception = e;
            mSyncState = 3;
        } catch (CancelledException e) {
            exception = e;
            mSyncState = 4;
        } catch (ResponseException e) {
            exception = e;
            mSyncState = 14;
        } catch (Exception e) {
            exception = e;
            mSyncState = 0;
        } finally {
            Log.d("LucySyncCloud", "[SingleDownloadTask id:" + status + ", Action:" + action
                    + ", sync time:" + (System.currentTimeMillis() - startTime)
                    + " , state:" + mSyncState + ", GUID:" + guid + "]\n\n");

            // The note is read again by GUID because this run may have created or removed it, and
            // a note that no longer exists gets no broadcast. The second argument is true only for
            // action 2.
            Note note = noteController.getNoteByGuid(guid);
            if (note != null)
                broadcastOneNoteDone(note,
                        (action == 2) ? true : false,
                        mSyncState);

            // The database helper is closed and cleared, and cloudClient.reset() runs on every
            // path, including the early return above.
            if (dataHelper != null) {
                dataHelper.close();
                dataHelper = null;
            }
            cloudClient.reset();
        }

        // Failures while logging are only printed, so they cannot change the returned value.
        try {

            if (listener != null) {
                // A stop request surfaces as ResponseException (state 14), so it is logged like a
                // normal finish, with the data-changed flag (waiting) instead of the exception.
                if (mSyncState == 1 || mSyncState == 14) {
                    listener.log(sessionId, waiting);
                } else {
                    listener.log(sessionId, exception);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


    /**
     * Starts the retry chain with no attempts used yet.
     */
    private int downloadNote2() throws Exception {
        return downloadNoteAttempt(0);
    }

    /**
     * One attempt: check the local status, fetch the cloud entry, compare e-tags, write metadata
     * for actions 0 and 2, and download files for actions 1 and 2. Returns a state code, 1 when
     * the note was already current or was updated. A failed file download restarts the whole
     * attempt recursively.
     */
    private int downloadNoteAttempt(int retryTimes) throws Exception {
        int mSyncState = 1;
        Note note = null;

        Log.d("LucySyncCloud", "[SingleDownloadTask]downloadNote()");
        checkPreconditions();

        note = noteController.getNoteByGuid(guid);

        if (note != null) {
            // A local note with status 3, which the log treats as deleted, is never overwritten
            // and returns 47. A thumbnail refresh (action 1) also needs an existing note.
            if (note.getStatus() == 3) {
                Log.w("LucySyncCloud", "[downloadNote] update but local DELETED, return it , GUID:" + guid);
                mSyncState = 47;
                return mSyncState;
            }
            this.status = note.getId();
        } else {
            if (action == 1) {
                Log.e("LucySyncCloud", "[downloadNote] note is not existed before getting thumbnail!! GUID:" + guid);
                mSyncState = 47;
                return mSyncState;
            }
        }

        noteCreated = false;
        FileEntry nEntry = null;
        // Only action 0 passes true to fetchEntry.
        if (action == 0) {
            nEntry = cloudClient.fetchEntry(guid, true);
        } else {
            nEntry = cloudClient.fetchEntry(guid, false);
        }

        // The entry's etag string is parsed as JSON later, so actions 1 and 2 need it non-empty,
        // while action 0 accepts an empty one. A missing entry ends action 1 with 0 and the other
        // actions with 51.
        if (nEntry == null || (TextUtils.isEmpty(nEntry.etag) && action != 0)) {
            if (action == 1) {
                mSyncState = 0;
            } else {
                Log.w("LucySyncCloud", "[downloadNote] get cloud note null, return");
                mSyncState = 51;
            }
            return mSyncState;
        }


        checkPreconditions();

        // The note is read again after the cloud round trip so that a status change made meanwhile
        // is seen. Its e-tag is compared with the entry's mimeType field, which is also what gets
        // stored as the note's e-tag below.
        if (note != null) {
            note = noteController.getNoteByGuid(guid);
            if (note != null) {
                String localEtag = note.getETag();
                String cloudEtag = nEntry.mimeType;

                if (AppConfig.debugMode) {
                    Log.d("LucySyncCloud", "update note from cloud: " + note.getTitle()
                            + " , GUID:" + guid);
                }
                Log.d("LucySyncCloud", "localEtag " + localEtag + " , cloudEtag "
                        + cloudEtag);

                // Status 0 with equal e-tags returns 1 untouched; with different e-tags the
                // data-changed flag is set and the download goes ahead.
                if (note.getStatus() == 0) {
                    // first, check e-tag and if same, return
                    if (localEtag.equals(cloudEtag)) {
                        Log.i("LucySyncCloud", "the same content, skip the download");
                        return mSyncState;
                    }

                    waiting = true;

                } else if (note.getStatus() == 3) {
                    Log.w("LucySyncCloud", "[downloadNote] update but local DELETED, return it");
                    mSyncState = 47;

                    return mSyncState;
                } else if (note.getStatus() == 2) {
                    if (localEtag.equals(cloudEtag)) {
                        Log.i("LucySyncCloud", "the same eatg, skip the download");
                        return mSyncState;
                    } else {
                        Log.w("LucySyncCloud", "[downloadNote] update but local MODIFIED, conflict note id:" + note.getId());
                        conflictNote2(note);
                        waiting = true;
                    }
                }
                else if (note.getStatus() == 5) {
                    if(localEtag.equals(cloudEtag))
                    {
                        // compare the thumbnail's e-tag even when the content e-tag is the same
                        if (action == 1 && !TextUtils.isEmpty(note.getThumbnailPath())) {
                            FileEntry entry = nEntry;
                            // The thumbnail e-tag is read from the "thumbnail" object of the
                            // entry's JSON. If either e-tag is empty or they differ, the thumbnail
                            // is fetched again, and only two equal non-empty e-tags return 1. A
                            // missing thumbnail row returns 60.
                            JSONObject nbDetails = new JSONObject(entry.etag);
                            JSONObject thumbnailObject = nbDetails.getJSONObject("thumbnail");
                            String newEtag = thumbnailObject.getString("etag");
                            Resource resThumb = noteController.getThumbnailResByNoteId(
                                    dataHelper.getWritableDb(), note.getId());
                            if (resThumb == null) {
                                Log.e("LucySyncCloud", "get note thumbnail fail, return it!!");
                                mSyncState = 60;
                                return mSyncState;
                            } else {
                                if (TextUtils.isEmpty(resThumb.getEtag()) || TextUtils.isEmpty(newEtag)
                                        || !newEtag.equals(resThumb.getEtag())) {
                                    //  do nothing
                                } else {
                                    Log.i("LucySyncCloud", "the same thumbnail download, skip syncing status");
                                    return mSyncState;
                                }
                            }
                        }
                    }
                    else
                    {
                        waiting = true;
                    }
                }
                // Every note that reaches this point is set to status 5 before the update; after a
                // complete action 2 it becomes 0 or 2.
                note.setStatus(5);
            }
        }

        int parentNotebookId = 0;
        boolean calendarChanged = false;

        //handle content(notebook/document)
        if ( (action  == 0) || (action == 2)) {
            Map entry = cloudClient.getMetadata(guid);
            checkPreconditions();

            if (entry == null) {
                Log.w("LucySyncCloud", "[downloadNote] properties null, return , GUID:" + guid);
                mSyncState = 51;
                return mSyncState;
            }

            String parent_guid = (String) entry.get("parentNotebook");

            // A parent GUID of "0" leaves parentNotebookId at 0. Any other value, null included,
            // must match a local notebook, or the attempt returns 51 before the note is touched.
            if (parent_guid == null || !(parent_guid.equals(String.valueOf(0)))  )  // IF Not default notebook
            {
                if (parent_guid == null)
                    Log.e("LucySyncCloud", "[downloadNote] parent_guid is NULL!! , GUID:" + guid);

                Notebook parent_nb = notebookController.getNotebookByGuid(parent_guid);
                if( parent_nb != null)
                    parentNotebookId = parent_nb.getId();
                else
                {
                    Log.d("LucySyncCloud", "[downloadNote] parent_nb is not existed, return!! , GUID:" + guid);
                    mSyncState = 51;

                    return mSyncState;
                }
            }

            // A new note is created only after the parent check has passed, so a missing parent
            // leaves no empty note behind; a failed creation returns 56.
            if (note == null) {
                waiting = true;
                noteCreated = true;
                note = noteController.create(true);
                if(note != null)
                {
                    Log.d("LucySyncCloud", "create note id:" + note.getId() + " ,create the folder " + note.getBaseDir());
                    if (AppConfig.debugMode) {
                        Log.d("LucySyncCloud", "create note title is " + (String) entry.get("title")
                                + " , GUID:" + guid);
                    }
                }
                else
                {
                    Log.e("LucySyncCloud", "[downloadNote] create thunk note fail, return!!\n");
                    mSyncState = 56;
                    return mSyncState;
                }
            }

            this.status = note.getId();
            note.setTitle((String) entry.get("title"));
            note.setTemplate((String) entry.get("template"));
            // Action 0 takes the cloud calendar as it is, and action 2 merges it with the local
            // one.
            if(action == 0)
                note.setCalendarEvent((String) entry.get("calendar"));
            else
            {
                // sLocalETag is the e-tag from before this update, since setETag runs below. With
                // local calendar "A", remote "B", local e-tag "e1" and cloud mimeType "e2", the
                // note takes "B". With both e-tags "e2", it keeps "A" and calendarChanged later
                // leaves it at status 2. An empty local e-tag also keeps the local value.
                String sLocalETag = note.getETag();
                String sLocalCalendar = note.getCalendarEvent();
                String sRemoteCalendar = (String) entry.get("calendar");

                if (!TextUtils.isEmpty(sLocalCalendar) && !TextUtils.isEmpty(sRemoteCalendar)) {
                    //all contains info case
                    if(!sLocalCalendar.equals(sRemoteCalendar))
                    {
                        if(!TextUtils.isEmpty(sLocalETag) && !sLocalETag.equals(nEntry.mimeType))
                        {
                            note.setCalendarEvent(sRemoteCalendar);
                        }
                        else
                            calendarChanged = true;

                    }
                }
                //all empty case
                else if(TextUtils.isEmpty(sLocalCalendar) && TextUtils.isEmpty(sRemoteCalendar))
                {
                    // nothing to update
                }
                //one empty case
                else
                {
                    if (!TextUtils.isEmpty(sLocalETag) && !sLocalETag.equals(nEntry.mimeType))
                        note.setCalendarEvent(sRemoteCalendar);
                    else
                        calendarChanged = true;
                }
            }

            // The GUID, e-tag, create time and modified time are taken from the entry's title,
            // mimeType, size and modifiedTime fields.
            note.setSortKey((String) entry.get("publishId"));
            note.setParentId(parentNotebookId);
            note.setGUID(nEntry.title);
            note.setETag(nEntry.mimeType);
            note.setCreateTime(String.valueOf(nEntry.size));
            note.setModifiedTime(String.valueOf(nEntry.modifiedTime));
            note.saveToCloud(dataHelper, true);

            // This check follows the save, so a logout during the metadata step removes the note
            // just written and broadcasts its deletion.
            if (forceStopRequested) {
                //  handle log out cases
                Log.w("LucySyncCloud", "logout to delete note.");
                note.delete(dataHelper);
                broadcastDeleteNote(note);
            }
        }

        //handle resources
        checkPreconditions();
        // Actions 1 and 2 download files; action 0 ends after the metadata.
        if (action == 1 || action == 2) {
            long start = System.currentTimeMillis();
            if (note != null) {
                // get current resource of note
                List<Resource> currentResources = NoteController.getResourcesByNoteId(dataHelper.getReadableDb(), note.getId(), false);
                if (currentResources == null) {
                    currentResources = new ArrayList<Resource>();
                }
                note.setResourceList(currentResources);

                // The thumbnail and, for action 2, the resource files are fetched first, and the
                // document only after they have succeeded.
                boolean downloaded = downloadNoteResource2(nEntry.etag, note);
                if (downloaded && action == 2)
                {
                    // The note is read again by id after the file downloads. Status 3 abandons the
                    // attempt with 47, and status 2 clones the note into the conflict notebook
                    // before the document overwrites it.
                    Note noteEntity = noteController.getNoteById(status);
                    if (noteEntity != null && noteEntity.getStatus() == 3) {
                        Log.w("LucySyncCloud", "[downloadNote] update but local DELETED, return it");
                        mSyncState = 47;
                        return mSyncState;
                    }
                    else if(noteEntity != null && noteEntity.getStatus() == 2)
                    {
                        Log.w("LucySyncCloud", "[downloadNote] update but local MODIFIED, conflict note "+note.getId());
                        conflictNote2(note);
                        waiting = true;
                    }

                    // A failed document download is only logged here, but downloaded becomes
                    // false, which leads to the retry branch below.
                    downloaded = downloadNoteDoc2(nEntry.etag, note);
                    if (downloaded == false)
                        Log.e("LucySyncCloud", "download note.json failed, maybe cloud data changed");
                }

                // add plain text of the note
                try {

                    // The plain text comes from the same JSON; a missing key or bad JSON is
                    // printed, and setPlainText is not called.
                    JSONObject obj = new JSONObject(nEntry.etag);
                    String plainText = obj.getString("plainText");
                    note.setPlainText(plainText);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.d("LucySyncCloud", "[Finished] download items cost time:" + (System.currentTimeMillis() - start));
                if (downloaded) {
                    if (!resources.isEmpty()) {
                        // Each returned item is a PropertyEntry. An item named thumbnail.png
                        // becomes the note thumbnail, with the hash taken from extra. Any other
                        // name becomes a new Resource built from the item value, with the key as
                        // its GUID and value2 as its e-tag.
                        for (TaggedTask task : resources) {
                            // REFRESH THUMBNAIL
                            if (task != null) {
                                PropertyEntry entry = (PropertyEntry) task;
                                if (entry.fileName.equals("thumbnail.png")) {
                                    Resource thumbnailRes = null;
                                    // With NoteCipher enabled, the thumbnail is set from
                                    // thumbnail_e.png in the note folder instead of the item's own
                                    // value.
                                    if (NoteCipher.enabled) {
                                        String encrypThumbFilePath = note.getBaseDir() + File.separator + "thumbnail_e.png";
                                        SyncUtil.hasDatabaseEntry(entry.value, encrypThumbFilePath, dataHelper.getReadableDb());
                                        thumbnailRes = note.setThumbnail(encrypThumbFilePath , (String) entry.extra);
                                    }
                                    else
                                     thumbnailRes = note.setThumbnail(task.value, (String) entry.extra);
                                    if (thumbnailRes != null) {
                                        thumbnailRes.setGuid(entry.key);
                                        thumbnailRes.setEtag(entry.value2);

                                        noteController.setThumbnailResIntoDB(dataHelper.getWritableDb(), thumbnailRes);
                                    } else {
                                        Log.e("LucySyncCloud", "Thumbnail create object fail");
                                    }
                                } else { // REFRESH RESOURCE
                                    Resource res = new Resource(entry.value);
                                    res.setGuid(entry.key);
                                    res.setEtag(entry.value2);
                                    note.addRes(res);
                                }
                            } else {
                                Log.i("LucySyncCloud", "SyncDownloadItem is null");
                            }
                        }
                    }

                    if(action == 2)
                    {
                        // A kept local calendar marks the note as modified (status 2); otherwise
                        // the note becomes status 0.
                        if(calendarChanged)
                        {
                            note.setStatus(2);
                            Log.i("LucySyncCloud", "the calendar are different, change note to Modified");
                        }
                        else
                            note.setStatus(0);
                        note.load2(null);
                        if (NoteCipher.enabled) {
                            String docFilePath = note.getBaseDir()+ File.separator + "document.json";
                            String encrypDocFilePath = note.getBaseDir() + File.separator + "document_e.json";
                            SyncUtil.hasDatabaseEntry(docFilePath, encrypDocFilePath, dataHelper.getReadableDb());
                        }
                    }

                    // one more than the remote modified time
                    note.setModifiedTime(String.valueOf(nEntry.modifiedTime + 1));
                    // Second save, after the files, this time with false; the logout check that
                    // follows repeats the one after the first save.
                    note.saveToCloud(dataHelper, false);

                    if (forceStopRequested) {
                        //  handle log out cases
                        Log.w("LucySyncCloud", "logout to delete note.");
                        note.delete(dataHelper);
                        broadcastDeleteNote(note);
                    }
                } else {
                    // Retry count example: attempts with retryTimes 0 to 3 each call the next one,
                    // so five attempts run in all. When the fifth fails, nextRetry is 5 and the
                    // chain returns 49.
                    int nextRetry = retryTimes + 1;
                    if (nextRetry < 5) {
                        Log.w("LucySyncCloud", "[downloadNote] Single download fail, re-try it. times:" + nextRetry);
                        mSyncState = downloadNoteAttempt(nextRetry);
                    } else {
                        Log.e("LucySyncCloud", "[downloadNote] Reach retry limit, abort it.");
                        mSyncState = 49;
                    }
                }
            } else {
                // Reached only when the files are needed but no note object exists; returns 60.
                Log.e("LucySyncCloud", "[downloadNote] There is no Note object before download, return!!\n");
                mSyncState = 60;
            }
        }

        return mSyncState;
    }


    /**
     * Clears the queue, adds the thumbnail and, for action 2 only, the resources, then runs one
     * batch with refreshResource true so its results replace resources. A JSONException, such as a
     * missing "thumbnail" key, is printed and returns false, which sends the caller to the retry
     * branch. Other exceptions propagate.
     */
    private boolean downloadNoteResource2(String jsonString, Note note)
            throws Exception {
        Log.d("LucySyncCloud", "[SingleDownloadTask]downloadNoteResource()");
        boolean status = false;

        try {
            downloadItems.clear();

            // Check the thumbnail first then check the resource
            checkDownloadThumbnail2(jsonString, note);
            if (action == 2) {
                checkPreconditions();
                checkDownloadResources2(jsonString, note);
            }
            checkPreconditions();
            status = startDownload2(true);
            if (status == false) {
                Log.e("LucySyncCloud", "downloadNoteResource failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            Log.d("LucySyncCloud", "downloadNoteResource state:" + status);
        }

        return status;
    }


    /**
     * Same pattern for the document alone, with refreshResource false so that resources keeps the
     * thumbnail and resource results.
     */
    private boolean downloadNoteDoc2(String jsonString, Note note) throws Exception {
        Log.d("LucySyncCloud", "[SingleDownloadTask]downloadNoteDoc()");
        boolean status = false;

        try {
            downloadItems.clear();

            checkDownloadDocument2(jsonString, note);
            checkPreconditions();
            status = startDownload2(false);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            Log.d("LucySyncCloud", "downloadNoteDoc state:" + status);
        }

        return status;
    }


    /**
     * Queues the thumbnail unless the stored row has the same e-tag and, when the cloud hash is
     * non-empty, the same hash. A missing key in the thumbnail object throws a JSONException to
     * the caller.
     */
    private void checkDownloadThumbnail2(String jsonString, Note note) throws JSONException {
        Log.d("LucySyncCloud", "[SingleDownloadTask]checkDownloadThumbnail()");
        JSONObject json = new JSONObject(jsonString);

        JSONObject thumbnailObject = json.getJSONObject("thumbnail");
        String fileName = thumbnailObject.getString("name");
        String id = thumbnailObject.getString("id");
        String etag = thumbnailObject.getString("etag");
        String hash = thumbnailObject.getString("hashcode");

        Resource resource = noteController.getThumbnailResByNoteId(dataHelper.getWritableDb(), note.getId());
        if (resource != null && etag.equals(resource.getEtag()) && (TextUtils.isEmpty(hash) || hash.equals(resource.getHash())) )
        {
            // the stored thumbnail is current but the note does not reference it yet
            if(TextUtils.isEmpty(note.getThumbnailPath()))
            {
                Log.w("LucySyncCloud", "[checkDownloadThumbnail] do error handling for thumbnail resource collision from multi-thread");
                note.setThumbnail(resource.getPath(), resource.getHash());
            }
        } else {
            if (AppConfig.debugMode) {
                Log.d("LucySyncCloud", "[DEBUG][SingleDownloadTask] download the " + fileName + "...");
            }
            String thumbPath = note.getBaseDir() + File.separator + fileName;
            // A name that leads outside the note folder is not queued, so nothing is fetched for
            // it and the batch can still succeed.
            if (!isInsideDir(note.getBaseDir(), thumbPath)) {
                Log.e("LucySyncCloud", "[checkDownloadThumbnail] invalid file name, skip it");
                return;
            }
            PropertyEntry pEntry = new PropertyEntry(id, fileName, thumbPath);
            pEntry.extra = hash;
            downloadItems.add(pEntry);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The separator appended to the base keeps "/notes/n1" from matching "/notes/n10/x", and it
     * also rejects a path equal to the folder itself. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queues the file named in the "document" object. There is no e-tag check, so the document is
     * fetched every time this runs.
     */
    private void checkDownloadDocument2(String jsonString, Note note) throws JSONException {
        Log.d("LucySyncCloud", "[SingleDownloadTask]checkDownloadDocument()");

        JSONObject json = new JSONObject(jsonString);
        JSONObject documentObject = json.getJSONObject("document");
        String fileName = documentObject.getString("name");
        String id = documentObject.getString("id");
        if (AppConfig.debugMode) {
            Log.d("LucySyncCloud", "[DEBUG][SingleDownloadTask] download the " + fileName + "...");
        }
        String docPath = note.getBaseDir() + File.separator + fileName;
        if (!isInsideDir(note.getBaseDir(), docPath)) {
            Log.e("LucySyncCloud", "[checkDownloadDocument] invalid file name, skip it");
            return;
        }
        PropertyEntry pEntry = new PropertyEntry(id, fileName, docPath);
        downloadItems.add(pEntry);
    }

    /**
     * Queues each entry of the "resource" array whose id matches no known resource GUID, checking
     * for a stop request before each entry. A JSONException ends the scan, keeps what was already
     * queued, and is only printed.
     */
    private void checkDownloadResources2(String jsonString, Note note)
            throws AuthException, ResponseException,
            CancelledException, ConflictException,
            UploadException {
        Log.d("LucySyncCloud", "[SingleDownloadTask]checkDownloadResources()");
        try {
            String resDir = note.getBaseDir() + File.separator + "resource";

            JSONObject json = new JSONObject(jsonString);
            JSONArray resources = json.getJSONArray("resource");
            List<Resource> currentResource = note.getResourceList();

            int count = resources.length();
            for (int i = 0; i < count; i++) {
                checkPreconditions();
                JSONObject resourceObject = resources.getJSONObject(i);
                String resourceFileName = resourceObject.getString("name");
                String id = resourceObject.getString("id");

                boolean same = false;
                if (currentResource != null) {
                    for (Resource resource : currentResource) {
                        if (id.equals(resource.getGuid()))  // skip the same resource
                        {
                            same = true;
                            break;
                        }
                    }
                }

                if (same) {
                    if (AppConfig.debugMode) {
                        Log.d("LucySyncCloud", "[DEBUG] skip download " + resourceFileName);
                    }
                    continue;
                }

                if (AppConfig.debugMode) {
                    Log.d("LucySyncCloud", "[DEBUG][SingleDownloadTask] download the "
                            + resourceFileName + "...");
                }
                String resPath = resDir + File.separator + resourceFileName;
                if (!isInsideDir(resDir, resPath)) {
                    Log.e("LucySyncCloud", "[checkDownloadResources] invalid file name, skip it");
                    continue;
                }
                PropertyEntry pEntry = new PropertyEntry (id, resourceFileName, resPath);
                downloadItems.add(pEntry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the queued items as one DownloadTask on the shared ResourceDownloadManager and blocks
     * until its ResultHolder delivers a result. An empty queue returns true without any download.
     */
    public boolean startDownload2(boolean refreshResource) throws Exception {
        boolean isGood = false;
        Log.d("LucySyncCloud", "[SingleDownloadTask]startDownload()-> isResource:"
                + refreshResource);

        if (!downloadItems.isEmpty()) {
            ArrayDeque<TaggedTask> downloadQueue = new ArrayDeque<TaggedTask>(downloadItems);
            DownloadTask taskThread = new DownloadTask(downloadQueue, cloudClient, threadCount);
            ResultHolder callback = new ResultHolder();
            taskThread.setListener(callback);
            taskThread.setCancelChecker(new CancelCheckerAdapter(this));

            ResourceDownloadManager.getInstance().addTask(taskThread);
            DownloadResult r;
            try {
                r = callback.getResult();

                // A stop request leaves the result false even if the download finished. An item
                // error is rethrown so that doInBackground maps it to a state, and only result
                // status 1 counts as success.
                if (!isStopRequested()) {
                    if (r.hasError()) {
                        Log.e("LucySyncCloud", "some item error " + r.getError().getMessage());
                        throw r.getError();
                    } else if (r.getStatus() == 1) {
                        if (refreshResource) {
                            resources = r.getItems();
                        }
                        isGood = true;
                    }
                }
            } catch (InterruptedException e) {
                // An interruption returns false and restores the thread's interrupt flag for
                // callers further up.
                Log.w("LucySyncCloud", "Resource download has been interrupted.", e);
                Thread.currentThread().interrupt();
                isGood = false;
            }

        } else {
            isGood = true;
        }
        return isGood;
    }

    /*
     * Handle the conflict note - conflict idea: save the content inside the new
     * notebook.
     */
    private void conflictNote2(Note note) throws AuthException {
        // A null context reference becomes an AuthException. The conflict notebook is requested by
        // its localized name, and the clone id is only logged, so a failed clone does not stop the
        // download.
        Log.d("LucySyncCloud", "[SingleDownloadTask]conflictNote()");
        Notebook conflictNb = null;
        if (contextRef == null) {
            throw new AuthException();
        }

        conflictNb = notebookController.createConfictingNB(dataHelper, contextRef.get().getResources()
                .getString(R.string.conflict_notebook_name));

        if (conflictNb != null && note != null) {
            long success = noteController.cloneNote(note, conflictNb.getId());
            Log.d("LucySyncCloud", "[conflict] soruce:" + note.getId() + " , clone:" + success);
        } else {
            Log.d("LucySyncCloud", "[conflict] Notebook or note is null");
        }


    }

}
