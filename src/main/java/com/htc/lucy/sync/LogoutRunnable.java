/*
 * Clears the service's cloud data and sync logs, then marks the logout finished while holding
 * mRunningPool, and stops the service if it reports that it can stop.
 */
package com.htc.lucy.sync;

import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.util.AppConfig;

class LogoutRunnable implements Runnable {
	final SyncService service;
	LogoutRunnable(SyncService ss) {
		this.service = ss;
	}
    @Override
    public void run() {
        LucyAccounts.clearCloudDataAndSyncLogs(service);
        synchronized (service.mRunningPool) {
            service.isRunningLogout = false;
        }
        if (service.isServiceStopable()) {
            service.stopSelf();
        }
        if (AppConfig.debugMode) Log.d("LucySyncCloud", "Logout Sribble account end");
    }
}
