/*
 * Reacts to the system LOGIN_ACCOUNTS_CHANGED broadcast by clearing Lucy sign-in state that no
 * longer matches the device accounts. In Google Drive mode it removes the Lucy account once its
 * Google account is gone. Otherwise it checks the HTC account and, on a mismatch, clears the
 * publish settings, broadcasts the removal and cancels running tasks. A later pass logs out
 * whenever no Lucy account exists but a sync account name is still stored. Either reset path ends
 * by deleting the cached blog index on a background thread.
 */
package com.htc.lucy.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.setting.LucyGeneralSettings;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.CentralizedDeletingThread;
import com.htc.lucy.util.NoteUtils;

public class AccountRemoveListener extends BroadcastReceiver {
	/**
	 * Returns early on a null intent or an empty action, and ignores every action other than
	 * LOGIN_ACCOUNTS_CHANGED.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
		if(null==intent){
			Log.e("Lucy", "AccountRemoveListener intent is null");
			return;
		}
		String sAction = intent.getAction();
		if (TextUtils.isEmpty(sAction)) {
			Log.e("Lucy", "AccountRemoveListener intent action is empty");
			return;
		}
		if (sAction.equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
			if(AppConfig.debugMode) {
				Log.d("Lucy", "AccountRemoveListener Recieve LOGIN_ACCOUNTS_CHANGED_ACTION");
			}
			// Short-circuit evaluation means the Google account check runs only in Google Drive
			// mode.
			boolean removedFromGoogle = LucyPreferences.isUseGDrive(context) &&
										LucyAccounts.isLucyAccountMissingFromGoogle(context);
			if (removedFromGoogle) {
				if(AppConfig.debugMode) {
					Log.d("Lucy", "AccountRemoveListener: Associated google account is removed and start remove Sribble account");
				}
				LucyAccounts.markLoginState(context);
				LucyAccounts.removeLucyAccount(context);
			}
			boolean canCleanBlogIndex = false;
			boolean isChinaSkuRemove = false;

			if (!LucyPreferences.isUseGDrive(context)) {
				LucyPreferences.restoreHtcAccountName(context);
				// The stored HTC account name is restored before this mismatch check runs; a
				// mismatch selects the China SKU removal path.
				isChinaSkuRemove = LucyAccounts.isHtcAccountPreferenceMismatch(context);
				if (isChinaSkuRemove) {
					if(AppConfig.debugMode) {
						Log.d("Lucy", "AccountRemoveListener is removing Htc account in China sku");
					}
					LucyPreferences.setHtcAccountName(context, "");
					LucyPreferences.setPublishIndexDb(context,"");
					LucyPreferences.setPublishSiteId(context,"");
					LucyPreferences.setPublishSiteLink(context,"");
					context.sendBroadcast(new Intent("com.htc.lucy.ACTION_PUBLISH_HTCACCOUNT_REMOVE"));
					if(LucyGeneralSettings.REMOVE_ACCOUNT_WORKAROUND){
						LocalBroadcastManager
						.getInstance(context)
						.sendBroadcast(new Intent("com.htc.intent.action.lucy_ACTION_PRE_LOGOUT_PROCESS"));
					}
					// cancel running tasks
					Intent cancelPublishSyncIntent = new Intent("com.htc.lucy.CANCEL_TASK")
																.setPackage("com.htc.lucy");
					context.startService(cancelPublishSyncIntent);
					// The sync log cleanup thread starts only when no Lucy account is left after
					// the HTC account was removed.
					if (!LucyAccounts.hasLucyAccount(context)) {
						 new Thread(new ClearSyncLogTask(this,context)).start();
					}
				}
			}

			// A stored sync account name with no matching Lucy account means stale login state, so
			// every sync and account preference is reset here.
			if(LucyAccounts.getLucyAccount(context) == null && !TextUtils.isEmpty(LucyPreferences.getSyncAccountName(context))) {
				if(AppConfig.debugMode) {
					Log.d("Lucy", "AccountRemoveListener is removing Sribble account");
				}
				LucyAccounts.markLoginState(context);
				LucyPreferences.setSyncAccountName(context, "");
				if(LucyPreferences.isUseGDrive(context)) {
					LucyPreferences.setPublishIndexDb(context, "");
					LucyPreferences.setPublishSiteId(context, "");
					LucyPreferences.setPublishSiteLink(context, "");
					// Publish settings are cleared here only in Google Drive mode; in the other
					// mode the HTC branch above clears them.
					canCleanBlogIndex = true;
				}
				LucyPreferences.setAccountAuthorization(context, "");
				LucyAccountSettings.restLucySyncsettingPreference(context);
				NotifySyncNotesUpdateReceiver.cancelAllSyncNotifications(context);
				Intent logoutIntent = new Intent("com.htc.lucy.ACTION_LOGOUT")
				.setPackage("com.htc.lucy");
				context.startService(logoutIntent);
				if(LucyGeneralSettings.REMOVE_ACCOUNT_WORKAROUND){
				LocalBroadcastManager
				.getInstance(context)
				.sendBroadcast(new Intent("com.htc.intent.action.lucy_ACTION_PRE_LOGOUT_PROCESS"));
				}
				if(canCleanBlogIndex) {
					context.startService(new Intent("com.htc.lucy.CANCEL_TASK").setPackage("com.htc.lucy"));
				}
			}

			// Either reset path deletes the BlogIndex folder under the app cache directory on its
			// own thread, so the receiver does not block on file I/O.
			if (canCleanBlogIndex || isChinaSkuRemove) {
				// delete the cached blog index
				new CentralizedDeletingThread(new NoteUtils(), context.getCacheDir() + "/BlogIndex")
				.start();
			}
		}
	}

}
