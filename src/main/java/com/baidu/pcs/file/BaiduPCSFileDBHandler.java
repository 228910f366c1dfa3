/*
 * Reads transfer-task rows for one account from the taskinfo and subfiletaskinfo tables and turns
 * them into task objects. checkExistTask reports whether a matching task is already stored.
 * getFileTaskListFromDb builds a list of tasks, each with a listener attached, and
 * getSubFileInfoListFromDB pages through the sub-file rows of one task. initTasksFromDB passes
 * each stored task to a processor. Every query goes through
 * BaiduPCSTaskDBHandler.getInstance(context), which throws IOException when no shared instance
 * exists yet and the context is null; each method closes its cursor in finally.
 */
package com.baidu.pcs.file;

import android.content.Context;
import android.database.Cursor;

import com.baidu.pcs.BaiduPCSCommon;
import com.baidu.pcs.BaiduPCSFileDownload;
import com.baidu.pcs.BaiduPCSFileDownloadTask;
import com.baidu.pcs.BaiduPCSFileTransferTask;
import com.baidu.pcs.BaiduPCSFileTransferTask$SubFileInfo;
import com.baidu.pcs.BaiduPCSFileUpload;
import com.baidu.pcs.BaiduPCSFileUploadTask;
import com.baidu.pcs.BaiduPCSLog;

import java.io.IOException;
import java.util.ArrayList;

public class BaiduPCSFileDBHandler {
	
	private static final String TAG = BaiduPCSFileDBHandler.class.getName();
	
	private static BaiduPCSFileDBHandler mInstance = null;
	
	/**
	 * Column order matters: the list and init methods read the task type with getInt(1), so "type"
	 * must stay at index 1 here.
	 */
	private static final String[] ALL_TASK_PROJECTION = new String[] {
        "_id",
        "type",
        "state",
        "local_url",
        "remote_url",
        "date",
        "size",
        "offset_size",
        "extra_info_num",
        "data1",
        "data2",
        "data3",
        "data4",
        "filterpath",
   };
	
	private static final String[] CHECK_TASK_PROJECTION = new String[] {
	        "_id",
	        "state",
	  };
	
	private static final String[] CHECK_SUB_TASK_PROJECTION = new String[] {
        "_id",
        "remote_url",
        "local_url",
        "is_dir",
        "size",
        "offset_size",
        "is_taskdone",
        "is_taskdone",
    };
	
	/**
	 * A stored row counts as the same task when account, type and path all match. The remote path
	 * is compared, except for types 1 and 3, which match on the local path. Only the first
	 * matching row is inspected. A state of 110, a missing state column, no row at all, or an
	 * IOException from opening the database all give false.
	 */
	public static boolean checkExistTask(Context context, BaiduPCSFileTransferTask fileTask) {
		Cursor taskCursor = null;
		
		try {
			String whereClause = "account_id=? and remote_url=? and type=? ";
			String[] whereArgs = new String[] { BaiduPCSCommon.getInstance().getAccountID(),
	                fileTask.getmRemotePath(),
	                "" + fileTask.getmType() };
			
			// 类型 1 和 3 按本地路径查找
			if(fileTask.getmType()==1 
					|| fileTask.getmType()==3) {
				whereClause = "account_id=? and local_url=? and type=? ";
				
				whereArgs = new String[] { BaiduPCSCommon.getInstance().getAccountID(),
		                fileTask.getmLocalPath(),
		                "" + fileTask.getmType() };
			}
			
			// 查询数据库
			taskCursor = BaiduPCSTaskDBHandler.getInstance(context).query("taskinfo",
					CHECK_TASK_PROJECTION, whereClause, whereArgs, null, null, null);
			// 检查任务状态
			if (taskCursor != null) {
				if (taskCursor.moveToFirst()) {
					int columnIndex = taskCursor.getColumnIndex("state");
					if (columnIndex != -1) {
						int status = taskCursor.getInt(columnIndex);
						// 状态 110 的任务不算已存在
						if (status != 110) {
							return true;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (taskCursor != null) {
				taskCursor.close();
			}
		}
		
		return false;
	}

	/**
	 * Created lazily on the first call and reused by every later call.
	 */
	public static BaiduPCSFileDBHandler getInstance() {
		if (mInstance == null) {
			mInstance = new BaiduPCSFileDBHandler();
		}
		return mInstance;
	}
	
	/**
	 * 从数据库获取上传/下载任务
	 * 
	 * @return 任务列表
	 */
	public ArrayList<BaiduPCSFileTransferTask> getFileTaskListFromDb(
			String accountId, Context context, BaiduPCSFileTaskListener fileTaskProgressListener) {
		
		ArrayList<BaiduPCSFileTransferTask> mFileTaskList = new ArrayList<BaiduPCSFileTransferTask>();
		
		BaiduPCSLog.i(TAG, "------------------getFileTaskListFromDb-------------------" + accountId);
		
		Cursor cursor = null;
		try {
			
			cursor = BaiduPCSTaskDBHandler
					.getInstance(context)
					.query("taskinfo", ALL_TASK_PROJECTION,
							"account_id=?",
							new String[] { accountId }, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// 根据任务类型（type 列）
					int type = cursor
							.getInt(1);
					
					BaiduPCSFileTransferTask fileTask = null;
					switch (type) {
					case 0:
						// 上传
						fileTask = new BaiduPCSFileUploadTask(context, cursor);
						break;
					case 1:
						// 下载
						fileTask = new BaiduPCSFileDownloadTask(context, cursor);
						break;
					case 2:
						// 上传
						fileTask = new BaiduPCSFileUpload(context, cursor);
						break;
					case 3:
						// 下载
						fileTask = new BaiduPCSFileDownload(context, cursor);
						break;
					default:
						break;
					}
					if (fileTask != null) {
						// 加入列表
						fileTask.setFileTaskListener(fileTaskProgressListener);
						mFileTaskList.add(fileTask);
						BaiduPCSLog.i(TAG, fileTask.toString());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		BaiduPCSLog.i(TAG, "------------------getFileTaskListFromDb-------------------");
		return mFileTaskList;
	}
	
	/**
	 * 从数据库获取文件夹文件信息
	 * 
	 * @return 任务列表
	 */
	public ArrayList<BaiduPCSFileTransferTask$SubFileInfo> getSubFileInfoListFromDB(
			Context context, String accountId, long taskid, long lastid, int type) {
		
		ArrayList<BaiduPCSFileTransferTask$SubFileInfo> mFileSubInfoList = new ArrayList<BaiduPCSFileTransferTask$SubFileInfo>();
		
		BaiduPCSLog.i(TAG, "------------------getSubFileInfoListFromDB-------------------" + accountId);
		
		Cursor cursor = null;
		try {
			// The _id>lastid filter lets a caller fetch only rows after the last id it has already
			// seen. Passing 0 returns all of the task's sub-files, because AUTOINCREMENT ids start
			// at 1.
			cursor = BaiduPCSTaskDBHandler
					.getInstance(context)
					.query("subfiletaskinfo", CHECK_SUB_TASK_PROJECTION,
							"account_id=? and task_id=? and _id>?",
							new String[] { accountId, Long.toString(taskid), Long.toString(lastid) }, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					long mSubTaskId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					
					// 获取远程路径或者本地路径
					String strPath = null;
					// Type 3 tasks take the remote path of each sub-file; every other type takes
					// the local path.
					if(type==3) {
						strPath = cursor.getString(cursor.getColumnIndexOrThrow("remote_url"));
					} else {
						strPath = cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
					}
					
					long mIsDir = cursor.getLong(cursor.getColumnIndexOrThrow("is_dir"));
					long mSize = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
					long mOffsetSize = cursor.getLong(cursor.getColumnIndexOrThrow("offset_size"));
					long mTaskDone = cursor.getLong(cursor.getColumnIndexOrThrow("is_taskdone"));
					
					// is_dir is stored as an integer, and any value above 0 means a directory;
					// is_taskdone is passed on as the raw long.
					mFileSubInfoList.add(new BaiduPCSFileTransferTask$SubFileInfo(mSubTaskId, strPath, mIsDir>0 ? true : false, mSize, mOffsetSize, mTaskDone));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		BaiduPCSLog.i(TAG, "------------------getFileTaskListFromDb-------------------");
		return mFileSubInfoList;
	}

	/**
	 * 从数据库初始化任务并加入任务处理器
	 * 
	 * @param accountID
	 * @param context
	 * @param fileTaskProcessor
	 */
	public void initTasksFromDB(String accountID, Context context, BaiduPCSFileTaskProcessorInterface fileTaskProcessor) {
		BaiduPCSLog.d(TAG, "initTasksFromDB : " + accountID);

		// Returns before touching the database when there is no processor to receive the tasks.
		if (null == fileTaskProcessor)
			return;

		Cursor cursor = null;
		try {
			cursor = BaiduPCSTaskDBHandler.getInstance(context).query("taskinfo", ALL_TASK_PROJECTION,
					"account_id=?", new String[] { accountID }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int type = cursor.getInt(1);
					// Tasks are built here with a null context and no listener, unlike in
					// getFileTaskListFromDb. Rows whose type is outside 0 to 3 are ignored.
					switch (type) {
					case 0:
						BaiduPCSFileUploadTask uploadTask = new BaiduPCSFileUploadTask(null, cursor);
						fileTaskProcessor.addTask(uploadTask);
						break;
					case 1:
						BaiduPCSFileDownloadTask downloadTask = new BaiduPCSFileDownloadTask(null, cursor);
						fileTaskProcessor.addTask(downloadTask);
						break;
					case 2:
						BaiduPCSFileUpload localToRemoteTask = new BaiduPCSFileUpload(null, cursor);
						fileTaskProcessor.addTask(localToRemoteTask);
						break;
					case 3:
						BaiduPCSFileDownload remoteToLocalTask = new BaiduPCSFileDownload(null, cursor);
						fileTaskProcessor.addTask(remoteToLocalTask);
						break;
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged. Tasks already handed to addTask stay in the processor, so
			// a failure partway through leaves a partial load.
			BaiduPCSLog.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
