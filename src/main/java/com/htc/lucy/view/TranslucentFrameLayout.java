/*
 * Makes a FrameLayout's margins follow the system window insets, and can keep its children clear
 * of an HtcFooter child. fitSystemWindows records the status bar height, which is the top inset
 * minus the theme's action bar height, along with the bottom and right insets. It then calls
 * adjustLayout. adjustLayout turns those values into this view's own margins, according to four
 * inset flags set through the setters. It then rearranges the children: a visible footer is pinned
 * to one edge, and the other children get a margin equal to the footer's size.
 */
package com.htc.lucy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lib1.cc.widget.HtcFooter;

public  class TranslucentFrameLayout extends FrameLayout {
	public TranslucentFrameLayout(Context context) {
		super(context);
	}

	public TranslucentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranslucentFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Holds onto the status bar height, or the top inset. */
	private int mStatusBarHeight = 0;
	/**
	 * Holds the last non-negative right inset. Unlike the status bar height, it is overwritten on
	 * every change, including a change back to 0.
	 */
	private int mRightSystemWindowWidth = 0;
	private int mBottomSystemWindowHeight = 0;
	/**
	 * Attribute list for obtainStyledAttributes; index 0 of the returned array is the theme's
	 * actionBarSize.
	 */
	static final int[] attrs = {
			android.R.attr.actionBarSize
		};
	private int mActionBarHeight;

  	/**
  	 * Derives the status bar height as the top inset minus the action bar height. For example, a
  	 * top inset of 81 with a 56-pixel action bar stores 25. Returning false leaves the insets
  	 * unconsumed.
  	 */
  	@Override
	protected boolean fitSystemWindows(Rect insets) {
  		super.fitSystemWindows(insets);
  		Log.e("MyFrameLayout", "insets = "+insets);
        int stable = insets.top - getActionBarHeight();
        int statusBarHeight = stable;
        int bottom = insets.bottom;
        int right = insets.right;
           
        // The status bar height is only recorded once, from the first positive top inset.
        if (mStatusBarHeight == 0 && statusBarHeight > 0 && statusBarHeight != mStatusBarHeight) {
            mStatusBarHeight = statusBarHeight; 
        }
        // The bottom and right insets accept any non-negative value, so a later 0 clears an
        // earlier inset.
        if(bottom>=0 && bottom != mBottomSystemWindowHeight){
        	mBottomSystemWindowHeight = bottom;
        }
        if(right >= 0 && right != mRightSystemWindowWidth){
        	mRightSystemWindowWidth = right;
        }
        // Margins are rebuilt on every inset dispatch, so changes made through the setters take
        // effect here or on an explicit adjustLayout call.
        adjustLayout();
		return false;
	}
	
    /**
     * Reads actionBarSize in pixels from the context's theme on every call, and falls back to 0
     * when the theme doesn't define it.
     */
    private int getActionBarHeight() {
        TypedArray typedArray = null;
		typedArray = getContext().obtainStyledAttributes(attrs);
		mActionBarHeight = typedArray.getDimensionPixelSize(0, 0);
		typedArray.recycle();
		return mActionBarHeight;
	}


	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Refreshes mActionBarHeight for the new configuration. The return value is ignored and no
        // relayout is triggered here.
        getActionBarHeight();
	}

	public final void setInsetActionBar(boolean inset){
		insetActionBar = inset;
	}
	public final void setInsetStatusBar(boolean inset){
		insetStatusBar =inset;
	}
	public final void setInsetBottomSystemWindow(boolean inset){
		insetBottomSystemWindow =inset;
	}
	public final void setInsetRightSystemWindow(boolean inset){
		insetRightSystemWindow =inset;
	}
	/**
	 * By default the content sits under the status bar and action bar but is kept clear of the
	 * bottom and right system windows.
	 */
	private boolean insetActionBar = false;
	private boolean insetStatusBar = false;
	private boolean insetBottomSystemWindow = true;
	private boolean insetRightSystemWindow = true;
	
	/**
	 * True only in landscape. Missing Resources or Configuration counts as portrait.
	 */
	private boolean isHorizontal(){
		return (this.getResources() != null && this.getResources().getConfiguration() != null && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * The current layout params, if present, must be MarginLayoutParams because they are cast
	 * directly. Top, bottom and right are reset to 0 before the enabled insets are applied, so
	 * repeated calls don't stack, and the left margin is left as it is. For example, with both top
	 * flags on, a 25-pixel status bar and a 56-pixel action bar give a topMargin of 81.
	 */
	public void adjustLayout() {
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		if (null == marginLayoutParams) {
            marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
        marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        marginLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        marginLayoutParams.topMargin = 0;
        marginLayoutParams.bottomMargin = 0;
        marginLayoutParams.rightMargin = 0;
        if(insetStatusBar){
            marginLayoutParams.topMargin += mStatusBarHeight > 0 ? mStatusBarHeight : 0;
        }
        if(insetActionBar){
            marginLayoutParams.topMargin += getActionBarHeight();
        }
        if(insetRightSystemWindow){
            marginLayoutParams.rightMargin = mRightSystemWindowWidth;
        }
        if(insetBottomSystemWindow){
            marginLayoutParams.bottomMargin = mBottomSystemWindowHeight;
        }
		
        this.setLayoutParams(marginLayoutParams);
        
        adjustChildLayoutParameters();
        
        requestLayout();
	}
	/**
	 * Looks for the first HtcFooter child that is not GONE. Without one, every child is reset to
	 * fill the frame with zero top, bottom and right margins.
	 */
	private void adjustChildLayoutParameters(){
		int cnt = this.getChildCount();
		HtcFooter footer = null;
		for(int i=0; i<cnt; i++){
			View child = this.getChildAt(i);
			if(null != child && View.GONE != child.getVisibility()){
				if (child instanceof HtcFooter){
					footer = (HtcFooter)child;
					break;
				}
			}
		}
		if(null == footer){
			for(int i=0; i<cnt; i++){
				LayoutParams layoutParams = (LayoutParams)this.getChildAt(i).getLayoutParams();
				if(null != layoutParams){
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.topMargin = 0;
					layoutParams.bottomMargin = 0;
					layoutParams.rightMargin = 0;
				}
			}
			return;
		}
		// Measures the footer with unspecified specs so its natural width and height are known
		// before layout; the other children use them as margins.
		footer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		for(int i=0; i<cnt; i++){
			View child = this.getChildAt(i);
			LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
			if(null != layoutParams){
				// In landscape the footer is pinned right and the other children get a right
				// margin equal to its width. In portrait it is pinned to the bottom and the others
				// get a bottom margin equal to its height. The footer's own size and margins are
				// left unchanged.
				if(isHorizontal()){
					if(footer == child){
						layoutParams.gravity = Gravity.RIGHT;
					}else{
						layoutParams.gravity = Gravity.LEFT;
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.rightMargin = footer.getMeasuredWidth();
						layoutParams.bottomMargin = 0;
					}
				}else{//portrait
					if(footer == child){
						layoutParams.gravity = Gravity.BOTTOM;
					}else{
						layoutParams.gravity = Gravity.TOP;
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						layoutParams.bottomMargin = footer.getMeasuredHeight();
						layoutParams.rightMargin = 0;
					}
				}
				child.requestLayout();
			}
		}
	}


 
}
