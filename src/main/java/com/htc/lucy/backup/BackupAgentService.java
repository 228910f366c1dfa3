package com.htc.lucy.backup;

import android.annotation.SuppressLint;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.backup.BackupAgentBase;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.LucyNoteProvider;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.ResourceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup writes two entities. "nbdata" holds the notebook titles joined by newlines. "notedata"
 * holds a JSON object with the account name and one entry per note. onRestore reads both back.
 */
public class BackupAgentService extends BackupAgentBase {

	private static final String TAG = "BackupAgentService";
	private static final String KEY_DATA_NB = "nbdata";
	private static final String KEY_DATA_NOTE = "notedata";
	private static final int KB_64 = 64 * 1024;

	@Override
	protected long getEstimateSize() {
		// Returns 0 when the provider client, the cursor or its first row is unavailable.
		Uri uri = Uri.parse("content://com.htc.lucy/backup/total_size");
		long size = 0;

		ContentProviderClient client = getContentResolver()
				.acquireUnstableContentProviderClient(uri);
		if (client != null) {
			Cursor cr = null;
			try {
				cr = client.query(uri, null, null, null, null);
				if (cr != null && cr.moveToFirst()) {
					size = cr.getLong(cr.getColumnIndex("total_size"));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				if (cr != null && !cr.isClosed()) {
					cr.close();
				}
				if (client != null) {
					client.release();
				}
			}
		}

		return size;
	}

	/**
	 * These counters are shared with RestoreImportCallback. total is how many completions restore
	 * expects and count is how many have happened; whichever step brings count up to total closes
	 * the session.
	 */
	int thread_pool_total = 0;
	int thread_pool_count = 0;

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) {
		if (data == null) {
			Log.e(TAG, "[LucyBackupAgentService] data class is null.");
			return;
		}

		Log.d(TAG, "[LucyBackupAgentService]onBackup() starting");
		BackupSession session = new BackupSession(this);
		HashMap<Integer, String> nbMap = transNotebookMap(session
				.getNotebooks());
		// Restore splits this text on "\n" and looks up each title as a local notebook.
		addData(data, TextUtils.join("\n", nbMap.values()), KEY_DATA_NB);

		ArrayList<Note> notes = session.getNotes();
		int total = notes.size();
		ArrayList<String> backupUris = new ArrayList<String>();
		JSONArray infoArray = new JSONArray();

		for (int i = 0; i < total; i++) {
			if (isCanceled()) {
				Log.w(TAG, "backup task canceled");
				session.close();
				return;
			}
			Note note = notes.get(i);
			Uri arcUri = LucyNoteProvider.genArchiveUriById(note.getId());
			try {
				JSONObject nbInfo = new JSONObject();
				int nbId = note.getParentId();
				String parent = "";
				// Notes with parent id 0, or whose notebook is not in the map, get an empty
				// parent, and restore then imports them with notebook id 0.
				if (nbId != 0 && nbMap.containsKey(nbId)) {
					parent = nbMap.get(nbId);
				}
				nbInfo.put("path", arcUri.toString());
				nbInfo.put("parent", parent);
				// cloudSynced is false when the note has no GUID or its status is 2, 4 or 6.
				// Restore skips only entries marked true, and only when the same account is signed
				// in.
				if (TextUtils.isEmpty(note.getGUID())) {
					nbInfo.put("cloudSynced", false);
				} else if (note.getStatus() == 2
						|| note.getStatus() == 4
						|| note.getStatus() == 6) {
					nbInfo.put("cloudSynced", false);
				} else {
					nbInfo.put("cloudSynced", true);
				}
				infoArray.put(nbInfo);
				backupUris.add(arcUri.toString());
				// When building the entry throws, the note is left out of both infoArray and the
				// access list, and progress is not advanced for it.
				updateProgress(i + 1, total);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "all note archive done:");

		if (total > 0) {
			updateProgress(total, total);
		}
		setAccessList(backupUris, true);

		JSONObject accountObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			String accountName = LucyAccounts
					.getLucyAccountName(BackupAgentService.this);
			if (accountName != null) {
				accountObj.put("accountName", accountName);
			} else {
				// The key is always written. An empty name never matches on restore, because the
				// current account must be non-empty to match.
				accountObj.put("accountName", "");
			}
			obj.put("account", accountObj);
			obj.put("notes", infoArray);
			addData(data, obj.toString(), KEY_DATA_NOTE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		session.close();
	}

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> transNotebookMap(
			ArrayList<NoteRecord> notebooks) {
		HashMap<Integer, String> nbMap = new HashMap<Integer, String>();
		if (notebooks != null) {
			for (NoteRecord notebook : notebooks) {
				if (notebook != null) {
					nbMap.put(notebook.getId(), notebook.getTitle());
				}
			}
		}
		return nbMap;
	}

	private void addData(BackupDataOutput output, String data, String key) {
		if (data != null) {
			// Encoded with the default charset; restore decodes with new String(buffer), which
			// uses the same default.
			byte[] bytes = data.getBytes();
			try {
				output.writeEntityHeader(key, bytes.length);
				output.writeEntityData(bytes, bytes.length);
			} catch (Exception e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) {
		if (data == null) {
			Log.e(TAG, "[LucyBackupAgentService]onRestore() data is empty");
			return;
		}

		Log.d(TAG, "[LucyBackupAgentService]onRestore() starting");
		BackupSession session = new BackupSession(this);
		HashMap<String, String> nbIdMap = new HashMap<String, String>();
		try {
			while (data.readNextHeader()) {
				String key = data.getKey();
				int dataSize = data.getDataSize();
				if (KEY_DATA_NB.equals(key)) {
					if (dataSize > 0) {
						byte[] buffer = new byte[dataSize];
						data.readEntityData(buffer, 0, buffer.length);
						if (isCanceled()) {
							Log.w(TAG, "restore task canceled");
							session.close();
							return;
						}
						String importNb = new String(buffer);
						Log.d(TAG, "restore notebook item=" + importNb);
						if (!TextUtils.isEmpty(importNb)) {
							for (String item : TextUtils.split(importNb, "\n")) {
								// Maps each backed-up title to the local notebook id string that
								// the session returns; note entries later resolve their parent
								// through this map.
								nbIdMap.put(item, session.findNotebookId(item));
							}
							NoteNavigator.notifyNoteChanged(this,
									new String[] { "-1" }, 0, 0);
						}
					}
				} else if (KEY_DATA_NOTE.equals(key)) {
					if (dataSize > 0) {
						long tStart = System.currentTimeMillis();
						byte[] buffer = new byte[dataSize];
						data.readEntityData(buffer, 0, buffer.length);
						String noteInfo = new String(buffer);
						if (!TextUtils.isEmpty(noteInfo)) {
							try {
								JSONObject obj = new JSONObject(noteInfo);
								boolean hasAccount = false;
								// A missing account object or name leaves hasAccount false, so
								// every note is restored.
								try {
									JSONObject jObj = obj
											.getJSONObject("account");
									String jAccount = jObj
											.getString("accountName");
									String cAccount = LucyAccounts
											.getLucyAccountName(this);
									if (!TextUtils.isEmpty(cAccount)
											&& cAccount.equals(jAccount)) {
										hasAccount = true;
										Log.i(TAG, "There are some account logined during restore processing");
									}
								} catch (JSONException e) {
									Log.i(TAG, "no account info, this is from Sense5+ backup.");
								}

								InputStream input = null;
								FileOutputStream output = null;
								JSONArray jArray = obj.getJSONArray("notes");
								if (jArray != null && jArray.length() != 0) {
									int total = jArray.length();
									updateProgress(0, total);
									thread_pool_total = total;
									thread_pool_count = 0;
									// Walks the entries from last to first. With total 5, index 4
									// reports progress 1/5 and index 0 reports 5/5.
									for (int index = total - 1; index >= 0; index--) {
										if (isCanceled()) {
											Log.w(TAG, "restore task canceled");
											// Shrinks the expected total to the entries already
											// handled, so pending callbacks can still reach it and
											// close the session. Canceling at index 2 of 5 sets it
											// to 2.
											thread_pool_total = total - index - 1;
											if (thread_pool_count >= thread_pool_total) {
												session.close();
											}
											return;
										}
										JSONObject jNote = jArray
												.getJSONObject(index);
										try {
											// A skipped note counts as finished at once; if it is
											// the last outstanding one, the session is closed
											// here.
											if (hasAccount && jNote.getBoolean("cloudSynced")) {
												Log.d(TAG, "skip the cloud synced, index:" + index);
												updateProgress(total - index, total);
												thread_pool_count++;
												if (thread_pool_count >= thread_pool_total) {
													Log.d(TAG, "all finished, close db");
													NoteNavigator.notifyNoteChanged(this, new String[] { "" }, 0, 0);
													session.close();
												}
												continue;
											}
										} catch (JSONException e) {
											Log.i(TAG, "no note synced info, this note is from Sense5+.");
										}
										String restoreUri = jNote.getString("path");
										// The temporary copy goes into the import dir and
										// RestoreImportCallback deletes it after import.
										String localPath = ResourceManager
												.getImportNotesDir()
												+ File.separator
												+ System.currentTimeMillis()
												+ "_" + index + ".lucy";
										File restoreFile = new File(localPath);
										try {
											File parent = restoreFile
													.getParentFile();
											if (!parent.exists()) {
												parent.mkdirs();
											}
											input = openRemoteFile(restoreUri, true);
											output = new FileOutputStream(
													restoreFile);
											int read = -1;
											byte[] junkBuf = new byte[KB_64];
											while ((read = input.read(junkBuf, 0,
													junkBuf.length)) > -1) {
												output.write(junkBuf, 0, read);
											}
										} catch (Exception e) {
											Log.e(TAG,
													"get error "
															+ Log.getStackTraceString(e));
										} finally {
											close(input);
											close(output);
										}
										updateProgress(total - index, total);
										int nbId = 0;
										String nbName = jNote.getString("parent");
										if (!TextUtils.isEmpty(nbName)
												&& nbIdMap.containsKey(nbName)) {
											nbId = Integer.parseInt(nbIdMap
													.get(nbName));
										}
										// The import runs asynchronously, and its callback closes
										// the session once all completions are counted.
										session.startImport(null, localPath, nbId,
												new RestoreImportCallback(this,
														restoreFile, localPath,
														nbId, session));
									}
									updateProgress(total, total);
								} else {
									session.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								session.close();
								Log.e(TAG, "get error return");
								return;
							}
							Log.i(TAG, "transfer completed, time cost "
									+ (System.currentTimeMillis() - tStart));
						}
					}
				} else {
					// Entities with unknown keys are skipped so that the next header can be read.
					data.skipEntityData();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			session.close();
		}
	}

	/**
	 * Accepts null, and logs close failures without rethrowing them.
	 */
	private void close(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
