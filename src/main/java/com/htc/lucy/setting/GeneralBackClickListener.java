/*
 * Finishes LucyGeneralSettings when the back-up button that GeneralSettingsFragment.onCreate
 * attaches to the action bar is clicked.
 */
package com.htc.lucy.setting;

import android.view.View;

class GeneralBackClickListener implements View.OnClickListener {
    final GeneralSettingsFragment fragment;

    GeneralBackClickListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.settings.finish();
    }
}
