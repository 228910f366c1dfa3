/*
 * Stores and retrieves sync data in Google Drive through the Drive client library, implementing
 * RemoteSyncApi. isAvailable has to succeed first: it resolves a Drive folder id, from shared
 * preferences or through getOrCreateFolder, into folderId, and the notebook-property methods use
 * that folder as their target file. Each file operation builds a fresh Drive client, and most of
 * them run their request in a loop of up to ten attempts. All of those loops share one
 * backoffCount under lock, so failures in any method lengthen the waits in the others. Auth
 * failures surface as TokenException or AuthException, Drive status codes map to
 * NotFoundException, StorageException or QuotaException, and other checked exceptions escape
 * through sneakyThrow.
 */
package com.htc.lucy.sync.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Property;
import com.htc.lucy.publisher.PreprocessResult;
import com.htc.lucy.publisher.PreprocessStatus;
import com.htc.lucy.sync.SyncUtil;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleDriveStorage implements RemoteSyncApi {
    private static String TAG = "LucySyncCloud";
    /**
     * OAuth scopes given to every credential built here: full Drive access plus the app data
     * folder.
     */
    public static final List<String> SCOPES = Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive", "https://www.googleapis.com/auth/drive.appdata"});
    private String accountName = null;
    /**
     * Drive id of the sync folder, null until isAvailable resolves it; getAuthToken and
     * authenticate read and write the "notebook" property on this same id.
     */
    private String folderId = null;
    /**
     * Becomes true once folderId is known, so later isAvailable calls skip both the preference
     * read and any Drive lookup.
     */
    private boolean folderReady = false;
    /**
     * Guards folderId and folderReady inside isAvailable and backoffCount in every retry loop, so
     * concurrent callers on one instance read and update one back-off level.
     */
    private final Object lock = new Object();
    /**
     * Shared back-off level from 0 to 10. Each failed attempt in any retry loop raises it, and a
     * success in getMetadata, fetchEntry, updateEntry, resolveUrl or createEntry sets it back to
     * 0.
     */
    private int backoffCount = 0;
    final GoogleAccountCredential credential;
    /**
     * Used only by isNetworkUnavailable to decide whether a failure counts toward the limit of
     * three network failures.
     */
    private final ConnectivityManager connectivityManager;

    /**
     * Binds the OAuth2 credential to the given account without making any network request. In
     * debug mode the client library's logger is raised to Level.ALL so that HTTP traffic shows up
     * in the log.
     */
    public GoogleDriveStorage(Context context, String accountName) {
        this.credential = GoogleAccountCredential.usingOAuth2(context, SCOPES);
        this.credential.setSelectedAccountName(accountName);
        this.accountName = accountName;
        if (AppConfig.debugMode) {
            Logger.getLogger("com.google.api.client").setLevel(Level.ALL);
        }
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    }

    /**
     * Builds a one-off client for the static helpers. They have no instance to hand to
     * HolderRequestInitializer, so the credential goes to CredentialRequestInitializer instead;
     * the root URL is read from DriveRootUrl.get() on each call.
     */
    private static Drive buildDriveService(Context context, GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new CredentialRequestInitializer(credential)).build();
    }

    /**
     * Probes the account by fetching the Drive about resource with a fresh credential. On success
     * the result stays as PreprocessResult constructs it. UserRecoverableAuthIOException, which
     * means the user still has to grant access, yields NeedRequestPermission, and any other
     * failure yields Fail; both cases attach the exception.
     */
    public static PreprocessResult checkAccount(Context context, String accountName) {
        PreprocessResult result = new PreprocessResult();
        try {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, SCOPES);
            credential.setSelectedAccountName(accountName);
            buildDriveService(context, credential).about().get().execute();
        } catch (UserRecoverableAuthIOException exception) {
            exception.printStackTrace();
            result.status = PreprocessStatus.NeedRequestPermission;
            result.error = exception;
        } catch (Exception exception2) {
            exception2.printStackTrace();
            result.status = PreprocessStatus.Fail;
            result.error = exception2;
        }
        return result;
    }

    /**
     * Resolves a folder id in one of two modes, serialized on the class so that concurrent callers
     * in this process cannot both create the folder. With appDataFolderId null it pages through
     * non-trashed folders titled title, returns the first match, and creates a new folder only
     * when no page matched. With an id it fetches only the id and the trashed label, and returns
     * null for a trashed folder. A consent error becomes TokenException; every other failure, a
     * 404 for the id included, is logged and yields null.
     */
    public static synchronized String getOrCreateFolder(String accountName, Context context, String appDataFolderId, String title) throws TokenException {
        String folderId = null;
        try {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, SCOPES);
            credential.setSelectedAccountName(accountName);
            Log.d(TAG, "App data folder id is null, try getOrCreateFolder");
            if (appDataFolderId == null) {
                Drive.Files.List request = buildDriveService(context, credential).files().list();
                request.setQ("title = '" + title + "' and mimeType = '" + "application/vnd.google-apps.folder" + "' and trashed = false");
                FileList files;
                do {
                    files = request.execute();
                    List<File> items = files.getItems();
                    if (!items.isEmpty()) {
                        Log.i(TAG, "[getOrCreateFolder] get folder searched " + title);
                        return items.get(0).getId();
                    }
                    // Moves to the next page. A null or empty token ends the search and falls
                    // through to creating the folder.
                    request.setPageToken(files.getNextPageToken());
                } while (request.getPageToken() != null && request.getPageToken().length() > 0);
                Drive drive = buildDriveService(context, credential);
                File file = new File();
                file.setTitle(title);
                file.setMimeType("application/vnd.google-apps.folder");
                return drive.files().insert(file).execute().getId();
            }
            // The fields are limited to id and labels/trashed, which are all the trashed check and
            // the return value need.
            Drive.Files.Get getRequest = buildDriveService(context, credential).files().get(appDataFolderId);
            getRequest.setFields("id,labels/trashed");
            File folder = getRequest.execute();
            if (folder.getLabels().getTrashed()) {
                return folderId;
            }
            folderId = folder.getId();
            return folderId;
        } catch (UserRecoverableAuthIOException exception) {
            throw new TokenException();
        } catch (Exception exception2) {
            Log.d(TAG, "create folder exception: " + Log.getStackTraceString(exception2));
            exception2.printStackTrace();
            // The class is compared exactly, so subclasses of GoogleJsonResponseException skip
            // this status check; the same test is used throughout this class.
            if (exception2.getClass().equals(GoogleJsonResponseException.class)) {
                GoogleJsonResponseException jsonException = (GoogleJsonResponseException) exception2;
                if (jsonException.getStatusCode() == 404) {
                    Log.w(TAG, "[getOrCreateFolder] folder not found " + appDataFolderId);
                }
            }
            return folderId;
        }
    }

    /**
     * Resolves folderId once per instance and reports whether it is known. In debug mode, when the
     * debug properties file exists, a separate folder titled "sync_data" is used and its id is
     * cached under SyncDebugFolderId. Otherwise the "appdata" folder is resolved and cached under
     * SyncFolderId. A cached preference id is used without any network check. A null result, such
     * as a trashed folder or a failed lookup, leaves folderReady false, so the next call tries
     * again. TokenException from getOrCreateFolder propagates to the caller.
     */
    @Override
    public boolean isAvailable(Context context) throws TokenException {
        synchronized (this.lock) {
            if (!this.folderReady) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences preferences = context.getSharedPreferences("lucy_clound_share", 0);
                String id;
                java.io.File file;
                if (AppConfig.debugMode) {
                    file = new java.io.File("/data/local/tmp/lucy_env.props");
                    if (file != null && file.exists()) {
                        id = preferences.getString("SyncDebugFolderId", null);
                        if (id == null) {
                            this.folderId = getOrCreateFolder(this.accountName, context, null, "sync_data");
                        } else {
                            this.folderId = id;
                        }
                        if (this.folderId != null) {
                            // Persisting the id lets later instances skip the Drive lookup
                            // entirely.
                            preferences.edit().putString("SyncDebugFolderId", this.folderId).apply();
                            this.folderReady = true;
                        }
                        return this.folderReady;
                    }
                }
                id = preferences.getString("SyncFolderId", null);
                if (id == null) {
                    // "appdata" is Drive's alias for the app data folder. Passing it as the id
                    // selects getOrCreateFolder's fetch branch, which returns the folder's real
                    // id.
                    this.folderId = getOrCreateFolder(this.accountName, context, "appdata", null);
                } else {
                    this.folderId = id;
                }
                if (this.folderId != null) {
                    preferences.edit().putString("SyncFolderId", this.folderId).apply();
                    this.folderReady = true;
                }
            }
            return this.folderReady;
        }
    }

    /**
     * Returns the folder id resolved by isAvailable, or null before that succeeds; the accountName
     * field is not read here.
     */
    @Override
    public String getAccountName() {
        return this.folderId;
    }

    /**
     * Reads the "notebook" property that authenticate stores on folderId and returns its value, or
     * null when no property object comes back. A 404 instead starts a search for a non-trashed
     * notebooks.json in the app data folder and returns that file's id, or null if none is found.
     * Other Drive errors are rethrown unchanged. Consent and auth failures become TokenException
     * and AuthException.
     */
    @Override
    public String getAuthToken() throws AuthException, TokenException, IOException {
        String messageId = null;
        Log.i(TAG, "[GDriveStorage] getCloudNB in root: " + this.folderId);
        try {
            Property property = buildDriveClient().properties().get(this.folderId, "notebook").execute();
            if (property != null) {
                messageId = property.getValue();
            }
            return messageId;
        } catch (UserRecoverableAuthIOException exception) {
            throw new TokenException();
        } catch (GoogleAuthIOException e) {
            throw new AuthException();
        } catch (Exception exception2) {
            exception2.printStackTrace();
            if (exception2.getClass().equals(GoogleJsonResponseException.class)) {
                GoogleJsonResponseException e2 = (GoogleJsonResponseException) exception2;
                Log.w(TAG, "GoogleJsonResponseException " + e2.getDetails());
                if (e2.getStatusCode() == 404) {
                    Drive.Files.List request = buildDriveClient().files().list();
                    // The query matches the notebooks file by title, by its mime type and by
                    // membership in the app data folder, and excludes trashed copies.
                    request.setQ("title = '" + "notebooks.json" + "' and mimeType = '" + NoteUtils.getMimeType("notebooks.json") + "' and " + "'appdata'" + " in parents and trashed = false ");
                    List<File> files = listAllFiles(request);
                    if (files != null && files.size() > 0) {
                        messageId = files.get(0).getId();
                    }
                    return messageId;
                }
            }
            throw exception2;
        }
    }

    /**
     * Stores notebookId as the "notebook" property on folderId, which is the value getAuthToken
     * later reads. A 403 whose first error reason is quotaExceeded becomes StorageException. Any
     * other Drive or network failure is logged and the method returns normally.
     */
    @Override
    public void authenticate(String notebookId) throws AuthException, TokenException, StorageException {
        Log.i(TAG, "[GDriveStorage] setNotebookId in root " + this.folderId);
        try {
            Drive drive = buildDriveClient();
            Property property = new Property();
            property.setKey("notebook");
            property.setValue(notebookId);
            drive.properties().insert(this.folderId, property).execute();
        } catch (UserRecoverableAuthIOException e) {
            throw new TokenException();
        } catch (GoogleAuthIOException e2) {
            throw new AuthException();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (exception.getClass().equals(GoogleJsonResponseException.class)) {
                GoogleJsonResponseException e3 = (GoogleJsonResponseException) exception;
                Log.w(TAG, "GoogleJsonResponseException " + e3.getDetails());
                if (e3.getStatusCode() == 403 && isQuotaExceeded(e3)) {
                    throw new StorageException();
                }
            }
        }
    }

    /**
     * Lists every non-trashed file with exactly this title and mime type, across all result pages.
     * Each file becomes a FileEntry with its id, etag, and created and modified times in epoch
     * milliseconds. Both values are escaped so that a quote inside them cannot end the query
     * string early. A 404 is rethrown at once; other failures follow the retry loop below.
     */
    @Override
    public List<FileEntry> listEntries(String title, String mimeType) {
        try {
            Log.i(TAG, "[GDriveStorage] getNoteList");
            Exception exception = new NetworkException();
            List<FileEntry> entries = new ArrayList<>();
            int retrys = 0;
            int networkFailNum = 0;
            // Allows up to ten attempts. A failure that happens while the device reports no
            // connected network counts toward a limit of three, and the third such failure ends
            // the loop early with that exception. Every other failure waits and tries again.
            while (retrys < 10) {
                try {
                    Drive.Files.List request = buildDriveClient().files().list();
                    request.setQ("title = '" + escapeQueryValue(title) + "' and mimeType = '" + escapeQueryValue(mimeType) + "' and trashed = false");
                    for (File file : listAllFiles(request)) {
                        DateTime createdTime = file.getCreatedDate();
                        DateTime modifiedTime = file.getModifiedDate();
                        entries.add(new FileEntry(file.getId(), file.getEtag(), createdTime.getValue(), modifiedTime.getValue()));
                    }
                    return entries;
                } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                    // Auth problems are never retried: a needed consent maps to TokenException and
                    // any other auth failure maps to AuthException.
                    throw new TokenException();
                } catch (GoogleAuthIOException e) {
                    throw new AuthException();
                } catch (Exception e2) {
                    exception = e2;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class)) {
                        GoogleJsonResponseException thisException = (GoogleJsonResponseException) exception;
                        Log.w(TAG, "GoogleJsonResponseException " + thisException.getDetails());
                        // A 404 will not change on retry, so it skips the wait and is rethrown.
                        if (thisException.getStatusCode() == 404) {
                            throw exception;
                        }
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            // The cap of 10 limits the exponent to 5. With backoffCount 1 the wait
                            // is (2^0.5 + r) * 1000, about 1414 to 2414 ms; at 4 it is 4000 to
                            // 5000 ms; at the cap it is 32000 to 33000 ms. The counter is shared,
                            // so a failure here also lengthens the waits in other methods until
                            // one of them succeeds and resets it.
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            // exponential back-off with random jitter
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off getNoteList waiting time " + waitTime + "ms");
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception2) {
                        // An interrupted wait is only logged, and the loop goes on to the next
                        // attempt.
                        exception2.printStackTrace();
                    }
                    retrys++;
                }
            }
            // Reached after ten failed attempts, and throws the last recorded failure.
            throw exception;
        } catch (Throwable throwable) {
            // Rethrows whatever escaped, checked exceptions included, even though the method does
            // not declare them.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns every custom property of the file as a map, or null when the file has none. Keys
     * that contain "calendar" are set aside: calendar0, calendar1 and so on up to calendar9 are
     * joined in order, stopping at the first missing or empty chunk, and stored under the single
     * key "calendar". For example, a 64-character calendar0 and a 20-character calendar1 give one
     * 84-character value. A 404 becomes NotFoundException; other failures are retried as in
     * listEntries.
     */
    @Override
    public Map<String, String> getMetadata(String fileId) {
        try {
            Log.i(TAG, "[GDriveStorage] getDOCProp with " + fileId);
            Exception exception = new NetworkException();
            int retrys = 0;
            int networkFailNum = 0;
            while (retrys < 10) {
                try {
                    List<Property> values = buildDriveClient().properties().list(fileId).execute().getItems();
                    synchronized (this.lock) {
                        // A success resets the shared back-off, so the next failure anywhere
                        // starts again from the shortest wait.
                        this.backoffCount = 0;
                    }
                    if (values.isEmpty()) {
                        return null;
                    }
                    Map<String, String> metaData = new HashMap<>();
                    Map<String, String> tempMap = new HashMap<>();
                    for (Property prop : values) {
                        if (prop.getKey().contains("calendar")) {
                            tempMap.put(prop.getKey(), prop.getValue());
                        } else {
                            metaData.put(prop.getKey(), prop.getValue());
                        }
                    }
                    if (!tempMap.isEmpty()) {
                        // join the calendar value stored in numbered chunks
                        StringBuffer calendar = new StringBuffer();
                        for (int i = 0; i < 10; i++) {
                            String value = tempMap.get("calendar" + i);
                            if (TextUtils.isEmpty(value)) {
                                break;
                            }
                            calendar.append(value);
                        }
                        metaData.put("calendar", calendar.toString());
                    }
                    return metaData;
                } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                    throw new TokenException();
                } catch (GoogleAuthIOException e) {
                    throw new AuthException();
                } catch (Exception e2) {
                    exception = e2;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class) && ((GoogleJsonResponseException) exception).getStatusCode() == 404) {
                        throw new NotFoundException();
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off getDOCProp waiting time " + waitTime + "ms, id:" + fileId);
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception2) {
                        exception2.printStackTrace();
                    }
                    retrys++;
                }
            }
            throw exception;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fetches only the download URL, etag and dates, then downloads the body as a string unless
     * noData is set. The entry's etag is read again through getEtag2 after the download, and the
     * first fetch's etag is the fallback if that call fails. The downloaded content, or null when
     * noData is set, is passed to setEtag on the new FileEntry. If no download stream opens, the
     * method returns null without retrying; a 404 becomes NotFoundException.
     */
    @Override
    public FileEntry fetchEntry(String fileId, boolean noData) {
        try {
            Log.i(TAG, "[GDriveStorage] getDOC file id:" + fileId);
            Exception exception = new NetworkException();
            int retrys = 0;
            int networkFailNum = 0;
            while (retrys < 10) {
                try {
                    Drive drive = buildDriveClient();
                    Drive.Files.Get getFile = drive.files().get(fileId);
                    getFile.setFields("downloadUrl,etag,createdDate,modifiedDate");
                    File file = getFile.execute();
                    FileEntry fileEntry = null;
                    if (file != null) {
                        String content = null;
                        if (!noData) {
                            InputStream inputStream = openDownloadStream(drive, file.getDownloadUrl());
                            if (inputStream != null) {
                                content = SyncUtil.readToString(inputStream);
                                if (AppConfig.debugMode) {
                                    // The debug log drops the first "plainText" value. The pattern
                                    // matches the key, the colon, the opening quote and every
                                    // character up to the next quote, so {"plainText":"abc","x":1}
                                    // is logged as {","x":1}.
                                    String log = content.replaceFirst("\"plainText\":\"[^\"]*", "");
                                    Log.d(TAG, "[DEBUG] getDOC content:" + log);
                                }
                            } else {
                                Log.e(TAG, "[getDOC] Can't get the input steam");
                                return null;
                            }
                        }
                        synchronized (this.lock) {
                            this.backoffCount = 0;
                        }
                        String newEtag = file.getEtag();
                        try {
                            // The etag is read separately after the download. If that fails, the
                            // etag from the first request is kept rather than failing the whole
                            // fetch.
                            newEtag = getEtag2(fileId);
                        } catch (Exception exception2) {
                            exception2.printStackTrace();
                        }
                        DateTime createdTime = file.getCreatedDate();
                        DateTime modifiedTime = file.getModifiedDate();
                        fileEntry = new FileEntry(fileId, newEtag, createdTime.getValue(), modifiedTime.getValue()).setEtag(content);
                    } else {
                        Log.w(TAG, "[getDOC] file id is not exist.");
                    }
                    return fileEntry;
                } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                    throw new TokenException();
                } catch (GoogleAuthIOException e) {
                    throw new AuthException();
                } catch (Exception e2) {
                    exception = e2;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class) && ((GoogleJsonResponseException) exception).getStatusCode() == 404) {
                        throw new NotFoundException();
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off getDOC waiting time " + waitTime + "ms, id:" + fileId);
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception2) {
                        exception2.printStackTrace();
                    }
                    retrys++;
                }
            }
            throw exception;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Uploads content as a new file under model.parentId when model.fileId is null, and otherwise
     * replaces an existing file's content and properties. Drive status codes map to distinct
     * exceptions: a 403 with quotaExceeded gives StorageException, a 412 gives QuotaException, and
     * a 404 gives NotFoundException. A 412 arises when the If-Match etag sent by updateFile no
     * longer matches the file on the server. Returns a FileEntry with a freshly read etag and the
     * file's dates.
     */
    @Override
    public FileEntry updateEntry(FileModel model, String content, Map<String, String> meta) {
        try {
            Log.i(TAG, "[GDriveStorage] setDOCTask to parent:" + model.parentId);
            if (AppConfig.debugMode) {
                // replaceFirst is called on content here, so content must not be null while debug
                // mode is on.
                String log = content.replaceFirst("\"plainText\":\"[^\"]*", "");
                Log.d(TAG, "[DEBUG] setDOCTask content:" + log);
            }
            Exception exception = new NetworkException();
            int retrys = 0;
            int networkFailNum = 0;
            while (retrys < 10) {
                try {
                    File insertedFile;
                    if (model.fileId == null) {
                        Log.i(TAG, "[GDriveStorage] setDOCTask upload new file");
                        insertedFile = insertFile(model, content, meta);
                    } else {
                        Log.i(TAG, "[GDriveStorage] setDOCTask update " + model.fileId);
                        insertedFile = updateFile(content, model.fileId, model.etag, meta);
                    }
                    synchronized (this.lock) {
                        this.backoffCount = 0;
                    }
                    // Same etag re-read as in fetchEntry, with the etag from the insert or update
                    // response as the fallback.
                    String newEtag = insertedFile.getEtag();
                    try {
                        newEtag = getEtag2(insertedFile.getId());
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                    DateTime createdTime = insertedFile.getCreatedDate();
                    DateTime modifiedTime = insertedFile.getModifiedDate();
                    return new FileEntry(insertedFile.getId(), newEtag, createdTime.getValue(), modifiedTime.getValue());
                } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                    throw new TokenException();
                } catch (GoogleAuthIOException e) {
                    throw new AuthException();
                } catch (Exception e2) {
                    exception = e2;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class)) {
                        GoogleJsonResponseException e3 = (GoogleJsonResponseException) exception;
                        if (e3.getStatusCode() == 403 && isQuotaExceeded(e3)) {
                            throw new StorageException();
                        } else if (e3.getStatusCode() == 412) {
                            throw new QuotaException();
                        } else if (e3.getStatusCode() == 404) {
                            throw new NotFoundException();
                        }
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off setDOC waiting time " + waitTime + "ms");
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception2) {
                        exception2.printStackTrace();
                    }
                    retrys++;
                }
            }
            throw exception;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Downloads the Drive file fileReference into the local path filePath and returns its etag. It
     * returns null when the file yields no download stream, when the local file cannot be opened,
     * or when Drive answers 404. Other failures are retried with back-off. The elapsed time is
     * logged only on the path that returns no etag.
     */
    @Override
    public String resolveUrl(String fileReference, String filePath) {
        try {
            Log.i(TAG, "[GDriveStorage] try to download " + fileReference);
            long sTime = System.currentTimeMillis();
            Exception exception = new NetworkException();
            int networkFailNum = 0;
            int retrys = 0;
            while (retrys < 10) {
                try {
                    Drive drive = buildDriveClient();
                    Drive.Files.Get getFile = drive.files().get(fileReference);
                    getFile.setFields("downloadUrl,etag");
                    File file = getFile.execute();
                    if (file != null) {
                        boolean downloaded = downloadToFile(drive, file, filePath);
                        synchronized (this.lock) {
                            // The back-off is reset after any completed download attempt,
                            // including one that found no stream.
                            this.backoffCount = 0;
                        }
                        if (downloaded) {
                            return file.getEtag();
                        }
                    }
                    Log.d(TAG, " downloaded cost time:" + (System.currentTimeMillis() - sTime));
                    return null;
                } catch (UserRecoverableAuthIOException e) {
                    throw new TokenException();
                } catch (GoogleAuthIOException e2) {
                    throw new AuthException();
                } catch (FileNotFoundException ioException) {
                    // Only a local file that cannot be opened returns at once; Drive and network
                    // errors go on to the 404 check and the retries below.
                    Log.w(TAG, "[GDriveStorage] cant download cloud file, to return");
                    return null;
                } catch (Exception e3) {
                    exception = e3;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class)) {
                        GoogleJsonResponseException thisException = (GoogleJsonResponseException) exception;
                        Log.w(TAG, "GoogleJsonResponseException " + thisException.getDetails());
                        // A 404 ends the download with null rather than an exception, unlike
                        // fetchEntry and getMetadata.
                        if (thisException.getStatusCode() == 404) {
                            Log.e(TAG, "cloud file not found, to return");
                            return null;
                        }
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off download waiting time " + waitTime + "ms");
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception22) {
                        exception22.printStackTrace();
                    }
                    retrys++;
                }
            }
            throw exception;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Does nothing: folderId, folderReady and backoffCount keep their values.
     */
    @Override
    public void reset() {
    }

    /**
     * Creates a folder when model.mimeType is "application/folder". Otherwise it calls insertFile
     * with no content, which uploads the local file at model.path when a path is set. Returns only
     * the id and etag, with no dates. A 403 with quotaExceeded gives StorageException and a 404
     * gives NotFoundException; other failures are retried.
     */
    @Override
    public FileEntry createEntry(FileModel model) {
        try {
            if (AppConfig.debugMode) {
                Log.i(TAG, "[DEBUG] Upload file '" + model.title + "'");
            }
            Exception exception = new NetworkException();
            int retrys = 0;
            int networkFailNum = 0;
            while (retrys < 10) {
                try {
                    File insertedFile;
                    // equals is called on model.mimeType, so it must not be null.
                    if (model.mimeType.equals("application/folder")) {
                        insertedFile = createFolder(model);
                    } else {
                        insertedFile = insertFile(model, null, null);
                    }
                    synchronized (this.lock) {
                        this.backoffCount = 0;
                    }
                    if (AppConfig.debugMode) {
                        Log.i(TAG, "[DEBUG] Upload file '" + model.title + "' done");
                    }
                    return new FileEntry(insertedFile.getId(), insertedFile.getEtag());
                } catch (UserRecoverableAuthIOException userRecoverableAuthIOException) {
                    throw new TokenException();
                } catch (GoogleAuthIOException e) {
                    throw new AuthException();
                } catch (Exception e2) {
                    exception = e2;
                    exception.printStackTrace();
                    if (exception.getClass().equals(GoogleJsonResponseException.class)) {
                        GoogleJsonResponseException e3 = (GoogleJsonResponseException) exception;
                        Log.w(TAG, "GoogleJsonResponseException " + e3.getDetails());
                        if (e3.getStatusCode() == 403 && isQuotaExceeded(e3)) {
                            throw new StorageException();
                        } else if (e3.getStatusCode() == 404) {
                            throw new NotFoundException();
                        }
                    }
                    if (isNetworkUnavailable()) {
                        networkFailNum++;
                    }
                    if (networkFailNum == 3 || retrys == 10) {
                        throw exception;
                    }
                    try {
                        long waitTime;
                        synchronized (this.lock) {
                            if (this.backoffCount < 10) {
                                this.backoffCount++;
                            }
                            waitTime = (long) ((Math.pow(2.0d, this.backoffCount / 2.0d) + Math.random()) * 1000.0d);
                        }
                        Log.w(TAG, "Back-off waiting time " + waitTime + "ms");
                        Thread.sleep(waitTime);
                    } catch (InterruptedException exception2) {
                        exception2.printStackTrace();
                    }
                    retrys++;
                }
            }
            throw exception;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Deletes the file in a single attempt, with no retries. Returns true on success and false
     * when Drive answers 404, so a file that is already gone is not an error. Other failures
     * propagate, checked ones through sneakyThrow.
     */
    @Override
    public boolean removeEntry(String fileId) throws AuthException, TokenException {
        Log.i(TAG, "Delete old file '" + fileId + "'");
        try {
            buildDriveClient().files().delete(fileId).execute();
            return true;
        } catch (UserRecoverableAuthIOException e) {
            throw new TokenException();
        } catch (GoogleAuthIOException e2) {
            throw new AuthException();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (exception.getClass().equals(GoogleJsonResponseException.class) && ((GoogleJsonResponseException) exception).getStatusCode() == 404) {
                return false;
            }
            throw sneakyThrow(exception);
        }
    }

    /**
     * Builds a new client on every call instead of caching one, and routes its requests through
     * HolderRequestInitializer with this instance. The root URL is read from DriveRootUrl on each
     * call.
     */
    private Drive buildDriveClient() {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), this.credential).setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new HolderRequestInitializer(this)).build();
    }

    /**
     * True when there is no active network or it is not connected. Only the retry loops use it, to
     * count failures toward their limit of three.
     */
    private boolean isNetworkUnavailable() {
        NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Executes the request page by page, adding each page's items, until the next-page token is
     * null or empty, and returns all items together. The request object is changed as it goes. On
     * IOException its page token is cleared before rethrowing, so a later execute of the same
     * request starts again from the first page.
     */
    private List<File> listAllFiles(Drive.Files.List request) throws IOException {
        List<File> results = new ArrayList<>();
        FileList files;
        do {
            try {
                files = request.execute();
                results.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException ioException) {
                request.setPageToken(null);
                throw ioException;
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return results;
    }

    /**
     * Opens the body at downloadUrl through the client's request factory, so the request goes
     * through the same initializer as the API calls. Returns null for a null or empty URL, or when
     * the request throws IOException; callers treat null as "no data".
     */
    private InputStream openDownloadStream(Drive drive, String downloadUrl) {
        InputStream inputStream = null;
        if (downloadUrl != null && downloadUrl.length() > 0) {
            try {
                inputStream = drive.getRequestFactory().buildGetRequest(new GenericUrl(downloadUrl)).execute().getContent();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * Copies the download into filePath and returns true, or returns false when no stream could be
     * opened. Any IOException raised here propagates to resolveUrl. There, FileNotFoundException
     * ends the download and other IO errors are retried.
     */
    private boolean downloadToFile(Drive drive, File file, String filePath) throws IOException {
        InputStream inputStream = openDownloadStream(drive, file.getDownloadUrl());
        if (inputStream != null) {
            SyncUtil.copyToFile(inputStream, filePath);
            return true;
        }
        Log.e(TAG, "Can't get the input steam");
        return false;
    }

    /**
     * Creates a folder titled model.title under model.parentId when that is set, and with no
     * parent otherwise. Gzip is disabled on the request, as for every upload in this class.
     */
    private File createFolder(FileModel model) throws IOException {
        File metaFile = new File();
        metaFile.setTitle(model.title);
        metaFile.setMimeType("application/vnd.google-apps.folder");
        if (model.parentId != null) {
            List<ParentReference> parents = new ArrayList<>();
            parents.add(new ParentReference().setId(model.parentId));
            metaFile.setParents(parents);
        }
        return buildDriveClient().files().insert(metaFile).setDisableGZipContent(true).execute();
    }

    /**
     * Turns each meta entry into one Drive property, except a non-empty "calendar" value, which is
     * split into 64-character chunks keyed calendar0, calendar1 and so on. For example, a
     * 150-character value gives calendar0 (characters 0 to 63), calendar1 (64 to 127) and
     * calendar2 (the last 22). At most ten chunks are produced, and getMetadata joins them back in
     * the same order.
     */
    private ArrayList<Property> buildProperties(Map<String, String> meta) {
        ArrayList<Property> properties = new ArrayList<>();
        for (Map.Entry<String, String> entry : meta.entrySet()) {
            if ("calendar".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                // split the calendar value into numbered chunks of 64 characters
                String value = entry.getValue();
                for (int i = 0; i < 10; i++) {
                    int len = value.length();
                    Property property = new Property();
                    property.setKey("calendar" + i);
                    if (len <= 64) {
                        property.setValue(value);
                        properties.add(property);
                        break;
                    }
                    String chunk = value.substring(0, 64);
                    value = value.substring(64, value.length());
                    property.setValue(chunk);
                    properties.add(property);
                }
            } else {
                Property property2 = new Property();
                property2.setKey(entry.getKey());
                property2.setValue(entry.getValue());
                properties.add(property2);
            }
        }
        return properties;
    }

    /**
     * Picks the upload body: the content string when one is given or when model has no path, and
     * otherwise the local file at model.path. The new file gets model's title and mime type, a
     * single parent from model.parentId, and custom properties only when meta is non-empty.
     */
    private File insertFile(FileModel model, String content, Map<String, String> meta) throws IOException {
        AbstractInputStreamContent mediaContent;
        if (model.path == null || content != null) {
            mediaContent = ByteArrayContent.fromString(model.mimeType, content);
        } else {
            mediaContent = new FileContent(model.mimeType, new java.io.File(model.path));
        }
        File file = new File();
        file.setTitle(model.title);
        file.setMimeType(model.mimeType);
        List<ParentReference> parents = new ArrayList<>();
        parents.add(new ParentReference().setId(model.parentId));
        file.setParents(parents);
        if (meta != null) {
            if (!meta.isEmpty()) {
                file.setProperties(buildProperties(meta));
            }
        }
        return buildDriveClient().files().insert(file, mediaContent).setDisableGZipContent(true).execute();
    }

    /**
     * Fetches the file's current metadata, replaces its properties when meta is non-empty, and
     * uploads content with the mime type NoteUtils gives for notebooks.json, whatever type the
     * file itself has. A non-null etag makes the request send If-Match, so Drive answers 412 if
     * the file changed after that etag was read; a null etag makes the update unconditional.
     */
    private File updateFile(String content, String fileId, String etag, Map<String, String> meta) throws IOException {
        Drive drive = buildDriveClient();
        AbstractInputStreamContent mediaContent = ByteArrayContent.fromString(NoteUtils.getMimeType("notebooks.json"), content);
        File oldfile = drive.files().get(fileId).execute();
        if (meta != null) {
            if (!meta.isEmpty()) {
                oldfile.setProperties(buildProperties(meta));
            }
        }
        Drive.Files.Update updateRequest = drive.files().update(fileId, oldfile, mediaContent);
        if (etag != null) {
            updateRequest.getRequestHeaders().setIfMatch(etag);
        }
        return updateRequest.setDisableGZipContent(true).execute();
    }

    /**
     * Fetches only the etag field. fetchEntry and updateEntry call it after their main request.
     */
    private String getEtag2(String fileId) throws IOException {
        Drive.Files.Get getEtag = buildDriveClient().files().get(fileId);
        getEtag.setFields("etag");
        return getEtag.execute().getEtag();
    }

    /**
     * Returns the account's largest change id from the about resource, and does not use sinceId.
     * Any failure, or a missing value, yields 0.
     */
    @Override
    public long getLargestChangeId2(long sinceId) {
        long newChangeId = 0;
        try {
            Long bigLong = buildDriveClient().about().get().execute().getLargestChangeId();
            if (bigLong != null) {
                newChangeId = bigLong.longValue();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return newChangeId;
    }

    /**
     * Always reports false, without contacting Drive.
     */
    @Override
    public boolean exists(String fileId) {
        return false;
    }

    /**
     * True only when the first listed error reason is "quotaExceeded". A missing error body or an
     * empty error list gives false, and later reasons are not checked.
     */
    private boolean isQuotaExceeded(GoogleJsonResponseException e) {
        if (e == null || e.getDetails() == null) {
            return false;
        }
        GoogleJsonError details = e.getDetails();
        if (details.getErrors() == null || details.getErrors().isEmpty() || !"quotaExceeded".equals(details.getErrors().get(0).getReason())) {
            return false;
        }
        return true;
    }

    // escapes a value placed inside single quotes of a Drive query
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added for each quote would be doubled as well. For example, it's becomes it\'s. Null is
        // returned unchanged.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler requires no throws
        // clause. The cast is erased at runtime, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...), which
        // tells the compiler that the path ends there.
        throw (T) thrown;
    }
}
