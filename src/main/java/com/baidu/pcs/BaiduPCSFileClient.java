/*
 * Manages file upload and download tasks for one account as a process-wide singleton, pairing an
 * in-memory thread-pool processor with rows in a local task database. getInstance with arguments
 * builds the single instance and runs initialize, which stores the context, clamps the thread
 * counts, creates the processor, records the access token and account ID, and loads saved tasks
 * from the database into the processor. Bulk pause, resume and start calls first rewrite the
 * matching database rows by state and type code and then forward the request to the processor,
 * while single-task calls touch only the processor. Most operations check that the processor
 * exists and just log and return when it does not. destroy tears down the processor, shared
 * settings and task database and clears the singleton, so a later getInstance builds a fresh one.
 */
package com.baidu.pcs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.baidu.pcs.BaiduPCSActionInfo.PauseTaskType;
import com.baidu.pcs.BaiduPCSActionInfo.TaskType;
import com.baidu.pcs.file.BaiduPCSFileDBHandler;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.baidu.pcs.file.BaiduPCSFileTaskProcessorInterface;
import com.baidu.pcs.file.BaiduPCSTaskDBHandler;
import com.baidu.pcs.file.BaiduPCSTaskDBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文件传输任务管理器<br>
 */
public class BaiduPCSFileClient {
    private final static String TAG = "TaskManager";
    /**
     * initialProcessor keeps a thread count only if it is above DEFAUL_THREAD_COUNT_MIN and below
     * DEFAUL_THREAD_COUNT_MAX; any other value falls back to DEFAUL_THREAD_COUNT.
     */
    public final static int DEFAUL_THREAD_COUNT_MIN = 0;
    public final static int DEFAUL_THREAD_COUNT_MAX = 3;
    public final static int DEFAUL_THREAD_COUNT = DEFAUL_THREAD_COUNT_MAX;

    /**
     * Static and set only in initialProcessor; destroy does not clear it, so destroy and the
     * background teardown still reach the task database handler through the last context.
     */
    static Context mIdContext = null;
    private static BaiduPCSFileClient mTaskManager = null;

    
    /**
     * 文件下载或上传/断点续传的处理器
     */
    static BaiduPCSFileTaskProcessorInterface fileTaskProcessor = null;
    
    private boolean hasAlreadyInited = false;
    /**
     * removeAllTask records when the last bulk removal happened and which type it removed.
     * startFileTaskList compares its own start time with DELETE_TIME to skip tasks of the removed
     * type. Both fields are volatile because startFileTaskList reads them without taking
     * mDeleteLock.
     */
    private Object mDeleteLock = new Object();
    private static volatile long DELETE_TIME = 0;
    private static volatile TaskType DELETE_TASK_TYPE = TaskType.ALL;
    
    /**
     * 在后台线程中销毁任务数据库。
     */
    private void destroyDB() {
        // Runs on a new thread so the caller is not blocked by the 100 ms wait or by the database
        // teardown; interruption and IOException are only printed.
        Thread th = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {

                    BaiduPCSLog.i(TAG, "waiting to destroy DB");
                    //等待一定的时间让所有线程都结束操作
                    Thread.sleep(100);
                    
                    
                    BaiduPCSTaskDBHandler.getInstance(mIdContext).destroy();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            
            }
        });
        th.start();
        
        
    }
    
    /**
     * Returns the existing instance or creates one without initializing it. It resets the closed
     * flag on BaiduPCSFileTransferTask to false on every call, even when the instance already
     * exists.
     */
    static BaiduPCSFileClient getInstance() {
        synchronized (BaiduPCSFileClient.class) {
            if (mTaskManager == null) {
                mTaskManager = new BaiduPCSFileClient();
            } 
            BaiduPCSFileTransferTask.setFileClientClosed(false);
            return mTaskManager;
        }
       
    }
    /**
     * 返回一个实例；实例不存在时，创建并立即初始化。
     * @param context
     * @param downloadThreadCount
     * @param uploadThreadCount
     * @param accessToken
     * @param accountID
     * @return
     */
    static BaiduPCSFileClient getInstance(Context context, int downloadThreadCount, 
            int uploadThreadCount, String accessToken, String accountID) {
        
        // The check and the creation run together under the class lock, so two callers cannot both
        // build and initialize an instance. If the earlier state was not fully destroyed, it only
        // logs an error and carries on. An existing instance is returned unchanged, and the new
        // context, thread counts and credentials are then ignored.
        synchronized (BaiduPCSFileClient.class) {
            if(!isDestroryed()) {
                BaiduPCSLog.e(TAG, "你必须调用BaiduPCSClient.destroyBaiduPCSFileClient()" +
                        "清除上次的任务队列之后之后，再进行本次初始化");
            }
            if (mTaskManager == null) {
                mTaskManager = new BaiduPCSFileClient();
                //立即进行初始化操作。
                mTaskManager.initialize(context, 
                        downloadThreadCount, 
                        uploadThreadCount, 
                        accessToken, 
                        accountID);
            } 
            return mTaskManager;
        }
       
    }
    
    private void initialProcessor(Context context, int downloadThreadCount, int uploadThreadCount) {
        mIdContext = context;
        
        //这句一定要放到最前面
        BaiduPCSCommon.getInstance().setContext(mIdContext);
        // Example: 0 or 5 becomes 3, and 3 also becomes 3 because the test is >=, while 1 or 2 is
        // kept. Upload counts below follow the same rule on their own.
        if (downloadThreadCount <= 0 || downloadThreadCount >= DEFAUL_THREAD_COUNT_MAX) {
            BaiduPCSLog.d(TAG, 
                    "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" 
                            + DEFAUL_THREAD_COUNT_MAX + " so set default:" 
                            + DEFAUL_THREAD_COUNT);
            downloadThreadCount = DEFAUL_THREAD_COUNT;
        }
        
        if (uploadThreadCount <= 0 || uploadThreadCount >= DEFAUL_THREAD_COUNT_MAX) {
            BaiduPCSLog.d(TAG, 
                    "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" 
                            + DEFAUL_THREAD_COUNT_MAX + " so set default:" 
                            + DEFAUL_THREAD_COUNT);
            uploadThreadCount = DEFAUL_THREAD_COUNT;
        }
        
        //初始化处理器。
        fileTaskProcessor = new BaiduPCSThreadPoolFileTaskProcessor(
                downloadThreadCount, uploadThreadCount);
    }

    private void initialTokenAndTaskDB(String accessToken, String accountID) {
        // When called from initialize, the processor was just created by initialProcessor. It is
        // cycled through stop, destroy and init before the saved tasks are loaded into it.
        if (fileTaskProcessor != null) {
            fileTaskProcessor.stop();
            fileTaskProcessor.destroy();
            fileTaskProcessor.init();
        }
        
        // The token and account ID must be stored before the load below, which reads the account
        // ID back from BaiduPCSCommon to choose which saved tasks to restore.
        BaiduPCSCommon.getInstance().setAccessToken(accessToken);
        BaiduPCSCommon.getInstance().setAccountID(accountID);

        
        //把数据库相关对象，进行初始化
        BaiduPCSFileDBHandler.getInstance().initTasksFromDB(
                BaiduPCSCommon.getInstance().getAccountID(), mIdContext, 
                fileTaskProcessor);
    }

    /**
     * True only when no instance exists and the shared settings hold an empty account ID, an empty
     * access token and no context.
     */
    private static boolean isDestroryed() {
        return mTaskManager == null && 
                BaiduPCSCommon.getInstance().getAccountID().equalsIgnoreCase("") &&
                BaiduPCSCommon.getInstance().getAccessToken().equalsIgnoreCase("") &&
                BaiduPCSCommon.getInstance().getContext() == null;
    }

    /**
     * The processor is stopped and dropped before the closed flag is set and the shared settings
     * are cleared. Setting mTaskManager to null makes the next getInstance build a new instance.
     * The task database is destroyed synchronously here through mIdContext.
     */
    void destroy() {
        if (fileTaskProcessor != null) {
            fileTaskProcessor.stop();
            fileTaskProcessor.destroy();
            fileTaskProcessor = null;
        }
        BaiduPCSFileTransferTask.setFileClientClosed(true);
        BaiduPCSCommon.getInstance().destroy();
        SQLiteDatabase.releaseMemory();
        hasAlreadyInited = false;
        mTaskManager = null;
        try {
            BaiduPCSTaskDBHandler.getInstance(mIdContext).destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public  Context getContext() {
        return mIdContext; 
    }
    
    /**
     * 从数据库中取得所有任务队列。
     * 并没有放入内存处理队列中。
     * @param accountID 账号id
     * @param fileTaskListener 监听文件操作变化回调
     * @return
     */
    public ArrayList<BaiduPCSFileTransferTask> getFileTaskListFromDb(String accountID, 
            BaiduPCSFileTaskListener fileTaskListener) {
        // Reads saved tasks for the given account straight from the database. It does not need the
        // processor and does not add the tasks to it.
        return BaiduPCSFileDBHandler.getInstance().getFileTaskListFromDb(
                accountID, mIdContext, fileTaskListener);
    }
    
    /**
     * 取得目前内存中的任务列表
     * @return
     */
    public List<BaiduPCSFileTransferTask> getMemoryFileTaskList () {
        List<BaiduPCSFileTransferTask> listFile = null;
        // Returns null, not an empty list, when the processor was never created or has been
        // destroyed.
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "getMemoryFileTaskList fileTaskProcessor ==null . you must call initialize first");
        } else {
            listFile = fileTaskProcessor.getFileTaskList();
        }
        
        return listFile;
    }
    
    /**
     * 检查处理器中是否有活动的任务。
     * @return
     */
    public boolean hasActiveTask () {
        boolean ret = false;
        // Unlike the other methods, a missing processor throws IllegalStateException here instead
        // of being logged and ignored, so a false result always means the processor reported no
        // active task.
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "hasActiveTask fileTaskProcessor ==null . you must call initialize first");
            throw new IllegalStateException("fileTaskProcessor is null");
        } else {
            ret = fileTaskProcessor.hasActiveTask();
        }
        
        return ret;
    }

    /**
     * 初始化任务管理器。在做其他操作之前，请先调用此函数。
     * 
     * @param context 应用程序上下文
     * @param downloadThreadCount 下载线程数
     * @param uploadThreadCount 上传线程数
     * @param accessToken 当前账号的accessToken
     * @param accountID 当前账号id
     */
    void initialize(Context context, int downloadThreadCount, int uploadThreadCount,
            String accessToken, String accountID) {
        // The closed flag is cleared first. The processor is built before tasks are loaded because
        // initialTokenAndTaskDB passes it to the database loader.
        BaiduPCSFileTransferTask.setFileClientClosed(false);
        initialProcessor(context, downloadThreadCount, uploadThreadCount);
        initialTokenAndTaskDB(accessToken, accountID);
    }

    /**
     * @deprecated 
     * 已废弃，只输出错误日志。
     * 
     * @param accessToken 当前用户的accessToken
     * @param accountID   当前用户id
     */
    @Deprecated
    public void initializeTasks(String accessToken, String accountID) {
        BaiduPCSLog.e(TAG, "initializeTasks 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");

    }
    
    /**
     * @deprecated 
     * 重设hasAlreadyInited的标志。
     */
    @Deprecated
    public void resetAlreadyInitedFlag() {
        hasAlreadyInited = false;
        BaiduPCSLog.e(TAG, "resetAlreadyInitedFlag 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");
    }
    
    
    /**
     * 暂停当前用户指定类型的任务：先修改数据库中的任务状态，再暂停内存中的任务。
     */
    public void pauseAllTasks(PauseTaskType pauseTaskType) {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        if( pauseTaskType != null) {
            // The base filter matches rows in state 100 or 104. appendArgs must list its values in
            // the same order as the ? placeholders, which is why the typed cases replace the whole
            // array instead of adding to it.
            String whereClause = "(state=? OR state=?)";
             
            String[] appendArgs = {String.valueOf(100), 
                    String.valueOf(104)};
    
            switch (pauseTaskType) {
            case ALL:
                break;
            case DOWNLOAD:
                // Example for DOWNLOAD: the filter becomes (state=? OR state=?) AND (type=? OR
                // type=?) bound to 100, 104, 1, 3, so only rows of type 1 or 3 in those states are
                // set to 105.
                whereClause += " AND (type=? OR type =? )";
                String[] tmpArgs = {String.valueOf(100), String.valueOf(104), 
                        String.valueOf(1), String.valueOf(3)};
                
                appendArgs = tmpArgs;
                break;
            // UPLOAD uses the same layout with type codes 0 and 2.
            case UPLOAD:
                whereClause += " AND (type=? OR type =? )";
                
                String[] tmpArgs2 = {String.valueOf(100), String.valueOf(104), 
                        String.valueOf(0), String.valueOf(2)};
                
                appendArgs = tmpArgs2;
                
                break;
                // ALL keeps the state-only filter, so matching rows of every type are updated.
                default:
            }
    
            // 先修改数据库中的任务为暂停状态
            BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(105), 
                    "state", whereClause, appendArgs);
            
            //更新内存中的任务状态。
            fileTaskProcessor.pauseAllTasks(pauseTaskType);
            
        } else {
            BaiduPCSLog.e(TAG, "pauseTaskType is null");
        }
    }

   
    /**
     * 暂停指定任务。
     * @param taskId 任务ID
     */
    public void pauseTask(long taskId) {
        //这个函数不修改数据库的内容。
        
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
       //处理
        fileTaskProcessor.pauseTask(taskId);
    }
    
    public void removeAllTask (TaskType taskType){
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "removeAllTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        // The time and the type are written together under the lock before anything is removed, so
        // a startFileTaskList batch that began earlier sees this removal in its loop.
        synchronized (mDeleteLock) {
            DELETE_TIME = SystemClock.uptimeMillis();
            DELETE_TASK_TYPE = taskType;
        }
        
        if(taskType != null) {
            String whereClause = null;
            String[] whereArgs = null;
    
            switch(taskType) {
            // ALL leaves whereClause and whereArgs null, so deleteTask receives no filter.
            // DOWNLOAD matches type 1 or 3, and UPLOAD matches type 0 or 2.
            case ALL:
                break;
            case DOWNLOAD:
                whereClause = "type=? OR type=?";
                String[] tmpArgs1 = {String.valueOf(1), String.valueOf(3)};
                whereArgs = tmpArgs1;
                break;
            case UPLOAD:
                whereClause = "type=? OR type=?";
                String[] tmpArgs = {String.valueOf(0), String.valueOf(2)};
                whereArgs = tmpArgs;
                break;
                default:
            }
            
            // Memory is cleared before the database here. The pause, resume and start paths do the
            // reverse and update the database first.
            fileTaskProcessor.removeAllTask(taskType);
            
            //从数据库中删除
            BaiduPCSTaskDBManager.deleteTask(mIdContext, whereClause, whereArgs);
        } else {
            // The timestamp was already recorded with a null type, and startFileTaskList stops its
            // loop when it sees a type that is not ALL, DOWNLOAD or UPLOAD.
            BaiduPCSLog.e(TAG, "pauseTaskType is null");
            return;
        }

    }

    /**
     * 删除任务
     * <br><br>
     * 从处理器中去掉taskId对应的任务对象。
     * <b>本函数不会处理数据库；</b>
     * @param taskId 任务ID
     */
    public void removeTask(long taskId) {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "removeTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        //删除处理器中的相应内容。
        fileTaskProcessor.removeTask(taskId);
        
    }
       
    /**
     * 继续（恢复）当前用户指定类型的暂停任务：
     * 先把数据库中暂停的任务改为等待状态，再恢复内存中的任务。
     */
    public void resumeAllTask (PauseTaskType pauseType){
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        
        if (pauseType != null) {
            
            // Only rows in state 105 are moved to 100. For DOWNLOAD the arguments become 105, 1,
            // 3, matching state=? AND (type=? OR type=?).
            String whereClause = "state=? ";
             
            String[] appendArgs = {String.valueOf(105)};
    
            switch (pauseType) {
            case ALL:
                break;
            case DOWNLOAD:
                whereClause += " AND (type=? OR type=? )";
                String[] tmpArgs = {String.valueOf(105), 
                        String.valueOf(1), String.valueOf(3)};
                
                appendArgs = tmpArgs;
                break;
            case UPLOAD:
                whereClause += " AND (type=? OR type=? )";
                
                String[] tmpArgs2 = {String.valueOf(105), 
                        String.valueOf(0), String.valueOf(2)};
                
                appendArgs = tmpArgs2;
                
                break;
                default:
            }
    
            //数据库中，所有暂停属性的，都改为准备属性。
            BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(100), 
                    "state", whereClause, appendArgs);
            
            //更新内存中的任务状态。
            fileTaskProcessor.resumeAllTask(pauseType);
        } else {
            BaiduPCSLog.e(TAG, "pauseTaskType is null");
            return;
        }

    }
    
    /**
     * 启动内部处理器。
     */
    protected void startAllTask () {
        // Starts the processor itself without changing any task state in the database.
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startAllTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        fileTaskProcessor.start();
        
    }
    
    /**
     * 开始当前用户指定类型的未开始任务：
     * 先修改数据库中的任务状态，再开始内存中的任务。
     */
    public void startAllTask (TaskType pauseType) {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }

        
        if (pauseType != null) {
            
            // Rows in state 105 or 106 are moved to 100. For UPLOAD the values bound are 105, 106,
            // 0, 2, in placeholder order.
            String whereClause = "(state=? OR state=? )";
             
            String[] appendArgs = {String.valueOf(105), 
                    String.valueOf(106)
                    };
    
            switch (pauseType) {
            case ALL:
                break;
            case DOWNLOAD:
                whereClause += " AND (type=? OR type=? )";
                String[] tmpArgs = {String.valueOf(105), String.valueOf(106), 
                        String.valueOf(1), String.valueOf(3)};
                
                appendArgs = tmpArgs;
                break;
            case UPLOAD:
                whereClause += " AND (type=? OR type=? )";
                
                String[] tmpArgs2 = {String.valueOf(105), String.valueOf(106), 
                        String.valueOf(0), String.valueOf(2)};
                
                appendArgs = tmpArgs2;
                
                break;
                default:
            }
    
            //先修改数据库中的任务为：新建状态
            BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(100), 
                    "state", whereClause, appendArgs);
            
            //更新内存中的任务状态。
            fileTaskProcessor.startAllTask(pauseType);
        } else {
            BaiduPCSLog.e(TAG, "pauseTaskType is null");
            return;
        }
    }

    /**
     * 开始指定任务，将BaiduPCSFileTransferTask保存到数据库并放入任务队列，等待执行。
     * 
     * @param task 文件传输任务
     * @return 任务ID，失败时返回-1
     */
    public long startFileTask(Context context, BaiduPCSFileTransferTask task) {

        // The checks run in order: processor, task, context. Each returns -1, so nothing is
        // written to the database unless all three are present.
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
            return -1;
        }
    
        if (task == null ) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  task == null");
            return -1;
        }
        
        if(context == null) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
            return -1;
        }
        
        //保存任务到本地数据库中，但不会更改状态。
        BaiduPCSTaskDBManager.createTask(context, task);
    
        // The row is written before addTaskWithCheck, so a task rejected with -1 can be deleted
        // again by its own task ID. An accepted task is started at once.
        long taskIDLong = fileTaskProcessor.addTaskWithCheck(task);
        
        //返回-1时，从数据库中删除该任务。
        if (taskIDLong != -1) {
            fileTaskProcessor.startTask(taskIDLong);
        } else {
            BaiduPCSTaskDBManager.deleteTask(context, task.getmTaskId());
        }
        return taskIDLong;
    }
    
    
    /**
     * 批量开始文件传输任务。
     * @param context
     * @param tasks
     */
    public void startFileTaskList (Context context, List<BaiduPCSFileTransferTask> tasks) {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startFileTaskList fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        if(context == null) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
            return;
        }
    
        if (tasks == null) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  tasks == null");
            return;
        }
                
        // Taken before the batch insert, so any removeAllTask that runs during or after the insert
        // has a later DELETE_TIME and is caught by the check in the loop.
        long oldMillis = SystemClock.uptimeMillis();
        BaiduPCSTaskDBManager.createTaskList(context, tasks);
        
        int size = tasks.size();
        for (int i =0; i< size; i++) {
            BaiduPCSFileTransferTask task = tasks.get(i);
            if (task != null) {
                
                // 在这个时候，先检查一下是否已经被从外部删除任务了，删除任务的时候，只删除对应的种类，避免下载的时候也把上传的给删除了
                if (oldMillis < DELETE_TIME) {
                    int type = task.getmType();
                    if (DELETE_TASK_TYPE == TaskType.ALL) {
                        break;
                    } else if(DELETE_TASK_TYPE == TaskType.DOWNLOAD) {
                        
                        if (type == 1 || type == 3) {
                            continue;
                        }
                    } else if (DELETE_TASK_TYPE == TaskType.UPLOAD) {
                        
                        if (type == 0 || type == 2) {
                            continue;
                        }
                    } else {
                        break;
                    }
                }
                
                // Accepted tasks go through firstStartTask rather than startTask. For a rejected
                // task, the row that createTaskList wrote is deleted again.
                long taskID = fileTaskProcessor.addTaskWithCheck(task);
                if (taskID != -1) {
                    fileTaskProcessor.firstStartTask(taskID);
                } else {
                    BaiduPCSTaskDBManager.deleteTask(context, task.getmTaskId());
                }

            } else {
                BaiduPCSLog.i(TAG, "tasks get " + i + " is null");
            }
        }
    }
    
    /**
     * 不做检查地开始指定任务：将BaiduPCSFileTransferTask保存到数据库，
     * 直接放入内存队列中并开始。
     * 
     * @param task 文件传输任务
     * @return 任务ID，失败时返回-1
     */
    public long startFileTaskWithNoCheck(Context context, BaiduPCSFileTransferTask task) {

        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
            return -1;
        }
    
        if (task == null ) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  task == null");
            return -1;
        }
        
        if(context == null) {
            BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
            return -1;
        }
        
        //保存任务到本地数据库中，但不会更改状态。
        BaiduPCSTaskDBManager.createTask(context, task);
        
        // Uses addTask, which skips the acceptance check, and passes the returned ID straight to
        // startTask before returning it.
        long taskIDLong = fileTaskProcessor.addTask(task);
        fileTaskProcessor.startTask(taskIDLong);
        return taskIDLong;
    }
    
    /**
     * 开始指定任务。
     *
     * @param taskId
     */
    public void startTask(long taskId) {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        //由内部处理器处理
        fileTaskProcessor.startTask(taskId);
    }
  
    /**
     * 暂停所有未完成的任务。
     */
    public void stop() {
        if (fileTaskProcessor == null) {
            BaiduPCSLog.i(TAG, "stop fileTaskProcessor ==null . you must call initialize first");
            return;
        }
        
        // Goes through pauseAllTasks, so stop also marks matching database rows as paused, not
        // only the in-memory tasks.
        pauseAllTasks(PauseTaskType.ALL);
    }

}
