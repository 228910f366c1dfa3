/*
 * Downloads a remote PCS file or directory tree to local storage and supports resuming an
 * interrupted download. It is built either from explicit paths and a mode (plain, streaming, or
 * typed streaming) or restored from a database cursor, and the mode is kept in mData1/mData2. The
 * resume point is kept in mData3. run() picks a mode and calls downloadFileFromServer, which walks
 * a growing list of sub-entries. That method creates local directories, expands remote directories
 * into children, and passes each file to downloadFile and then startDownloading. startDownloading
 * writes bytes into a temp file, persisting byte offsets per piece, and each finished temp file is
 * renamed to its formal path.
 */
package com.baidu.pcs;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionBase.PCSRawHTTPResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.baidu.pcs.file.BaiduPCSTaskDBManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class BaiduPCSFileDownload extends BaiduPCSFileTransferTask {
    private static final String TAG = "BaiduPCSFileDownload";
    /**
     * Read buffer size: each network read fills at most 51200 bytes, and offsets and progress are
     * persisted once per piece, so this also sets how often the offsets are saved.
     */
    private static final int MAX_PIECE_SIZE = 50 * 1024;
    /**
     * Header name used to ask the server for the bytes from a saved offset onward when resuming.
     */
    private static final String KEY_RANGE = "RANGE";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String ACCESS_READ_WRITE = "rw";

    /**
     * Path segment values placed after "/rest/2.0/pcs/" in the request URL.
     */
    private static final String MS_COMMAND = "stream";
    private static final String MF_COMMAND = "file";
    private static final String KEY_TYPE = "type";
    private static final String VALUE_METHOD_STREAMING = "streaming";
    private static final String VALUE_METHOD_BATCH_DOWNLOAD = "batchdownload";

    private static final String KEY_ZIP_NAME = "zipname";
    private static final String KEY_ZIP_CONTENT = "zipcontent";
    private static final String VALUE_METHOD = "download";

    private static final String SPLIT_FILE = "/";

    /**
     * mIsStream, mFileType and mBatchDownload pick the download mode. They are set by the
     * constructors or rebuilt from mData1/mData2 in initFromDB, and run() reads them.
     */
    private boolean mIsStream = false;
    private boolean mBatchDownload = false;
    private String mFileType = "";
    private List<String> mBatchSources = new ArrayList<String>();

    private boolean mNeedUnzip = false;
    private List<String> subFileList = new ArrayList<String>();

    /**
     * Mode codes written to mData1 so that a task restored from the database can rebuild its mode.
     * With "2", mData2 holds the file type. With "0", mData2 holds source names separated by '|'.
     */
    private static final String UPLOAD_BATCH = "0";
    private static final String UPLOAD_STRING = "1";
    private static final String UPLOAD_TYPE = "2";
    private static final String UPLOAD_NORMAL = "3";

    /***
     * create a download task
     * 
     * @param mContext activity context
     * @param localDir local directory
     * @param remoteDir PCS server directory
     * @param mFileTaskListener task listener
     */
    public BaiduPCSFileDownload(Context mContext, String localDir, String remoteDir,
            BaiduPCSFileTaskListener mFileTaskListener) {
        // A trailing slash is trimmed so later concatenations with remote sub-paths do not produce
        // "//". For example, "/sdcard/dl/" becomes "/sdcard/dl".
        super(mContext, localDir, remoteDir);
        if (null != localDir && localDir.endsWith(SPLIT_FILE)) {
            this.mLocalPath = localDir.substring(0, localDir.length() - 1);
        }
        if (null != remoteDir && remoteDir.endsWith(SPLIT_FILE)) {
            this.mRemotePath = remoteDir.substring(0, remoteDir.length() - 1);
        }
        this.mFileTaskListener = mFileTaskListener;
        mType = 3;
        // The offset loaded by the superclass becomes the baseline that startDownloading adds
        // newly received bytes to.
        mOrignalOffset = mOffset;
        this.mIsStream = false;
        this.mBatchDownload = false;
        this.mFileType = "";
        this.mData1 = UPLOAD_NORMAL;
        this.mData2 = "";
        // "-1" as the resume marker means no entry is yet complete, so the entry with id 0 (the
        // root) is not skipped by the id check in downloadFileFromServer.
        this.mData3 = "-1";
    }

    /**
     * create a download task
     * 
     * @param mContext activity context
     * @param localDir local directory
     * @param remoteDir PCS server directory
     * @param isStream is stream media
     * @param fileType stream media type
     * @param mFileTaskListener task listener
     */
    public BaiduPCSFileDownload(Context mContext, String localDir, String remoteDir,
            boolean isStream, String fileType, BaiduPCSFileTaskListener mFileTaskListener) {
        super(mContext, localDir, remoteDir);
        if (null != localDir && localDir.endsWith(SPLIT_FILE)) {
            this.mLocalPath = localDir.substring(0, localDir.length() - 1);
        }
        if (null != remoteDir && remoteDir.endsWith(SPLIT_FILE)) {
            this.mRemotePath = remoteDir.substring(0, remoteDir.length() - 1);
        }
        this.mFileTaskListener = mFileTaskListener;
        mType = 3;
        mOrignalOffset = mOffset;
        this.mIsStream = isStream;
        this.mFileType = fileType;
        this.mBatchDownload = false;
        BaiduPCSLog.i(TAG, "remotepath http = " + remoteDir);
        if (this.mIsStream) {
            this.mData1 = UPLOAD_STRING;
            this.mData2 = "";
        } else {
            // A non-stream task records "2" only when a file type is given. Otherwise mData1 and
            // mData2 keep whatever the superclass set.
            if (null != fileType && !fileType.equalsIgnoreCase("")) {
                this.mData1 = UPLOAD_TYPE;
                this.mData2 = mFileType;
            }
        }
        this.mData3 = "-1";
    }

    /**
     * Create download task from DB
     * 
     * @param mContext activity context
     * @param cursor task cursor
     */
    public BaiduPCSFileDownload(Context mContext, Cursor cursor) {
        super(mContext, cursor);
        mType = 3;
        mOrignalOffset = mOffset;
        // Runs after super(mContext, cursor) has loaded mData1 to mData3, because it decodes those
        // stored values.
        initFromDB();
    }

    /**
     * initialize task info from the stored task data
     */
    private void initFromDB() {
        // mData3 holds the id of the last completed sub-entry. Unparsable text falls back to -1,
        // which restarts from the first entry.
        if (!TextUtils.isEmpty(this.mData3)) {
            try {
                this.setFileOffset(Long.parseLong(mData3));
            } catch (Exception e) {
                this.setFileOffset(-1L);
            }
        }
        if (null != mData1) {
            if (mData1.equalsIgnoreCase(UPLOAD_BATCH)) {
                this.mBatchDownload = true;
                if (null == mData2 || mData2.equalsIgnoreCase("")) {
                    return;
                }
                // The stored list is split on '|', and blank names are dropped after trimming. For
                // example, "a.txt| b.txt||" yields the list [a.txt, b.txt].
                String[] array = mData2.split("\\|");
                for (int i = 0; i < array.length; i++) {
                    String name = array[i].trim();
                    if (null == name) {
                        break;
                    }
                    if (!name.equalsIgnoreCase("")) {
                        this.mBatchSources.add(name);
                    }
                }
            } else if (mData1.equalsIgnoreCase(UPLOAD_STRING)) {
                this.mBatchDownload = false;
                this.mIsStream = true;
                this.mFileType = "";
            } else if (mData1.equalsIgnoreCase(UPLOAD_TYPE)) {
                this.mBatchDownload = false;
                this.mIsStream = false;
                this.mFileType = mData2;
            }
        }
    }

    /**
     * Returns false for an empty path or when directory creation throws. downloadFileFromServer
     * treats false as error 39003 and stops.
     */
    private boolean makedir(String filePath) {
        boolean result = false;
        if (TextUtils.isEmpty(filePath)) {
            return result;
        }
        try {
            result = BaiduPCSFileHelper.mkDirs(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves a finished temp file to the path that BaiduPCSFileHelper.changeToFormalPath gives. An
     * existing file at that path is deleted first so the rename is not blocked. Nothing happens if
     * the file is missing or the two paths are equal.
     */
    private void rename(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                String formalPath = BaiduPCSFileHelper.changeToFormalPath(filePath);
                if (!filePath.equals(formalPath)) {
                    File formalFile = new File(formalPath);
                    if (formalFile.exists()) {
                        formalFile.delete();
                    }
                    file.renameTo(formalFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get file or directory info
     * 
     * @return {@link PCSMetaResponse}
     */
    private PCSMetaResponse getFileInfo(String path) {
        // An empty path returns a default response without a network call. Otherwise the metadata
        // is fetched with the shared access token.
        PCSMetaResponse metaResponse = new PCSMetaResponse();
        if (TextUtils.isEmpty(path)) {
            return metaResponse;
        }

        BaiduPCSMeta baiduPCSMeta = new BaiduPCSMeta();
        String access_token = BaiduPCSCommon.getInstance().getAccessToken();
        baiduPCSMeta.setAccessToken(access_token);
        return baiduPCSMeta.meta(path, true);
    }

    /**
     * get Sub File list
     * 
     * @param path remote parent path
     * @return sub file info list
     */
    private List<BaiduPCSFileTransferTask.SubFileInfo> getSubFileList(String path) {
        List<BaiduPCSFileTransferTask.SubFileInfo> subFileList = new ArrayList<BaiduPCSFileTransferTask.SubFileInfo>();
        if (TextUtils.isEmpty(path)) {
            return subFileList;
        }
        String access_token = BaiduPCSCommon.getInstance().getAccessToken();

        BaiduPCSList baiduPCSList = new BaiduPCSList();
        baiduPCSList.setAccessToken(access_token);
        // Children are listed sorted by name, ascending. On a nonzero error code the message is
        // logged and an empty list is returned, so the caller simply adds no children.
        PCSListInfoResponse fileInfoResponse = baiduPCSList.list(path, "name", "asc");
        if (fileInfoResponse.status.errorCode == 0) {
            List<PCSCommonFileInfo> mFileList = fileInfoResponse.list;
            if (null != mFileList) {
                for (int i = 0; i < mFileList.size(); i++) {
                    PCSCommonFileInfo commonFileInfo = mFileList.get(i);
                    if (null == commonFileInfo) {
                        continue;
                    }
                    // Each child starts with id 0 and offset 0. The child keeps its remote path,
                    // directory flag and size for the download loop.
                    BaiduPCSFileTransferTask.SubFileInfo subFileInfo = new BaiduPCSFileTransferTask.SubFileInfo(0,
                            commonFileInfo.path, commonFileInfo.isDir, commonFileInfo.size, 0);
                    subFileList.add(subFileInfo);
                }
            }
        } else {
            BaiduPCSLog.i(TAG, "getFileListInfo resultCode/msg"
                    + fileInfoResponse.status.errorCode + " " + fileInfoResponse.status.message);
        }
        return subFileList;
    }

    /**
     * build a batch download request for the given remote files
     * 
     * @param sources remote file names
     * @param localPath local path, its last segment is used as zip name
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse batchDownloadFiles(List<String> sources, String localPath) {
        BaiduPCSLog.i(TAG, "batchDownloadFiles start" + (sources != null ? sources.toString() : ""));
        PCSSimplefiedResponse response = null;
        // Does nothing unless both the source list and the local path are non-empty.
        if (null != sources && sources.size() > 0 && null != localPath && localPath.length() > 0) {
            List<BasicNameValuePair> spairs = new ArrayList<BasicNameValuePair>();
            spairs.add(new BasicNameValuePair("access_token", getAccessToken()));
            spairs.add(new BasicNameValuePair("method", VALUE_METHOD_BATCH_DOWNLOAD));
            String enclosingURL = "https://pcs.baidu.com/rest/2.0/pcs" + SPLIT_FILE + MF_COMMAND + "?"
                    + buildParams(spairs);
            try {
                // The request body carries the source names under the zip-content key and a zip
                // name taken from the local path's last segment. The query string carries the
                // token and the batch method.
                List<BasicNameValuePair> bodyParams = buildBodyParamsWithList(sources, KEY_ZIP_CONTENT);
                String zipName = localPath.substring(localPath.lastIndexOf(SPLIT_FILE), localPath.length() - 1);
                bodyParams.add(new BasicNameValuePair(KEY_ZIP_NAME, zipName));
                HttpPost request = new HttpPost(enclosingURL);
                request.setEntity(new UrlEncodedFormEntity(bodyParams, Encoding_UTF8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (null == response) {
            response = new PCSSimplefiedResponse();
        }
        BaiduPCSLog.i(TAG, "batchDownloadFiles end");
        return response;
    }

    /**
     * download file with specific range param to server, while needed streaming transfer the file
     * from pcs
     * 
     * @param file source file info(name, size, class...)
     * @param resource remote command, file or stream
     * @param fileType streaming type, empty for a normal download
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse downloadFile(SubFileInfo file, String resource, String fileType) {
        PCSSimplefiedResponse resultInfo = new PCSSimplefiedResponse();

        do {
            if (file == null || TextUtils.isEmpty(file.path)) {
                break;
            }

            // Maps the remote path into the local tree: the part of file.path from
            // mDirectoryNamePosition onward is appended to mLocalPath. For example, with position
            // 7, "/apps/x/docs/a.txt" gives mLocalPath + "/docs/a.txt". When the root itself is a
            // single file, the temp path is built from mLocalPath alone.
            String pathdir = mLocalPath + file.path.substring(mDirectoryNamePosition);
            String tempPath = BaiduPCSFileHelper.createTempPath(mRootPathIsDir ? pathdir : mLocalPath);
            try {
                File localFile = new File(tempPath);
                // empty remote file: only create the local file
                if (file.size <= 0) {
                    if (localFile.exists()) {
                        if (localFile.length() > 0) {
                            localFile.delete();
                        } else {
                            resultInfo.errorCode = 0;
                            return resultInfo;
                        }
                    }
                    if (localFile.createNewFile()) {
                        resultInfo.errorCode = 0;
                    } else {
                        resultInfo.errorCode = 31068;
                        resultInfo.message = "create file failed";
                    }
                    return resultInfo;
                }
            } catch (Exception e) {
                // ignored, continue with the download request
            }

            List<BasicNameValuePair> spairs = new ArrayList<BasicNameValuePair>();
            String method = VALUE_METHOD;

            // A non-empty file type switches the method to streaming and adds the type parameter
            // ahead of the others.
            if (null != fileType && fileType.length() > 0) {
                method = VALUE_METHOD_STREAMING;
                spairs.add(new BasicNameValuePair(KEY_TYPE, fileType));
            }

            // set params
            spairs.add(new BasicNameValuePair("method", method));
            spairs.add(new BasicNameValuePair("access_token", getAccessToken()));
            spairs.add(new BasicNameValuePair("path", file.path));

            String enclosingURL;
            // Plain downloads go to the d.pcs host and streaming ones go to pcs.baidu.com. Either
            // way `resource` ("file" or "stream") becomes the path segment. The stream mode passes
            // no type, so it uses the d.pcs host with the "stream" segment.
            if (method.equals(VALUE_METHOD)) {
                enclosingURL = "https://d.pcs.baidu.com/rest/2.0/pcs"
                        + SPLIT_FILE
                        + resource
                        + "?" + buildParams(spairs);
            } else {
                enclosingURL = "https://pcs.baidu.com/rest/2.0/pcs"
                        + SPLIT_FILE
                        + resource
                        + "?" + buildParams(spairs);
            }

            HttpRequestBase request = new HttpGet(enclosingURL);

            resultInfo = startDownloading(request, file, tempPath);
        } while (false);
        BaiduPCSLog.i(TAG, "downloadFile end");

        return resultInfo;
    }

    /**
     * downloadFileFromServer
     * 
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse downloadDirectory() {
        // Plain mode: "file" resource, no type, so the method is "download".
        return downloadFileFromServer(MF_COMMAND, null);
    }

    /**
     * downloadFileFromServer
     * 
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse downloadFileFromStream() {
        // Stream mode: "stream" resource with no type.
        return downloadFileFromServer(MS_COMMAND, null);
    }

    /**
     * downloadFileFromServer with specific codec type
     * 
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse downloadFileWithSpecificCodecType(String codecType) {
        // Typed mode: "file" resource with a type, which makes downloadFile use the streaming
        // method.
        return downloadFileFromServer(MF_COMMAND, codecType);
    }

    /**
     * downloadFileFromServer
     * 
     * @param cmd command, file or stream
     * @param codecType codec type
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse downloadFileFromServer(String cmd, String codecType) {
        PCSSimplefiedResponse response = new PCSSimplefiedResponse();

        // Must run before the loop, because every local path is derived from
        // info.path.substring(mDirectoryNamePosition).
        computerDirectoryNamePosition(mRemotePath);

        // Restores the sub-entries saved by an earlier run. The argument matches the mType these
        // constructors set. The metadata lookup runs only if nothing was saved.
        if (mSubFileInfoList.size() <= 0) {
            mSubFileInfoList = getSubFileInfoListFromDB(3);

            if (this.needQuit()) {
                return response;
            }
        }

        if (mSubFileInfoList.size() <= 0) {
            // On a fresh start the root's metadata gives its size and directory flag. The root is
            // seeded as entry id 0, carrying the task's current size and offset.
            PCSMetaResponse metaResponse = getFileInfo(mRemotePath);

            if (this.needQuit()) {
                return response;
            }

            // A metadata failure sets state 106 and reports the server's code and message before
            // any download starts.
            if (metaResponse.status.errorCode != 0) {
                setTaskState(106);
                notifyStatus(metaResponse.status.errorCode, metaResponse.status.message);
                return response;
            } else {
                if (mSize <= 0) {
                    if (metaResponse.commonFileInfo.size > 0) {
                        setFileSize(metaResponse.commonFileInfo.size);
                    }

                    notifyProgress(0, mSize);
                }

                mSubFileInfoList.add(new SubFileInfo(0, mRemotePath, metaResponse.commonFileInfo.isDir, mSize,
                        mOffset));
            }
        }

        String failed_file_path = "";
        int i = 0;
        // The list grows while it is iterated, because directories append their children. This
        // gives a breadth-first walk that ends only when no new entries are added or the loop
        // breaks.
        for (i = 0; i < mSubFileInfoList.size(); i++) {
            if (this.needQuit()) {
                break;
            }

            SubFileInfo info = mSubFileInfoList.get(i);

            if (info == null) {
                response.errorCode = 0;
                continue;
            }

            // Entries with id at or below the saved resume marker (mData3) were finished in an
            // earlier run and are skipped as successes.
            if (info.id <= getFileOffset()) {
                response.errorCode = 0;
                continue;
            }

            // Remembered so a failure message can name the entry being handled when the loop
            // stopped.
            failed_file_path = info.path;
            if (info.isDir) {
                String dirPath = mLocalPath + info.path.substring(mDirectoryNamePosition);
                if (!makedir(dirPath)) {
                    response.errorCode = 39003;
                    response.message = "make dir failed";
                    break;
                }

                List<SubFileInfo> subFileInfoList = getSubFileList(info.path);
                if (null != subFileInfoList) {
                    // Children are saved to the task database before they are appended, so a later
                    // run can restore the expanded list from getSubFileInfoListFromDB.
                    BaiduPCSTaskDBManager.createTask(mContext, BaiduPCSFileDownload.this, subFileInfoList);
                    for (int j = 0; j < subFileInfoList.size(); j++) {
                        SubFileInfo subFileInfo = subFileInfoList.get(j);
                        if (subFileInfo == null) {
                            continue;
                        }
                        mSubFileInfoList.add(subFileInfo);
                    }

                    subFileInfoList.clear();
                }

                // Moves the resume marker past this directory once its local folder exists and its
                // children are queued.
                setCurrentFileOffset(info.id, "data3");
                response.errorCode = 0;
                continue;
            } else {
                // When the only file is the root itself, local paths use mLocalPath directly
                // instead of a mirrored sub-path.
                if (info.path.equals(mRemotePath)) {
                    mRootPathIsDir = false;
                }

                // A file whose saved offset already reaches its size is only finalized: the marker
                // is recorded and the temp file is renamed, with no request sent.
                if (info.size > 0 && info.offset >= info.size) {
                    setCurrentFileOffset(info.id, "data3");
                    rename(BaiduPCSFileHelper.createTempPath(mRootPathIsDir ? mLocalPath
                            + info.path.substring(mDirectoryNamePosition) : mLocalPath));
                    response.errorCode = 0;
                    continue;
                }
                response = downloadFile(info, cmd, codecType);
                if (response.errorCode == 0) {
                    setCurrentFileOffset(info.id, "data3");
                    rename(BaiduPCSFileHelper.createTempPath(mRootPathIsDir ? mLocalPath
                            + info.path.substring(mDirectoryNamePosition) : mLocalPath));
                    continue;
                } else if (response.errorCode == 31066) {
                    if (info.offset <= 0 && mRootPathIsDir) {
                        BaiduPCSLog.w(TAG, "The file " + info.path + " not exist");
                        response.errorCode = 0;
                        response.message = null;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (!this.needQuit()) {
            // Success needs the loop to reach the end (a break leaves i short) and the last result
            // to be 0. This sets state 110 and reports full progress. Any other outcome sets 106.
            if (i == mSubFileInfoList.size() && response.errorCode == 0) {
                setTaskState(110);
                notifyProgress(mSize, mSize);
            } else {
                setTaskState(106);
            }

            if (response.errorCode != 0) {
                response.message += "-failed_file_path:" + failed_file_path;
            }

            notifyStatus(response.errorCode, response.message);
        }

        return response;
    }

    /**
     * Send http request to get file again and continue to writing file where it left in last time.
     * If download no file, download it from the 0 location.
     * 
     * @param request http base request
     * @param subFileInfo child file path info(name,size,id, local path, remote path...)
     * @param filePath local file path
     * @return {@link PCSSimplefiedResponse}
     */
    private PCSSimplefiedResponse startDownloading(HttpRequestBase request, SubFileInfo subFileInfo, String filePath) {
        BaiduPCSLog.i(TAG, "startDownloading start");
        PCSSimplefiedResponse response = new PCSSimplefiedResponse();

        RandomAccessFile outputStream = null;
        HttpClient httpClient = null;
        long length = 0;
        long counter = 0;
        long lastNotifyTime = 0;

        // Baseline of total bytes before this file, which newly written bytes are added to.
        mOrignalOffset = this.getmOffset();

        try {
            // Open local path
            File file = new File(filePath);
            // Reconciles the temp file with the saved offset. If the file is missing, or its
            // length differs from the offset, the file's bytes are removed from the task total and
            // the file restarts at 0. For example, total 900 with file offset 300 and no temp file
            // gives setOffset(..., 600, id, 0).
            if (!file.exists() && subFileInfo.offset > 0) {
                setOffset(mTaskId, mOffset - subFileInfo.offset, subFileInfo.id, 0);
                mOrignalOffset = this.getmOffset();
                subFileInfo.offset = 0;
            } else if (file.exists()
                    && file.length() != subFileInfo.offset) {
                file.delete();

                if (subFileInfo.offset > 0) {
                    setOffset(mTaskId, mOffset - subFileInfo.offset, subFileInfo.id, 0);
                    mOrignalOffset = this.getmOffset();
                    subFileInfo.offset = 0;
                }
            }

            // Request http with specific offset
            if (subFileInfo.size > 0 && subFileInfo.offset > 0) {
                request.setHeader(KEY_RANGE, "bytes=" + subFileInfo.offset
                        + "-");
                BaiduPCSLog.i(TAG, "startDownloading offset:" + subFileInfo.offset + " size:" + subFileInfo.size);
            }

            httpClient = makeHttpClient();
            PCSRawHTTPResponse res = sendHttpRequest(request, httpClient);
            response.message = res.message;
            if (this.needQuit()) {
                return response;
            }

            // A missing HTTP response becomes error 39008.
            if (res.response == null) {
                BaiduPCSLog.i(TAG, "startDownloading response.response null");
                response.errorCode = 39008;
                response.message = "server respomse null";
                return response;
            }

            // Only 200 or 206 opens the local file for writing. Any other status has its body
            // parsed into the returned error.
            if (HttpStatus.SC_OK == res.response.getStatusLine().getStatusCode()
                    || HttpStatus.SC_PARTIAL_CONTENT == res.response.getStatusLine().getStatusCode()) {
                outputStream = new RandomAccessFile(filePath, ACCESS_READ_WRITE);
            } else {
                BaiduPCSActionInfo.PCSSimplefiedResponse pcsResponse = super.parseSimplefiedResponse(res.response);
                response = pcsResponse;
                return response;
            }

            // Get input stream and output content to local file
            InputStream inputStream = res.response.getEntity().getContent();
            if (null != outputStream && null != inputStream) {
                // Resumed writes start at the saved offset. A fresh download writes from byte 0.
                if (subFileInfo.size != 0 && subFileInfo.offset != 0) {
                    BaiduPCSLog.i(TAG, "startDownloading from last stop:"
                            + mOrignalOffset + " mSize:" + mSize);
                    outputStream.seek(subFileInfo.offset);
                }

                byte[] data = new byte[MAX_PIECE_SIZE];

                // Each piece is written and then persisted: the task total becomes mOrignalOffset
                // + counter and the file offset becomes subFileInfo.offset + counter. Progress is
                // sent only when notifyProgressWithInterval allows it, and it returns the updated
                // timestamp. For example, a baseline of 600 and one 51200-byte read persist a
                // total of 51800.
                while (!this.needQuit() && (length = inputStream.read(data, 0, data.length)) > 0) {
                    outputStream.write(data, 0, (int) length);
                    counter += length;

                    setOffset(mTaskId, counter + mOrignalOffset, subFileInfo.id, subFileInfo.offset + counter);
                    lastNotifyTime = notifyProgressWithInterval(lastNotifyTime, counter
                            + mOrignalOffset, mSize);
                }
                // Data is flushed to disk before success is reported, so the persisted offsets
                // match what the file holds.
                outputStream.getFD().sync();
                long contentLength = res.response.getEntity().getContentLength();
                // Success needs no quit request, and either an unknown content length (negative)
                // or at least that many bytes received. Otherwise errorCode is not set to 0 here.
                if (!this.needQuit() && (contentLength < 0 || counter >= contentLength)) {
                    response.errorCode = 0;
                }
            }
        } catch (FileNotFoundException fe) {
            response.message = fe.getMessage();
            fe.printStackTrace();
        } catch (IOException e) {
            response.message = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            response.message = e.getMessage();
            e.printStackTrace();
        } finally {
            BaiduPCSLog.i(TAG, "startDownloading resultCode/msg"
                    + response.errorCode + " " + response.message);
            // Runs on every exit path, so the in-memory entry's offset keeps up with the bytes
            // actually written. The file is closed and the connection manager is shut down even
            // after errors.
            subFileInfo.offset += counter;
            closeRandomAccessFile(outputStream);
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return response;
    }

    /**
     * delete task, clear task info and the temp file which task has generated
     */
    @Override
    protected void remove() {
        BaiduPCSLog.i(TAG, "remove delete file " + mSize);
        // Checked before super.remove() runs. The local file is deleted only when the task state
        // is not 110 or the file is shorter than mSize. A complete download is kept.
        File file = new File(mLocalPath);
        boolean isExist = false;
        if (file.exists()) {
            long length = file.length();
            if (getCurrentState() == 110 && (length >= mSize)) {
            } else {
                isExist = true;
            }
        }
        super.remove();
        if (isExist && !file.delete()) {
            BaiduPCSLog.e(TAG, "delete file failed");
        }
    }

    /**
     * start Download
     */
    @Override
    public void run() {
        try {
            // The task lock is held for the whole run. The finally block always decrements
            // mRunningOrWaitingTasks, clears the cancel flag and releases the lock, including on
            // the early returns.
            mRunningTaskLock.lock();
            mIsCancelledTask = false;
            BaiduPCSLog.i(TAG, "directoryDownloadFile----run start: isStream:" + this.mIsStream + " fileType:"
                    + this.mFileType);

            if (this.needQuit()) {
                return;
            }

            // If the local path check fails, the task ends with state 106 and error 39009 before
            // any network call.
            if (!BaiduPCSFileHelper.loadFileSuccess(mLocalPath)) {
                setTaskState(106);
                notifyStatus(39009, "file load failed" + "-failed_file_path:"
                        + mLocalPath);
                return;
            }

            // A task already in state 110 only re-reports full progress and a zero status.
            // Otherwise it enters state 104 and picks a mode: stream first, then typed when
            // mFileType is non-empty, otherwise plain.
            if (mCurrentState == 110) {
                notifyProgress(mSize, mSize);
                notifyStatus(0, null);
            } else {
                setTaskState(104);
                notifyStatus(0, "task begin running");

                if (this.mIsStream) {
                    downloadFileFromStream();
                } else {
                    if (null != mFileType && !mFileType.equalsIgnoreCase("")) {
                        downloadFileWithSpecificCodecType(mFileType);
                    } else {
                        downloadDirectory();
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            BaiduPCSLog.i(TAG, " mRunningOrWaitingTasks is " + mRunningOrWaitingTasks);
            mRunningOrWaitingTasks.getAndDecrement();
            this.mIsCancelledTask = false;
            mRunningTaskLock.unlock();
        }
        BaiduPCSLog.i(TAG, "directoryDownloadFile----run end");
    }

}
