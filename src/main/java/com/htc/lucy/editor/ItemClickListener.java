/*
 * Saves the row chosen in CloudShareDialog and closes the dialog. Choosing the last row sets the
 * drive flag and resets the upload option to the production name. Any other row clears the flag
 * and stores that row's name, and tapping the preselected row only dismisses.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

import com.htc.lucy.publisher.PublishEnvironment;
import com.htc.lucy.setting.LucyPreferences;

class ItemClickListener implements
        DialogInterface.OnClickListener {
    final CloudShareDialog owner;

    ItemClickListener(CloudShareDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // check change or not
        if (which != owner.selectedIndex) {
            String selectedMode = PublishEnvironment.Production.toString();
            // check using Google drive or not
            boolean useGDrive = which == CloudShareDialog.SERVER_NAMES.length - 1;
            if (!useGDrive) {
                // Update selected server name
                LucyPreferences.setUseGDrive(owner.getActivity(), false);

                LucyPreferences.setUploadOption(owner.getActivity(), CloudShareDialog.SERVER_NAMES[which]);
                selectedMode = CloudShareDialog.SERVER_NAMES[which];
            } else {
                LucyPreferences.setUseGDrive(owner.getActivity(), true);
                // Google drive keeps the production server name
                LucyPreferences.setUploadOption(owner.getActivity(), PublishEnvironment.Production.toString());
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}
