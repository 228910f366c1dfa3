/*
 * Creates and migrates the SQLite file "xclouddisk.db" using the schema strings defined in
 * BaiduPCSTaskDBHandler. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. onUpgrade applies each version step in order, so a
 * database several versions behind receives every intermediate change. Each step catches and logs
 * its own SQL errors instead of rethrowing them, so opening continues even when a statement fails.
 */
package com.baidu.pcs.file;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.pcs.BaiduPCSLog;

/**
 * 百度云盘数据库使用的帮助者
 */
public class BaiduPCSTaskDBHandler$DatabaseHelper extends SQLiteOpenHelper {
    public BaiduPCSTaskDBHandler$DatabaseHelper(Context context) {
        super(context, "xclouddisk.db", null, BaiduPCSTaskDBHandler.DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BaiduPCSLog.i("TaskDB", "onCreate " + db.getVersion());
		// The triggers are created after the account, taskinfo and taskresponse tables they refer
		// to. A failing statement skips every later statement in this block. Because the error is
		// only logged, the helper still records the new version.
		try {

			// 创建表账号账号表
			db.execSQL(BaiduPCSTaskDBHandler.TABLE_ACCOUNT);

			// 创建任务表
			db.execSQL(BaiduPCSTaskDBHandler.TABLE_TASK_INFO);

			// 创建response表
			db.execSQL(BaiduPCSTaskDBHandler.TABLE_TASK_REPONSE);

			// 创建删除关联 task 删除 response trigger
			db.execSQL(BaiduPCSTaskDBHandler.TRIGGER_TASK_DELETE);
			db.execSQL(BaiduPCSTaskDBHandler.TRIGGER_ACCOUNT_DELETE);

			// 子任务表
			db.execSQL(BaiduPCSTaskDBHandler.TABLE_SUB_FILE_TASK_INFO);
		} catch (SQLException e) {
			BaiduPCSLog.e("TaskDB", e.getMessage());
			e.printStackTrace();
		}
    }

    private String sqlColumnADD(String tableName, String columnName, String type) {
        // Example: ("taskinfo", "filterpath", "TEXT") gives "alter table taskinfo add [filterpath]
        // TEXT".
        return "alter table " + tableName + " add [" + columnName + "] " + type;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        BaiduPCSLog.i("TaskDB", "upgrading database from version " + oldVersion + " to " + newVersion);

        upgradeVersion(db, oldVersion, newVersion);
    }

    /**
     * 升级版本
     * 
     * @param oldVersion
     * @param newVersion
     */
    private void upgradeVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run from oldVersion+1 through newVersion inclusive; an upgrade from 2 to 5 runs
        // steps 3, 4 and 5.
        int updateVersionFrom = oldVersion + 1;

        for (int i = updateVersionFrom; i <= newVersion; i++) {
            updateVersion(db, i);
        }
    }

    private void updateVersion(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 2:
                upgradeToVerTwo(db);
                break;
            case 3:
                upgradeToVerThree(db);
                break;
            case 4:
                upgradeToVerFour(db);
                break;
            case 5:
                upgradeToVerFive(db);
                break;
            // Any version without its own case falls through to onCreate. That includes a version
            // added only by raising DATABASE_VERSION.
            default:
                onCreate(db);
                break;
        }
    }

    private void upgradeToVerTwo(SQLiteDatabase db) {
        BaiduPCSLog.i("TaskDB", "upgradeToVerTwo");
    }

    private void upgradeToVerThree(SQLiteDatabase db) {
        BaiduPCSLog.i("TaskDB", "upgradeToVerThree");

        // All five ALTERs share one try, so the first failure leaves the remaining columns
        // unadded.
        try {
            // 任务表添加字段
            db.execSQL(sqlColumnADD("taskinfo", "extra_info_num", "INTEGER"));
            db.execSQL(sqlColumnADD("taskinfo", "data1", "TEXT"));
            db.execSQL(sqlColumnADD("taskinfo", "data2", "TEXT"));
            db.execSQL(sqlColumnADD("taskinfo", "data3", "TEXT"));
            db.execSQL(sqlColumnADD("taskinfo", "data4", "TEXT"));
        } catch (Exception e) {
            BaiduPCSLog.i("TaskDB", "onUpgrade.newVersion.3:" + e.toString());
        }
    }

    private void upgradeToVerFour(SQLiteDatabase db) {

        BaiduPCSLog.i("TaskDB", "upgradeToVerFour");
		try {

            // 子任务表
            db.execSQL(BaiduPCSTaskDBHandler.TABLE_SUB_FILE_TASK_INFO);
		} catch (Exception e) {
            BaiduPCSLog.i("TaskDB", "onUpgrade.newVersion.4:" + e.toString());
        }
    }
    
    private void upgradeToVerFive(SQLiteDatabase db) {

        BaiduPCSLog.i("TaskDB", "upgradeToVerFive");
		try {

		    // A sub-task table created by the version-4 step already has is_taskdone from
		    // TABLE_SUB_FILE_TASK_INFO, so the second ALTER throws and is only logged. Because
		    // filterpath comes first, it is still added in that case.
		    db.execSQL(sqlColumnADD("taskinfo", "filterpath", "TEXT"));
		    db.execSQL(sqlColumnADD("subfiletaskinfo", "is_taskdone", "INTEGER"));
		} catch (Exception e) {
            BaiduPCSLog.i("TaskDB", "onUpgrade.newVersion.5:" + e.toString());
        }
    }
}
