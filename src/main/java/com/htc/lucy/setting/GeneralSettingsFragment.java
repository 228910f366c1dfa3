/*
 * Shows the general settings preferences inside LucyGeneralSettings, sets up that activity's
 * custom action bar and handles the "account and sync" entry. Clicking that entry opens the
 * platform sync settings for the com.htc.lucy authority when an account exists, and the login
 * window when it doesn't. onActivityResult chains the two screens. It opens sync settings after a
 * successful login, and it returns to the browsing screen if the account is gone when sync
 * settings closes. Request codes 38 (sync settings) and 39 (login) tie each start to its result.
 * The activity's mIsLogoutCompleted flag, set by its logout receiver, decides whether the login
 * state is marked on that way out.
 */
package com.htc.lucy.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.account.NotesLoginWindow;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

public class GeneralSettingsFragment extends com.htc.lib1.cc.widget.preference.HtcPreferenceFragment {
    /**
     * Owning activity; its accountSyncPref, action bar fields and logout flag are read and written
     * here.
     */
    final LucyGeneralSettings settings;
    
    public GeneralSettingsFragment(LucyGeneralSettings settings) {
        super();
        this.settings = settings;
    }
    
    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        addPreferencesFromResource(R.xml.general_settings);
        // Stored on the activity so onPreferenceTreeClick can recognise the entry by identity; it
        // is null if the XML lacks the key.
        settings.accountSyncPref = findPreference("account and sync");
        ActionBar ab = settings.getActionBar();
        // Without an action bar, none of the custom title or back-up setup happens.
        if(ab != null) {
            ab.show();
            
            settings.mHtcActionbar = new com.htc.lib1.cc.widget.ActionBarExt(settings.getWindow(), ab);
            settings.mHtcActionbarContainer = settings.mHtcActionbar.b();
            
            // Theme
            settings.mHtcActionbar.a(NoteUtils.getActivityBackground(settings, getResources().getConfiguration().orientation));
            
            // Set custom title
            settings.mAPtitle = new com.htc.lib1.cc.widget.j(getActivity());
            settings.mAPtitle.setPrimaryText(getString(R.string.browsing_menu_setting));
            settings.mHtcActionbarContainer.c(settings.mAPtitle);
            
            settings.mHtcActionbarContainer.setBackUpEnabled(true);
            settings.mHtcActionbarContainer.setBackUpOnClickListener(new GeneralBackClickListener(this));
        }
    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        view.setFitsSystemWindows(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same masks, 1 and 0, that LucyGeneralSettings.onCreate pairs with this observer.
        com.htc.lib1.cc.theme.ThemeColorResolver.a(1, settings.mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(0, settings.mThemeChangeObserver);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Return from the sync settings screen, which is only ever started while an account
            // exists.
            case 38:
                // 0 equals Activity.RESULT_CANCELED; other result codes fall through with no
                // action.
                if(resultCode == 0) {
                    // An account that existed when sync settings opened but is now gone sends the
                    // user back to the browsing screen.
                    if(LucyAccounts.getLucyAccount(settings.getApplicationContext()) == null) {
                        if(AppConfig.debugMode) {
                            Log.d("Lucy", "LucyGeneralSettings onActivityResult Account is removes and pop up login screen.");
                        }
                        Activity activity = getActivity();
                        // Check the state of mIsLogoutCompleted
                        if(!settings.mIsLogoutCompleted){
                            LucyAccounts.markLoginState(activity);
                        }
                        
                        Intent homeIntent = new Intent();
                        homeIntent.setClass(activity, BrowsingMainActivity.class);
                        // CLEAR_TOP removes any activities above an existing BrowsingMainActivity
                        // in the task, so back does not return into settings.
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        // Finishing here as well covers the case where the home activity starts as
                        // a new instance instead of being brought forward.
                        settings.finish();
                    }
                }
                break;
            // Return from the login window.
            case 39:
                // Needs both RESULT_OK and an account to be present; a cancelled or failed login
                // leaves the user on this screen.
                if(resultCode == Activity.RESULT_OK && LucyAccounts.getLucyAccount(settings.getApplicationContext()) != null) {
                    if(AppConfig.debugMode) {
                        Log.d("Lucy", "LucyGeneralSettings onActivityResult login success and launch Account and sync.");
                    }
                    
                    // AOSP account sync settings
                    String authorities[] = { "com.htc.lucy" };
                    Intent acIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    acIntent.putExtra(Settings.EXTRA_AUTHORITIES, authorities);
                    // Uses code 38 so that the return goes through the account check above.
                    startActivityForResult(acIntent, 38);
                }
                break;
        }
    }
    
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen pss, Preference pf) {
        // True marks the click as handled; any other preference returns false and gets the default
        // handling.
        boolean result = true;
        // Compared by reference with the preference stored in onCreate.
        if(pf == settings.accountSyncPref) {
            if(LucyAccounts.getLucyAccount(settings.getApplicationContext()) != null) {
                if(AppConfig.debugMode) {
                    Log.d("Lucy", "LucyGeneralSettings onActivityResult launch Account and sync with network.");
                }
                // AOSP account sync settings
                String authorities[] = { "com.htc.lucy" };
                Intent acIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                acIntent.putExtra(Settings.EXTRA_AUTHORITIES, authorities);
                startActivityForResult(acIntent, 38);
            } else {
                if(AppConfig.debugMode) {
                    Log.d("Lucy", "LucyGeneralSettings Account is not exist launch login screen.");
                }
                Intent mainActivity = new Intent();
                mainActivity.setClass(getActivity(), NotesLoginWindow.class);
                startActivityForResult(mainActivity, 39);
            }
        } else {
            result = false;
        }
        return result;
    }
}
