/*
 * Copies the checkbox's checked state into the static flag UserAgreementDialog.checkboxChecked,
 * which YesClickListener reads when Yes is clicked.
 */
package com.htc.lib1.dialog;

import android.widget.CompoundButton;

final class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
	if (checked) {
	    UserAgreementDialog.checkboxChecked = true;
	} else {
	    UserAgreementDialog.checkboxChecked = false;
	}
    }

}
