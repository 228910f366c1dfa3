/*
 * Offers a binder built with this service, along with package-level operations that remove the
 * account, reset preferences, recreate the database and delete the cache and note folders. A start
 * without an intent stops the service.
 */
package com.htc.lucy.datamodel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.FileUtils;

public class LucyDataService extends Service {

    private final LucyDataServiceStub mBinder = new DataServiceBinder(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Lucy", "[onBind] binder is " + mBinder);
        return mBinder;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent makes the service stop itself; START_NOT_STICKY asks the system not to
    	// recreate it after it is killed.
    	if (intent == null) {
    		Log.w("Lucy", "[onStart] intent is NULL ");
    		this.stopSelf();
    	}
		return START_NOT_STICKY;
	}
    
    
    final void logoutAccount() {
        LucyAccounts.removeLucyAccount(this);
    }
    
    final void clearAllPreference() {
        LucyPreferences.resetPreferences(this);
    }
    
    final void clearDB() {
    	// The elapsed time is logged only in debug mode.
    	long startTime = System.currentTimeMillis();	
        LucyDBManager dbmgr = new LucyDBManager(this);
        // Recreates the schema on the writable database, then closes this temporary manager.
        dbmgr.recreateDatabase(dbmgr.getWritableDb());
        dbmgr.close();	
        if(AppConfig.debugMode)
        	Log.d("Lucy", "Total time:" + (System.currentTimeMillis() - startTime));
    }
    
    final void clearAllFolder() {
    	
    	// Internal cache, external cache and the two note directories, each removed recursively in
    	// this order.
    	String[] paths = {this.getCacheDir().getAbsolutePath(),
    					this.getExternalCacheDir().getAbsolutePath(),
    					ResourceManager.getLucyNotesDataDir(),
    					ResourceManager.getLucyNotesDir()};
    	
    	for(String path : paths) {
    		FileUtils.removeRecursive(path);
    	}
    }
}
