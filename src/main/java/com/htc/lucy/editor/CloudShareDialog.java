/*
 * Presents a non-cancelable single-choice list of upload targets, titled with the app's version
 * name. onCreateDialog reads the stored drive flag and upload option to preselect a row.
 * ItemClickListener then writes the user's choice back and dismisses, while CancelClickListener
 * dismisses without saving.
 */
package com.htc.lucy.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;
import com.htc.lucy.publisher.PublishEnvironment;
import com.htc.lucy.setting.LucyPreferences;

public class CloudShareDialog extends DialogFragment {
    /**
     * Order matters: the four environment names come first, and the last entry stands for the
     * drive target, which findSelectedIndex and ItemClickListener both treat as index length - 1.
     */
    public static final String[] SERVER_NAMES = {PublishEnvironment.Production.toString(),PublishEnvironment.Staging.toString(),PublishEnvironment.Test.toString(),PublishEnvironment.Development.toString(),"Google drive"};

    public static CloudShareDialog newInstance() {
        CloudShareDialog dialog = new CloudShareDialog();
        dialog.setCancelable(false);
        return dialog;
    }
    /**
     * Read by ItemClickListener to tell whether the tapped row differs from the preselected one.
     */
    int selectedIndex;
    private final DialogInterface.OnClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final boolean isGDriveApk = LucyPreferences.isUseGDrive(getActivity());
        String selectedItem = LucyPreferences.getUploadOption(getActivity());
		selectedIndex = findSelectedIndex(selectedItem, isGDriveApk);

        // Stays empty if the package lookup fails, so the title then ends right after the colon.
        String appVersion = "";
        try {
          PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
          appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
          // Do nothing
        }
        String title = "Cloud share setting, app version:" + appVersion;

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity()).setTitle(title);

        builder.setSingleChoiceItems(SERVER_NAMES, selectedIndex, itemClickListener);
        builder.setNegativeButton(R.string.select_cancel, new CancelClickListener(this));
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Falls back to the last row when the drive flag is set or no name matches. For example, with
	 * the flag false and the stored option equal to SERVER_NAMES[1], it returns 1.
	 */
	private int findSelectedIndex(String selectedItem, boolean isGDriveApk) {
		int selectedIndex;

		// check if use Google drive or not ?
		if (isGDriveApk) {
			selectedIndex = SERVER_NAMES.length - 1;
		} else {
			// check type 1~4 (production/staging/test/development)
			selectedIndex = SERVER_NAMES.length - 1; // default, use Google drive
			for (int position = 0; position < SERVER_NAMES.length; position++) {
				if (selectedItem.equals(SERVER_NAMES[position])) {
					selectedIndex = position;
				}
			}
		}
		return selectedIndex;
	}
}
