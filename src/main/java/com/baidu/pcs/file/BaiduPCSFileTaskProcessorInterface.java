package com.baidu.pcs.file;

import com.baidu.pcs.BaiduPCSActionInfo$PauseTaskType;
import com.baidu.pcs.BaiduPCSActionInfo$TaskType;
import com.baidu.pcs.BaiduPCSFileTransferTask;

import java.util.List;

/**
 * 任务处理器接口方法
 *
 */
public interface BaiduPCSFileTaskProcessorInterface {

	//
	// 外部接口
	//

	/**
	 * 初始化任务处理器
	 */
	void init();

	/**
	 * 销毁任务处理器
	 */
	void destroy();

	/**
	 * 获取上传&下载任务列表
	 * 
	 * @return 上传&下载任务列表
	 */
	List<BaiduPCSFileTransferTask> getFileTaskList();

	/**
	 * 获取存在上传&下载任务列表中的任务，并返回其对象
	 * 
	 * @param taskId 任务ID
	 * @return task对象或者null
	 */
	BaiduPCSFileTransferTask getTask(long taskId);

	/**
	 * 检测任务是否存在队列中
	 * 
	 * @param fileTask task对象
	 * @return true or false
	 */
	boolean isTaskExistInProcessor(BaiduPCSFileTransferTask fileTask);

	/**
	 * 向任务队列中新增任务
	 * 
	 * @param task task对象
	 */
	long addTask(BaiduPCSFileTransferTask task);

	/**
	 * 向任务队列中新增任务，并检查任务是否已存在
	 * 
	 * @param task task对象
	 */
	long addTaskWithCheck(BaiduPCSFileTransferTask task);

	/**
	 * 第一次启动任务
	 * 
	 * @param taskid 任务ID
	 */
	void firstStartTask(long taskid);

	/**
	 * 启动任务
	 * 
	 * @param taskid 任务ID
	 */
	void startTask(long taskid);

	/**
	 * 启动任务，不更新到数据库
	 * 
	 * @param taskid 任务ID
	 */
	void startTaskWithoutUpdateDB(long taskid);

	/**
	 * 暂停任务
	 * 
	 * @param taskid 任务ID
	 */
	void pauseTask(long taskid);

	/**
	 * 暂停任务，不更新到数据库
	 * 
	 * @param taskid 任务ID
	 */
	void pauseTaskWithoutUpdateDB(long taskid);
	
	/**
	 * 删除任务
	 * 
	 * @param taskid 任务ID
	 */
	void removeTask(long taskid);

	/**
	 * 启动所有任务
	 * 
	 * @param type 任务类型
	 */
	void startAllTask(BaiduPCSActionInfo$TaskType type);

	/**
	 * 暂停所有任务
	 * 
	 * @param type 暂停类型
	 */
	void pauseAllTasks(BaiduPCSActionInfo$PauseTaskType type);

	/**
	 * 重启所有任务
	 * 
	 * @param type 暂停类型
	 */
	void resumeAllTask(BaiduPCSActionInfo$PauseTaskType type);

	/**
	 * 删除所有任务
	 * 
	 * @param type 任务类型
	 */
	void removeAllTask(BaiduPCSActionInfo$TaskType type);

	/**
	 * 是否存在激活任务
	 * 
	 * @return boolean
	 */
	boolean hasActiveTask();

	/**
	 * 启动任务处理器
	 */
	void start();

	
	/**
	 * 停止任务处理器
	 */
	void stop();
}
