/*
 * Applies a new update schedule chosen in AccountSettingsFragment. It parses the selected string,
 * relabels the preference through setScheduleSummary, and passes the resulting period to
 * NoteSyncTrigger.doScheduleSync for the signed-in account.
 */
package com.htc.lucy.setting;

import android.accounts.Account;
import android.preference.Preference;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.sync.NoteSyncTrigger;

class ScheduleChangeListener implements Preference.OnPreferenceChangeListener {
    final AccountSettingsFragment fragment;

    ScheduleChangeListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // Stays false for a non-string value or when no account exists, which rejects the change
        // so the stored value stays as it was.
        boolean isValueSet = false;
        if(newValue != null && newValue instanceof String) {
            int schedule = Integer.parseInt((String)newValue);
            Account acc = LucyAccounts.getLucyAccount(fragment.getActivity());
            if(acc != null) {
                // Unlisted periods come back as -1; for example, "900" schedules 900, while "600"
                // schedules -1.
                schedule = fragment.setScheduleSummary(pref, schedule);
                NoteSyncTrigger.doScheduleSync(fragment.getActivity(), acc, "com.htc.lucy", schedule);
                isValueSet = true;
            }
        }
        return isValueSet;
    }
}
