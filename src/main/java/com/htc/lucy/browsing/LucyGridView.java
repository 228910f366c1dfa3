/*
 * Grid view that can be armed to swallow the next touch-down. When armed, it hides the soft
 * keyboard for a stored title or autocomplete field and intercepts that gesture before the grid's
 * children see it. While a Selectable reports that it is selecting, it also asks its parent not to
 * intercept the gesture from down until up or cancel.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lucy.util.TitleEditText;

public class LucyGridView extends HtcGridView {
	/**
	 * Set by each setInterceptTouchEvent overload and cleared after one ACTION_DOWN is
	 * intercepted, so arming lasts for a single touch.
	 */
	private boolean touchEanbled = false;
	private AutoCompleteTextView autoCompleteTextView;
	private TitleEditText notePageTitle = null;
	private Selectable mIABSListView;
	private Context mContext;
	
	public LucyGridView(Context context) {
		super(context);
		mContext = context;
	}

	public LucyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LucyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
    /**
     * Sums getLeft up the parent chain until the parent is rootView; for example, a view at left
     * 10 inside a parent at left 20 whose parent is rootView gives 30. rootView must be an
     * ancestor of view.
     */
    private int getAbsoluteLeft(View rootView, View view) {
        if (view.getParent() == rootView) {
            return view.getLeft();
        } else {
            int left = view.getLeft();
            return left + getAbsoluteLeft(rootView, (View) view.getParent());
        }
    }
    /**
     * Same walk as getAbsoluteLeft, summing getTop instead.
     */
    private int getAbsoluteTop(View rootView, View view) {
        if (view.getParent() == rootView) {
            return view.getTop();
        } else {
            int top = view.getTop();
            return top + getAbsoluteTop(rootView, (View) view.getParent());
        }
    }
	public void setInterceptTouchEvent(TitleEditText editText){
		notePageTitle = editText;
		touchEanbled = true;
	}
	public void setInterceptTouchEvent(AutoCompleteTextView auto){
		autoCompleteTextView = auto;
		touchEanbled = true;
	}
	
	/**
	 * Arms or disarms without touching the stored fields, so an armed down still hides the
	 * keyboard for any field set earlier.
	 */
	public void setInterceptTouchEvent(boolean enable){
		touchEanbled = enable;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handle = super.onInterceptTouchEvent(ev);
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:{
				if(touchEanbled){
					if(notePageTitle != null){
						setKeyboardVisible(notePageTitle, false);
					}
					if(autoCompleteTextView != null){
						setKeyboardVisible(autoCompleteTextView, false);
					}
					touchEanbled = false;
					// Returning true on the down sends the rest of the gesture to this grid's
					// onTouchEvent instead of its children, so no item receives that tap.
					handle = true;
				}
				break;
			}
		}
		return handle;
	}
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		if(mIABSListView != null && mIABSListView.isSelecting()){
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
					break;
				}   
			}
		}
       return super.onTouchEvent(ev);
    }
	public void setKeyboardVisible(View view, boolean visible){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window holding view, through the input method service of
		// the context stored at construction.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void setLucyABSListViewInterface(Selectable obj) {
		this.mIABSListView = obj;
		
	}
}
