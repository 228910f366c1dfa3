/*
 * Backs up and restores notes as a started service, choosing the work from the action of each
 * start intent. onStartCommand stores the start id and request id, then calls doBackup or
 * doRestore. Each first broadcasts a starting status. It then either hands the work to the task
 * manager's screenshot chain or to a RestoreThread, or broadcasts a failed done intent. The static
 * isTaskRunning flag is set when work begins, so a request that arrives meanwhile gets a failure
 * reply instead of starting parallel work. Each broadcast is built through genIntent, so it
 * carries the current start id and request id, and it is sent under one receiver permission.
 */
package com.htc.lucy.datamodel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteTaskManager;
import com.htc.lucy.util.StringListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The BRService is responsible to backup/restore notes.
 *
 */
public class BRService extends Service {
    private static final String TAG = "BRService";
    LucyDBManager mDBMgr;
    NoteTaskManager mTaskMgr;
    /**
     * Static, so all instances share it. It is set to true before backup or restore work starts
     * here; this class clears it only when a backup finds no notes.
     */
    static boolean isTaskRunning = false;
    /**
     * Passed to the NoteTaskManager created in onCreate.
     */
    StringListener callback = new BRSyncListener(this);
    /**
     * Replaced by each start intent; genIntent reads it when each broadcast is built.
     */
    private String mReqid;
    /**
     * Start id of the latest start command; used for stopSelfResult and sent as the session extra
     * of every broadcast.
     */
    int mStartId;

    /**
     * Receivers must hold this permission to get any of the backup or restore status broadcasts.
     */
    private static final String BROADCAST_RECEIVER_PERMISSION =
        "com.nero.permission.LUCY_BR_Status_Update";

    private static final String INTENT_ACTION_BACKUP_START =
        "com.htc.lucy.backup.start";
    private static final String INTENT_ACTION_RESTORE_START =
        "com.htc.lucy.restore.start";
    private static final String INTENT_ACTION_RESTORE_UPDATE_STATUS =
        "com.htc.lucy.restore.update_status";
    private static final String INTENT_ACTION_RESTORE_DONE =
        "com.htc.lucy.restore.done";
    private static final String INTENT_ACTION_BACKUP_UPDATE_STATUS =
        "com.htc.lucy.backup.update_status";
    private static final String INTENT_ACTION_BACKUP_DONE =
        "com.htc.lucy.backup.done";

    @Override
    public void onCreate() {
        Logger2.logInfo(TAG, "BRService created");
        // Created before the task manager because the task manager takes it; it is closed in
        // onDestroy.
        mDBMgr = new LucyDBManager(this);
        mTaskMgr = new NoteTaskManager(callback, mDBMgr);
        // The share directory is set before the default folders are created.
        ResourceManager.setShareDir(this.getExternalCacheDir());
        ResourceManager.createDefaultFolders();
        super.onCreate();
    }

    /*
     * Note that this function will be called serially.
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before dispatch because stopSelfResult and genIntent both read it.
        mStartId = startId;
        // With no intent, action stays the literal text "null", which matches neither start action
        // and goes to the error branch.
        String action = "null";
        String restoreFolderPath = null;
        if (intent != null) {
            action = intent.getAction();
            mReqid = intent.getStringExtra("reqid");
            // The dest extra names the folder to restore from.
            restoreFolderPath = intent.getStringExtra("dest");
        }
        if (INTENT_ACTION_BACKUP_START.equals(action)) {
            doBackup();
        } else if (INTENT_ACTION_RESTORE_START.equals(action)) {
            doRestore(restoreFolderPath);
        } else {
            Logger2.logError(TAG, "Unsupport action:" + action);
            // Only an unknown action stops the service at once; backup and restore decide for
            // themselves when to stop.
            stopSelfResult(mStartId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Check if the given restore folder exists or not.
     *
     * @param restoreFolderPath the folder to check
     * @return codes: 0: exists; -1: the given restore folder doesn't exist; -2:
     *         the files of the given restore folder can't be listed.
     */
    private int checkRestoreFolderExist(String restoreFolderPath) {
        File file;
        // Starts at -1 so that a null path and a missing path both report -1; a null listFiles
        // result (for example, the path is a plain file) gives -2.
        int retCode = -1;
        if (null != restoreFolderPath) {
            file = new File(restoreFolderPath);
            if (file.exists()) {
                retCode = null == file.listFiles() ? -2 : 0;
            }
        }
        return retCode;
    }

    /**
     * Do restore from the given folder. The result will be sent out as a
     * broadcast.
     *
     * @param restoreFolderPath the folder to restore
     */
    private void doRestore(String restoreFolderPath) {
        // The first ack with progress 0 goes out before any check, so receivers see a status even
        // when the request is then rejected.
        Intent intent = prepareRestoreFirstAck();
        sendBroadcast(intent, BROADCAST_RECEIVER_PERMISSION);
        int restoreFolderStatus = checkRestoreFolderExist(restoreFolderPath);
        // The folder status is computed before the busy check. A missing folder while busy reports
        // the folder reason; a valid folder while busy has status 0 and reaches the default
        // reason.
        if (!isTaskRunning && restoreFolderStatus == 0) {
            isTaskRunning = true;
            Logger2.logInfo(TAG, "start restore from: " + restoreFolderPath);
            // The folder is listed again here; the listing in checkRestoreFolderExist only tested
            // for null.
            File[] fileList = new File(restoreFolderPath).listFiles();
            ProgressCounter counter = new ProgressCounter(this);
            RestoreThread restoreThread = new RestoreThread(this, fileList,
                counter, this);
            restoreThread.start();
        } else {
            String reason;
            switch (restoreFolderStatus) {
            case -2:
                reason = "the given restore folder contains nothing";
                break;
            case -1:
                reason = "the given restore folder doesn't exist";
                break;
            default:
                reason = "There is another task running, do nothing";
                break;
            }
            intent = prepareRestoreDone(false, reason);
            sendBroadcast(intent, BROADCAST_RECEIVER_PERMISSION);
            Logger2.logWarn(TAG, reason);
            // A rejection while another task runs leaves the service alive for that task.
            if (!isTaskRunning) {
                stopSelfResult(mStartId);
            }
        }
    }

    /**
     * Create the restore ended intent.
     *
     * @param result (true: restore successfully; false: fail to restore)
     * @param reason (failure reason)
     */
    protected Intent prepareRestoreDone(boolean result, String reason) {
        Intent intent = genIntent(INTENT_ACTION_RESTORE_DONE);
        intent.putExtra("success", result);
        // Reason is added whenever it is non-null, even on success, unlike prepareBackupDone.
        if (null != reason) {
            intent.putExtra("reason", reason);
        }
        return intent;
    }

    /**
     * Create the restore status update Intent.
     *
     * @param noteId id of the imported note, not positive if the import failed
     * @param progress the restore progress
     */
    protected Intent prepareRestoreStatusUpdate(long noteId, int progress) {
        Intent intent = genIntent(INTENT_ACTION_RESTORE_UPDATE_STATUS);
        intent.putExtra("progress", progress);
        // Example: a noteId of 12 sends success and notifies a change for note "12"; 0 or -1 sends
        // success false without a notification.
        if (noteId > 0) {
            Logger2.logInfo(TAG, "success");
            intent.putExtra("success", true);
            NoteNavigator.notifyNoteChanged(this,
                new String[] { String.valueOf(noteId) },
                0, 0);
        } else {
            Logger2.logError(TAG, "import failed");
            intent.putExtra("success", false);
        }
        return intent;
    }

    /**
     * Sends no success extra, only progress 0, marking that the restore request was received.
     */
    protected Intent prepareRestoreFirstAck() {
        Intent intent = genIntent(INTENT_ACTION_RESTORE_UPDATE_STATUS);
        intent.putExtra("progress", 0);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is used only through start intents.
        return null;
    }

    /**
     * Do backup of the notes. The result will be broadcast out.
     */
    private void doBackup() {
        Logger2.logInfo(TAG, "action:backup start");
        // All notes are loaded before the busy check, so the count in the first ack is sent even
        // when the request is then rejected.
        ArrayList<Note> noteList = getAllNotes();
        sendBroadcast(prepareBackupFirstAck(noteList.size()), BROADCAST_RECEIVER_PERMISSION);
        Iterator<Note> ite = noteList.iterator();
        ProgressCounter progressCounter = new ProgressCounter(this);
        // The callback gets the same iterator; it has already yielded the first note by the time
        // the first screenshot is started.
        BackupCallback callback = new BackupCallback(this, progressCounter,
            this, ite);
        if (!isTaskRunning) {
            isTaskRunning = true;
            if (ite.hasNext()) {
                Note firstNote = ite.next();
                mTaskMgr.startScreenshot(this, firstNote, callback);
            } else {
                Logger2.logWarn(TAG, "There is no note to backup");
                Intent intent = prepareBackupDone(false, "There is no note to backup");
                sendBroadcast(intent, BROADCAST_RECEIVER_PERMISSION);
                isTaskRunning = false;
                stopSelfResult(mStartId);
            }

        } else {
            // This rejection does not stop the service; the running task's flow keeps it.
            Logger2.logWarn(TAG, "There is another task running, do nothing");
            Intent intent = prepareBackupDone(false, "There is another task running, do nothing");
            sendBroadcast(intent, BROADCAST_RECEIVER_PERMISSION);
        }
    }

    private Intent genIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Session is the start id at build time, so it identifies the start command that caused
        // the broadcast.
        intent.putExtra("session", mStartId);
        intent.putExtra("reqid", mReqid);
        return intent;
    }

    /**
     * Create the Intent for backup ended.
     *
     * @param result the result of backup
     * @param reason the failure reason, only added when the backup failed
     */
    protected Intent prepareBackupDone(boolean result, String reason) {
        Intent intent = genIntent(INTENT_ACTION_BACKUP_DONE);
        intent.putExtra("success", result);
        // Reason is dropped when the backup succeeded or the text is null or empty.
        if (!result && !TextUtils.isEmpty(reason)) {
            intent.putExtra("reason", reason);
        }
        return intent;
    }

    /**
     * Create the Intent for backup status update.
     */
    protected Intent prepareBackupStatusUpdate(String noteTitle, int remaining) {
        Intent intent = genIntent(INTENT_ACTION_BACKUP_UPDATE_STATUS);
        // The progress extra carries the value passed as remaining; the note title goes in dest.
        intent.putExtra("progress", remaining);
        intent.putExtra("dest", noteTitle);
        return intent;
    }

    Intent prepareBackupFirstAck(int count) {
        Intent intent = genIntent(INTENT_ACTION_BACKUP_UPDATE_STATUS);
        intent.putExtra("progress", 0);
        // Total number of notes that will be backed up, sent once with the first ack.
        intent.putExtra("count", count);
        Logger2.logInfo(TAG, "There are " + count + " notes to backup");
        return intent;
    }

    /**
     * Load the notes to back up.
     */
    private ArrayList<Note> getAllNotes() {
        ArrayList<Note> noteList = new ArrayList<Note>();
        NoteNavigator navi = NoteNavigator.forNotebook(
            -1, mDBMgr);
        // Records come from listByStatus(1) on a navigator for notebook -1. A null list yields an
        // empty result, which doBackup reports as no notes to back up.
        ArrayList<NoteRecord> recordList = navi
            .listByStatus(1);
        if (recordList != null) {
            Iterator<NoteRecord> records = recordList.iterator();
            while (records.hasNext()) {
                // Each record's note is loaded in full from a readable database before the backup
                // starts.
                Note note = NoteNavigator.loadNote(records.next().getId(), mDBMgr.getReadableDb());
                noteList.add(note);
            }
        }
        return noteList;
    }

    @Override
    public void onDestroy() {
        Logger2.logInfo(TAG, "BRService onDestroy");
        // Guards against onDestroy running without a manager having been created.
        if (mDBMgr != null) {
            mDBMgr.close();
        }
        super.onDestroy();
    }
}
