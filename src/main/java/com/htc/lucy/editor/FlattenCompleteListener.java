/*
 * Runs whatever was waiting on a finished flatten. A print request is cleared and posted to the UI
 * thread. Then save message 0 goes to mSaveHandler, or else pending share options are shown and
 * their flag is cleared.
 */
package com.htc.lucy.editor;

class FlattenCompleteListener implements Callback {
    final LandingActivity activity;
    FlattenCompleteListener(LandingActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onDone() {
    	if (activity.mIsFlattenForPrint){
    		activity.mIsFlattenForPrint = false;
    		activity.runOnUiThread(new PrintStarter(this));
    	}

        if (activity.mIsFlattenForSave) {
            activity.mSaveHandler.sendEmptyMessage(0);
        }else if( activity.mIsPendingExportOptions ){
            activity.showShareOptions();
            activity.mIsPendingExportOptions = false;
        }
    }
}
