package com.htc.lucy.backup;

import android.os.AsyncTask;
import android.util.Pair;

import com.htc.lucy.datamodel.ResourceManager;

/**
 * Runs importBackupFile in the background, then delivers the row id on the main thread through
 * onPostExecute.
 */
class ImportTask extends AsyncTask<String, Void, Long> {

	final private ImportCallback callback;
	private Pair<String, String> pair;
	final BackupSession session;
	private int mode;

	public ImportTask(BackupSession session, Pair pair, int mode,
			ImportCallback importCallback) {
		super();
		this.session = session;
		this.pair = pair;
		this.mode = mode;
		callback = importCallback;
	}

	@Override
	protected Long doInBackground(String... paths) {
		return importNote(paths);
	}

	@Override
	protected void onPostExecute(Long rowId) {
		notifyCallback(rowId);
	}

	protected Long importNote(String... paths) {
		// Only the first path is used.
		return ResourceManager.importNoteFileWithKey(paths[0], session.dbManager,
				pair, mode);
	}

	protected void notifyCallback(Long rowId) {
		// With a null callback the result is dropped.
		if (callback != null) {
			callback.onImportResult(rowId);
		}
	}
}
