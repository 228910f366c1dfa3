/*
 * Runs one move action off the main thread. The string passed to execute selects either a
 * single-note export or an all-notes export through NoteExporter. Back on the main thread, the
 * database helper is closed and the callback is told which note and action finished.
 */
package com.htc.lucy.move;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;

public class MoveFileTask extends AsyncTask<String, Void, Void> {
    final MoveFileService service;

    @Override
    protected Void doInBackground(String... actions) {
        return this.runMove(actions);
    }

    @Override
    protected void onPostExecute(Void moveOneNote) {
        this.finishMove(moveOneNote);
    }

    private int noteId;
    private Context context;
    private String action;
    private LucyDBManager dbHelper;
    private MoveCallback callback;

    /**
     * The fields other than service are set only when a callback is given. With a null callback,
     * dbHelper stays null, so the exporter returns at once and finishMove does nothing.
     */
    public MoveFileTask(MoveFileService aService, int noteId, Context context, MoveCallback callback) {
        service = aService;
        if (callback != null) {
            this.noteId = noteId;
            this.context = context;
            this.callback = callback;
            if (dbHelper == null) {
                dbHelper = new LucyDBManager(this.context);
            }
        }
    }

    protected Void runMove(String... actions) {
        Thread.currentThread().setName("MoveFileService");
        // Only the first argument is read, so execute must be given at least one string or this
        // line throws.
        action = actions[0];
        if (!TextUtils.isEmpty(action)) {
            NoteExporter noteExport = new NoteExporter(dbHelper);
            if (noteExport != null) {
                if (action.equals("com.htc.intent.action.MOVE_ONE_NOTE")) {
                    noteExport.exportOneFile(noteId);
                } else if (action.equals("com.htc.intent.action.MOVE_FULL_NOTE")) {
                    noteExport.exportFullFile();
                }
            }
        }
        return null;
    }

    protected void finishMove(Void result) {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        if (callback != null) {
            callback.onMoveFinished(noteId, action);
        }
    }

}
