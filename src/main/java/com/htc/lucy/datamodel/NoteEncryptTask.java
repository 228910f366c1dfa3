/*
 * Wraps encryption of the notes already stored in a database as a Runnable, so it can run off the
 * calling thread: run builds a NoteCipher from the key pair's two strings and applies it to the
 * held database.
 */
package com.htc.lucy.datamodel;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.htc.lucy.util.NoteCipher;

class NoteEncryptTask implements Runnable {

	final NotesDbHelper helper;
	final Pair<String, String> keyPair;
	final SQLiteDatabase database;
	
	NoteEncryptTask(NotesDbHelper helper, Pair<String, String> keyPair, SQLiteDatabase db){
		this.helper = helper;
		this.keyPair = keyPair;
		this.database = db;
	}
	
	@Override
	public void run() {
		NoteCipher noteCipher = new NoteCipher(keyPair.first, keyPair.second);
		noteCipher.encryptExistingNotes(database);
	}
}
