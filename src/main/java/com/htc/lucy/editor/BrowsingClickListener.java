/*
 * Click handler that leaves editing for browsing. It dismisses the camera if its mode is anything
 * but MODE_NONE, passes false to checkIfStopAudioRec and hides the keyboard, then calls
 * clickBrowsing with the clicked view.
 */
package com.htc.lucy.editor;

import android.view.View;

class BrowsingClickListener  implements View.OnClickListener {
    final LandingActivity activity;
    
	BrowsingClickListener(final LandingActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(final View v) {
        // close the camera if it is open
        if (null != activity.mCameraView && CameraMode.MODE_NONE != activity.mCameraView.getMode()) {
            activity.mCameraView.dismiss();
        }

        activity.checkIfStopAudioRec(false);

        activity.setKeyboardVisible(false);

        activity.clickBrowsing(v);
    }
}
