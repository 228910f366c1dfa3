package com.htc.lucy.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

/**
 * Account and sync settings screen. AccountSettingsFragment builds its content and fills in the
 * action bar fields below.
 */
public class LucyAccountSettings extends Activity{
    /** M: Key for get preference by Preference key */
    private static final String PREF_KEY_SYNC_NOTE_UPDATE_NOTIFY  = "sync_note_update_notify";
    /**
     * The list preference stores this value as a string. It is read back as seconds by
     * getNotesUpdateSchedulePreference.
     */
    private static final String PREF_KEY_SYNC_NOTE_UPDATE_SCHEDULE = "update_schedule";
    private static final String PREF_KEY_SYNC_NOTE_UPDATE_WHEN_OPEN = "update_when_open";
    
    com.htc.lib1.cc.widget.ActionBarExt mHtcActionbar = null;
    com.htc.lib1.cc.widget.d mHtcActionbarContainer = null;
    com.htc.lib1.cc.widget.j mAPtitle = null;
    private AccountSettingsFragment mFragment = null;
    // NOTE: Support fontsize change
    private float mHtcFontScale = 0;
    /**
     * Set by AccountSettingsThemeObserver, then checked and cleared in onResume, which relaunches
     * this screen.
     */
    boolean mIsThemeCahnged = false;
    com.htc.lib1.cc.theme.ThemeChangeObserver mThemeChangeObserver = new AccountSettingsThemeObserver(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(9);
        
        com.htc.config.util.ConfigChangeHelper.b(this);
        // Kept so the check in onResume can tell whether the font scale differs from the one this
        // screen was built with.
        mHtcFontScale = getResources().getConfiguration().fontScale;
        
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0);
        
        NoteUtils.setupStatusBar(getWindow());
        
        // NOTE: Theme Changed
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 1, mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, mThemeChangeObserver);
        
        mFragment = new AccountSettingsFragment(this);
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // AccountSettingsFragment has no no-argument constructor, so the framework could not
        // re-create it from saved state. onCreate always adds a fresh one instead.
        savedInstanceState.remove("android:fragments");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LucyApplication.enableDebugging();
        // NOTE: Support fontsize change
        if(com.htc.config.util.ConfigChangeHelper.a(this, mHtcFontScale) || mIsThemeCahnged) {
            if(AppConfig.debugMode) {
                Logger2.logDebug("Lucy", "LucyAccountSettings, Fontscale Changed or Theme Changed");
            }
            // Theme changed
            if(mIsThemeCahnged) {
                com.htc.lib1.cc.theme.ThemeColorResolver.b(this, 4);
                mIsThemeCahnged = false;
            }
            
            // Relaunch with the same intent so onCreate runs again and picks up the new theme or
            // font scale.
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
         }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LucyApplication.disableDebugging();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.htc.config.util.ConfigChangeHelper.b(this);
        
        // NOTE: support fontsize change
        mHtcFontScale = getResources().getConfiguration().fontScale;
        updateThemeBackground(newConfig);
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateThemeBackground(getResources().getConfiguration());
    }
    
    private void updateThemeBackground(Configuration newConfig) {
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this);
        NoteUtils.updateStatusBarBackground(getWindow(), newConfig.orientation);
        if(mHtcActionbar!=null) {
            mHtcActionbar.a(NoteUtils.getActivityBackground(this, newConfig.orientation));
        }
    }
    
    /**
     * Get preference about whether allow notification when there are new notes.
     * @param context Necessary for get default preference.
     * @return true: allow notification, false not.
     */
    public static boolean getNotesUpdateNotificationPreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true while the user has never changed it.
        return pref.getBoolean(PREF_KEY_SYNC_NOTE_UPDATE_NOTIFY, true);
    }

    /**
     * Get preference about whether to refresh notes when Lucy is open.
     * @param context Necessary for get default preference.
     * @return true: need to refresh, false: needn't refresh.
     */
    public static boolean isRefreshWhenOpen(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_SYNC_NOTE_UPDATE_WHEN_OPEN, true);
    }

    /**
     * Get preference about the notes update schedule.
     * @param context Necessary for get default preference.
     * @return Notes update schedule time unit in seconds.
     */
    public static int getNotesUpdateSchedulePreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as "-1", which setScheduleSummary shows as manual sync.
        return Integer.parseInt(pref.getString(PREF_KEY_SYNC_NOTE_UPDATE_SCHEDULE, "-1"));
    }

    /**
     * re-set all Lucy setting to default value
     * @param context context
     */
    public static void restLucySyncsettingPreference(Context context) {
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	// Clears every key in the default preferences file, not only the sync ones, so the getters
    	// above fall back to true, true and -1. apply writes in the background.
    	pref.edit().clear().apply();
    }
}
