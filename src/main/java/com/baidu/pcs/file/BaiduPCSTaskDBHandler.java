/*
 * Holds the shared database handle for transfer tasks and the SQL that defines its schema. The
 * helper class runs that SQL when it creates or upgrades the database.
 */
package com.baidu.pcs.file;

import android.content.Context;

import java.io.IOException;

public class BaiduPCSTaskDBHandler extends BaiduPCSAbstractDBHandler {

    private static final String TAG = "TaskDB";
    /**
     * Set by the first successful getInstance call and cleared by destroy.
     */
    private static BaiduPCSTaskDBHandler _INSTANCE = null;

    /**
     * 百度云盘数据库使用的数据库名字
     */
    private static final String BAIDU_NETDISK_DATABASE_NAME = "xclouddisk.db";

    /**
     * 数据库版本
     */
    protected static final int DATABASE_VERSION = 5;

    // 数据类型
    private static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_TYPE_TEXT = "TEXT";

    /**
     * 创建应用登录帐号表
     */
    protected static final String TABLE_ACCOUNT = "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT);";
    
    /**
     * 创建上传/下载子任务表
     */
    protected static final String TABLE_SUB_FILE_TASK_INFO = "CREATE TABLE subfiletaskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,task_id INTEGER,type INTEGER,state INTEGER,local_url TEXT,remote_url TEXT,is_dir INTEGER,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT ,is_taskdone INTEGER );";
    
    /**
     * 创建上传/下载任务表
     */
    protected static final String TABLE_TASK_INFO = "CREATE TABLE taskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,type INTEGER,state INTEGER,local_url TEXT,remote_url TEXT,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT ,filterpath TEXT );";

    /**
     * 创建任务响应表
     */
    protected static final String TABLE_TASK_REPONSE = "CREATE TABLE taskresponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,response TEXT );";

    /**
     * Deleting a taskinfo row removes its taskresponse rows; no trigger touches subfiletaskinfo.
     */
    protected static final String TRIGGER_TASK_DELETE = "CREATE TRIGGER response_clean_on_task_delete AFTER DELETE ON taskinfo BEGIN   DELETE FROM taskresponse   WHERE   task_id = old._id; END;";

    /**
     * Deleting an account removes its taskinfo rows. Those deletes fire the trigger above, so the
     * account's task responses are removed as well.
     */
    protected static final String TRIGGER_ACCOUNT_DELETE = "CREATE TRIGGER task_delete_on_account_delete AFTER DELETE ON account BEGIN   DELETE FROM taskinfo   WHERE   account_id = old._id; END;";

    /**
     * 获取实例，首次创建时打开数据库。
     * 
     * @throws IOException context 为 null 时
     */
    public static synchronized BaiduPCSTaskDBHandler getInstance(Context context) throws IOException {
        if (_INSTANCE == null) {

            // The context is needed only while no instance exists; later calls return the existing
            // instance even when the context is null.
            if (context == null) {
                throw new IOException("context is null");
            }

            _INSTANCE = new BaiduPCSTaskDBHandler(context);
            // The new handle is opened while still under this synchronized method's lock.
            _INSTANCE.open();
        }

        return _INSTANCE;
    }

    public void destroy() {
        super.close();

        // Clearing the field makes the next getInstance build and open a new handle, and that call
        // again needs a non-null context.
        _INSTANCE = null;
    }

    BaiduPCSTaskDBHandler(Context ctx) {
        super(ctx);
        // Stores the helper in the inherited mDatabaseHelper field before getInstance calls
        // open().
        mDatabaseHelper = new BaiduPCSTaskDBHandler$DatabaseHelper(ctx);
    }
}
