/*
 * Reacts to focus changes on the title field. Losing focus resets the caret, background and
 * padding, hands the keyboard back to the editor view and, outside portrait, suggests hiding the
 * action bar. Gaining focus restores the saved title background. If the pen view is active when
 * the title gains focus, doFlattenThread runs with FLATTEN_DEFAULT and the toolbar switches to
 * mKeyIcon.
 */
package com.htc.lucy.editor;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

class TitleFocusListener implements View.OnFocusChangeListener   {
	final LandingActivity activity;
	final Drawable titleBackground;

    TitleFocusListener(final LandingActivity activity, final Drawable titleBackground
            ) {
        this.activity = activity;
        this.titleBackground = titleBackground;
    }
	
	@Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (false == hasFocus) {
            activity.mTitleView.setSelection(0);
            activity.mTitleView.setBackground(new ColorDrawable(0));
            activity.mTitleView.setPadding(0, 0, 0, 0);
            
            activity.callKeyboardOnEditorView();
            
            activity.mIsTitleFocus = false;
            
            if (!activity.mIsPortrait) {
                activity.suggestHideActionBar();
            }
        } else {
            activity.mTitleView.setBackground(titleBackground);
            
            activity.mIsTitleFocus = true;
        }

        // The pen branch also turns on pen writing mode in the editor view, deactivates the pen
        // view and records mKeyIcon as mLastView; TitleSync is skipped for this change.
        if (null != activity.mPenView
                && hasFocus && activity.mPenView.getActivate()) {
            activity.doFlattenThread(
                    FlattenMode.FLATTEN_DEFAULT, null, true);
            Log.i("Lucy", "mFlattener.triggerFlatten()_ChangeModeFlatten on change focus");

            activity.updateToolBar(activity.mKeyIcon);

            if (null != activity.mEditorView) {
                activity.mEditorView.setPenWritingMode(true);
            }

            activity.mPenView.setActivate(false);
            activity.mLastView = activity.mKeyIcon;
        } else {
        	// Runs on every focus loss and on any gain without an active pen.
        	activity.TitleSync(); 
        }
    }
}
