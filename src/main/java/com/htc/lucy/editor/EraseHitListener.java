/*
 * Receives the eraser hit-test result for one PenLayer. A hit is only logged. A miss tells the
 * layer's pen callback to hide the keyboard, and logs only in debug mode.
 */
package com.htc.lucy.editor;

import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class EraseHitListener implements EraseModeListener {
    final PenLayer penView;

    EraseHitListener(PenLayer layer) {
        penView = layer;
    }

    @Override
    public void onHit(boolean isHit) {

        if (isHit) {
            Logger2.logInfo("HtcPEN", "mFreeDrawView is in erasing mode.");
        } else {
            penView.penCallback.onKeyboardHidden();
            if (AppConfig.debugMode) {
                Logger2.logInfo("HtcPEN", "mFreeDrawView is in erasing mode but not hit stroke area.");
            }
        }

    }

}
