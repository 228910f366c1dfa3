/*
 * Exposes notes to other apps through content URIs: queries for calendar associations, thumbnails
 * and total backup size; updates and removals of a note's calendar_event column; and read-only
 * file descriptors for note archives and per-note cache files. A static UriMatcher maps each URI
 * to an action code, and query, getType, delete, update and openAssetFile switch on that code. SQL
 * work goes through one LucyDBManager, whose handle is kept in the shared db field. When
 * NoteCipher.enabled is set, thumbnail queries return decrypted bytes in a MatrixCursor instead of
 * a file path.
 */
package com.htc.lucy.datamodel;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.htc.lucy.backup.BackupSession;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteCipher;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class LucyNoteProvider extends ContentProvider {
	public static final String TAG = "LucyNoteProvider";
	public static final String AUTHORITY = "com.htc.lucy";

	public static final String NOTES_CONTENT_URI = "notes";
	public static final String NOTES_ASSOCIATION_URI = "calendar_event";
	public static final String NOTES_BACKUP_URI = "backup";
	public static final String NOTES_ARCHIEVE = "archive";
	public static final String NOTES_APPDATA = "appdata";
    public static final Uri Event_URI = Uri.parse("content://"+ AUTHORITY+ "/"+ NOTES_ASSOCIATION_URI);

	public static final String COLUMN_NOTE_ID = "id";
	public static final String COLUMN_ASSOCIATION_URI = "calendar_event";
	public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";
	/**
	 * Names the thumbnail byte column in the MatrixCursor that query builds when encryption is on.
	 */
	public static final String COLUMN_THUMBNAIL_DATA = "thumbnail_rawdata";

	private static final String TABLE_NOTES = "notes";

	private static final int ACTION_GET_ALL_ASSOCIATION_NOTES = 1; // gets all associated notes

	private static final int ACTION_THUMBNAIL_PATH = 2; // gets thumbnail
															// path
	private static final int ACTION_THUMBNAIL_DATA = 3; // gets thumbnail
															// data

	private static final int ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE_BY_CONDITION = 6;
	private static final int ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE = 7;
	private static final int ACTION_REMOVE_SINGLE_NOTE_ASSOCIATION = 8;

	private static final int ACTION_QUERY_BACKUP_TOTAL_SIZE = 10;

	private static final int ACTION_QUERY_APPDATA_FILE = 11;
	private static final int ACTION_QUERY_ARCHIEVE_FILE = 12;

    public static final int APPDATA_TYPE_CONTENT = 1;
    public static final int APPDATA_TYPE_THUMBNAIL = 2;

	private static final UriMatcher sUriMatcher;
	/**
	 * Milliseconds passed to yieldIfContendedSafely as the pause after the batch transaction
	 * yields to another thread.
	 */
	private static final int SLEEP_AFTER_YIELD_DELAY = 4000;

	LucyDBManager dbmgr;
	/**
	 * Set again by each query, delete, update and applyBatch call, so it holds the handle fetched
	 * by the most recent one.
	 */
	SQLiteDatabase db;

	static {
		// # matches a numeric segment and * matches any segment. So notes/12 is a thumbnail-path
		// lookup, the literal notes/data picks the thumbnail-data action, and appdata/abc/2 and
		// archive/7 select the file actions.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, NOTES_CONTENT_URI, ACTION_GET_ALL_ASSOCIATION_NOTES);
		sUriMatcher.addURI(AUTHORITY, NOTES_CONTENT_URI + "/#", ACTION_THUMBNAIL_PATH);
		sUriMatcher.addURI(AUTHORITY, NOTES_CONTENT_URI + "/data", ACTION_THUMBNAIL_DATA);
		sUriMatcher.addURI(AUTHORITY, NOTES_ASSOCIATION_URI, ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE_BY_CONDITION);
		sUriMatcher.addURI(AUTHORITY, NOTES_ASSOCIATION_URI + "/#", ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE);
		sUriMatcher.addURI(AUTHORITY, NOTES_ASSOCIATION_URI + "/remove/#", ACTION_REMOVE_SINGLE_NOTE_ASSOCIATION);
		sUriMatcher.addURI(AUTHORITY, NOTES_BACKUP_URI + "/total_size", ACTION_QUERY_BACKUP_TOTAL_SIZE);
		sUriMatcher.addURI(AUTHORITY, NOTES_APPDATA + "/*/#", ACTION_QUERY_APPDATA_FILE);
		sUriMatcher.addURI(AUTHORITY, NOTES_ARCHIEVE + "/#", ACTION_QUERY_ARCHIEVE_FILE);

	}

	public LucyNoteProvider() {
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here; LucyDBManager opens it on the first query or write.
		dbmgr = new LucyDBManager(getContext());
		Logger2.logInfo("LucyNoteProvider", "LucyNoteProvider created");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stays null if the database cannot be opened, so callers get null rather than an
		// exception for SQLite errors.
		Cursor cursor = null;
		try {
			db = dbmgr.getReadableDb();

			int code = sUriMatcher.match(uri);

			switch (code) {
				case ACTION_GET_ALL_ASSOCIATION_NOTES:
					// The caller's projection is ignored in every case below; each action fixes
					// its own columns.
					if (NoteCipher.enabled)
						projection = new String[] { COLUMN_NOTE_ID, COLUMN_ASSOCIATION_URI };
					else
						projection = new String[] { COLUMN_NOTE_ID, COLUMN_ASSOCIATION_URI, COLUMN_THUMBNAIL_PATH };

					// With no selection from the caller, only rows whose calendar_event differs
					// from the empty string are returned; NULL values also fail the <> test and
					// are left out.
					if (TextUtils.isEmpty(selection))
						selection = COLUMN_ASSOCIATION_URI+ " <>''";
					break;

				case ACTION_THUMBNAIL_PATH:
					// With encryption on, these three columns are in the order the MatrixCursor
					// step reads them by index: id at 0, calendar_event at 1, path last.
					if (NoteCipher.enabled)
						projection = new String[] { COLUMN_NOTE_ID, COLUMN_ASSOCIATION_URI, COLUMN_THUMBNAIL_PATH };
					else
						projection = new String[] { COLUMN_THUMBNAIL_PATH };

					// The # pattern ensures digits here; the id is passed as a bound argument and
					// replaces any selection from the caller.
					String id = uri.getLastPathSegment();

					if (TextUtils.isEmpty(id))
						throw new IllegalArgumentException("unknown note id: " + uri);

					selection = COLUMN_NOTE_ID + "=?";
					selectionArgs = new String[] { id };
					break;

				case ACTION_THUMBNAIL_DATA:
					projection = new String[] { COLUMN_NOTE_ID, COLUMN_ASSOCIATION_URI, COLUMN_THUMBNAIL_PATH };

					// The caller's selection is kept but must mention calendar_event, for example
					// "calendar_event=?" with the event URI as its argument.
					if (TextUtils.isEmpty(selection) || !selection.contains(COLUMN_ASSOCIATION_URI)) {
						throw new IllegalArgumentException("No assign column 'calenar_event' to be queried condition: " + selection);
					}

					// SQLiteDatabase.query puts sortOrder after ORDER BY, so "id DESC" becomes
					// "ORDER BY id DESC Limit 1" and returns one row; with no sortOrder, no limit
					// is added.
					if (!TextUtils.isEmpty(sortOrder)) {
						sortOrder += " Limit 1 ";
					}
					break;

				case ACTION_QUERY_BACKUP_TOTAL_SIZE:
					// The caller's selection and arguments are discarded; only rows with type = 1
					// contribute their note_base_dir.
					projection = new String[] { "note_base_dir" };

					selectionArgs = null;
					selection = "type = 1";

					break;
				default:
					throw new IllegalArgumentException("unknown uri: " + uri);
			}

			cursor = db.query(TABLE_NOTES, projection, selection, selectionArgs, null, null, sortOrder);

			// With encryption enabled, return the decrypted thumbnail bytes instead of its path
			if (NoteCipher.enabled && (ACTION_THUMBNAIL_PATH == code || ACTION_THUMBNAIL_DATA == code)
				&& (null != cursor) && cursor.moveToFirst()) {
				// Renaming the last projection entry makes the MatrixCursor expose
				// thumbnail_rawdata where the path was; only the first matching row is converted.
				projection[projection.length - 1] = COLUMN_THUMBNAIL_DATA;
				MatrixCursor Jcursor = new MatrixCursor(projection);
				// The file named in the path column is read whole into memory and decrypted with a
				// cipher built from this database.
				byte[] thumbData = new NoteCipher(db).decrypt(NoteUtils.readFileBytes(cursor.getString(cursor.getColumnIndex(COLUMN_THUMBNAIL_PATH))));
				
				// A failed decryption returns null to the caller rather than a cursor that carries
				// the path.
				if (null == thumbData) {
	                Logger2.logError("Lucy", "Provider: decrypt thumbnail fail");
	                cursor.close();
	                return null;
                }

				Jcursor.addRow (new Object[] { cursor.getInt(0),cursor.getString(1), thumbData });
				cursor.close();
				cursor = Jcursor;
			}

			// Replaces the row cursor with one row holding the summed size of every listed base
			// directory; for example, two notes whose directories hold 10240 and 5120 bytes give a
			// total_size of 15360.
			if (ACTION_QUERY_BACKUP_TOTAL_SIZE == code) {
				MatrixCursor matrix = null;
				// If no rows matched, matrix stays null and the method returns null instead of a
				// zero total.
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						long total_size = 0;

						matrix = new MatrixCursor(new String[] { "total_size" });
						do
						{
							String path = cursor.getString(cursor.getColumnIndex("note_base_dir"));
	                        // Rows with an empty base directory add nothing to the total.
	                        if (!TextUtils.isEmpty(path)) {
		                        File dir = new File(path);
		                        total_size += StorageUtils.getFileSize(dir);
	                        }
						}
						while (cursor.moveToNext());
						matrix.addRow(new Object[] { total_size });
					}
					cursor.close();
				}
				cursor = matrix;
			}
			
		}
		catch (SQLiteDiskIOException e) {
			// Each SQLite failure is logged and swallowed; the returned cursor is whatever was
			// assigned before the error, possibly null.
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Disk IO Error");
		}
		catch (SQLiteFullException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL DB is full");
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Lite Error");
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		int code = sUriMatcher.match(uri);

		switch (code) {
			case ACTION_GET_ALL_ASSOCIATION_NOTES:
				type = "vnd.android.cursor.dir/associations";
				break;

			case ACTION_THUMBNAIL_PATH:
			case ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE_BY_CONDITION:
			case ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE:
			case ACTION_REMOVE_SINGLE_NOTE_ASSOCIATION:
				type = "vnd.android.cursor.item/note";
				break;
			case ACTION_QUERY_BACKUP_TOTAL_SIZE:
				type = "vnd.android.cursor.item/total_size";
				break;
			case ACTION_QUERY_APPDATA_FILE:
	    		type = "vnd.android.cursor.item/appdata";
	    		break;
			case ACTION_QUERY_ARCHIEVE_FILE:
				type = "vnd.android.cursor.item/archive";
				break;
			default:
				// Matched URIs with no case here, such as notes/data, reach this branch and throw.
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}

	/**
	 * Always returns null; no rows are created through this provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// not supported
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every branch below sets this again, and SQLite errors set it to 0.
		int nums = 1;
		try {
			db = dbmgr.getWritableDb();

			int code = sUriMatcher.match(uri);

			switch (code) {
				case ACTION_REMOVE_SINGLE_NOTE_ASSOCIATION:
					// Removing an association sets calendar_event to NULL; the note row itself
					// stays.
					ContentValues cv = new ContentValues(1);
					cv.putNull(COLUMN_ASSOCIATION_URI);

					String segment = uri.getLastPathSegment();
					selection = "id=?";
					selectionArgs = new String[] { segment };

					nums = db.update(TABLE_NOTES, cv, selection, selectionArgs);

					// No matching note: return 0 without notifying observers.
					if (nums <= 0)
						return nums;
					break;
				// Deletes the cached archive cacheDir/<id>.lucy that openAssetFile writes,
				// returning 1 if the file existed and 0 otherwise, without notifying observers.
				case ACTION_QUERY_ARCHIEVE_FILE:
					String id = uri.getLastPathSegment();
					if (!TextUtils.isEmpty(id)) {
						String cachePath = getContext().getCacheDir().getAbsolutePath();
						String temp = id + ".lucy";
						String arcPath = cachePath + File.separator + temp;
						File noteFile = new File(arcPath);
						if (noteFile.exists()) {
							noteFile.delete();
							nums = 1;
						} else {
							nums = 0;
						}

					} else {
						nums = 0;
					}
					return nums;
				default:
					throw new IllegalArgumentException("unknown uri: " + uri);
			}

			// Observers of the URI are told of the change; false means no network sync is
			// requested.
			getContext().getContentResolver().notifyChange(uri, null, false);

		}
		catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Disk IO Error");
			nums = 0;
		}
		catch (SQLiteFullException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL DB is full");
			nums = 0;
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Lite Error");
			nums = 0;
		}

		return nums;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int nums = 0;
		try {
			db = dbmgr.getWritableDb();

			int code = sUriMatcher.match(uri);

			switch (code)
			{
				case ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE_BY_CONDITION:

					// An empty selection would update every row, so this case returns 0 instead.
					if (TextUtils.isEmpty(selection)) {
						return 0;
					}
					break;

				case ACTION_UPDATE_SINGLE_ASSOCIATION_NOTE:
					String segment = uri.getLastPathSegment();
					// Any selection from the caller is replaced by the id from the path, so
					// calendar_event/42 updates only note 42.
					selection = "id=?";
					selectionArgs = new String[] { segment };
					break;

				default:
					throw new IllegalArgumentException("unknown uri: " + uri);
			}

			// Only calendar_event is copied from values; all other keys are ignored.
			ContentValues cv = new ContentValues(1);
			String assocatedUri = values.getAsString(COLUMN_ASSOCIATION_URI);

			// An empty or missing value writes nothing and returns 0; the remove URI in delete is
			// what sets the column to NULL.
			if (!TextUtils.isEmpty(assocatedUri)) {
				cv.put(COLUMN_ASSOCIATION_URI, assocatedUri);
				nums = db.update(TABLE_NOTES, cv, selection, selectionArgs);

				// Observers hear of the change only when at least one row was updated.
				if (nums > 0)
					getContext().getContentResolver().notifyChange(uri, null, false);
			}
		}
		catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Disk IO Error");
		}
		catch (SQLiteFullException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL DB is full");
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Lite Error");
		}

		return nums;
	}


	public static Uri genAppDataUriByType(String id, int type) {
	    Uri uri = null;

	    if (APPDATA_TYPE_CONTENT == type)
	        uri = Uri.parse("content://"+AUTHORITY+"/"+NOTES_APPDATA+"/"+id+"/"+APPDATA_TYPE_CONTENT);
	    else if (APPDATA_TYPE_THUMBNAIL == type)
	        uri = Uri.parse("content://"+AUTHORITY+"/"+NOTES_APPDATA+"/"+id+"/"+APPDATA_TYPE_THUMBNAIL);

	    return uri;
	}

	/**
	 * Builds archive/<id>, the URI that openAssetFile serves and delete removes.
	 */
	public static Uri genArchiveUriById(int id)
	{
		Uri uri = null;
		uri = Uri.parse("content://" + AUTHORITY + "/" + NOTES_ARCHIEVE + "/" + id);

		return uri;
	}

	@Override
	 public AssetFileDescriptor openAssetFile (Uri uri, String mode)
	    	 throws FileNotFoundException {

		int code = sUriMatcher.match(uri);
		AssetFileDescriptor result = null;

        switch (code) {
            case ACTION_QUERY_ARCHIEVE_FILE:

                String noteId = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(noteId)) {
                    File aFile = null;
                    String cachePath = getContext().getCacheDir().getAbsolutePath();
                    String temp = noteId + ".lucy";

                    Note note = null;

                    // The # pattern makes the segment all digits, so parsing succeeds for ids
                    // within int range.
                    int nId = Integer.parseInt(noteId);
                    note = NoteNavigator.loadNote(nId, dbmgr.getReadableDb());

                    // A missing note leaves the switch with a null descriptor.
                    if (null == note) {
                        Logger2.logError(TAG, "acheive note is null, id:" + noteId);
                        break;
                    }

                    NoteCipher cipher = new NoteCipher(dbmgr.getReadableDb());
                    note.openResources(true, cipher);
                    note.closeResources(true, cipher);

                    // The archive goes to cacheDir/<id>.lucy, the same file delete removes for
                    // this URI; an empty return yields no descriptor.
                    String file = BackupSession.createArchive(note.getBaseDir(), temp, cachePath);
                    Logger2.logInfo(TAG, "save archive:" + file);

                    // The sync task starts on its own thread whether or not the archive was
                    // created.
                    new Thread(new NoteSyncTask(this, note)).start();

                    if (!TextUtils.isEmpty(file)) {
                        aFile = new File(file);
                        if (aFile.exists()) {
                            ParcelFileDescriptor pfd = null;

                            pfd = ParcelFileDescriptor.open(aFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            // Length -1 is AssetFileDescriptor.UNKNOWN_LENGTH, so readers read the
                            // file to its end.
                            if (null != pfd)
                                result = new AssetFileDescriptor(pfd, 0, -1);
                        }
                    }
                }
                break;
            case ACTION_QUERY_APPDATA_FILE:

            	// Path segments are appdata, id and type, so index 1 is the id; for example,
            	// appdata/42/1 asks for cacheDir/42/document.json.
            	String id = uri.getPathSegments().get(1);
            	int type = Integer.parseInt(uri.getLastPathSegment());

        		// The id must be a single name without a separator and not "..", so the path stays
        		// inside a subdirectory of the cache directory.
        		if (!TextUtils.isEmpty(id) && type > 0 && !id.contains(File.separator) && !"..".equals(id)) {
        			String cachePath = getContext().getCacheDir().getAbsolutePath();
                    String appdataCacheDirPath = cachePath + File.separator + id;
                    String appdataPath = null;
                    File noteFile = null;

                    //	content file type
                    if (APPDATA_TYPE_CONTENT == type) {
                    	appdataPath = appdataCacheDirPath + File.separator + "document.json";
                    }
                    else if (APPDATA_TYPE_THUMBNAIL == type) {
                    	appdataPath = appdataCacheDirPath + File.separator + "thumbnail.png";
                    }

                    // Types other than 1 and 2 leave appdataPath null and return null.
                    if (!TextUtils.isEmpty(appdataPath)) {
        				noteFile = new File(appdataPath);
        				if (noteFile.exists()) {
                            ParcelFileDescriptor pfd = null;

        					pfd = ParcelFileDescriptor.open(noteFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        	if (null != pfd)
                        		result = new AssetFileDescriptor(pfd, 0, noteFile.length());
        				}
        			}
        		}
            	break;
        	default:
        		// Unknown URIs are logged and return null instead of throwing.
        		Logger2.logError(TAG, "unknown uri: "+uri);
        }
        return result;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] results = null;
		try {
			db = dbmgr.getWritableDb();
			// All operations run in one transaction; each is applied through this provider's own
			// query, update and delete, which reuse the same cached writable database.
			db.beginTransaction();

			final int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];

			for (int i = 0; i < numOperations; i++) {
				ContentProviderOperation operation = operations.get(i);

				// From the second operation on, a yield point lets other threads use the database,
				// with a pause of SLEEP_AFTER_YIELD_DELAY ms after yielding.
				if (i > 0 && operation.isYieldAllowed()) {
					db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY);
				}

				// Passing results and i lets an operation use earlier results through back
				// references; an OperationApplicationException skips the success mark and
				// propagates after the rollback in finally.
				results[i] = operation.apply(this, results, i);
			}
			// Reached only if every operation succeeded; otherwise endTransaction rolls everything
			// back.
			db.setTransactionSuccessful();
		}
		catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Disk IO Error");
			// Any SQLite failure returns null instead of partial results.
			results = null;
		}
		catch (SQLiteFullException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL DB is full");
			results = null;
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			Logger2.logError("LucyNoteProvider", "SQL Lite Error");
			results = null;
		}
		finally {
			if (db != null) {
				try {
					// Commits if the transaction was marked successful, otherwise rolls back; an
					// IllegalStateException here is logged, not thrown.
					db.endTransaction();
				}
				catch (IllegalStateException e) {
					Logger2.logError(TAG, e.getMessage());
				}
			}
		}

		return results;
	}
}
