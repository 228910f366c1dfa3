/*
 * Uploads one local note, chosen by its database id, to the remote store through RemoteSyncApi, or
 * removes it there when the note is marked with status 3. runUpload drives the work and maps each
 * exception to a numeric state, then reports the result to the SyncLogger. uploadNote2 either
 * creates a cloud folder or reads the existing folder's metadata. It then uploads the thumbnail,
 * the decrypted document and the resources, and finally writes note.json with metadata before
 * committing the returned ids and etags to the database. The static uploadLock is shared by every
 * instance for stop checks, temp-folder naming and waiting on a notebook sync run by another
 * thread.
 */
package com.htc.lucy.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.Notebook;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.ErrorCodeException;
import com.htc.lucy.sync.cloud.FileEntry;
import com.htc.lucy.sync.cloud.FileModel;
import com.htc.lucy.sync.cloud.FolderEntry;
import com.htc.lucy.sync.cloud.NotFoundException;
import com.htc.lucy.sync.cloud.QuotaException;
import com.htc.lucy.sync.cloud.RemoteSyncApi;
import com.htc.lucy.sync.cloud.ResponseException;
import com.htc.lucy.sync.cloud.StorageException;
import com.htc.lucy.sync.cloud.SyncLogger;
import com.htc.lucy.sync.cloud.TokenException;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes care of uploading single note
 * 
 */
public class SingleNoteUploadTask extends SyncTask<Object, Object> {

	/**
	 * Static, so every instance locks on the same monitor; syncNotebook waits on it until another
	 * thread calls notify.
	 */
	static Object uploadLock = new Object();

	/**
	 * Last exception caught by runUpload, passed to the SyncLogger when the state is neither 1 nor
	 * 14.
	 */
	private Exception uploadException = null;
	/**
	 * Cloud id of the note: the existing GUID on update, or the id returned for note.json after a
	 * successful upload.
	 */
	private String guid = null;
	/**
	 * Cloud folder holding the note's files, taken from a newly created folder or from the remote
	 * "parentFolder" metadata; runUpload's cleanup removes it only when createdNewFolder is also
	 * set.
	 */
	private String parentFolderId = null;

	private NotebookController notebookController;
	private NoteController noteController;
	// Set when a new cloud folder was created for this note
	protected boolean createdNewFolder = false;
	/**
	 * Per-upload scratch lists, cleared before the thumbnail step: resources becomes the note's
	 * new resource list, obsoleteResourceIds are removed from the cloud after success, and
	 * uploadedFiles are turned into new Resource rows.
	 */
	List<Resource> resources = new ArrayList<Resource>();
	List<String> obsoleteResourceIds = new ArrayList<String>();
	List<FileEntry> uploadedFiles = new ArrayList<FileEntry>();

	RemoteSyncApi cloudApi;

	private LucyDBManager dataManager;

	/**
	 * Receives notebook-sync and conflict callbacks; setListener must be called before a notebook
	 * sync or a conflict is reached.
	 */
	SyncEventListener listener2;
	/**
	 * Reset before each notebook sync and checked after the wait ends; a non-null value is
	 * rethrown from syncNotebook.
	 */
	Exception notebookSyncException;

	/**
	 * The note id goes into the inherited status field, where -1 means no note. Both controllers
	 * share the writable database of one LucyDBManager, which runUpload closes, so each instance
	 * can run only one upload.
	 */
	public SingleNoteUploadTask(int noteId, Context ctxt, RemoteSyncApi cloudApi, SyncLogger listener) {
		status = noteId;
		this.cloudApi = cloudApi;
		this.listener = listener;
		this.sessionId = generateSessionId();
		contextRef = new WeakReference<Context>(ctxt);
		dataManager = new LucyDBManager(ctxt);
		noteController = new NoteController(ctxt, dataManager.getWritableDb());
		notebookController = new NotebookController(ctxt, dataManager.getWritableDb());
	}

	/**
	 * Separate from the SyncLogger passed to the constructor.
	 */
	public void setListener(SyncEventListener listener) {
		this.listener2 = listener;
	}

	/**
	 * Runs the inherited checks first, then turns a stop request into a ResponseException, which
	 * runUpload records as state 14.
	 */
	@Override
	protected void checkPreconditions() throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
		super.checkPreconditions();

		Log.d("LucySyncCloud", "[SingleUploadTask]checkAbort");
		synchronized (uploadLock) {
			if (isStopRequested()) {
				throw new ResponseException();
			}
		}
	}

	/**
	 * The params are not used; the note comes from the id in status. The method returns false only
	 * when the cloud API is unavailable, and that path skips the SyncLogger call. Every other path
	 * returns true, including failures, which are reported only through the logger.
	 */
	protected Boolean runUpload(Note... params) {
		Log.d("LucySyncCloud", "[[start the SingleUploadTask]] with id:" + status);
		Thread.currentThread().setName("SingleUploadTask");
		// 1 stands for success unless a catch block replaces it, for example 5 for
		// NotFoundException or the code carried by an ErrorCodeException.
		int state = 1;
		long startTime = System.currentTimeMillis();
		try {
			checkPreconditions();

			// A weak reference whose context has been collected yields null, so isAvailable
			// receives null in that case.
			if (contextRef == null || !cloudApi.isAvailable(contextRef.get())) {
				Log.e("LucySyncCloud", "SingleUploadTask pre-process fail, return");
				return false;
			}
			if (status != -1) {
				startUpload();
			}
			else {
				Log.e("LucySyncCloud", "Single upload note id is invalid");
			}

		} catch (ErrorCodeException e) {
			Log.w("LucySyncCloud", "[uploadNote] internal Exception");
			state = e.getCode();
			uploadException = e;
		} catch (NotFoundException e) {
			Log.w("LucySyncCloud", "[uploadNote] cloud NotFoundException");
			state = 5;
			uploadException = e;
		} catch (StorageException e) {
			state = 12;
			uploadException = e;
		} catch (AuthException e) {
			state = 11;
			uploadException = e;

			// Remove the folder created for this note
			try {
				// Only a folder this run created is removed, so a folder left from an earlier sync
				// is never deleted here. If createEntry failed, parentFolderId is still null and
				// nothing is removed.
				if (createdNewFolder && parentFolderId != null) {
					if (guid != null)
						cloudApi.exists(guid);
					cloudApi.removeEntry(parentFolderId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (TokenException e) {
			state = 13;
			uploadException = e;
		} catch (ResponseException e) {
			state = 14;
			uploadException = e;

			// Remove the folder created for this note
			try {
				if (createdNewFolder && parentFolderId != null) {
					if (guid != null)
						cloudApi.exists(guid);
					cloudApi.removeEntry(parentFolderId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			state = 0;
			uploadException = e;

			// Remove the folder created for this note
			try {
				if (createdNewFolder && parentFolderId != null) {
					if (guid != null)
						cloudApi.exists(guid);
					cloudApi.removeEntry(parentFolderId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {

			// Runs on every path, including the early return, so dataManager is closed and nulled
			// and cloudApi reset before any result is reported.
			long jobTime = System.currentTimeMillis() - startTime;
			Log.d("LucySyncCloud", "[SingleUploadTask id:" + status + ", sync time:" + jobTime + " , state:" + state + " , GUID:" + guid + "]\n");
			if (dataManager != null) {
				dataManager.close();
				dataManager = null;
			}
			cloudApi.reset();
		}
		try {
			if (listener != null) {
				// A stop request surfaces as ResponseException (state 14), so a stopped upload is
				// logged as a success rather than as an error.
				if (state == 1 || state == 14) {
					listener.log(sessionId, true);
				} else {
					// error
					listener.log(sessionId, uploadException);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Starts uploading the note with this task's id.
	 * @throws Exception
	 */
	private void startUpload() throws Exception {

		// Starts with a recursion depth of 0.
		uploadNote2(0);
	}



	/**
	 * The helper method which uploads the note. Supports recursion: while the
	 * parent notebook is not synced yet, a notebook sync runs and the upload
	 * is retried.
	 * 
	 * @param recursions
	 *            recursion depth
	 * @throws Exception
	 */
	private void uploadNote2(int recursions) throws Exception {

		Note localNote = null;
		String cloudDocGuid = null, cloudThumbGuid = null, localThumbHash = null;

			Log.e("LucySyncCloud", "[SingleUploadTask]uploadNote()");
			checkPreconditions();

			localNote = noteController.getNoteById(status);
			if (localNote == null) {
				throw new ErrorCodeException(60);
			}

			Log.d("LucySyncCloud", "[try to upload note] id:" + localNote.getId() + " with base dir " + localNote.getBaseDir());
			if (AppConfig.debugMode) {
				Log.d("LucySyncCloud", "upload note title is " + localNote.getTitle());
			}

			// Parent notebook is not synced yet, sync notebooks and try again
			if (localNote.getParentGuid() == null && localNote.getStatus() != 3) {
				// Example: calls at depth 0, 1, 2 and 3 each run a notebook sync and recurse. At
				// depth 4, 4+1 < 5 fails and error code 49 is thrown, so there are at most four
				// notebook syncs.
				if (recursions+1 < 5) {
					Log.w("LucySyncCloud", "note parent is not synced yet, trigger notebook sync, count:" + (recursions + 1));
					syncNotebook();
					uploadNote2(recursions + 1);
					return;

				} else {
					// Failed.
					Log.e("LucySyncCloud", "Reach retry limit, abort uploadNote");
					throw new ErrorCodeException(49);
				}
			}


			checkPreconditions();

			FolderEntry newFolder = null;
			FileEntry rFile;

			// An empty GUID means the note was never uploaded, so a fresh folder is created;
			// otherwise the existing folder is updated.
			if (TextUtils.isEmpty(localNote.getGUID())) {// create

				Log.d("LucySyncCloud", "------start to upload note: " + localNote.getId() + "-------");

				// If we want to delete a local note whose GUID is null,
				// just delete it from database
				if (localNote.getStatus() == 3) {
					// A note with status 3 that never reached the cloud has nothing to remove
					// remotely, so only the local row is deleted.
					Log.d("LucySyncCloud", "delete local note " + localNote.getId());
					localNote.delete(dataManager);
					return;
				}
				// create new note folder
				createdNewFolder = true;
				// createdNewFolder is set before this call, but cleanup also needs parentFolderId,
				// which is set only once createEntry returns.
				newFolder = new FolderEntry(localNote.getTitle(), cloudApi.getAccountName());
				rFile = cloudApi.createEntry(newFolder);

				// The entry's title is used as the cloud folder id for every later upload and for
				// the "parentFolder" metadata.
				parentFolderId = rFile.title;

				Log.d("LucySyncCloud", "cloud create new folder:" + parentFolderId);
			} else { // update
				Log.d("LucySyncCloud", "------start to update note: " + localNote.getId() + "-------");
				Map<String, String> props;
				FileEntry remoteFile;
				String localETag;
				String remoteETag;

				try {
					// Metadata and entry are both needed; a missing entry, missing metadata or an
					// empty etag field aborts with error code 44.
					props = cloudApi.getMetadata(localNote.getGUID());
					remoteFile = cloudApi.fetchEntry(localNote.getGUID(), false);

					if (remoteFile == null || props == null || TextUtils.isEmpty(remoteFile.etag)) {
						Log.e("LucySyncCloud", "updated note fail, abort.");
						throw new ErrorCodeException(44);
					}
					checkPreconditions();

					// Reads the same "parentFolder" key that the metadata written for note.json
					// stores.
					parentFolderId = props.get("parentFolder");

					guid = localNote.getGUID();

					Log.i("LucySyncCloud", "ready update cloud:" + remoteFile.title + " and etag:" + remoteFile.mimeType);

					// if local note is marked deleted, delete it from cloud
					// directly
					if (localNote.getStatus() == 3) {
						// The whole folder is removed, then the local row.
						Log.d("LucySyncCloud", "delete cloud note " + localNote.getId());
						if (parentFolderId != null) {
							if (guid != null)
								cloudApi.exists(guid);
							cloudApi.removeEntry(parentFolderId);
						}
						localNote.delete(dataManager);
						return;
					} else if (localNote.getStatus() == 2) {

						// For status 2, the local etag is compared with the remote entry's
						// mimeType field. On mismatch the note is cloned into a conflict notebook
						// and nothing is uploaded.
						localETag = localNote.getETag();
						remoteETag = remoteFile.mimeType;

						Log.d("LucySyncCloud", "[STATUS_MODIFIED] localEtag " + localETag + " , cloudEtag " + remoteETag);
						if (!localETag.equals(remoteETag)) {
							Log.w("LucySyncCloud", "upload note with conflict case, id " + localNote.getId());
							handleConflict2(localNote);
							return;
						}
					}
					try {
						// The remote etag field holds JSON naming the current thumbnail and
						// document entries. Their ids are kept so that they can be removed after a
						// successful upload. If parsing fails they stay null and nothing old is
						// removed.
						JSONObject etagObj = new JSONObject(remoteFile.etag);

						JSONObject tmpObj = etagObj.getJSONObject("thumbnail");
						cloudThumbGuid = tmpObj.getString("id");
						localThumbHash = tmpObj.getString("hashcode");
						tmpObj = etagObj.getJSONObject("document");
						cloudDocGuid = tmpObj.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d("LucySyncCloud", "cloud update folder:" + parentFolderId);

				} catch (NotFoundException e) {
					// The cloud copy is gone, so the local note is deleted and broadcast, and the
					// rethrow makes runUpload record state 5.
					Log.w("LucySyncCloud", "upload cloud is not existed, delete local note " + localNote.getId());
					localNote.delete(dataManager);
					broadcastDeleteNote(localNote);
					throw e;
				}
			}
			if (parentFolderId != null) {
				JSONObject jsonObj;
				FileModel fileModel;
				checkPreconditions();
				FileEntry rEntry;

				// For status 6, resource rows are inserted and the status becomes 1 in one
				// transaction. If the transaction throws, it rolls back and the object keeps
				// status 6, which later selects uploadResourcesByFile2.
				if (localNote.getStatus() == 6) {
					SQLiteDatabase db = dataManager.getWritableDb();
					try {
						db.beginTransaction();

						// 0. Insert resource information into database
						ResourceManager.insertResources(db, localNote.getId(), localNote.getBaseDir());
						// 0.1 Update the note status in database
						ContentValues cv = new ContentValues(1);
						cv.put("status", 1);
						db.update("notes", cv,
								"id = ?",
								new String[]{String.valueOf(localNote.getId())}
								);

						// 1. Update the status in Note Object
						localNote.setStatus(1);


						db.setTransactionSuccessful();
					} catch (Exception e) {

						Log.e("Lucy", e.getMessage());
						Log.e("LucySyncCloud", "Transfer upgrading note fail");
					} finally {
						try {
							db.endTransaction();
						} catch (IllegalStateException e) {
							Log.e("LucySyncCloud", e.getMessage());
						}
					}
				}

				checkPreconditions();
				jsonObj = new JSONObject();

				// The weak reference may have been cleared by now; error code 7 is thrown in that
				// case.
				Context ctxt = contextRef.get();
				if (ctxt == null) {
					Log.e("LucySyncCloud", "Ctxt is null, return");
					throw new ErrorCodeException(7);
				}

				String tmpDir;
				// The sleep happens while the lock is held, so at least a millisecond passes
				// before another instance reads the clock here, which keeps two uploads from
				// getting the same temp folder name.
				synchronized (uploadLock) {
					tmpDir = String.valueOf(System.currentTimeMillis());
					tmpDir = ctxt.getCacheDir().getAbsolutePath() + File.separator + tmpDir;
					Thread.sleep(1);
				}

				try {

					// 1. Init <Resource List>
					resources.clear();
					obsoleteResourceIds.clear();
					uploadedFiles.clear();

					checkPreconditions();

					// 2. Upload Thumbnail
					Resource thumbnail = noteController.getThumbnailResByNoteId(dataManager.getReadableDb(), localNote.getId());

					// A missing thumbnail row is skipped; the upload goes on without a "thumbnail"
					// entry in note.json.
					if (thumbnail != null) {
						// Re-uploads when the thumbnail has status 1 or 2, or when the remote
						// hashcode is known and differs from the local hash.
						if (thumbnail.getStatus() == 1 || thumbnail.getStatus() == 2 || (localThumbHash != null && !localThumbHash.equals(thumbnail.getHash()))) {

							// Create decrypt file
							String filePath = localNote.getBaseDir() + File.separator + "thumbnail_e.png";
							String outFilePath = tmpDir + File.separator + "thumbnail.png";
							outFilePath = SyncUtil.saveDatabaseEntry(filePath, outFilePath, dataManager.getReadableDb(), false);
							if (!TextUtils.isEmpty(outFilePath)) {// create
								fileModel = new FileModel(outFilePath, "thumbnail.png", NoteUtils.getMimeType(outFilePath), parentFolderId);

								rEntry = cloudApi.createEntry(fileModel);

								thumbnail.setGuid(rEntry.title);
								thumbnail.setEtag(rEntry.mimeType);
								thumbnail.setStatus(0);
							} else {
								Log.e("LucySyncCloud", "Decrypt Thumbnail fail.");
							}
						} else {
							Log.i("LucySyncCloud", "The thumbnail is not need to upload");
						}

						// Keeps the old id only if the thumbnail now has a different one. Example:
						// old "a", re-upload returns "b", so "a" is removed after success. With no
						// re-upload the guid is still "a", the value becomes null and nothing is
						// removed.
						cloudThumbGuid = (cloudThumbGuid == null || cloudThumbGuid.equals(thumbnail.getGuid())) ? null : cloudThumbGuid;

						try {
							JSONObject jsonObj2 = new JSONObject();
							jsonObj2.put("id", thumbnail.getGuid());
							jsonObj2.put("etag", thumbnail.getEtag());
							jsonObj2.put("hashcode", thumbnail.getHash());
							jsonObj2.put("name", "thumbnail.png");
							jsonObj.put("thumbnail", jsonObj2);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Added even when decrypting failed, so the note keeps its thumbnail row.
						resources.add(thumbnail);
					} else {
						Log.e("LucySyncCloud", "Can't get the thumbnail information from DB, skip upload this thumbnail.");
					}

					// 3. Upload Document
					checkPreconditions();

					// Create decrypt file
					String filePath = localNote.getBaseDir() + File.separator + "document_e.json";
					String outFilePath = tmpDir + File.separator + "document.json";
					// The document is always uploaded as a new entry; without a decrypted file the
					// upload stops with error code 101.
					outFilePath = SyncUtil.saveDatabaseEntry(filePath, outFilePath, dataManager.getReadableDb(), false);

					if (!TextUtils.isEmpty(outFilePath)) {

						fileModel = new FileModel(outFilePath, "document.json", NoteUtils.getMimeType(outFilePath), parentFolderId);
						rEntry = cloudApi.createEntry(fileModel);

					} else {
						Log.e("LucySyncCloud", "Decrypt Document fail.");
						throw new ErrorCodeException(101);
					}

					try {
						JSONObject jsonObj2 = new JSONObject();
						jsonObj2.put("id", rEntry.title);
						jsonObj2.put("etag", rEntry.mimeType);
						jsonObj2.put("name", "document.json");
						jsonObj.put("document", jsonObj2);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This MD5 is stored as "hashcode" and is compared against a fresh local hash
					// in the QuotaException branch.
					String docmd5 = NoteUtils.getFileMd5(outFilePath);
					jsonObj.put("hashcode", docmd5);
				} catch (Exception e) {
					throw e;
				} finally {
					// Clear temp folder
					if (!TextUtils.isEmpty(tmpDir)) {
						List<String> tmpFileList = new ArrayList<String>(1);
						tmpFileList.add(tmpDir);
						NoteUtils.runInBackground(tmpFileList);
					}
				}


				checkPreconditions();

				JSONArray jArray = null;
				// Chosen from the status after the transaction above, so a successful status-6
				// migration uploads through uploadResources2.
				if (localNote.getStatus() == 6) {
					jArray = uploadResourcesByFile2(localNote, parentFolderId);
				} else {
					jArray = uploadResources2(localNote, parentFolderId);
				}

				jsonObj.put("resource", jArray);
				checkPreconditions();

				Map<String, String> metadata = new HashMap<String, String>();

				metadata.put("title", localNote.getTitle());
				metadata.put("template", localNote.getTemplate());
				metadata.put("calendar", localNote.getCalendarEvent());
				if (localNote.getSortKey() != null) {
					metadata.put("publishId", localNote.getSortKey());
				} else {
					metadata.put("publishId", "");
				}

				// Used to specify parent's Guid for local notebook
				if (String.valueOf(5).equals(localNote.getParentGuid())) {
					metadata.put("parentNotebook", String.valueOf(0));
				} else {
					metadata.put("parentNotebook", localNote.getParentGuid());
				}
				metadata.put("parentFolder", parentFolderId);

				jsonObj.put("plainText", localNote.getPlainText());
				fileModel = new FileModel(null, "note.json", NoteUtils.getMimeType("note.json"), parentFolderId);

				// An existing GUID and etag turn the note.json write into an update of that entry;
				// without them the entry is new.
				if (!TextUtils.isEmpty(localNote.getGUID()))
					fileModel.setGuidAndEtag(localNote.getGUID(), localNote.getETag());

				try {
					checkPreconditions();
					try {
						// The JSON body lists the thumbnail, document, resource ids and the plain
						// text, while the metadata map holds title, template, calendar, publishId
						// and the parent ids.
						rFile = cloudApi.updateEntry(fileModel, jsonObj.toString(), metadata);
					} catch (QuotaException e) {
						Log.w("LucySyncCloud", "upload get ConditionNotMatchException");

						// On QuotaException, the remote entry is read again. A missing entry or
						// empty etag field counts as a conflict, and rFile is set to null so that
						// the success branch is skipped.
						rFile = cloudApi.fetchEntry(localNote.getGUID(), false);
						if (rFile == null || TextUtils.isEmpty(rFile.etag)) {
							handleConflict2(localNote);
							rFile = null;
						} else {

							// Both hashes start empty, so any parse or decrypt failure leaves them
							// unequal or empty, and that also leads to a conflict.
							String cloudMD5 = "";
							String localMD5 = "";
							try {
								JSONObject etagObj = new JSONObject(rFile.etag);
								cloudMD5 = etagObj.getString("hashcode");

								String filePath = localNote.getBaseDir() + File.separator + "document_e.json";
								String outFilePath = ctxt.getCacheDir().getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + "_document.json";
								SyncUtil.saveDatabaseEntry(filePath, outFilePath, dataManager.getReadableDb(), false);
								localMD5 = NoteUtils.getFileMd5(outFilePath);

								new File(outFilePath).delete();
								Log.d("LucySyncCloud", "localHash is " + localMD5 + " and cloudHash is " + cloudMD5);
							} catch (Exception ee) {
								ee.printStackTrace();
							}

							// If the hashes match, the fetched entry stands in for the failed
							// update, and the success branch commits its id and etag.
							if (TextUtils.isEmpty(localMD5) || !localMD5.equals(cloudMD5)) {
								handleConflict2(localNote);
								rFile = null;
							}
						}
					}

					// Old entries are removed only after note.json is written, so a failed write
					// still leaves the cloud note pointing at the previous files; removal errors
					// are ignored.
					if (rFile != null && rFile.mimeType != null) {
						Log.d("LucySyncCloud", "Upload notes success. ");
						guid = rFile.title;
						// Delete old thumbnail/document/resource files
						try {

							if (cloudThumbGuid != null) {
								cloudApi.removeEntry(cloudThumbGuid);
							}

							if (cloudDocGuid != null) {
								cloudApi.removeEntry(cloudDocGuid);
							}

							if (!obsoleteResourceIds.isEmpty()) {
								for (String resourceGuid : obsoleteResourceIds)
									cloudApi.removeEntry(resourceGuid);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Udpate Resource List, Commit & replace db later
						localNote.setResourceList(resources);

						// Filled only by uploadResourcesByFile2; parentName carries the file name
						// set through setParent.
						if (!uploadedFiles.isEmpty()) {
							Resource tmpRes;
							for (FileEntry fEntry : uploadedFiles) {
								tmpRes = new Resource(fEntry.parentName);
								tmpRes.setGuid(fEntry.title);
								tmpRes.setEtag(fEntry.mimeType);
								localNote.addRes(tmpRes);
							}
						}

						if (String.valueOf(5).equals(localNote.getParentGuid())) {
							localNote.setParentId(0);
						}

						// Update Additional Metadata
						localNote.setGUID(rFile.title);
						localNote.setETag(rFile.mimeType);
						// The entry's size field is stored as the create time and modifiedTime as
						// the modified time; status 0 is committed with them.
						localNote.setCreateTime(String.valueOf(rFile.size));
						localNote.setModifiedTime(String.valueOf(rFile.modifiedTime));
						localNote.setStatus(0);

						// Commit database
						localNote.recoverLocalSatus(dataManager.getWritableDb(), false);
						Log.i("LucySyncCloud", "uploaded success with fileId:" + rFile.title + " , etag:" + rFile.mimeType);

						// A forced stop during the upload still lets the upload finish, then
						// deletes the local note and broadcasts it.
						if (forceStopRequested) {
							Log.w("LucySyncCloud", "logout to delete note.");
							localNote.delete(dataManager);
							broadcastDeleteNote(localNote);
						}

					}
				} catch (NotFoundException e) {
					Log.w("LucySyncCloud", "upload cloud is not existed, delete local note " + localNote.getId());
					localNote.delete(dataManager);
					broadcastDeleteNote(localNote);
					throw e;
				}
			} else {
				// sth. wrong, don't sync this file
				Log.e("LucySyncCloud", "parent_folder is not existed, return it.");
				throw new ErrorCodeException(44);
			}
	}

	/**
	 * The helper method which uploads resources.
	 * @param localNote note to upload
	 * @param parentFolderId parent for attachments
	 * @return an array of uploaded attachments
	 * @throws CancelledException
	 * @throws ResponseException
	 * @throws AuthException
	 * @throws ConflictException
	 * @throws UploadException
	 */
	private JSONArray uploadResources2(Note localNote, String parentFolderId) throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
		Log.e("LucySyncCloud", "[SingleUploadTask]uploadResources()");
		JSONObject jsonObj = null;
		JSONArray jArray = new JSONArray();
		FileEntry rEntry = null;
		// Type 1 resources are skipped. Status 1 is uploaded, status 0 is referenced by its
		// existing id, and status 3 is queued for removal. Rows with any other status leave both
		// the array and the new resource list.
		List<Resource> localRes = NoteController.getResourcesByNoteId(dataManager.getReadableDb(), localNote.getId(), true);

		if (localRes != null) {
			for (Resource r : localRes) {
				checkPreconditions();
				if (r.getType() != 1) {

					if (r.getStatus() == 1) {

						// Check whether resource file is exists or not
						if (!(new File(r.getUri().toString())).exists()) {

							// A missing file keeps its row in the new resource list but is left
							// out of the JSON array.
							Log.e("LucySyncCloud", "File is not existed, skip upload path:" + r.getUri().toString());
							resources.add(r);
							continue;
						}
						if (AppConfig.debugMode)
							Log.i("LucySyncCloud", "[DEBUG] try to uploading " + r.getName());
						FileModel fileModel = new FileModel(r.getUri().toString(), r.getName(), r.getMimeType(), parentFolderId);
						rEntry = cloudApi.createEntry(fileModel);
						if (AppConfig.debugMode)
							Log.d("LucySyncCloud", "[DEBUG] resource " + r.getName() + " uploaded, id:" + rEntry.title + " , etag:" + rEntry.mimeType);
						try {
							jsonObj = new JSONObject();
							jsonObj.put("id", rEntry.title);
							jsonObj.put("etag", rEntry.mimeType);
							jsonObj.put("name", r.getName());
							jArray.put(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						r.setGuid(rEntry.title);
						r.setEtag(rEntry.mimeType);
						r.setStatus(0);
						resources.add(r);

					} else if (r.getStatus() == 0) {
						// An existing entry is reused by its stored id and etag without being
						// uploaded again.
						try {
							jsonObj = new JSONObject();
							jsonObj.put("id", r.getGuid());
							jsonObj.put("etag", r.getEtag());
							jsonObj.put("name", r.getName());
							jArray.put(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resources.add(r);

					} else if (r.getStatus() == 3) {
						// Left out of the new resource list, so the row is dropped once the note
						// is committed.
						obsoleteResourceIds.add(r.getGuid());
					}
				}
			}
		}
		return jArray;
	}

	/**
	 * The helper method which uploads resources by files.
	 * @param localNote note to upload
	 * @param parentFolderId parent for attachments
	 * @return an array of uploaded attachments
	 * @throws CancelledException
	 * @throws ResponseException
	 * @throws AuthException
	 * @throws ConflictException
	 * @throws UploadException
	 */
	public JSONArray uploadResourcesByFile2(Note localNote, String parentFolderId) throws AuthException, ResponseException, CancelledException, ConflictException, UploadException {
		Log.d("LucySyncCloud", "[SingleUploadTask]uploadResourcesByFile()");
		JSONObject jsonObj = null;
		JSONArray jArray = new JSONArray();
		FileEntry rEntry = null;
		FileModel fileModel = null;
		String mimeType;
		String baseDir = localNote.getBaseDir();

		// Uploads every file in <baseDir>/resource without consulting database rows. A missing
		// folder, or a listFiles result of null, gives an empty array.
		File file = new File(baseDir + File.separator + "resource");
		if (file.exists()) {// get all of resource
			File[] f = file.listFiles();
			if (f != null) {
				try {
					for (File file2 : f) {
						// A JSONException ends the loop, so files after it are not uploaded.
						checkPreconditions();

						if (AppConfig.debugMode)
							Log.e("LucySyncCloud", "[DEBUG] try to uploading " + file2.getName());

						mimeType = NoteUtils.getMimeType(file2.getName());
						fileModel = new FileModel(file2.getAbsolutePath(), file2.getName(), mimeType, parentFolderId);
						rEntry = cloudApi.createEntry(fileModel);

						jsonObj = new JSONObject();
						jsonObj.put("id", rEntry.title);
						jsonObj.put("etag", rEntry.mimeType);
						jsonObj.put("name", file2.getName());
						jArray.put(jsonObj);

						// Records the file name and path on the entry so that uploadNote2 can
						// build Resource rows from uploadedFiles.
						rEntry.setParent(file2.getName(), file2.getAbsolutePath());
						uploadedFiles.add(rEntry);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jArray;
	}


	/**
	 * Creates or reuses the conflict notebook named by the localized string and clones the note
	 * into it. The source note's resources and status are then reset to 0 and committed, and
	 * listener2 is notified. A missing context reference raises AuthException, and a null notebook
	 * is only logged.
	 */
	private void handleConflict2(Note note) throws AuthException {

		Log.d("LucySyncCloud", "[SingleUploadTask]handleConflict()");
		if (contextRef == null) {
			throw new AuthException();
		}

		Notebook newNotebook = notebookController.createConfictingNB(dataManager, contextRef.get().getResources().getString(R.string.conflict_notebook_name));

		if (newNotebook != null && note != null) {
			// Clone a note
			status = (int) (noteController.cloneNote(note, newNotebook.getId()));
			// status now holds the clone's id, so runUpload's final log reports the clone rather
			// than the original note.
			Log.d("LucySyncCloud", "[conflict] soruce:" + note.getId() + " , clone:" + status);
			// Reset the status of the source note's resources
			List<Resource> localRes = NoteController.getResourcesByNoteId(dataManager.getReadableDb(), note.getId(), false);
			if(localRes == null) {
				localRes = new ArrayList<Resource>();
			} else {
				// Setting status 0 on each resource marks it as matching the cloud before the
				// source note is committed.
				for (Resource r : localRes) {
					r.setStatus(0);
				}
			}
			note.setResourceList(localRes);
			note.setStatus(0);


			// Commit to database
			note.recoverLocalSatus(dataManager.getWritableDb(), false);
			
			listener2.onNoteSync2(note);

		} else {
			Log.e("LucySyncCloud", "[conflict] Create Conflict Notebook Fail");
		}
	}

	/**
	 * Hands a NotebookSyncTask to listener2 and blocks until another thread notifies uploadLock.
	 * The NotebookSyncListener gets this instance, and it may set notebookSyncException before the
	 * wait ends.
	 */
	private void syncNotebook() throws Exception {
		Log.d("LucySyncCloud", "[SingleUploadTask]doNotebookSync()");
		checkPreconditions();

		notebookSyncException = null;

		NotebookSyncTask notebookSyncTask = new NotebookSyncTask(contextRef.get(), cloudApi, new NotebookSyncListener(this));

		// The listener is called while the lock is held, so a notify sent from another thread
		// cannot be handled before this thread starts waiting.
		synchronized (uploadLock) {
			listener2.onNotebookSync2(notebookSyncTask);
			try {
				// Blocks until another thread calls notify on uploadLock. An interrupt restores
				// the interrupt flag and ends the upload.
				uploadLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				throw e;
			}
		}

		// A failure reported by the notebook sync propagates out of uploadNote2 to runUpload's
		// catch blocks.
		if (notebookSyncException != null)
			throw notebookSyncException;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The params array is cast to Note[] and then ignored by runUpload.
		return runUpload((Note[]) params);
	}


}
