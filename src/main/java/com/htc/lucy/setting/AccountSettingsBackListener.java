/*
 * Closes the account settings activity when the action bar's back-up button, which
 * AccountSettingsFragment.onCreate wires to this listener, is clicked.
 */
package com.htc.lucy.setting;

import android.view.View;

class AccountSettingsBackListener implements View.OnClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsBackListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.settings.finish();
    }
}
