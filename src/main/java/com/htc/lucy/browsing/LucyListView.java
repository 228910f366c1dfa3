/*
 * List view that, while its Selectable reports selecting, asks its parent not to intercept the
 * touch gesture from down until up or cancel, so drags made during selection stay with the list;
 * otherwise touches go straight to the base class.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.htc.lib1.cc.widget.HtcListView;

public class LucyListView extends HtcListView {
	private Selectable mIABSListView;

	public LucyListView(Context context) {
		super(context);
	}

	public LucyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LucyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setLucyABSListViewInterface(Selectable obj) {
	
		// May stay null, in which case touch handling is left entirely to the base class.
		this.mIABSListView = obj;
		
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
}
