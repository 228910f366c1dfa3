/*
 * Uploads a local file to a Baidu PCS remote path as a resumable task whose progress is kept in a
 * database row. run() takes mRunningTaskLock, sets state 104 and calls startUploadingByTask, which
 * first lets needUpload ask the server for a content match that can finish the task without
 * sending bytes. Otherwise a file smaller than the chosen piece size goes up in one request. A
 * larger one goes up piece by piece to temporary storage and is merged with createSuperFile. Piece
 * MD5s and the byte offset are saved after each accepted piece so the cursor constructor can
 * resume, and mIsPause and the shared counter mRunningOrWaitingTasks are checked between steps to
 * stop early.
 */
package com.baidu.pcs;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionBase.PCSRawHTTPResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSQuotaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSUploadSameNameFile;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.baidu.pcs.file.BaiduPCSTaskDBManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduPCSFileUploadTask extends BaiduPCSFileTransferTask {

	/**
	 * Multipart file name given to each piece sent to temporary storage; such pieces carry no
	 * remote path.
	 */
	private static final String TEM_FILE_NAME = "upload.tmp";
	private static final String KEY_ON_DUP = "ondup";
	private static final String VALUE_METHOD_CREATE_SUPER_FILE = "createsuperfile";
	private static final String VALUE_METHOD_UPLOAD = "upload";

	private static final String VALUE_TEM_FILE = "tmpfile";

	/**
	 * 最大分片数
	 */
	private static final int MAX_PIECES = 1024;
	/**
	 * Step by which uploadFileInMutiplePieces grows the piece size when the current size times
	 * MAX_PIECES cannot cover the file.
	 */
	private static final int MAX_PIECE_SIZE = 100 * 1024;
	private static final String KEY_TYPE = "type";
	private static final String KEY_BLOCK_LIST = "block_list";
	/**
	 * Database column that stores the piece MD5s joined by '|'; the cursor constructor reads it
	 * back into mPiecesMd5sForBigFile.
	 */
	private static final String MD5_COLUMEN_NAME = "data2";
	private static final String TAG = "FileUploadTask";
	/**
	 * MD5 of each piece accepted by the server, in file order; it becomes the block_list sent to
	 * createSuperFile and is persisted after each piece.
	 */
	private List<String> mPiecesMd5sForBigFile = new ArrayList<String>();
	/**
	 * Enum form of mUploadSameNameFile, passed to the cloud match; set by
	 * createUploadSameNameFileClass.
	 */
	private PCSUploadSameNameFile mClassUploadSameNameFile = null;
	/**
	 * Piece size in bytes; setMaxPieceSize replaces this default from the file size before an
	 * upload starts.
	 */
	private int mMaxPieceSize = 300 * 1024;
	private boolean isRapidUploaded = false;
	
	
	/**
	 * Rebuilds a stored task from its database row: the MD5 list comes from data2, e.g.
	 * "a1b2c3|d4e5f6" gives two entries, with blank entries or entries of two characters or fewer
	 * dropped; the same-name policy comes from data3 and is also turned into its enum form.
	 */
	public BaiduPCSFileUploadTask(Context context, Cursor cursor) {
		super(context, cursor);
		this.setFileName(BaiduPCSFileHelper.getFileName(mLocalPath));
		if(mData2 != null && !mData2.equalsIgnoreCase("")){
			BaiduPCSLog.i(TAG,"data2----"+mData2);
			// The pipe is escaped because split takes a regular expression, in which a bare |
			// would match the empty string.
			String[] md5s = mData2.split("\\|");
			
			for(int i = 0; i < md5s.length; i++){
				String md5s0 = md5s[i].trim();
				if(!md5s0.equalsIgnoreCase("") && md5s0.length() > 2)
					mPiecesMd5sForBigFile.add(md5s0);
			}
		}
		mType = 0;
		mUploadSameNameFile = mData3;
		this.createUploadSameNameFileClass();
	}

	/**
	 * Creates a fresh task with no stored piece MD5s and with mData3 cleared; setSameNameFile can
	 * set a policy later.
	 */
	public BaiduPCSFileUploadTask(Context context, String localPath,
			String remoteDir, BaiduPCSFileTaskListener fileTaskListener) {
		super(context, localPath, remoteDir);
		this.mFileTaskListener = fileTaskListener;
		mType = 0;
		mData3 = null;
	}

	/**
	 * 查询是否需要上传
	 */
	private boolean needUpload(String localPath, String remoteDstPath) {

		// Returns true when bytes still have to be sent. On a resume (mOffset > 0) or for files
		// under 256 KB the server check is skipped; otherwise cloudMatch decides, and on a match
		// the task is completed here with full progress and state 110, and false is returned.
		long length = 0;
		//判断是否断点续传
		if (mOffset > 0) {
			return true;
		}
		else {
			
			File file = new File(localPath);
			if (file != null) {
				length = file.length();
			}
			this.setFileSize(length);
			//如果文件小那么不进行探测
			if(length < 256 * 1024){
				return true;
			}
			
			//先判断是否秒传
			PCSFileInfoResponse sliceInfo = cloudMatch(localPath, remoteDstPath);
			// For code 31061 the remote file's block list is compared with the recorded piece
			// MD5s. An exact match is shown as a finished upload; otherwise the task fails with
			// state 106. In both cases no upload follows.
			if(sliceInfo.status.errorCode == 31061){
				
				//如果用户已经暂停
				if(mIsPause || mRunningOrWaitingTasks.get() > 1){
					// A pause or another counted task only gets a neutral status, without a state
					// change.
					notifyStatus(0, "task paused/deleted by user");
				}
				else if(hasCreatedSuperFileBefore(mPiecesMd5sForBigFile, remoteDstPath)){
					//表现为秒传
					//如果已经合并成功
					setCurrentOffset(length);
					if(mIsPause || mRunningOrWaitingTasks.get() > 1){
						notifyStatus(0, "task paused/deleted by user");
					}
					else{
						sliceInfo.status.errorCode = 0;
						notifyProgress(length,length);
						setTaskState(110);
						sliceInfo.status.message = "cloud upload success";
						notifyStatus(sliceInfo.status.errorCode, sliceInfo.status.message);
					}
				}
				else{
					setTaskState(106);
					notifyStatus(sliceInfo.status.errorCode, sliceInfo.status.message);
				}
				BaiduPCSLog.i(TAG,
						"startFileTask errorcode:" + sliceInfo.status.errorCode+"  message: "+sliceInfo.status.message);
				return false;
			}
			else if (sliceInfo.status.errorCode == 0) {
				//秒传 展现为上传进度100%
				setCurrentOffset(length);
				//如果用户已经暂停
				if(mIsPause || mRunningOrWaitingTasks.get() > 1){
					notifyStatus(0, "task paused/deleted by user");
				}
				else{
					notifyProgress(length,length);
					setTaskState(110);
					if(sliceInfo.status.message == null)
					sliceInfo.status.message = "cloud upload success";
					notifyStatus(sliceInfo.status.errorCode, sliceInfo.status.message);
				}
				BaiduPCSLog.i(TAG,
						"startFileTask errorcode:" + sliceInfo.status.errorCode+"  message: "+sliceInfo.status.message);
				isRapidUploaded = true;
				return false;
				
			}
			else{
				return true;
			}
		}
	}
	/**
	 * Runs BaiduCloudMatch for the local file and destination with the token and same-name policy;
	 * needUpload treats code 0 as a finished upload without transfer.
	 */
	private PCSFileInfoResponse cloudMatch(String localPath, String remoteDstPath) {
		BaiduCloudMatch match = new BaiduCloudMatch(getAccessToken());
		match.setUploadSameNameFile(mClassUploadSameNameFile);
		return match.cloudMatch(localPath, remoteDstPath);
	}
	
	/**
	 * 判断文件是否在分版之后秒传
	 */
	private boolean hasCreatedSuperFileBefore(List<String>md5List,String remoteFilePath) {
		
		// Returns true only when the remote file's meta block list holds the same MD5s as md5List,
		// in the same order and count. A null list, an empty path, a failed meta call or a missing
		// block list give false.
		if(md5List == null)
			return false;
		if(remoteFilePath == null || remoteFilePath.length()<=0)
			return false;
		BaiduPCSMeta mt = new BaiduPCSMeta();
		mt.setAccessToken(getAccessToken());
		PCSMetaResponse mr = new PCSMetaResponse();
		mr =  mt.meta(remoteFilePath, false);
		
		if(mr != null && mr.status.errorCode == 0)
		{
			if(mr.commonFileInfo != null)
			{
				// The block list is parsed as text of the form ["m1","m2"]; the outer brackets are
				// cut off here, and each entry's quotes are cut off below.
				String blocksStringStart = mr.commonFileInfo.blockList;
				if(blocksStringStart != null)
					blocksStringStart = blocksStringStart.substring(1, blocksStringStart.length()-1);
			
				
				int size = md5List.size();
				// When no piece md5s were recorded, the whole-file md5 is compared as the only entry,
				// in a copy, so the caller's list (usually mPiecesMd5sForBigFile) stays empty for a
				// later upload in pieces.
				if(size <= 0)
				{//一个大文件一个分片
					md5List = new ArrayList<String>(md5List);
					String str = BaiduPCSFileHelper.getFileMD5String(mLocalPath);
					if(str != null){
						md5List.add(str);
						
					}
					size = md5List.size();
				}
				String blocksString = blocksStringStart;
				int i=0;
				// Walks the comma-separated entries, stopping at the last entry (no comma left) or
				// at the first mismatch. Example: with md5List [m1,m2] and text "m1","m2", index 0
				// matches and leaves "m2", then no comma is found at index 1.
				for( ; i< size && blocksString != null; i++)
				{
					int pos = blocksString.indexOf(",");
					
					if(pos < 0)
						break;
					
					String blockString = blocksString.substring(0,pos);
					if(blockString != null)
						blockString = blockString.substring(1,blockString.length()-1);
					blocksString = blocksString.substring(pos+1);
					if(!(md5List.get(i).equals(blockString)))
					{
						break;
					}
					
				}	
				// The counts match only if the loop stopped exactly at the last index; the
				// remaining entry, unquoted, must then equal the last MD5. In the example i is 1
				// and size-1 is 1, so "m2" is compared with m2.
				if(i == --size && blocksString != null)
				{
					if(blocksString != null)
						blocksString = blocksString.substring(1,blocksString.length()-1);
					if(md5List.get(i).equals(blocksString))
					{
						return true;//不用合并--已合并过
					}
				}
			}
		}
		return false;
	}
	
	

	/**
	 * Merges the uploaded pieces into the file at blockStartOffset, which is sent as the path
	 * parameter, by posting {"block_list":[...]} as the form field param, with the same-name
	 * policy as ondup. With an empty list or path it returns a fresh response without sending
	 * anything.
	 */
	private PCSFileInfoResponse createSuperFile(List<String> md5List,String blockStartOffset) {
		boolean isPause = mIsPause;
		PCSFileInfoResponse response = new PCSFileInfoResponse();
		if (md5List != null && md5List.size() > 0 && blockStartOffset != null && blockStartOffset.length() > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("method", VALUE_METHOD_CREATE_SUPER_FILE));
			params.add(new BasicNameValuePair("access_token", getAccessToken()));
			params.add(new BasicNameValuePair("path", blockStartOffset));
			if(mUploadSameNameFile != null){
				params.add(new BasicNameValuePair(KEY_ON_DUP, mUploadSameNameFile));
			}
			String url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + buildParams(params);
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			if (md5List != null) {
				
				JSONArray jsonArray = new JSONArray(md5List);
				Map<String, JSONArray> jsonMap= new HashMap<String, JSONArray>();
				jsonMap.put(KEY_BLOCK_LIST, jsonArray);
				JSONObject jsonObject = new JSONObject(jsonMap);

				formParams.add(new BasicNameValuePair("param", jsonObject.toString()));
				BaiduPCSLog.i(TAG,"md5list----"+jsonObject.toString());
			}
			if(isPause){
				BaiduPCSLog.i(TAG,"createSuperFile--pause--");
			}

			HttpPost request = new HttpPost(url);
			try {
				request.setEntity(new UrlEncodedFormEntity(formParams, "utf-8"));
				PCSRawHTTPResponse raw = sendHttpRequest(request, makeHttpClient());
				if (raw != null) {
					response.status.message = raw.message;
					response = parseFileInfo(raw.response);
					// If the server answers 31061 but the remote file already carries the same
					// block list, the merge is reported as success.
					if(response.status.errorCode == 31061){
						boolean isTrue = hasCreatedSuperFileBefore(md5List, blockStartOffset);
						if(isTrue){
							response.status.errorCode = 0;
							response.status.message = null;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				response.status.message = e.getMessage();
			}
		}
		return response;
	}

	/**
	 * Builds the upload POST: with a path the bytes go straight to that remote file; with a null
	 * or empty path the request asks for type=tmpfile, and the MD5 returned for the piece is later
	 * listed in createSuperFile.
	 */
	private HttpPost makePostUrl(String path) {
		HttpPost request = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", VALUE_METHOD_UPLOAD));
		params.add(new BasicNameValuePair("access_token", getAccessToken()));
		if (path != null && path.length() > 0)
			params.add(new BasicNameValuePair("path", path));
		else
			params.add(new BasicNameValuePair(KEY_TYPE, VALUE_TEM_FILE));
		if(mUploadSameNameFile != null){
			params.add(new BasicNameValuePair(KEY_ON_DUP, mUploadSameNameFile));
		}
		String url = "https://pcs.baidu.com/rest/2.0/pcs/file?" + buildParams(params);
		if (url != null && url.length() > 0)
			request = new HttpPost(url);
		return request;
	}

	/**
	 * Writes the piece MD5s joined by '|' to the data2 column, dropping the trailing separator;
	 * nothing is written when the list is empty or the file client is closed.
	 */
	private void setPieceMd5ForBigFile() {
		if(!mFileClientClosed){
			StringBuffer buffer = new StringBuffer();
			int size = mPiecesMd5sForBigFile.size();
			if(size > 0){
				Iterator<String>iterator = mPiecesMd5sForBigFile.iterator();
				while(iterator.hasNext()){
					buffer.append(iterator.next());
					buffer.append("|");
				}
				int len = buffer.length();
				String string = buffer.substring(0, len-1);
				BaiduPCSLog.i(TAG,"md5list----"+string);
				BaiduPCSTaskDBManager.updateTask(mContext, mTaskId, string, MD5_COLUMEN_NAME);
			}
		}
		
	}
	
	/**
	 * Keeps mOffset and the database row in step after a piece: the offset plus the joined MD5s
	 * when any exist, otherwise the offset alone. The in-memory offset is set even when
	 * mFileClientClosed skips the database write.
	 */
	private void updateOffsetAndMd5(long offset){
		mOffset = offset;
		if (!mFileClientClosed) {
			StringBuffer buffer = new StringBuffer();
			int size = mPiecesMd5sForBigFile.size();
			if(size > 0){
				Iterator<String>iterator = mPiecesMd5sForBigFile.iterator();
				while(iterator.hasNext()){
					buffer.append(iterator.next());
					buffer.append("|");
				}
				int len = buffer.length();
				String string = buffer.substring(0, len-1);
				BaiduPCSLog.i(TAG,"md5list----"+string);
				BaiduPCSTaskDBManager.updateTaskOffsetAndMd5(mContext, mTaskId, offset,string);
			}
			else{
				BaiduPCSTaskDBManager.updateTaskOffset(mContext, mTaskId, offset);
			}
		}
	}
	
	

	/**
	 * Sends the file from mOrignalOffset onward in fixed-size pieces to temporary storage, one
	 * request per piece, reusing one HttpPost and one client. Once every byte is sent without
	 * error or pause, it merges the pieces with createSuperFile. The final state is 110 on
	 * success, 106 on failure and 105 when paused; a cancel by the task counter leaves the state
	 * untouched.
	 */
	private PCSFileInfoResponse uploadFileInMutiplePieces(File file, String remoteDstPath) {
		PCSFileInfoResponse response = new PCSFileInfoResponse();
		if (file != null) {
			boolean error = false;
			boolean isFinished = false;
			RandomAccessFile rfile = null;
			long totalSize = file.length();
			try {
				rfile = new RandomAccessFile(file, "r");
				long doneLength = mOrignalOffset;
				long lastnotify_upload_progress_time = 0;
				BaiduPCSLog.i(TAG,"----------onProgress------"+"upload from last stop----"+doneLength + " " + totalSize);
				notifyProgress(doneLength, totalSize);
				//分片数超过MAX_PIECES时加大分片
				int maxSize = mMaxPieceSize;
				int i = 1;
				// Grows the piece size until at most MAX_PIECES pieces cover the file. Example: 2
				// GB with a 1 MB start would need 2048 pieces, so 200 KB, 300 KB and so on are
				// tried up to 2100 KB (i = 21), the first size whose 1024 pieces exceed 2 GB.
				while (maxSize * (long) MAX_PIECES < totalSize) {
					i++;
					maxSize = MAX_PIECE_SIZE * i;
				}
				BaiduPCSLog.i(TAG,"----------maxSize:"+maxSize+" doneLength:"+doneLength+" length:"+totalSize);
				// An offset equal to the size means every piece was sent before but no merge
				// happened; the loop below is skipped and only createSuperFile runs.
				if (doneLength == totalSize){
					//上传完成后没有来及进行文件合并
					BaiduPCSLog.i(TAG,"----------last stop not createsuperfile:");
				}
				byte[] buffer = new byte[maxSize];
				// 生成一个临时地方
				String tempRemoteFilePath = TEM_FILE_NAME;
				HttpPost request = makePostUrl(null);
				HttpClient client = makeHttpClient();

				while (!mIsPause && (doneLength < totalSize)) {

					if (!file.exists()) {
						error = true;
						response.status.errorCode = 31066;
						response.status.message = "file not exist";
						break;
					}

					int len = 0;
					// The last piece takes only the remaining bytes, and the buffer is resized to
					// it so no stale bytes are sent; e.g. 1,200 KB with 500 KB pieces ends with a
					// 200 KB piece.
					if (doneLength + maxSize > totalSize) {
						len = (int) (totalSize - doneLength);
					} else {
						len = maxSize;
					}
					if (len < maxSize)
						buffer = new byte[len];
					rfile.seek(doneLength);
					if (rfile.read(buffer) < 0) {
						break;
					}
					if(mIsPause){
						BaiduPCSLog.i(TAG,"uploadFileInMutiplePieces------Pause----");
						break;
					}else if(mRunningOrWaitingTasks.get() > 1){
						BaiduPCSLog.i(TAG,"too many instance running and num is: ----------------"+mRunningOrWaitingTasks);
						mIsCancelledTask = true;
						return response;
					}
					else  {
						
						PCSFileInfoResponse pieceResponse = uploadPiece(buffer, tempRemoteFilePath, request, client);
						BaiduPCSLog.i(TAG, "uploadFileInMutiplePieces----" + doneLength + "/"
								+ len +" errrcode:"+ response.status.errorCode +" msg:"+ response.status.message);
						// A failed piece stops the loop and its code becomes the result; the
						// offset and MD5 list stay at the last good piece for a later resume.
						if (pieceResponse == null || pieceResponse.status.errorCode != 0) {
							error = true;
							response.status.errorCode = pieceResponse.status.errorCode;
							response.status.message = pieceResponse.status.message;
							break;
						}
						BaiduPCSLog.i(TAG,"result.commonFileInfo.blockList----"+pieceResponse.commonFileInfo.blockList);
						// The block list field of a single-piece reply is taken as that piece's
						// MD5. The offset only advances when it is present; otherwise the same
						// piece is read and sent again.
						String md5 = pieceResponse.commonFileInfo.blockList;
						if(md5 != null){
							md5 = md5.trim();
							if(!md5.equalsIgnoreCase("") &&  md5.length() > 2)
							{	
								mPiecesMd5sForBigFile.add(md5);
							}
							
							doneLength += len;
							updateOffsetAndMd5(doneLength);
						}
					}
					if (mIsPause) {
						BaiduPCSLog.i(TAG,"uploadFileInMutiplePieces------Pause----");
						break;
					}
					lastnotify_upload_progress_time = notifyProgressWithInterval(
							lastnotify_upload_progress_time, doneLength, mSize);
				}
				isFinished = doneLength == totalSize;
				if (mIsPause) {
					BaiduPCSLog.i(TAG, "user pause" + mIsPause);
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				error = true;
				response.status.message = ex.getMessage();
			} catch (IOException ex) {
				ex.printStackTrace();
				error = true;
				response.status.message = ex.getMessage();
			} finally {
				if (rfile != null) {
					try {
						rfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!mIsCancelledTask) {
					// A finished transfer clears a late pause so the merge and state 110 still
					// follow.
					if (isFinished) {
						mIsPause = false;
					}
					if (!error && !mIsPause) {
						// 上传完成之后，需要合并
						if(mPiecesMd5sForBigFile != null && mPiecesMd5sForBigFile.size() > 0)
							response = createSuperFile(mPiecesMd5sForBigFile, remoteDstPath);
					}
					// Success needs a zero code and either no pause or a finished transfer;
					// otherwise the state is 106 when not paused and 105 when paused.
					setTaskState((response.status.errorCode == 0 && (!mIsPause || isFinished)) ? 110
							: (!mIsPause ? 106 : 105));
				}
				else{
					mIsCancelledTask = false;
				}
			}
		}
		return response;
	}
	
	/**
	 * Chooses the piece size from the file size: up to 1 MB gives 300 KB, up to 5 MB gives 500 KB,
	 * and above that 1 MB; e.g. a 3 MB file is sent as 500 KB pieces.
	 */
	private void setMaxPieceSize(long totalSize){
		if(totalSize <= 1024*1024){
			mMaxPieceSize = 300 * 1024;
		}
		else if(totalSize <= 5*1024*1024){
			mMaxPieceSize = 500 * 1024;
		}
		else{
			mMaxPieceSize = 1024 * 1024;
		}
	}

	/**
	 * notify status
	 * @return
	 * 1、是否秒传
	 * 2、小于256k直接上传
	 */
	private PCSFileInfoResponse startUploadingByTask(String localPath,String PCSPath){
		
		// Drives one upload. When needUpload returns false, the fresh response is returned at
		// once, since the task was already finished or failed there. Otherwise the file is sent in
		// one request or in pieces. The final status goes to listeners only when not paused and no
		// other task is counted; with another task counted a neutral status is sent instead.
		BaiduPCSLog.i(TAG,"startUploadingByTask----"+localPath+" "+PCSPath);
		PCSFileInfoResponse info = new PCSFileInfoResponse();
		if(localPath != null && PCSPath != null){
			//判断是否需要进行上传
			boolean isNeedUPload = needUpload(localPath, PCSPath); 
			
			if(!isNeedUPload){
				return info;
			}
			//已经秒传，不需要上传
			if(isRapidUploaded){
				setTaskState(110);
				info.status.errorCode = 0;
				info.status.message = "cloud upload success";
				notifyStatus(info.status.errorCode,info.status.message);
				return info;
			}
			File file = new File(localPath);
			if (file != null && file.exists()) {
				long totalSize = file.length();
				//拟展现为从上次中断处继续上传
				if(mOrignalOffset <= 0)setFileSize(totalSize);
				this.setMaxPieceSize(totalSize);
				BaiduPCSLog.i(TAG,"length----"+totalSize+" MaxPieceSize:"+mMaxPieceSize);
				// Example: a 200 KB file gets a 300 KB piece size and goes in a single request,
				// while a file of exactly 300 KB takes the piece path with one piece.
				if (mMaxPieceSize > totalSize) {
					info = uploadFileInSinglePiece(file, PCSPath);
				} else {
					info = uploadFileInMutiplePieces(file, PCSPath);
				}
				if(info.status.errorCode == 0 && !mIsPause){
					BaiduPCSLog.i(TAG,"----------onProgress------"+"upload from last stop----"+totalSize + " " + totalSize);
					notifyProgress(totalSize, totalSize);
				}
			}
			else if(file != null && file.exists() && file.length() == 0){
				setTaskState(106);
				BaiduPCSLog.i(TAG, "file size is zero :" + localPath);
				info.status.errorCode = 31066;
				info.status.message = "file size is zero";
			} else {
				// A missing file fails the task with state 106 and code 31066.
				setTaskState(106);
				BaiduPCSLog.i(TAG,"file not exist:" + localPath);
				info.status.errorCode = 31066;
				info.status.message = "file not exist";
			}
			if(!mIsPause && mRunningOrWaitingTasks.get() <= 1){
				notifyStatus(info.status.errorCode, info.status.message);
			}
			else if(!mIsPause){
				notifyStatus(0, "task paused/deleted by user");
			}
		}
		BaiduPCSLog.i(TAG, "----------onProgress----------"+info.status.errorCode + " msg:"+info.status.message);
		return info;
	}
	
	
	/**
	 * Reads the whole file (mSize bytes) into memory and sends it directly to remoteDstPath, using
	 * the last path segment as the multipart file name. If mOrignalOffset already reaches a
	 * positive mSize, it reports success without sending. On success the offset becomes mSize and
	 * the state 110 unless paused; on failure the state is 106 unless paused.
	 */
	private PCSFileInfoResponse uploadFileInSinglePiece(File file, String remoteDstPath) {
		
		
		RandomAccessFile rfile = null;
		PCSFileInfoResponse response = new PCSFileInfoResponse();
		try {
			notifyProgress(mOrignalOffset,mSize);
			
			if(mOrignalOffset >= mSize && mSize > 0){
				response.status.errorCode = 0;
				return response;
			}
			rfile = new RandomAccessFile(file, "r");
			byte[] buffer = new byte[(int) mSize];
			String fileName = remoteDstPath;
			int temp = fileName.lastIndexOf("/");
			if (temp != -1)
				fileName = fileName.substring(temp + 1, fileName.length());
			rfile.readFully(buffer);
			if(mIsPause){
				BaiduPCSLog.i(TAG,"uploadFileInMutiplePieces------Pause----");
				return response;
			}
			HttpClient client = makeHttpClient();
			HttpPost request = makePostUrl(remoteDstPath);
			if(mRunningOrWaitingTasks.get() > 1){
				BaiduPCSLog.i(TAG,"too many instance running and num is: ----------------"+mRunningOrWaitingTasks);
				mIsCancelledTask = true;
				return response;
			}
			response = uploadPiece(buffer, fileName, request, client);
			//云端已有相同内容的文件时视为上传成功
			if(response.status.errorCode == 31061){
				boolean isTrue = hasCreatedSuperFileBefore(mPiecesMd5sForBigFile, remoteDstPath);
				if(isTrue){
					response.status.errorCode = 0;
					response.status.message = null;
				}
			}
		} catch (FileNotFoundException ex) {
			response.status.message = ex.getMessage();
		} catch (IOException ex) {
			response.status.message = ex.getMessage();
		} finally {
			BaiduPCSLog.i(TAG, "uploadFileInSinglePiece----" + response.status.errorCode +" msg:"+ response.status.message);
			closeRandomAccessFile(rfile);
			if (!mIsCancelledTask){
				if (response.status.errorCode == 0) {
					if(!mIsPause)
						setTaskState(110);
					setCurrentOffset(mSize);
				} else if(!mIsPause){
					setTaskState(106);
				}
			}else{
				mIsCancelledTask = false;
			}
		}
		return response;
	}

	/**
	 * Posts buffer as the multipart part uploadedfile, named by path, and parses the reply. A
	 * reply without a body gives 39008 while keeping any server message. When no reply arrives, a
	 * quota query runs, and a nonzero quota status replaces the result. When paused, nothing is
	 * sent and a fresh response is returned.
	 */
	private PCSFileInfoResponse uploadPiece(byte[] buffer, String path, HttpPost request,
			HttpClient client) {
		PCSFileInfoResponse response = new PCSFileInfoResponse();
		if (request != null) {
			MultipartEntity reqEntity = new MultipartEntity();
			ByteArrayBody body = new ByteArrayBody(buffer, path);
			reqEntity.addPart("uploadedfile", body);
			request.setEntity(reqEntity);
			if(!mIsPause){
				PCSRawHTTPResponse raw = null;
				try {
					raw = sendHttpRequest(request, client);
				} catch (Exception e) {
					BaiduPCSLog.i(TAG,"exception in sendHttpRequest for:"+e.toString());
				}
				if (raw != null) {
					response.status.message = raw.message;
					if (raw.response != null) {
						response = parseFileInfo(raw.response);
					} else {
						// 断网或其他异常
						response.status.errorCode = 39008;
						// 优先服务器返回的错误
						if(TextUtils.isEmpty(response.status.message)){
							response.status.message = "server respomse null";
						}
					}
				} else {
					BaiduPCSLog.i(TAG, "response null ");
				}
				
				if(raw == null){
					BaiduPCSQuotaInfo quotaInfo = new BaiduPCSQuotaInfo();
					quotaInfo.setAccessToken(this.getAccessToken());
					PCSQuotaResponse quotaResponse = quotaInfo.quotaInfo(null);
					if(quotaResponse != null && quotaResponse.status.errorCode != 0){
						response.status = quotaResponse.status;
					}
				}
			}
			else{
				BaiduPCSLog.i(TAG, "uploadPiece-----pause----------");
			}
		}
		return response;
	}

	/**
	 * Holds mRunningTaskLock for the whole run. It returns without work when paused, when the
	 * counter shows another task, or when the state is already 110, in which case status 0 is
	 * still sent. In every case the finally block decrements mRunningOrWaitingTasks once and
	 * releases the lock.
	 */
	@Override
	public void run() {
		try {
			mRunningTaskLock.lock();
			mIsCancelledTask = false;
			if(mIsPause || mRunningOrWaitingTasks.get() > 1){
				return;
			}
			if(mCurrentState == 110){
				notifyStatus(0, null);
				return;
			}
			BaiduPCSLog.i(TAG, "FileUploadTask----run start");
			// The offset at the start is kept in mOrignalOffset so the upload methods know where
			// this run resumes.
			mOrignalOffset = mOffset;
			if(!mIsPause){
				setTaskState(104);
				notifyStatus(0, "task begin running");
				startUploadingByTask(mLocalPath, mRemotePath);
			}
		} catch(Exception e){
			// 异常时结束任务
		}
		finally {
			mRunningOrWaitingTasks.getAndDecrement();
			mIsCancelledTask = false;
			mRunningTaskLock.unlock();
		}
		BaiduPCSLog.i(TAG, "FileUploadTask----run end");

	}


	/**
	 * 设置是否覆盖同名文件
	 * @param sameNameFile
	 * @return void
	 */
	public void setSameNameFile(PCSUploadSameNameFile sameNameFile){
		// mData3 is where the cursor constructor reads the policy back from; the enum is rebuilt
		// so the cloud match uses the new policy.
		this.setUploadSameNameFile(sameNameFile);
		this.mData3 = mUploadSameNameFile;
		this.createUploadSameNameFileClass();
	}

	/**
	 * Maps "overwrite" and "newcopy" to their enum values and any other string to null; a null
	 * policy leaves the previous enum value unchanged.
	 */
	private void createUploadSameNameFileClass(){
		if(mUploadSameNameFile != null){
			if(mUploadSameNameFile.equals("overwrite")){
				mClassUploadSameNameFile = PCSUploadSameNameFile.overWrite;
			}
			else if(mUploadSameNameFile.equals("newcopy")){
				mClassUploadSameNameFile = PCSUploadSameNameFile.rename;
			}
			else{
				mClassUploadSameNameFile = null;
			}
		}
	}
	
}
