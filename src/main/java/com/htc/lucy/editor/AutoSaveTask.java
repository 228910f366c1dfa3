/*
 * Deletes the current note when mBase says it should be deleted. While the activity is still
 * checking dirty state, it reposts checkDeleteNote a limited number of times.
 */
package com.htc.lucy.editor;

class AutoSaveTask implements Runnable {
    
    final LandingActivity activity;
    int retryCount;
    
    AutoSaveTask(LandingActivity activity) {
        this.activity = activity;
        retryCount = 1;
    }
    
    @Override
    public void run() {

        try {
            final SavingState state = activity.mSavingState;

            if (state != SavingState.CHECKING_DIRTY) {
                if (activity.mBase.shouldDelete()) {
                    activity.mBase.deleteCurrentNote();
                    activity.mBase.reset();
                    activity.mIsNewingNote = false;
                    activity.mIsNewAndLoadNote = false;
                    
                    retryCount = 1;
                }
            } else {
                // retryCount starts at 1, so the checks that reach 2 and 3 repost, and the one
                // that reaches 4 stops and resets the count to 1.
                retryCount++;
                
                if (retryCount <= 3) {
                    activity.mHandler.post(activity.checkDeleteNote);
                } else {
                    retryCount = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            // Any exception also resets the count.
            retryCount = 1;
        }
    }
    
}
