/*
 * Queries the sync service once on behalf of BrowsingMainActivity. On connect it asks whether a
 * sync is running: if so, it records the current time through setAccountRemoveStartTime; if not,
 * it resets the login state. It then reposts the activity's 100 ms timer. The binding is dropped
 * in finally after this single query.
 */
package com.htc.lucy.browsing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.ISyncService;
import com.htc.lucy.sync.SyncServiceStub;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class SyncServiceConnection implements ServiceConnection{
	final BrowsingMainActivity activity;
	SyncServiceConnection(BrowsingMainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		ISyncService mRenameSyncService = SyncServiceStub.asInterface(service);       
		if(AppConfig.debugMode)
			Logger2.logDebug("Lucy", "BrowsingMainActivity, conncet to sync service");
		try {
			if(mRenameSyncService.isSyncing()){
            	LucyPreferences.setAccountRemoveStartTime(activity, System.currentTimeMillis());
            	if(AppConfig.debugMode)
            		Logger2.logDebug("Lucy", "BrowsingMainActivity, sync service is processing logout and extend the timer.");
            }else{
            	LucyAccounts.resetLoginState(activity);
            	if(AppConfig.debugMode)
            		Logger2.logDebug("Lucy", "BrowsingMainActivity, sync service is not processing logout and clear logout status.");
            }
            // Skipped when the query throws, since the catch blocks only print the stack trace.
            activity.resetTimer();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			activity.unbindService(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
