/*
 * Downloads one remote file, or a batch of remote paths that the server packs into a single
 * archive, into a local file, resuming from a saved byte offset. The constructors choose a mode
 * (plain, stream endpoint, typed streaming or batch) and record it in mData1/mData2, so that a
 * task rebuilt from a database Cursor restores the same mode through initFromDB. run() takes the
 * shared lock, checks the local file against the saved offset, then dispatches to
 * downloadFileFromServer or batchDownloadFiles. Both paths end in a start*Downloading loop that
 * writes chunks through a RandomAccessFile, advances the current offset and reports progress; its
 * finally block sets the task state, renames the file and notifies the listener. The shared
 * counter mRunningOrWaitingTasks is checked before and during each transfer, and any count above
 * one abandons the transfer as cancelled.
 */
package com.baidu.pcs;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every constructor sets mType to 1 and copies mOffset into mOrignalOffset; run() copies it again
 * before each transfer, so the copy made here only matters before the first run.
 */
public class BaiduPCSFileDownloadTask extends BaiduPCSFileTransferTask {

	
	/**
	 * file not stream
	 */
	private boolean mIsStream = false;
	
	/**
	 * not batch download
	 */
	private boolean mBatchDownload = false;
	
	/**
	 * file type, empty when none
	 */
	private String mFileType = "";
	
	/**
	 * batch files list
	 */
	private List<String> mBatchSources = new ArrayList<String> ();
	
	/**
	 * should unzip
	 */
	private boolean mNeedUnzip = false;
	
	
	private static final String TAG = "DownloadTask";
	
	/**
	 * Each read from the response stream fills at most 51200 bytes, so progress and pause checks
	 * happen at that granularity.
	 */
	private static final int MAX_PIECE_SIZE = 50*1024;
	
	/**
	 * Path segment placed after the REST prefix; "file" serves plain, typed and batch requests,
	 * "stream" serves stream-mode requests.
	 */
	private static final String MF_COMMAND = "file";
	private static final String MS_COMMAND = "stream";
	private static final String SPLIT_FILE = "/";
	
	private static final String VALUE_METHOD = "download";
	private static final String VALUE_METHOD_STREAMING = "streaming";
	private static final String VALUE_METHOD_BATCH_DOWNLOAD = "batchdownload";

	private static final String KEY_TYPE = "type";
	private static final String KEY_ZIP_CONTENT = "zipcontent";
	private static final String KEY_ZIP_NAME = "zipname";
	
	private static final String CONTENT_LENGTH = "Content-Length";
	private static final String KEY_RANGE = "RANGE";

	private static final String ACCESS_READ_WRITE = "rw";
	
	/**
	 * Mode tags stored in mData1 and read back by initFromDB: "0" is batch, "1" is stream, "2" is
	 * typed with the type in mData2. "3" matches no branch there, so the defaults of a plain
	 * download remain.
	 */
	private static final String UPLOAD_BATCH = "0";
	private static final String UPLOAD_STRING = "1";
	private static final String UPLOAD_TYPE = "2";
	private static final String UPLOAD_NORMAL = "3";
	
	/**
	 * Restores a saved task from a row; the superclass fills the inherited fields, and initFromDB
	 * then rebuilds the mode flags and the batch list from mData1/mData2.
	 */
	public BaiduPCSFileDownloadTask(Context context, Cursor cursor) {
		super(context, cursor);
		
		mType = 1;
		mOrignalOffset = this.mOffset;
		
		initFromDB();
	}
	
	
	/**
	 * /pcs/file
	 */
	public BaiduPCSFileDownloadTask(Context context, String localPath, String filePath,
			BaiduPCSFileTaskListener l) {
		// The given path is turned into a temporary path; data is written there and only moved to
		// the formal path by rename() once the transfer completes.
		super(context, BaiduPCSFileHelper.createTempPath(localPath), filePath);

		this.mFileTaskListener = l;
		
		mType = 1;
		
		mOrignalOffset = this.mOffset;
		
		BaiduPCSLog.i(TAG, "remotepath http = " + filePath);

		mIsStream = false;
		mBatchDownload = false;
		mFileType = "";
		
		this.mData1 = UPLOAD_NORMAL;
		this.mData2 = "";
	}

	
	/**
	 * /pcs/stream, or /pcs/file with method=streaming and the given type
	 */
	public BaiduPCSFileDownloadTask(Context context, String localPath, String filePath, boolean isStream, 
			String fileType, BaiduPCSFileTaskListener l) {
		super(context, BaiduPCSFileHelper.createTempPath(localPath), filePath);

		this.mFileTaskListener = l;
		
		mType = 1;
		
		mOrignalOffset = this.mOffset;
		
		mIsStream = isStream;
		mFileType = fileType;
		mBatchDownload = false;

		BaiduPCSLog.i(TAG, "remotepath http = " + filePath);
		
		// Stream mode wins over a type: with isStream true the tag is "1" and the type is not
		// persisted. run() likewise checks mIsStream before mFileType.
		if (isStream) {
			this.mData1 = UPLOAD_STRING;
			this.mData2 = "";
		} else if (fileType != null && !fileType.equalsIgnoreCase("")) {
			this.mData1 = UPLOAD_TYPE;
			this.mData2 = fileType;
		}
	}
	
	@Deprecated
	public BaiduPCSFileDownloadTask(Context context, String localPath, List<String> batchSourcePaths,
			BaiduPCSFileTaskListener l) {
		
		// The batch constructors keep localPath as given, with no temporary path, and pass a fixed
		// label where a remote path would go; the real sources live in mBatchSources.
		super(context, localPath, "batch download");

		this.mFileTaskListener = l;
		
		mType = 1;
		
		mOrignalOffset = this.mOffset;
		
		mIsStream = false;
		mFileType = "";
		mBatchDownload = true;
		this.mBatchSources = batchSourcePaths;

		this.mData1 = UPLOAD_BATCH;
		
		// Sources are joined with "|" and the trailing separator is cut off, e.g. ["/a", "/b"]
		// gives "/a|/b|" and then "/a|/b"; initFromDB splits on the same character.
		StringBuffer sb = new StringBuffer();
		if (batchSourcePaths == null || batchSourcePaths.size() <= 0) {
			this.mData2 = "";
		} else {
			for (String entry : batchSourcePaths) {
				sb.append(entry);
				sb.append("|");
			}
			this.mData2 = sb.substring(0, sb.length()-1);
		}
	}
	
	@Deprecated
	public BaiduPCSFileDownloadTask(Context context, String localPath, List<String> batchSourcePaths,
			BaiduPCSFileTaskListener l, boolean needUnzip) {

		super(context, localPath, "batch download");

		this.mFileTaskListener = l;
		
		mType = 1;
		
		mOrignalOffset = this.mOffset;
		
		mIsStream = false;
		mFileType = "";
		mBatchDownload = true;
		this.mBatchSources = batchSourcePaths;
		
		this.mData1 = UPLOAD_BATCH;
		
		// With mNeedUnzip set, both start*Downloading methods skip their final notification and
		// doUnzipAndNotifyListener sends it instead, after unpacking.
		this.mNeedUnzip = needUnzip;
		
		StringBuffer sb = new StringBuffer();
		if (batchSourcePaths == null || batchSourcePaths.size() <= 0) {
			this.mData2 = "";
		} else {
			for (String entry : batchSourcePaths) {
				sb.append(entry);
				sb.append("|");
			}
			this.mData2 = sb.substring(0, sb.length()-1);
		}
	}
	
	/**
	 * Sends one POST to the batchdownload method. The form body carries the source list under
	 * zipcontent and the archive name under zipname, and the response body is written to
	 * localPath. It returns an empty response when the list or path is empty, or when the body
	 * cannot be encoded.
	 */
	private BaiduPCSActionInfo.PCSSimplefiedResponse batchDownloadFiles(List<String> appsoutSourceFilePath, String localPath) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = null;

		//postbody中放置压缩的远程目录列表
		BaiduPCSLog.i(TAG, "batchDownloadFiles start" + (appsoutSourceFilePath != null ? appsoutSourceFilePath.toString():""));

		if (appsoutSourceFilePath != null && appsoutSourceFilePath.size() > 0
				&& localPath != null && localPath.length() > 0) {
		
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", getAccessToken()));
			params.add(new BasicNameValuePair("method", VALUE_METHOD_BATCH_DOWNLOAD));


			String strUrl = "https://pcs.baidu.com/rest/2.0/pcs/" + MF_COMMAND + "?" + buildParams(params);

			try {
				
				final List<NameValuePair> bodyParams = buildBodyParamsWithList(appsoutSourceFilePath, KEY_ZIP_CONTENT);
				
				// The archive name is the last path segment, e.g. "/sdcard/x/all.zip" gives
				// "all.zip"; a path without "/" is used whole, since lastIndexOf returns -1.
				String zipName = localPath.substring(localPath.lastIndexOf(SPLIT_FILE) + 1);
				
				bodyParams.add(new BasicNameValuePair(KEY_ZIP_NAME, zipName));
				
				HttpPost httpPost = new HttpPost(strUrl);
				
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(bodyParams, Encoding_UTF8);
				httpPost.setEntity(requestHttpEntity);
				
				response = startBatchDownloading(httpPost, localPath);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		// A null result means the transfer bailed out because another task was counted; no unzip
		// or second notification follows.
		if (response == null) {
			response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		} else {
			doUnzipAndNotifyListener(localPath, response);
		}
		
		BaiduPCSLog.i(TAG, "batchDownloadFiles end");
		return response;
	}

	/**
	 * Unpacks only when the download succeeded, the task is not paused, no other task is counted
	 * and the state is 110, which startBatchDownloading sets after reading the whole body. The
	 * status is reported whenever unzip mode is on, even if unpacking was skipped.
	 */
	private void doUnzipAndNotifyListener(String localPath,
			BaiduPCSActionInfo.PCSSimplefiedResponse response) {
		
		//unzip zip to the folder
		if (mNeedUnzip && 0 == response.errorCode
				&& !mIsPause 
				&& mRunningOrWaitingTasks.get() <= 1
				&& 110 == getCurrentState()) {
			
			BaiduPCSFileHelper.unZipToCurrentPath(localPath, response);
		}

		//notify up layer
		if (mNeedUnzip) {
			notifyStatus(response.errorCode, response.message);
		}
	}

	private BaiduPCSActionInfo.PCSSimplefiedResponse downloadFile(String filePath, String localPath) {
		return downloadFileFromServer(filePath, localPath, MF_COMMAND, null);
	}

	/**
	 * Builds a GET for one remote path. A non-empty fileType switches the method to streaming and
	 * adds the type parameter. Plain downloads go to the download host and streaming to the API
	 * host, each under the given command segment.
	 */
	private BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromServer(String filePath, String localPath, String option, String fileType) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = null;
		BaiduPCSLog.i(TAG, "downloadFileFromServer " + "source:" + filePath + 
				" target:"+ localPath + " this.orignalOffset:"+this.mOrignalOffset);

		if (filePath != null && localPath != null && filePath.length() > 0 && localPath.length() > 0) {
		
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String value = VALUE_METHOD;
			if (fileType != null && fileType.length() > 0) {
				value = VALUE_METHOD_STREAMING;

				params.add(new BasicNameValuePair(KEY_TYPE, fileType));
			}
			
			params.add(new BasicNameValuePair("method", value));
			params.add(new BasicNameValuePair("access_token", getAccessToken()));
			params.add(new BasicNameValuePair("path", filePath));

			
			String strUrl = (value.equals(VALUE_METHOD) ? "https://d.pcs.baidu.com/rest/2.0/pcs/" : "https://pcs.baidu.com/rest/2.0/pcs/") 
					+ option + "?" + buildParams(params);
			
			HttpRequestBase httpRequest = new HttpGet(strUrl);

			// Resumes with a Range header when the size is known and the offset is inside it, e.g.
			// mSize 1000 and offset 400 send "bytes=400-". With an unknown size (0) the whole file
			// is requested and written from position 0.
			if (mSize != 0 && this.mOrignalOffset != 0 && this.mOrignalOffset < mSize) {
				
				httpRequest.setHeader(KEY_RANGE, "bytes="+this.mOrignalOffset + "-");
				
				BaiduPCSLog.i(TAG, "downloadFileFromServer " + 
						"orignalOffset:"+this.mOrignalOffset + " size:" + mSize);
			} else if (this.mOrignalOffset == mSize && this.mOrignalOffset > 0) {
				BaiduPCSLog.i(TAG, "downloadFileFromServer " +
					"end of file:"+this.mOrignalOffset + " size:" + mSize);

				setTaskState(110);
				
				if (rename(localPath)) {
					BaiduPCSTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
				}
				
				notifyStatus(0, "end of file");
				return new BaiduPCSActionInfo.PCSSimplefiedResponse();
			}
			
			response = startDownloading(httpRequest, localPath);
		}
		
		if (response == null) {
			response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		}
		
		BaiduPCSLog.i(TAG, "downloadFileFromServer end");
		return response;
	}
	
	private BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromStream(String filePath, String localPath) {
		return downloadFileFromServer(filePath, localPath, MS_COMMAND, null);
	}

	private BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileWithSpecificCodecType(String filePath, String localPath, String type) {
		return downloadFileFromServer(filePath, localPath, MF_COMMAND, type);
	}

	/**
	 * When the helper reports the local path as loadable, the file length must equal the saved
	 * offset. Otherwise the file is deleted and both offsets restart at 0, e.g. offset 400 with a
	 * 350-byte file. A missing file with a nonzero offset also restarts. It returns false only
	 * when the helper check fails.
	 */
	private boolean initFileOffset() {
		BaiduPCSLog.i(TAG, "initFileOffset " );
		
		boolean reset = false;
		
		if(BaiduPCSFileHelper.loadFileSuccess(mLocalPath))
		{
			File file = new File(mLocalPath);
			
			if (file != null && file.exists()) {
				long fileLength = file.length();
				BaiduPCSLog.i(TAG, "initFileOffset " + " file length:"+fileLength + " :orignalOffset" + this.mOrignalOffset + " size:" + mSize);
				
				if (fileLength != this.mOrignalOffset) {
					BaiduPCSLog.i(TAG, "initFileOffset " + " file reset");
					boolean del = file.delete();
					
					if (!del) {
						BaiduPCSLog.i(TAG, "initFileOffset " + " delete file failed file is " + mLocalPath);
					}
					
					reset = true;
				} 
				
			} else if (this.mOrignalOffset != 0) {
				BaiduPCSLog.i(TAG, "initFileOffset " + " file not exist orignalOffset:" + mOrignalOffset);
				reset = true;
			}
			
			//local file doesn't match the saved offset, start over
			if (reset) {
				BaiduPCSLog.i(TAG, "initFileOffset " + " reset to initial ");
				this.mOrignalOffset = 0;
				this.mOffset = 0;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds the mode flags from the persisted tags; a null mData1 leaves the defaults of a
	 * plain download.
	 */
	private void initFromDB() {
		if (mData1 == null) {
			return;
		}
		
		if (mData1.equalsIgnoreCase(UPLOAD_BATCH)) {
			this.mBatchDownload = true;
			
			if (mData2 == null || mData2.equalsIgnoreCase("")) {
				return ;
			}
			
			// split takes a regular expression, so the bar is escaped; blank entries, such as
			// those from "a||b", are skipped.
			String []values = mData2.split("\\|");
			for (int index = 0; index < values.length; index++) {
				String entry = values[index];
				entry = entry.trim();
				if (entry == null) {
					return ;
				}
				
				if (entry.equalsIgnoreCase("")) {
					continue;
				}
				
				mBatchSources.add(entry);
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
	
	/**
	 * Moves the finished file to the path given by changeToFormalPath, deleting any file already
	 * there. It returns true only when the file exists and the two paths differ, and it updates
	 * mLocalPath so that callers persist the new location as "local_url".
	 */
	private boolean rename(final String localPath){
		
		if (!TextUtils.isEmpty(localPath)) {
			try {
				File originFile = new File(localPath);
				
				if (originFile != null && originFile.exists()) {
					//move the finished file to its formal path
					String formalPath = BaiduPCSFileHelper.changeToFormalPath(localPath);
					
					if(!localPath.equals(formalPath))
					{
	
						File desFile = new File(formalPath);
	
						if(desFile.exists())
						{
							desFile.delete();
						}
						
						originFile.renameTo(desFile);
	
						mLocalPath = formalPath;
						return true;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * Streams the batch archive into localPath. The batch POST carries no Range header, so on
	 * resume the server sends from byte 0 and this loop discards the bytes already on disk.
	 */
	private BaiduPCSActionInfo.PCSSimplefiedResponse startBatchDownloading(HttpRequestBase httpRequest, 
			String localPath) {
		BaiduPCSLog.i(TAG, " mRunningOrWaitingTasks is " + mRunningOrWaitingTasks);
		BaiduPCSLog.i(TAG, "startDownloading start");
		
		BaiduPCSActionInfo.PCSSimplefiedResponse responseInfo = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		RandomAccessFile file = null;
		int resultCode = -1;
		try {
			// When another task is counted, the method returns null and marks itself cancelled.
			// The finally block still runs: it clears the flag and writes no state.
			if (mRunningOrWaitingTasks.get() > 1) {
				BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
				responseInfo.errorCode = 0;
				mIsCancelledTask = true;
				return null;
			}
			
			HttpClient httpClient = makeHttpClient();
			BaiduPCSActionBase.PCSRawHTTPResponse response = sendHttpRequest(httpRequest, httpClient);
			
			// Checked again after the request, because another task may have been counted while it
			// was in flight.
			if (mRunningOrWaitingTasks.get() > 1) {
				BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
				responseInfo.errorCode = 0;
				mIsCancelledTask = true;
				return null;
			}
			
			responseInfo.message = response.message;
			
			// leaving this block still returns the response info
			transfer: {
				// A pause before the body is read ends with result 105; errorCode is cleared only
				// when the request produced no message.
				if (mIsPause) {
					BaiduPCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
					resultCode = 105;
					if (responseInfo.message == null) {
						responseInfo.errorCode = 0;
					}
					break transfer;
				}

				if (response.response == null) {
					BaiduPCSLog.i(TAG, "startDownloading response.response null");
					responseInfo.errorCode = 39008;
					responseInfo.message = "server respomse null";
					break transfer;
				}

				int statusCode = response.response.getStatusLine().getStatusCode();

				// Only 200 and 206 open the file; any other status replaces responseInfo with the
				// parsed error body.
				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					file = new RandomAccessFile(localPath, ACCESS_READ_WRITE);
				} else {
					responseInfo = super.parseSimplefiedResponse(response.response);
					break transfer;
				}
				
				InputStream contentStream = response.response.getEntity().getContent();
				if (file != null && contentStream != null) {
					int result = -1;
					byte []dataBuffer = new byte[MAX_PIECE_SIZE];
					

					long length = 0;
					long fileSize = 0;
					
					long timeStart = 0;
					
					// Writing starts at the saved offset, so earlier bytes in the file are kept.
					if (this.mOrignalOffset != 0) {
						BaiduPCSLog.i(TAG, "startBatchDownloading from last stop: mOrignalOffset: " + this.mOrignalOffset);
						file.seek(this.mOrignalOffset);
					}
					
					
					while(true) {

						result = contentStream.read(dataBuffer, 0, dataBuffer.length);
						if (result <= 0) {
							break;
						}

						if (mIsPause) {
							BaiduPCSLog.i(TAG, "startBatchDownloading user pause----------------" + mIsPause);
							resultCode = 105;
							break;
						}

						if (mRunningOrWaitingTasks.get() > 1) {
							BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
							responseInfo.errorCode = 0;
							mIsCancelledTask = true;
							return null;
						}

						
						// Skips chunks lying wholly before the saved offset. With full 51200-byte
						// reads and offset 120000, the chunks ending at 51200 and 102400 are
						// skipped. The third has fileSize 102400, so tmpOffset 17600 and tmpMax
						// 33600 write stream bytes 120000 to 153600; later chunks are written
						// whole.
						if (result + fileSize <= this.mOrignalOffset) {
							
							fileSize += result;
							continue;
						}
						
						
						if (fileSize <= this.mOrignalOffset) {
							
							int tmpOffset = (int)(this.mOrignalOffset - fileSize);
							int tmpMax = result - tmpOffset;
							
							file.write(dataBuffer, tmpOffset, tmpMax);

							length += tmpMax;
							
						} else {
							
							file.write(dataBuffer, 0, result);
							
							length += result;
						}
						
						fileSize += result;
						
						// The persisted offset counts only bytes actually written past the saved
						// offset, not bytes skipped.
						setCurrentOffset(this.mOrignalOffset + length);
						
						// The returned time is fed back into the next call, which lets the helper
						// space out progress callbacks.
						timeStart = notifyBatchDownloadProgressWithInterval(timeStart, mOrignalOffset + length, mSize);
					}
					
					// Flushes the written bytes to storage before the result is recorded as
					// complete.
					file.getFD().sync();
					
					responseInfo.errorCode = 0;
					
					// Reaching here unpaused means the stream ended, so the result is 110 and a
					// final unthrottled progress event is sent.
					if (mIsPause) {
						BaiduPCSLog.i(TAG, "startDownloading user pause" + mIsPause);
						resultCode = 105;
					} else {
						
						resultCode = 110;
						
						notifyBatchDownloadProgress(this.mOrignalOffset + length, mSize);
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			responseInfo.message = e.getMessage();
		} catch (IOException e) {
			responseInfo.message = e.getMessage();
			e.printStackTrace();
		} finally {

			BaiduPCSLog.i(TAG, "startDownloading resultCode/msg" + responseInfo.errorCode + " " + responseInfo.message);
			
			// Closing the file and aborting the request release the file handle and the connection
			// on every exit, including exceptions and early null returns.
			closeRandomAccessFile(file);
			httpRequest.abort();

			// Any nonzero errorCode, including one parsed from an error body, forces result 106.
			if (responseInfo.errorCode != 0) {
				resultCode = 106;
			}

			// State is written only when not cancelled, not already 110 and not paused. A 110
			// result renames the file and stores the new path in the task database.
			if (!mIsCancelledTask) {
				if (getCurrentState() != 110) {
					if (!mIsPause) {
						setTaskState(resultCode);
					}
					
					if (resultCode == 110) {

						boolean result = rename(localPath);
						
						if (result) {
							BaiduPCSTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
						}
					}
				}
			} else {
				mIsCancelledTask = false;
			}

			// In unzip mode this notification is left to doUnzipAndNotifyListener.
			if (!mNeedUnzip) {
				notifyStatus(responseInfo.errorCode, responseInfo.message);
			}
		}
		
		BaiduPCSLog.i(TAG, " startDownloading end");
		return responseInfo;
	}

	/**
	 * Streams a single file into localPath. Unlike the batch loop, the server honours the Range
	 * header here, so every received byte is written at the seek position.
	 */
	private BaiduPCSActionInfo.PCSSimplefiedResponse startDownloading(HttpRequestBase httpRequest, 
			String localPath) {
		BaiduPCSLog.i(TAG, " mRunningOrWaitingTasks is " + mRunningOrWaitingTasks);
		BaiduPCSLog.i(TAG, "startDownloading start");
		
		BaiduPCSActionInfo.PCSSimplefiedResponse responseInfo = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		RandomAccessFile file = null;
		int resultCode = -1;
		try {
			if (mRunningOrWaitingTasks.get() > 1) {
				BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
				responseInfo.errorCode = 0;
				mIsCancelledTask = true;
				return null;
			}
			
			HttpClient httpClient = makeHttpClient();
			BaiduPCSActionBase.PCSRawHTTPResponse response = sendHttpRequest(httpRequest, httpClient);

			if (mRunningOrWaitingTasks.get() > 1) {
				BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
				responseInfo.errorCode = 0;
				mIsCancelledTask = true;
				return null;
			}
			
			responseInfo.message = response.message;
			
			// leaving this block still returns the response info
			transfer: {
				if (mIsPause) {
					BaiduPCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
					resultCode = 105;
					if (responseInfo.message == null) {
						responseInfo.errorCode = 0;
					}
					break transfer;
				}

				if (response.response == null) {
					BaiduPCSLog.i(TAG, "startDownloading response.response null");
					responseInfo.errorCode = 39008;
					responseInfo.message = "server respomse null";
					break transfer;
				}
				
				// Content-Length sets the file size only while it is still unknown. On a ranged
				// response it is the remaining length, e.g. 600 for a 1000-byte file resumed at
				// 400, so it serves below as the count of bytes this response will bring.
				long size = 0;
				Header []requestHeaders = response.response.getHeaders(CONTENT_LENGTH);
				if (requestHeaders.length > 0) {
					size = Long.valueOf(requestHeaders[0].getValue());

					if (size > 0 && mSize == 0) {
						setFileSize(size);
						BaiduPCSLog.i(TAG, "startDownloading setFileSize:" + size + " mSize:" + mSize);
					}
				}

				int statusCode = response.response.getStatusLine().getStatusCode();
				BaiduPCSLog.i(TAG, "startDownloading statusCode " + statusCode + " requestHeaders.length =" + requestHeaders.length
						+ " size" + size);
				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					file = new RandomAccessFile(localPath, ACCESS_READ_WRITE);
				} else {
					responseInfo = super.parseSimplefiedResponse(response.response);
					break transfer;
				}
				
				InputStream contentStream = response.response.getEntity().getContent();
				if (file != null && contentStream != null){

					long currentSize = 0;
					long fileSize = 0;
					
					long timeStart = 0;
					
					// Seeks only when the size is known, matching the condition under which a
					// Range header was sent; otherwise writing starts at 0.
					if (this.mSize != 0 && this.mOrignalOffset != 0) {
						BaiduPCSLog.i(TAG, "startDownloading from last stop:" + this.mOrignalOffset + " mSize:" + this.mSize);
						file.seek(this.mOrignalOffset);
					}
					
					byte []dataBuffer = new byte[MAX_PIECE_SIZE];

					int result = 0;
					// The loop condition and both inner checks stop on pause; the result code
					// after the loop is set again from mIsPause either way.
					while (!mIsPause) {
						
						result = contentStream.read(dataBuffer, 0, dataBuffer.length);
						if (result <= 0) {
							break;
						}
						
						if (mIsPause) {
							BaiduPCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
							resultCode = 105;
							break;
						}
						
						if (mRunningOrWaitingTasks.get() > 1) {
							BaiduPCSLog.i(TAG, "too many instance running and num is: ----------------" + mRunningOrWaitingTasks);
							responseInfo.errorCode = 0;
							mIsCancelledTask = true;
							return null;
						}

						file.write(dataBuffer, 0, result);
						fileSize += result;

						setCurrentOffset(this.mOrignalOffset + fileSize);
						
						// Once this response's expected bytes have arrived, the last progress is
						// sent at once instead of through the throttled call.
						if (size > 0 && fileSize >= size) {
							
							notifyProgress(this.mOrignalOffset + fileSize, mSize);
							BaiduPCSLog.i(TAG, "startDownloading ----------onProgress----------" + (this.mOrignalOffset + fileSize) + " " + mSize);
						} else {
							timeStart = notifyProgressWithInterval(timeStart, this.mOrignalOffset + fileSize, mSize);
						}

						if (mIsPause) {
							BaiduPCSLog.i(TAG, "startDownloading user pause----------------" + mIsPause);
							resultCode = 105;
							break;
						}
					}

					file.getFD().sync();
					currentSize = fileSize;
					
					responseInfo.errorCode = 0;
					
					if (mIsPause) {
						BaiduPCSLog.i(TAG, "startDownloading user pause" + mIsPause);
						resultCode = 105;
					} else {
						
						resultCode = 110;
						
						notifyProgress(currentSize + this.mOrignalOffset, mSize);
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			responseInfo.message = e.getMessage();
		} catch (IOException e) {
			responseInfo.message = e.getMessage();
			e.printStackTrace();
		} finally {

			BaiduPCSLog.i(TAG, "startDownloading resultCode/msg" + responseInfo.errorCode + " " + responseInfo.message);
			
			closeRandomAccessFile(file);
			httpRequest.abort();

			if (responseInfo.errorCode != 0) {
				resultCode = 106;
			}

			if (!mIsCancelledTask) {
				if (getCurrentState() != 110) {
					if (!mIsPause) {
						setTaskState(resultCode);
					}
					
					if (resultCode == 110) {

						boolean result = rename(localPath);
						
						if (result) {
							BaiduPCSTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
						}
					}
				}
			} else {
				mIsCancelledTask = false;
			}

			// Unlike the batch variant, a paused task sends no final status here.
			if (!mNeedUnzip && !mIsPause) {
				notifyStatus(responseInfo.errorCode, responseInfo.message);
			}
		}
		
		BaiduPCSLog.i(TAG, " startDownloading end");
		return responseInfo;
	}


	/**
	 * Deletes the local file on removal unless the task is in state 110 and the file is at least
	 * the expected size, which keeps a finished download. The file is checked before
	 * super.remove() runs and deleted after it.
	 */
	@Override
	protected void remove() {

		BaiduPCSLog.i(TAG, "remove delete file " + this.mSize);
		File fileDelete = new File(mLocalPath);
		
		boolean deleteFile = false;
		if (fileDelete.exists()) {
			deleteFile = true;

			if (getCurrentState() == 110
					&& fileDelete.length() >= this.mSize) {
				deleteFile = false;
			}

		}

		super.remove();

		if (deleteFile) {
			boolean del = fileDelete.delete();
			if (!del) {
				BaiduPCSLog.e(TAG, "delete file failed");
			}
		}
	}

	/**
	 * 启动实际任务的运行，该方法不由用户直接调用
	 */
	@Override
	public void run() {

		// The lock is held for the whole run, so runs sharing it execute one at a time;
		// mIsCancelledTask is cleared before and after.
		mRunningTaskLock.lock();
		mIsCancelledTask = false;

		try {
			
			if (mIsPause) {
				return;
			} 
			
			// An early return still goes through finally, which decrements the counter.
			if (mRunningOrWaitingTasks.get() > 1) {
				return;
			}

			// A task already in state 110 and not in unzip mode is only renamed and reported, with
			// no new request.
			if (mCurrentState == 110 && !mNeedUnzip) {
				
				boolean result = rename(mLocalPath);
				
				if (result) {
					BaiduPCSTaskDBManager.updateTask(mContext, mTaskId, mLocalPath, "local_url");
				}
				notifyStatus(0, null);
				return;
			} else {
				
				BaiduPCSLog.i(TAG, "downloadFile----run start: " + 
			                "batchDownload:" + this.mBatchDownload + 
			                " isStream:" + this.mIsStream + 
			                " fileType:" + this.mFileType + 
			                " batchSources" + this.mBatchSources.toString());
				
				// The transfer works from the latest persisted offset, which initFileOffset may
				// then reset to 0.
				this.mOrignalOffset = this.mOffset;
				
				boolean resultInit  = initFileOffset();
				// A failed file check is reported with 31067, but the run still continues.
				if (!resultInit) {
					notifyStatus(31067, "Load file failed");
				}
				
				if (!mIsPause) {
					// The running state and a start notification go out before dispatch. Batch
					// takes precedence, then stream, then a non-empty type, then a plain download.
					setTaskState(104);
					notifyStatus(0, "task begin running");

					if (!this.mBatchDownload) {
						if (this.mIsStream) {
							downloadFileFromStream(mRemotePath, mLocalPath);
						} else if (this.mFileType != null
								&& (!this.mFileType.equalsIgnoreCase(""))) {
							downloadFileWithSpecificCodecType(mRemotePath, mLocalPath, this.mFileType);
						} else {
							downloadFile(mRemotePath, mLocalPath);
						}
					} else {
						batchDownloadFiles(this.mBatchSources, mLocalPath);
					}
				}
			}
		} catch(Exception e) {
			// exceptions just end the run
		} finally {
			BaiduPCSLog.i(TAG, " mRunningOrWaitingTasks is " + mRunningOrWaitingTasks);
			// Decremented once per run on every exit path, including the early returns above.
			mRunningOrWaitingTasks.getAndDecrement();
			mIsCancelledTask = false;
			mRunningTaskLock.unlock();
		}
		
		BaiduPCSLog.i(TAG, "downloadFile----run end");
	}
	
}
