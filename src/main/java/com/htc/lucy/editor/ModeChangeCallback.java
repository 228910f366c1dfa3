/*
 * Switches the editor into editing mode when a block is selected. It commits the pen stroke,
 * flattens in change-mode and stops the block controller. It closes the options menu and any open
 * pen or smiley panel, sets the action bar to editing, and hides the keyboard and toolbar icons.
 * It then locks scroll-to. Without an alert it also clears the selection, disables the pointer and
 * line editing, and stops presenting.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lucy.R;

class ModeChangeCallback implements SelectionListener {
    private static final boolean assertionsDisabled = !LandingActivity.class.desiredAssertionStatus();
    final LandingActivity activity;

    ModeChangeCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(String blockId, boolean hasAlert) {
        // This check throws only when assertions are enabled; otherwise a null helper raises a
        // NullPointerException at the block controller call.
        if (!assertionsDisabled && null == activity.mHelper) {
            throw new AssertionError();
        }
        activity.mPenView.commitStroke();
        activity.doFlattenThread(FlattenMode.FLATTEN_CHANGEMODE, null, true);
        activity.mHelper.getBlockController().stop();
        activity.closeOptionsMenu();

         if (null != activity.mPenPanel) {
            if (activity.mPenPanel.isShowing()) {
                activity.mPenPanel.dismiss();
            }
        }
        if (null != activity.mSmileyPanel) {
            if (activity.mSmileyPanel.isShowing()) {
                activity.mSmileyPanel.dismiss();
            }
        }

        activity.setActionBarState(EditorMode.EDITING);
        activity.setKeyboardVisible(false);

        if (activity.mLastView != null) {
            if (activity.mLastView.getId() == R.id.landing_draw) {
                activity.mPenView.setActivate(false);
            } else if (activity.mLastView.getId() == R.id.landing_write) {
                activity.mPenView.setActivate(false);
            }
        }

        activity.setToolBarIconVisible(View.INVISIBLE);
        activity.mEditorView.setDisableScrollTo(true);
        // Removing the pending mDisableScrollTo callback keeps an earlier scheduled unlock from
        // undoing the lock just set.
        activity.mHandler.removeCallbacks(activity.mDisableScrollTo);
        if (!hasAlert) {
            try {
                activity.mHelper.document.getSelectionHelper().removeSelectionRange();
                activity.mHelper.document.disablePointer(true);
                activity.mHelper.document.getAreaHelper().disableLineEditing(true);
                activity.mHelper.document.stopPresent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
