/*
 * Scrolls the editor to a block being re-edited and hands its bitmap to the pen view. It centres
 * the block using the screen height for the current rotation and shifts the target for blocks
 * taller than the screen. It clamps the target to the content and scrolls with the scroll-to lock
 * lifted. It may post a delayed click on the draw tool, then marks the activity as re-editing with
 * the object selected. Nothing happens once the activity is finishing.
 */
package com.htc.lucy.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.lucy.R;

class ScrollToBlockRunnable implements Runnable {
    final LandingActivity activity;
    final OverlapInfo layoutItem;
    final boolean showHint;
    final Bitmap bitmap;

    ScrollToBlockRunnable(LandingActivity activity, OverlapInfo layoutItem, boolean showHint, Bitmap bitmap) {
        this.activity = activity;
        this.layoutItem = layoutItem;
        this.showHint = showHint;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        int nScrollY = 0;
        boolean isDraw = false;
        
        if (!activity.isFinishing()) {
            float currentFactor = activity.mEditorView.getCurrentScale();
            
			int screenHeight = activity.mUIconst.screenHeight;

			final Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			switch(display.getRotation()){
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					screenHeight = activity.mUIconst.landscapeScreenHeight;
			}

           
            // Centred target: the scaled block top minus half the screen, e.g. (600 + 40) * 1.5 -
            // 1920 / 2 = 0.
            nScrollY = (int) ((layoutItem.position.second.intValue() + layoutItem.box.top
                    .intValue())
                    * currentFactor - (screenHeight) / 2);
			
            // if the size of the block is larger than visible area, we should assure the bitmap also can be seeing.
           if ((int)(layoutItem.offsetY * currentFactor) > (screenHeight)) {
				
				// A block whose scaled top is more than 300 px below mid-screen moves the target
				// up by half its overflow. More than 300 px above, the target moves down and
				// isDraw is set. Within that band isDraw is set with no shift. E.g. a 2520 px
				// block on a 1920 px screen shifts by 300.
				if (layoutItem.position.second.intValue() * currentFactor > (activity.mEditorView.getScrollY() + (screenHeight) / 2 + 300)) {
					isDraw = false;
					nScrollY -= ((int)(layoutItem.offsetY * currentFactor) - (screenHeight)) / 2;
				} else if (layoutItem.position.second.intValue() * currentFactor < (activity.mEditorView.getScrollY() + (screenHeight) / 2 - 300)) {
					isDraw = true;
					nScrollY += ((int)(layoutItem.offsetY * currentFactor) - (screenHeight)) / 2;
				}
				else {
					isDraw = true;
				}
			}

			// check the final scroll Y position can't out of range
			int maxScrollY = (int) (activity.mEditorView
					.getContentHeight() * currentFactor - (screenHeight));
			// The maximum is applied before the floor, so content shorter than the screen gives a
			// negative maximum that the floor then raises to 0.
			if (nScrollY > maxScrollY) {
				nScrollY = maxScrollY;
			}
			if (nScrollY < 0) {
				nScrollY = 0;
			}

			// The scroll-to lock is lifted around scrollTo and the returned state is restored
			// afterwards. The pending mDisableScrollTo callback is removed first.
			boolean scrollEnabled = activity.mEditorView.setDisableScrollTo(false);
			activity.mHandler.removeCallbacks(activity.mDisableScrollTo);
			activity.mEditorView.scrollTo(activity.mEditorView.getScrollX(),
					nScrollY);
			activity.mEditorView.setDisableScrollTo(scrollEnabled);
            // The draw-tool click waits for the popup_window_post_delayed_time resource value.
            if (showHint) {
                final View landingDraw = activity.findViewById(R.id.landing_draw);
                final int delayMillis = activity.mContext.getResources().getInteger(
                    R.integer.popup_window_post_delayed_time);
                activity.mHandler.postDelayed(new ClickToolBarRunnable(this, landingDraw), delayMillis);                                                               
            }
			// Offsets and position are passed scaled by the current factor; the scale factor and
			// ratio pass through unscaled.
			activity.mPenView.reEditBitmap(
					bitmap, 
					layoutItem.offsetX * currentFactor,
					layoutItem.offsetY * currentFactor,
					(float) layoutItem.scaleFactor.first.doubleValue(), 
					(float) layoutItem.ratio, 
					layoutItem.position.first.intValue() * currentFactor,
					layoutItem.position.second.intValue() * currentFactor,
					isDraw);

			activity.mIsReEdit = true;
			activity.mIsReEditObjSelected = true;

        }
    }
}
