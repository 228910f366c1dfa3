/*
 * Hosts the Lucy sync adapter for the Android sync framework and keeps a broadcast receiver alive
 * for the life of the service. onCreate registers the receiver through initBroadcastListener,
 * onDestroy unregisters it, and onBind hands out the adapter's binder.
 */
package com.htc.lucy.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.htc.lucy.setting.LucyPreferences;

public class SyncAdapterService extends Service {
	protected static final String TAG = "LucySyncCloud";
	protected BroadcastReceiver mNoteSyncListener;
	/**
	 * Created lazily by getSyncAdapter and held for each service instance.
	 */
	protected LucySyncAdapter sSyncAdapter = null;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, getClass() + " onCreate");
		initBroadcastListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, getClass() + " onDestroy");
		// Unregisters the field set in initBroadcastListener, so any override of that method must
		// assign mNoteSyncListener.
		unregisterReceiver(mNoteSyncListener);
	}

	protected void initBroadcastListener(final Context context) {
		Log.d(TAG, "[SyncAdapterService]initBroadcastListener onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.htc.lucy.ACTION_PUBLISH_SYNC_DONE");
		filter.addAction("com.htc.lucy.LUCY_SYNC_DONE");
		// The China all-sync-done action is added only when Google Drive is not in use.
		if (!LucyPreferences.isUseGDrive(context)) {
			filter.addAction("com.htc.lucy.ACTION_CHINA_ALL_SYNC_DONE");
		}

		mNoteSyncListener = new SyncBroadcastReceiver(this);
		registerReceiver(mNoteSyncListener,filter, "com.htc.permission.ACCESS_LUCY", null);

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "[SyncAdapterService]onBind()");
		// The adapter is created on the first bind if needed, and its binder is returned to the
		// sync framework.
		return getSyncAdapter().getSyncAdapterBinder();
	}

	  /**
     * Get the sync adapter, creating it on first use.
     *
     * @return instance of LucySyncAdapter
     */
    protected LucySyncAdapter getSyncAdapter() {
        Log.d(TAG, "[SyncAdapterService]getSyncAdapter()");
        if (sSyncAdapter == null)
            sSyncAdapter = new LucySyncAdapter(this);
        return sSyncAdapter;
    }


}
