/*
 * Turns a dialog result into one of two optional actions: 1 runs the yes action and then
 * LucyPreferences.disable, and any other value runs the no action.
 */
package com.htc.lucy.setting;

import com.htc.lucy.util.Logger2;

/**
 * Handles the result of the user agreement dialog.
 */
final class UserAgreeListener implements com.htc.lib1.dialog.ResultCallback {
    /**
     * Either action may be null; onResult skips a null one.
     */
    final Runnable yesAction;
    final Runnable noAction;
    UserAgreeListener( Runnable yesAction, Runnable noAction){
        this.yesAction = yesAction;
        this.noAction = noAction;
    }
    
    @Override
    public void onResult(int result) {
        Logger2.logInfo("Lucy", "UserAgree result = " + result);
        if(result == 1) {
            Logger2.logInfo("Lucy", "UserAgree result yes");
            
            if(yesAction != null) {
                yesAction.run();
            }
            
            // Runs after the yes action, and runs even when that action is null.
            LucyPreferences.disable();
            
        } else {
            Logger2.logInfo("Lucy", "UserAgree result no");
            if(noAction != null) {
                noAction.run();
            }
        }
    }
}
