/*
 * Synchronizes the local notebook list with a notebooks JSON file kept through RemoteSyncApi. In
 * one run of syncNotebooks, after the precondition and availability checks, syncNotebook2 fetches
 * the cloud entry, mergeNotebook2 applies cloud titles and deletions locally and builds the upload
 * list, and failed uploads are retried. Only when an upload returns a title are the new cloud ids
 * from guidByLocalId written to local notebooks and deletedItems removed. Each run ends by closing
 * the database helper and resetting the syncer, then, unless it returned early, logging its state.
 */
package com.htc.lucy.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Notebook;
import com.htc.lucy.sync.cloud.AuthException;
import com.htc.lucy.sync.cloud.CancelledException;
import com.htc.lucy.sync.cloud.ConflictException;
import com.htc.lucy.sync.cloud.FileEntry;
import com.htc.lucy.sync.cloud.FileModel;
import com.htc.lucy.sync.cloud.NotFoundException;
import com.htc.lucy.sync.cloud.QuotaException;
import com.htc.lucy.sync.cloud.RemoteSyncApi;
import com.htc.lucy.sync.cloud.ResponseException;
import com.htc.lucy.sync.cloud.StorageException;
import com.htc.lucy.sync.cloud.SyncLogger;
import com.htc.lucy.sync.cloud.TokenException;
import com.htc.lucy.sync.cloud.UploadException;
import com.htc.lucy.sync.data.LucyOPResult;
import com.htc.lucy.sync.data.NotebookController;
import com.htc.lucy.sync.data.SyncItem;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotebookSyncTask extends SyncTask<Object, Object> {

	private LucyDBManager dataModelHelper;
	/**
	 * Last exception caught in syncNotebooks; the logger receives it unless the run ended in state
	 * 1 or 14.
	 */
	private Exception syncError = null;
	private NotebookController notebookController;
	/**
	 * Maps local notebook id to the cloud id written in the latest upload list; the merge clears
	 * and refills it, and syncNotebooks applies it from last entry to first after a successful
	 * upload.
	 */
	Map<Integer, String> guidByLocalId = new LinkedHashMap<Integer, String>();
	/**
	 * Status 3 notebooks still in the cloud list; they are left out of the upload and deleted
	 * locally only once it succeeds.
	 */
	List<SyncItem> deletedItems = new ArrayList<SyncItem>();
	List<Notebook> notebooks = new ArrayList<Notebook>();
	
	RemoteSyncApi cloudSyncer;
	
	@Override
	protected Object doInBackground(Object[] inputParams) {
		// The cast needs the runtime array to be a String[]; syncNotebooks does not read its
		// arguments.
		return syncNotebooks((String[]) inputParams);
	}
	
    public NotebookSyncTask (Context context, RemoteSyncApi syncer, SyncLogger logger) {
    	Log.d("LucySyncCloud", "[NotebookSyncTask]NotebookSyncTask()");
    	cloudSyncer = syncer;
    	listener = logger;
    	sessionId = generateSessionId();
    	contextRef = new WeakReference<Context>(context);
        dataModelHelper = new LucyDBManager(context);
        notebookController = new NotebookController(context, dataModelHelper.getWritableDb());
    }
    
    @Override
	protected void checkPreconditions() throws
        AuthException, ResponseException, CancelledException, ConflictException, UploadException
    {
		super.checkPreconditions();
		Log.d("LucySyncCloud", "[NotebookSyncTask]checkAbort()");
        // A stop request surfaces as a ResponseException, which syncNotebooks records as state 14
        // and logs the same way as a normal finish.
        synchronized (lock) {
            if(isStopRequested())
            	throw new ResponseException();
        }
	}

	protected Boolean syncNotebooks(String... inputParams) {
		Log.d("LucySyncCloud", "<<start the NotebookSyncTask>>");
		Thread.currentThread().setName("NotebookSyncTask");
		long syncTime = System.currentTimeMillis();
		int SyncState = 1;
        try {
        	checkPreconditions();
        	// Returning here still runs the finally block, closing the helper and resetting the
        	// syncer, but skips the logger call and returns false.
        	if (contextRef == null || !cloudSyncer.isAvailable(contextRef.get())) {
        		Log.e("LucySyncCloud", "pre-process fail, return");
        		SyncState = 1;
        		return false;
        	}
        	checkPreconditions();
			// Non-null only when an upload returned a title; a skipped upload, a null fetch result
			// or exhausted retries give null and leave local ids untouched.
			String result = syncNotebookFromStart();
			if (result != null) {
				cloudSyncer.authenticate(result);
				
				if (!guidByLocalId.isEmpty()) {
					ListIterator<Entry<Integer, String>> itr = (new ArrayList<Entry<Integer, String>>(guidByLocalId
							.entrySet())).listIterator(guidByLocalId.size());
					while (itr.hasPrevious()) {
						Entry<Integer, String> notebookKey = itr.previous();
						Notebook notebook = notebookController.getNotebookById(notebookKey.getKey());
						if (notebook != null) {
							notebook.setGUID(notebookKey.getValue());
							// Setting ETag to the uploaded title means the next merge treats this
							// notebook's title as unchanged unless the cloud entry's title
							// differs.
							notebook.setETag(notebook.getTitle());
							notebook.setStatus(0);
							notebook.setModifiedTime(String.valueOf(System.currentTimeMillis()));
							notebook.recoverLocalSatus(dataModelHelper.getWritableDb(), false);
							if(forceStopRequested)
								notebook.delete(dataModelHelper);
						}
					}
				}
				if (!deletedItems.isEmpty()) {
					notebookController.delelteItems(deletedItems);
				}
			}
			
			if(waiting)
				broadcastNotebookListDone();
        }catch(StorageException e){
        	SyncState = 12;
        	syncError = e;
        } catch (AuthException e) {
        	SyncState = 11;
        	syncError = e;
        } catch (TokenException e) {
        	SyncState = 13;
        	syncError = e;
        } catch (ResponseException e) {
        	SyncState = 14;
        	syncError = e;
        }  catch (Exception e) {
        	SyncState = 0;
        	syncError = e;
        }finally{
        	Log.d("LucySyncCloud", "[NotebookSyncTask sync time:" + (System.currentTimeMillis() - syncTime) + " , state:" + SyncState + "]");
        	if (dataModelHelper != null) {
				dataModelHelper.close();
				dataModelHelper = null;
			}
        	cloudSyncer.reset();
        }
        
        try {
			if (listener != null) {
				// State 14, from a stop request or any other ResponseException, goes to the logger
				// with the waiting flag just as a success does.
				if (SyncState == 1 || SyncState == 14)
					listener.log(sessionId, waiting);
				else
					listener.log(sessionId, syncError);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Failures caught above still return true; they show only in the state and error given to
        // the logger.
        return true;
    }
		
    //merge the data for the local and cloud
    private String mergeNotebook2(String cloudData, boolean forceUpdate, List<Notebook> newDatas) throws AuthException,
            ResponseException, CancelledException, ConflictException, UploadException {
    	// Returns the JSON to upload, or null when nothing changed locally and forceUpdate is
    	// false. Cloud entries are applied locally first, then local notebooks absent from the
    	// cloud list are deleted, then the upload list is built. A parse error is logged and
    	// returns null, so nothing is merged, deleted or uploaded.
    	Log.d("LucySyncCloud", "[NotebookSyncTask]mergeNotebook()");
		// Parallel lists: ids[i] and titles[i] come from the same cloud entry, and ids later
		// decides which local notebooks are deleted or uploaded.
		List<String> ids = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();

		// With null or empty cloud data ids stays empty, so every notebook in newDatas is passed
		// for deletion below and only notebooks without a GUID are uploaded.
		if (!TextUtils.isEmpty(cloudData)) {
			checkPreconditions();
			try {
				// Expected shape is an object whose notebooks array holds objects with string id
				// and title; a missing key throws JSONException, ending the merge with null.
				JSONObject notebookJSON = new JSONObject(cloudData);
				JSONArray cloudNotebooks = notebookJSON.getJSONArray("notebooks");
				int length = cloudNotebooks.length();
				for (int n = 0; n < length; n++) {
					JSONObject notebook = cloudNotebooks.getJSONObject(n);
					String title = notebook.getString("title");
					String id = notebook.getString("id");
					ids.add(id);
					titles.add(title);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
			for (int i = ids.size() - 1; i >= 0; i--) {
				checkPreconditions();
				String title = titles.get(i);
				String tagId = ids.get(i);
				if (AppConfig.debugMode)
					Log.d("LucySyncCloud", "[DEBUG] sync from cloud: " + title);
	
				// check the tag Id is exists or not
				Notebook notebook = notebookController.getNotebookByGuid(tagId);
	
				// cloud tag is not exists at local
				if (notebook == null) {
					// The cloud id "4" goes to mergeConfictingNB rather than create, matching the
					// id the upload step gives special type 4 notebooks.
					waiting = true;
					notebookController.replaceLocalDBName(titles, tagId, title);
					// add new tag
					if (tagId.equals(String.valueOf(4)))
						notebook = notebookController.mergeConfictingNB(dataModelHelper, title, title, tagId);
					else
						notebook = notebookController.create(dataModelHelper, title, title, tagId, false);
					
				} else {
					// the tag is already exists but tag-name are different at local and cloud.
					if (!notebook.getETag().equals(title)) {
						// local is un-modified
						if (notebook.getStatus() == 0) {
							// ETag holds the title last taken from or sent to the cloud, so a
							// mismatch means the cloud title changed; only status 0 and 2
							// notebooks take it.
							waiting = true;
							notebookController.replaceLocalDBName(titles, tagId, title);
							notebook.setTitle(title);
							notebook.setETag(title);
							notebook.setModifiedTime(String.valueOf(System.currentTimeMillis()));
							notebook.cloudSave(dataModelHelper);
	
						// local is modified
						} else if (notebook.getStatus() == 2) {
							waiting = true;
							notebookController.replaceLocalDBName(titles, tagId, title);
							notebook.setTitle(title);
							notebook.setETag(title);
							// Resetting status to 0 discards the local edit, so the cloud title
							// wins over a locally modified one.
							notebook.setStatus(0);
							notebook.setModifiedTime(String.valueOf(System.currentTimeMillis()));
							notebook.cloudSave(dataModelHelper);
						}
					}
				}
				if(forceStopRequested && notebook != null)
					notebook.delete(dataModelHelper);
			}
		}
	
		checkPreconditions();	
		// newDatas was read before the merge began, so notebooks just created from cloud entries
		// are not among the candidates.
		List<SyncItem> nbToDeletedList = new ArrayList<SyncItem>();
		if (newDatas != null) {
			for (Notebook notebook : newDatas) {
				
				// local tag is not exists at cloud.
				if (!ids.contains(notebook.getGUID())) {
					nbToDeletedList.add(notebook);
				}
			}
			if(!nbToDeletedList.isEmpty()) {
				LucyOPResult result = notebookController.delelteItems(nbToDeletedList);
				if (result != null && result.getResult() != null) {
					broadcastDeleteResult(result);
					waiting = true;
				}
			}
		}
		
		// update the cloud notebook json file
		JSONObject localNotebooks = new JSONObject();
		JSONArray notebooks = new JSONArray();
		// Cleared before the list is built, so a retry from syncNotebook2 never keeps entries from
		// a failed attempt.
		guidByLocalId.clear();
		deletedItems.clear();
		
		// check the local datas are modified or added
		List<Notebook> modifiedOrAddedData = notebookController.getModifiedNotebookList();
		
		// A null list skips the no-change check and the upload list is still built and returned.
		if (modifiedOrAddedData != null) {
			// no modify and no forceUpdate
			if (modifiedOrAddedData.isEmpty() && !forceUpdate) {
				Log.d("LucySyncCloud", "there is no modified, skip the upload.");
				return null;
			}
				
			for (Notebook notebook : modifiedOrAddedData) {
				checkPreconditions();
				if (notebook.getSpecialType() == 5)
					continue;
				String guid = notebook.getGUID();
				if (TextUtils.isEmpty(guid)) {
					Log.i("LucySyncCloud", "un-synced notebook id:" + notebook.getId());
	
					String notebookId = null;
					// special type 4 uses its type as the cloud id
					if (notebook.getSpecialType() == 4) {
						notebookId = String.valueOf(4);
					} else {
						// The new id is SyncUtil.md5Hex of the title followed by the current
						// milliseconds, e.g. title "Work" at 12345 hashes the bytes of
						// "Work12345".
						String id = notebook.getTitle() + System.currentTimeMillis();
						byte[] hash;
						try {
							hash = id.getBytes();
							notebookId = SyncUtil.md5Hex(hash);
						} catch (NoSuchAlgorithmException e) {
							// On this failure notebookId stays null; org.json's put then omits id
							// from the entry, and guidByLocalId maps the notebook to null.
							Log.e("LucySyncCloud", "can't retrieve the bakup data hash");
						}
					}
					
					try {
						JSONObject notebookJSON = new JSONObject();
						notebookJSON.put("id", notebookId);
						notebookJSON.put("title", notebook.getTitle());
						notebookJSON.put("order", notebook.getModifiedTime());
						notebooks.put(notebookJSON);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					guidByLocalId.put(notebook.getId(), notebookId);
				} else {
					if (ids.contains(guid)) {
						Log.i("LucySyncCloud", "synced notebook " + notebook.getId());
						if (notebook.getStatus() == 2) {
							try {
								JSONObject tagJSON = new JSONObject();
								tagJSON.put("id", guid);
								tagJSON.put("title", notebook.getTitle());
								tagJSON.put("order", notebook.getModifiedTime());
								notebooks.put(tagJSON);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							guidByLocalId.put(notebook.getId(), guid);

						} else if (notebook.getStatus() == 3) {
							deletedItems.add(notebook);
						}
					}
				}
			}
		}
		
		// Unchanged notebooks known to the cloud are copied as they are, so the file lists new,
		// modified and unchanged notebooks together.
		List<Notebook> syncedNotebooks = notebookController.getNotebookListByStaus(0);
		if (syncedNotebooks != null) {
			for (Notebook data : syncedNotebooks) {
				checkPreconditions();
				if (data.getSpecialType() == 5)
					continue;
				Log.i("LucySyncCloud", "synced notebook id:" + data.getId());
				String guid = data.getGUID();
				if (ids.contains(guid)) {
					try {
						JSONObject tagJSON = new JSONObject();
						tagJSON.put("id", guid);
						tagJSON.put("title", data.getTitle());
						tagJSON.put("order", data.getModifiedTime());
						notebooks.put(tagJSON);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		try {
			localNotebooks.put("notebooks", notebooks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example result: {"notebooks":[{"id":"a1","title":"Work","order":"12345"}]}, with each
		// order taken from the notebook's modified time.
		return localNotebooks.toString();
    }
    
	private String syncNotebookFromStart() throws AuthException,
			ResponseException, CancelledException, ConflictException, TokenException, UploadException, IOException {
		return syncNotebook2(0);
	}
    
    
	
	/**
	 * Runs one fetch, merge and upload attempt and recurses on failure; count holds the attempts
	 * already made, so calls run with counts 0 to 4 and the fifth failure returns null.
	 */
	private String syncNotebook2(int count) throws AuthException,
			ResponseException, CancelledException, ConflictException, TokenException, UploadException, IOException {
		Log.d("LucySyncCloud", "[NotebookSyncTask]syncNotebook()->retryCount:" + count);
		checkPreconditions();
        FileModel tagFileModel = new FileModel(null, "notebooks.json", NoteUtils.getMimeType("notebooks.json"), cloudSyncer.getAccountName());

        // The syncer's auth token serves as the cloud file id; null forces an upload even without
        // local changes.
        String fileId = cloudSyncer.getAuthToken();
        String cloudData = null;
        List<Notebook> newDatas = notebookController.getNotebookListByGuidType(0);
        String result = null;
        boolean forceUpdate = false;
        if(fileId != null)
        {
            try {
            	checkPreconditions();
				FileEntry dbMetadata = cloudSyncer.fetchEntry(fileId, false);
				if (dbMetadata != null) {
					cloudData = dbMetadata.etag;
					tagFileModel.setMeta(dbMetadata.title, dbMetadata.mimeType);
				} else {
					Log.w("LucySyncCloud", "[syncNotebook] get result null");
					return result;
				}
			} catch (NotFoundException e) {
				// cloudData stays null and forceUpdate false, so the merge uploads only when local
				// notebooks changed.
				Log.d("LucySyncCloud", "[syncNotebook] notebook file not found");
			}
        } else {
    		Log.w("LucySyncCloud", "[syncNotebook] cloud file not found");
    		forceUpdate = true;
        }
        
		
		String localData = mergeNotebook2(cloudData, forceUpdate, newDatas);
		if (localData != null) {
			try {
				checkPreconditions();
				FileEntry dbMetadata = cloudSyncer.updateEntry(tagFileModel, localData, null);
				
				// Success needs both an entry and a MIME type; otherwise, or after a quota or
				// not-found error, control falls to the retry.
				if (dbMetadata != null && dbMetadata.mimeType != null) {
					Log.d("LucySyncCloud", "[syncNotebook] syncNotebook sccuess file id:" + dbMetadata.title);
					result = dbMetadata.title;
					return result;
				}
			} catch (QuotaException e) {
				Log.w("LucySyncCloud", "[syncNotebook] ConditionNotMatchException");
			} catch (NotFoundException e) {
				Log.w("LucySyncCloud", "[syncNotebook] NotFoundException");
			}

			count = count + 1;
			if (count < 5) {
				Log.w("LucySyncCloud",	"[syncNotebook] Cloud file is changed, re-try it. times:" + count);
				// The retry fetches the entry and merges again, so cloud changes since the failed
				// attempt are applied before the next upload.
				result = syncNotebook2(count);
			} else {
				Log.e("LucySyncCloud", "Reach retry limit, abort it.");
			}
		}
		return result;
    }
	
	
}
