/*
 * Handles the undo, redo and enter toolbar buttons, each click first vibrating and hiding the
 * action bar. Undo and redo go to the pen view when it is active in a non-write mode. Otherwise
 * they go to the document's editing commander, followed by a scroll to the selection. Enter
 * dispatches a key-down then key-up pair to the editor view.
 */
package com.htc.lucy.editor;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.htc.lucy.R;

class ToolBarClickListener implements View.OnClickListener {
    final LandingActivity activity;

    ToolBarClickListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
			activity.playVibrationEffectMS();
        
            activity.hideActionBar();
            if (view.getId() == R.id.undo) {
                // Undo and redo do nothing at all when the pen view is null, even if the document
                // could take them.
                if (null != activity.mPenView) {
                    if (activity.mPenView.getActivate() && activity.mPenView.getPenMode() != PenMode.WRITE) {
                        activity.mPenView.undo();
                    } else if (null != activity.mHelper && null != activity.mHelper.document) {
                        activity.mHelper.document.getEditingCommander().undo();
                        activity.mHelper.document.getSelectionHelper().scrollToSelection();
                    }
                }
            } else if (view.getId() == R.id.redo) {
                if (null != activity.mPenView) {
                    if (activity.mPenView.getActivate() && activity.mPenView.getPenMode() != PenMode.WRITE) {
                        activity.mPenView.redo();
                    } else if (null != activity.mHelper && null != activity.mHelper.document) {
                        activity.mHelper.document.getEditingCommander().redo();
                        activity.mHelper.document.getSelectionHelper().scrollToSelection();
                    }
                }
            } else if (view.getId() == R.id.enter) {
                // Action 0 is key-down and 1 is key-up; device id -1 is the virtual keyboard id.
                KeyEvent keyEvent = new KeyEvent(0L, 0L, 0, KeyEvent.KEYCODE_ENTER, 0, 0, -1, 0, KeyEvent.FLAG_KEEP_TOUCH_MODE);
                keyEvent.setSource(InputDevice.SOURCE_KEYBOARD);
                activity.mEditorView.dispatchKeyEvent(keyEvent);
                keyEvent = new KeyEvent(0L, 0L, 1, KeyEvent.KEYCODE_ENTER, 0, 0, -1, 0, KeyEvent.FLAG_KEEP_TOUCH_MODE);
                keyEvent.setSource(InputDevice.SOURCE_KEYBOARD);
                activity.mEditorView.dispatchKeyEvent(keyEvent);
            }
    }
}
