/*
 * Recomputes orientation-dependent layout values each time the observed view's layout changes. It
 * measures the default display and derives the landscape height by subtracting the status bar. In
 * landscape it also rebuilds the toolbar, the control menu and whichever editing bar is visible.
 * It then copies the port-to-land ratio and updates the navigation bar heights in the UI
 * constants. Last, it gives the pen view the ratio, the screen size and the current orientation.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

class EditorLayoutChangeListener implements View.OnLayoutChangeListener {
    final LandingActivity activity;

    EditorLayoutChangeListener(LandingActivity activity) {
        this.activity = activity;
    }
	
    public void onLayoutChange(View v, int left, int top, int right,
     int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
    {
    	        int AllNavigationBarHight = activity.getNavigationBarHight();
    	     	        
		       WindowManager manager = (WindowManager)  
		        activity.getSystemService(Context.WINDOW_SERVICE);  
		        final Display display = manager.getDefaultDisplay();  
		        
		        Rect size = new Rect();  
		        display.getRectSize(size);
		        
		    int statusBarHeight = activity.getStatusBarHeight(activity);
		        
		        if(activity.mIsPortrait) { 
		        	// in portrait the landscape height comes from the screen width
		        	activity.mLandscapeHeight = size.width() - statusBarHeight;
		        } else { 	 			 
		        	// In landscape the display height is used directly, e.g. a 1080 px height
		        	// minus a 75 px status bar gives 1005.
		        	activity.mLandscapeHeight = size.height() - statusBarHeight;	     			        	
		        	
		        	activity.initToolBar();
			        activity.setupControlMenu();

					// Only the first visible bar in this order is rebuilt: image, then free draw,
					// then collage.
					if(activity.mImageEditingBar!=null && activity.mImageEditingBar.getVisibility() == View.VISIBLE)
					{
						activity.setupEditingBar();
					}
					else if(activity.mFreeDrawEditingBar!=null && activity.mFreeDrawEditingBar.getVisibility() == View.VISIBLE)
					{
						activity.setupFreeDrawEditingBar();
					}
					else if(activity.mCollageEditingBar!=null && activity.mCollageEditingBar.getVisibility() == View.VISIBLE)
					{
						activity.setupCollageEditingBar();
					}
		        }		           
    	
           activity.mPortToLandRatio = activity.mUIconst.portToLandRatio;           
           activity.mUIconst.updateNavigationBarHeight(AllNavigationBarHight, activity.getNavigationBarHightL(AllNavigationBarHight));
              
           if (activity.mPenView != null) {          
				activity.mPenView.setPortToLandRatio(activity.mUIconst.portToLandRatio);

				final Configuration config = activity.getResources().getConfiguration();

				// The orientation comes from the current resource configuration, not from the
				// portrait flag used above.
				activity.mPenView.applyOrientation(activity.mUIconst.screenWidth, activity.mUIconst.screenHeight, config.orientation);
		    
            }
    }
}
