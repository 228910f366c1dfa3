/*
 * Shows the account settings preferences inside LucyAccountSettings and sets up that activity's
 * action bar, writing its mHtcActionbar, mHtcActionbarContainer and mAPtitle fields during
 * onCreate. The update_schedule list preference gets a ScheduleChangeListener. That listener calls
 * back into setScheduleSummary to label the choice and to get the period it then schedules. The
 * same summary logic runs once at creation with the value read from default shared preferences.
 * onDestroy dismisses any open schedule dialog and hands the activity's theme observer back to
 * ThemeColorResolver.
 */
package com.htc.lucy.setting;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.widget.preference.HtcListPreference;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class AccountSettingsFragment extends com.htc.lib1.cc.widget.preference.HtcPreferenceFragment {
    /**
     * Null when the XML has no update_schedule entry, and again after onDestroy; every use checks
     * for null.
     */
    HtcListPreference schedulePreference = null;
    /**
     * Owning activity, passed in by LucyAccountSettings.onCreate; its action bar fields are filled
     * from here.
     */
    final LucyAccountSettings settings;
    
    public AccountSettingsFragment(LucyAccountSettings settings) {
        super();
        this.settings = settings;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        // Makes the preference list pad itself for system windows such as the status bar.
        view.setFitsSystemWindows(true);
        return view;
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        addPreferencesFromResource(R.xml.account_settings);
        
        ActionBar ab = settings.getActionBar();
        // getActionBar returns null when the window has no action bar, so all of the custom bar
        // setup is skipped and no back-up button appears.
        if(ab != null) {
            ab.show();

            // The bar objects are stored on the activity because its updateThemeBackground needs
            // mHtcActionbar after this method returns.
            settings.mHtcActionbar = new com.htc.lib1.cc.widget.ActionBarExt(settings.getWindow(), ab);
            settings.mHtcActionbarContainer = settings.mHtcActionbar.b();

            settings.mHtcActionbar.a(NoteUtils.getActivityBackground(settings, getResources().getConfiguration().orientation));

            // Set custom title
            settings.mAPtitle = new com.htc.lib1.cc.widget.j(getActivity());
            settings.mAPtitle.setPrimaryText(getString(R.string.preferences_account_settings));
            settings.mHtcActionbarContainer.c(settings.mAPtitle);

            settings.mHtcActionbarContainer.setBackUpEnabled(true);
            // Back-up finishes the activity rather than navigating elsewhere.
            settings.mHtcActionbarContainer.setBackUpOnClickListener(new AccountSettingsBackListener(this));
        }
        
        schedulePreference = (HtcListPreference) getPreferenceManager().findPreference("update_schedule");
        if (null != schedulePreference) {
            // The listener returns false when no account exists, which rejects the change and
            // leaves the stored schedule as it was.
            schedulePreference.setOnPreferenceChangeListener(new ScheduleChangeListener(this));
        } else {
            if(AppConfig.debugMode) {
                Logger2.logError("Lucy", "LucyAccountPreferenceUdateSchedule is Null");
            }
        }
        
        // The stored value is a string parsed to an int and defaults to "-1" when unset, so with
        // nothing saved the manual summary is shown.
        int schedule = LucyAccountSettings.getNotesUpdateSchedulePreference(getActivity());
        setScheduleSummary(schedulePreference, schedule);
    }

    @Override
    public void onDestroy() {
        if (schedulePreference != null) {
            // A list dialog still showing when the fragment is destroyed would outlive its window,
            // so it is dismissed first.
            Dialog dialog = schedulePreference.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            schedulePreference = null;
        }
        super.onDestroy();
        // Uses the same two masks, 1 and 0, that LucyAccountSettings.onCreate passes to
        // ThemeColorResolver.a together with this observer.
        com.htc.lib1.cc.theme.ThemeColorResolver.a(1, settings.mThemeChangeObserver);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(0, settings.mThemeChangeObserver);
    }
    
    /**
     * Update the preference summary of the note update schedule.
     * @param schedulePref The preference to be updated.
     * @param schedule The note update schedule saved in SharedPreference.
     * @return The actual schedule set to ContentResolver.
     */
    protected int setScheduleSummary(Preference schedulePref, int schedule) {
        // Stays -1 when the preference is null, whatever the schedule; ScheduleChangeListener
        // passes this return value on as the sync period.
        int actualSchedule = -1;
        if(schedulePref == null){
            if (AppConfig.debugMode) {
                Logger2.logError("Lucy", "LucyAccountPreferenceUdateSchedule is Null");
            }
        } else {
            // Values are in seconds, so 300 is five minutes and 14400 is four hours; for example,
            // 900 sets the fifteen-minute summary and returns 900.
            switch(schedule) {
                case 300:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_five_mins);
                    break;
                case 900:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_fifteen_mins);
                    break;
                case 1800:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_thirty_mins);
                    break;
                case 3600:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_one_hour);
                    break;
                case 7200:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_two_hours);
                    break;
                case 14400:
                    actualSchedule = schedule;
                    schedulePref.setSummary(R.string.update_schedule_four_hours);
                    break;
                // Any other value, including the -1 default or an unlisted number such as 600,
                // shows the manual label and returns -1.
                default :
                    actualSchedule = -1;
                    schedulePref.setSummary(R.string.sync_setting_manual);
                    break;
            }
        }
        
        return actualSchedule;
    }
}
