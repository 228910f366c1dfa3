/*
 * Returns the screen to normal mode once a start completes. It shows the top container, toolbar
 * icons, pen view and body, hides the image and free-draw editing bars and the footer, and sets
 * the action bar to normal. Without an alert it also selects the keyboard tool and re-enables line
 * editing and the pointer. It then restarts presenting after 800 ms and locks scroll-to for one
 * second. A pending re-edit block is handed to a background thread.
 */
package com.htc.lucy.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lucy.R;

class NormalModeCallback implements StartCallback {
    final LandingActivity activity;
    final ViewGroup topContainer;
    final HtcFooter footer;
    final ViewGroup bodyContainer;
    final ImageView footerDivider;

    NormalModeCallback(LandingActivity activity, ViewGroup topContainer, HtcFooter footer, ViewGroup bodyContainer, ImageView footerDivider) {
        this.activity = activity;
        this.topContainer = topContainer;
        this.footer = footer;
        this.bodyContainer = bodyContainer;
        this.footerDivider = footerDivider;
    }

    @Override
    public void onStartDone(String areaId, boolean hasAlert) {
            topContainer.setVisibility(View.VISIBLE);
            activity.setToolBarIconVisible(View.VISIBLE);										
            activity.mPenView.setVisibility(View.VISIBLE);
            if (activity.mImageEditingBar != null) 
                activity.mImageEditingBar.setVisibility(View.GONE);		  
											
            if (activity.mFreeDrawEditingBar != null) 
                activity.mFreeDrawEditingBar.setVisibility(View.GONE);				
												
            if (activity.mLastView != null) 
            {
                if (activity.mLastView.getId() == R.id.landing_draw)
                {
                    activity.mPenView.setActivate(true);											
                }
                else if (activity.mLastView.getId() == R.id.landing_write)
                {					
                    activity.mPenView.setActivate(true);
                }
            }

            footer.setVisibility(View.GONE);
            bodyContainer.setVisibility(View.VISIBLE);
            // The divider comes back only when the activity flags it, while
            // ToolBarSwitchCallback.getContentView always hides it.
            if (activity.mIsShowFooterDivider)
                footerDivider.setVisibility(View.VISIBLE);
								
            activity.setActionBarState(EditorMode.NORMAL);						

            if (!hasAlert) {
                View keyboardView = activity.findViewById(R.id.landing_keyboard);
                // The keyboard tool is clicked only when it is not already the last used view.
                if (!keyboardView.equals(activity.mLastView)) 
                    activity.onClickToolBar(keyboardView);	

                activity.mHelper.document.getAreaHelper().disableLineEditing(false);
	
                // Presenting is stopped and restarted only while the activity is active;
                // StartPresentRunnable checks the activity and document again before starting.
                if (activity.mIsActivityActive) {
                    activity.mHelper.document.stopPresent();
                    activity.mHandler.postDelayed(new StartPresentRunnable(this), 800L);										
                }
				
                activity.mHelper.document.disablePointer(false);
                // scrollTo is held off now, and mDisableScrollTo lifts that 1000 ms later.
                activity.mEditorView.setDisableScrollTo(true);										
                activity.mHandler.postDelayed(activity.mDisableScrollTo, 1000L);
            }
				
            if (activity.mReEditObjId != null) {
                // The id is copied and the field cleared before the thread starts, so each pending
                // re-edit is handed off once.
                String reEditObjId = activity.mReEditObjId;
                activity.mReEditObjId = null;
                (new Thread(new ReEditRunnable(this, reEditObjId))).start();					
            }								
    }
}
