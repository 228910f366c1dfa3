/*
 * Hosts GeneralSettingsFragment and keeps the general settings screen in step with theme, font
 * scale, configuration and account logout events. onCreate registers a permission-guarded receiver
 * for the logout broadcast and, above API 19, a local receiver for the pre-logout message.
 * onDestroy unregisters both under the same condition. The fragment and receivers share state
 * through package-private fields: the action bar objects the fragment builds, mIsLogoutCompleted
 * and mIsThemeCahnged. onResume restarts the activity with its own intent when the theme flag is
 * set or the font scale check returns true.
 */
package com.htc.lucy.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

public class LucyGeneralSettings extends Activity {
    com.htc.lib1.cc.widget.ActionBarExt mHtcActionbar = null;
    com.htc.lib1.cc.widget.d mHtcActionbarContainer = null;
    com.htc.lib1.cc.widget.j mAPtitle = null;
    private static final String KEY_SETTING_ITEM_ACCOUNT_SYNC = "account and sync";
    /**
     * True on API levels above 19; it gates registering and unregistering the pre-logout receiver,
     * and PreLogoutReceiver's navigation.
     */
    public static final boolean REMOVE_ACCOUNT_WORKAROUND = Build.VERSION.SDK_INT > 19;
    /**
     * Filled by GeneralSettingsFragment.onCreate.
     */
    Preference accountSyncPref;
    // NOTE: Support fontsize change
    private float mHtcFontScale = 0;
    /**
     * Set by GeneralThemeObserver, then read and cleared in onResume.
     */
    boolean mIsThemeCahnged = false;
    protected IntentFilter intentFilter = new IntentFilter();
    protected IntentFilter mPreLogout_intentFilter = new IntentFilter();
    /** Set true when receive logout message. */
    boolean mIsLogoutCompleted = false;
    /**
     * Each receiver holds this activity so its onReceive can update the activity's fields or
     * finish it.
     */
    protected BroadcastReceiver mSyncListener = new SyncLogoutReceiver(this);
    protected BroadcastReceiver mPreLogoutListener = new PreLogoutReceiver(this);
    com.htc.lib1.cc.theme.ThemeChangeObserver mThemeChangeObserver = new GeneralThemeObserver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before any content is added, so this comes before the
        // fragment transaction.
        requestWindowFeature(9);
        
        com.htc.config.util.ConfigChangeHelper.b(this);
        // Baseline font scale that onResume passes to ConfigChangeHelper.a; onConfigurationChanged
        // refreshes it.
        mHtcFontScale = getResources().getConfiguration().fontScale;
        
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0);
        
        NoteUtils.setupStatusBar(getWindow());
        
        // NOTE: Theme Changed
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, mThemeChangeObserver);
        
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, new GeneralThemeFileCallback(this));
        
        intentFilter.addAction("com.htc.lucy.ACTION_LOGOUT");
        // Only senders holding com.htc.permission.ACCESS_LUCY can deliver to this receiver.
        registerReceiver(mSyncListener, intentFilter, "com.htc.permission.ACCESS_LUCY", null);
        // Register a local receiver for the pre logout message.
        if (REMOVE_ACCOUNT_WORKAROUND) {
            // Local broadcasts stay inside this app's process, so this registration takes no
            // permission.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            mPreLogout_intentFilter.addAction("com.htc.intent.action.lucy_ACTION_PRE_LOGOUT_PROCESS");
            manager.registerReceiver(mPreLogoutListener, mPreLogout_intentFilter);
        }
        
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralSettingsFragment(this)).commit();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LucyApplication.disableDebugging();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mSyncListener);
        if(REMOVE_ACCOUNT_WORKAROUND){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPreLogoutListener);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // GeneralSettingsFragment has no no-argument constructor, so the framework couldn't
        // re-create it from saved state; dropping the saved fragments lets onCreate add a fresh
        // one.
        savedInstanceState.remove("android:fragments");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with LucyApplication.disableDebugging in onPause.
        LucyApplication.enableDebugging();
        // NOTE: Support fontsize change
        if(com.htc.config.util.ConfigChangeHelper.a(this, mHtcFontScale) || mIsThemeCahnged) {
            if(AppConfig.debugMode) {
                Log.d("Lucy", "LucyGeneralSettings, Fontscale Changed or Theme Changed");
            }
            // Theme changed
            if(mIsThemeCahnged) {
                com.htc.lib1.cc.theme.ThemeColorResolver.b(this, 4);
                mIsThemeCahnged = false;
            }
            
            // The intent is captured before finish, so the same launch, extras included, starts a
            // fresh instance that builds its views again.
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
         }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Also refreshes the font scale baseline that onResume compares against.
        com.htc.config.util.ConfigChangeHelper.b(this);
        
        // NOTE: support fontsize change
        mHtcFontScale = getResources().getConfiguration().fontScale;
        updateThemeBackground(newConfig);
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The current configuration supplies the orientation used for the background.
        updateThemeBackground(getResources().getConfiguration());
    }
    
    private void updateThemeBackground(Configuration newConfig) {
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this);
        NoteUtils.updateStatusBarBackground(getWindow(), newConfig.orientation);
        // Null before the fragment's onCreate runs, or when the fragment found no action bar.
        if(mHtcActionbar!=null) {
            mHtcActionbar.a(NoteUtils.getActivityBackground(this, newConfig.orientation));
        }
    }
}
