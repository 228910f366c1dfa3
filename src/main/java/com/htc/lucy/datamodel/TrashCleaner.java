/*
 * Drains the trashcan table in the background. For each queued base directory it deletes the
 * folder and then its row, re-querying until a pass finds nothing. On an empty table it clears
 * ResourceManager.thread under NoteNavigator.lock and closes the database it was given.
 */
package com.htc.lucy.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.htc.lucy.util.Logger2;

final class TrashCleaner implements Runnable {

	final SQLiteDatabase database;

	TrashCleaner(final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		int count;
		do {
			Logger2.logInfo("NavItemNavigator", "Start delete!");
			Cursor cursor = this.database.rawQuery("select * from trashcan;", null);
			if (cursor != null) {
				if ((count = cursor.getCount()) > 0 && cursor.moveToFirst()){
                    String baseFolder = null;
					while (true) {
                        baseFolder = cursor.getString(0);
						ResourceManager.deleteFolder(baseFolder);
						// Deleting by note_base_dir removes every duplicate row for that folder at
						// once.
						this.database.delete("trashcan", "note_base_dir=?",	new String[] {baseFolder});
						if (cursor.isLast()) {
							cursor.close();
							break;
						}	else {
							cursor.moveToNext();
						}
					}

				} else {
					// Nothing left to delete: release the worker and the database.
					cursor.close();
					synchronized (NoteNavigator.lock) {
						ResourceManager.thread=null;
					}
					Logger2.logInfo("NavItemNavigator", "delete finished! No more delete items");
					this.database.close();
					Logger2.logError("NavItemNavigator", "delete finished");
					return;
				}
			} else {
				// With a null cursor the loop ends without closing the database or clearing the
				// thread.
				count = 0;
			}

			Logger2.logInfo("NavItemNavigator", "delete finished!");
		} while (count > 0);
	}
}
