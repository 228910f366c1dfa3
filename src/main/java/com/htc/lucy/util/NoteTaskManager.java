/*
 * Starts the background note tasks and keeps two counters: runningTasks for every task started
 * here, and runningAsyncTasks for the sync task held in currentTask. The start methods increment
 * the counters and the two cancel methods decrement them; each task is built with this manager.
 * saveNote works synchronously. It renders the picture into a thumbnail file through
 * captureThumbnail and ThumbnailWriter, then saves the note with that path through the shared
 * LucyDBManager.
 */
package com.htc.lucy.util;

import android.content.Context;
import android.graphics.Picture;
import android.os.AsyncTask;

import com.htc.doc.layoutEngine.paging.PictureRenderer;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts and counts the background note tasks.
 */
public class NoteTaskManager {
    public static boolean debugLogging = AppConfig.debugMode;
    
    /** Thumbnail capture size. */
    private final int thumbnailSize = 500;
    int runningTasks;
    int runningAsyncTasks;
    /**
     * Only the latest sync task is referenced, so starting another one replaces the reference, and
     * cancelAsyncTask then reaches only the newest task.
     */
    AsyncTask<Void, String, String> currentTask = null;
    NoteArchiveTask screenshotTask = null;
    final LucyDBManager storage;
    final StringListener callback;

    public NoteTaskManager(StringListener callback, LucyDBManager storage) {
        this.callback = callback;
        this.runningTasks = 0;
        this.runningAsyncTasks = 0;
        this.storage = storage;
    }

    public boolean hasRunningTasks() {
        return runningTasks > 0;
    }

    public boolean hasRunningAsyncTasks() {
        return runningAsyncTasks > 0;
    }

    public void cancelAsyncTask() {
        // Does nothing when no task is held; otherwise it cancels with interruption, clears the
        // reference and takes one off each counter.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
            --runningTasks;
            --runningAsyncTasks;
        }
    }

    public void startAsyncTask(ValueListener callback) {
        // This is the only start method that also counts in runningAsyncTasks.
        currentTask = new SyncNotesTask(this, callback);
        currentTask.execute();
        ++runningTasks;
        ++runningAsyncTasks;
    }
    
    public void startQueryItems(NoteNavigator nav, ArrayList<NoteRecord> selectedNotes, ValueListener callback) {
        (new DeleteNoteTask(this, nav, selectedNotes, callback)).execute(nav);
        ++runningTasks;
    }

    public void startSearch(NoteNavigator nav, List<NoteRecord[]> items, String keyword, ValueListener callback) {
        (new RearrangeNotesTask(this, items, keyword, callback)).execute(nav);
        ++runningTasks;
    }

    public void startFilter(NoteNavigator nav, String groupId, ArrayList<NoteRecord> selectedNotes, ValueListener callback) {
        (new GroupNotesTask(this, groupId, selectedNotes, callback)).execute(nav);
        ++runningTasks;
    }
    
    public void startSearchFilter(NoteNavigator nav, ArrayList<NoteRecord> noteRecords, String groupId, ValueListener callback) {
        (new MoveNotesTask(this, noteRecords, groupId, callback)).execute(nav);
        ++runningTasks;
    }

    public void startDelete(NoteNavigator nav, ArrayList<NoteRecord> selectedNotes, ValueListener callback) {
        (new UngroupNotesTask(this, selectedNotes, callback)).execute(nav);
        ++runningTasks;
    }
    
    public void startSaveThumbnail(Note note, Picture pic) {
        (new SaveNotesTask(this, note, pic)).execute();
        ++runningTasks;
    }

    public void startScreenshot(Context context, Note note, ValueListener callback) {
        screenshotTask = new NoteArchiveTask(this, context, note, null, callback);
        screenshotTask.execute();
        ++runningTasks;
    }

    public void cancelScreenshot() {
        // Cancels the held screenshot task and takes one off runningTasks; the reference is kept.
        if (screenshotTask != null) {
            screenshotTask.cancel(true);
            --runningTasks;
        }
    }

    /**
     * Only runs when thumbnail encryption is enabled.
     */
    public void startLoadNote(Note note, LucyDBManager storage) {
        // Without thumbnail encryption no task starts and the counters stay unchanged.
        if(NoteCipher.enabled) {
            (new EncryptThumbnailTask(this, note, storage)).execute();
            ++runningTasks;
        }
    }

    /**
     * Renders pic into a 500×500 area through PictureRenderer, and ThumbnailWriter stores each
     * page in the note's base directory. The file is thumbnail_e.png when encryption is on and
     * thumbnail.png otherwise. Returns that file's absolute path whether or not writing succeeded.
     */
    final String captureThumbnail(Note note, Picture pic) {
        PictureRenderer rend = new PictureRenderer();
        Logger2.logDebug("Lucy", "new Screenshoter");
        File baseDir = new File(note.getBaseDir());
        Logger2.logDebug("Lucy", "getBaseDir");

        String fileName = NoteCipher.enabled ? "thumbnail_e.png" : "thumbnail.png";
        final File file = new File(baseDir, fileName);
        Logger2.logDebug("Lucy", "new File");
        rend.setListener(new ThumbnailWriter(this, file, baseDir));
        rend.setDecorator(new NoOpCanvasCallback(this));
        if (debugLogging) {
            Logger2.logDebug("Lucy", "capture begin");
        }
        rend.render(pic, thumbnailSize, thumbnailSize, -1);
        if (debugLogging) {
            Logger2.logDebug("Lucy", "capture end");
        }
        return file.getAbsolutePath();
    }

    public void saveNote(Note note, Picture pic) {
        // A null note is ignored. A null picture skips the thumbnail, and null is then passed to
        // saveLocal as the path. Everything runs on the calling thread.
        if (note == null) {
            return;
        }

        if (debugLogging) {
            Logger2.logDebug("Lucy", "call DB to save items");
        }

        String thumbnailPath = null;
        if (pic != null) {
            if (debugLogging) {
                Logger2.logDebug("Lucy", "captureThumbnail begin");
            }
            thumbnailPath = captureThumbnail(note, pic);
            if (debugLogging) {
                Logger2.logDebug("Lucy", "captureThumbnail end");
            }
        }

        if (debugLogging) {
            Logger2.logDebug("Lucy", "note save begin");
        }
        note.saveLocal(thumbnailPath, storage);
        if (debugLogging) {
            Logger2.logDebug("Lucy", "note save end");
        }
    }
    
    public void startSaveNote(Note note, Picture pic, ValueListener callback) {
        (new SaveNotesTask(this, note, pic, callback)).execute();
        ++runningTasks;
    }
}
