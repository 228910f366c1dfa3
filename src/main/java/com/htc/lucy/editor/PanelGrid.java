/*
 * Grid view that blocks drag movement and keeps a selected item id and a preview handler for other
 * classes to read.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lucy.util.Logger2;

public class PanelGrid extends HtcGridView {

	//Selection at this moment.
	private int mSelectItemId = -1;

	// Preview update handler
	Handler mPreViewHandler = null;

	public PanelGrid(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle );

		enableAnimation(4, false);
		
		// A transparent selector hides the default press highlight.
		setSelector( android.R.color.transparent);
	}

	public PanelGrid(Context context) {
		this(context,null);
	}

	public PanelGrid(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without dispatching means neither the grid nor its children see moves, so
        // dragging cannot scroll it, while down and up events still pass through.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Disable move event.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

	public void setSelectItemId(int id){
		mSelectItemId = id;
		Logger2.logInfo("PanelGrid", "setSelectItemId():" + mSelectItemId);
	}

	public int getSelectItemId(){
		return mSelectItemId;
	}

	public Handler getPreviewHandler(){
		return mPreViewHandler;
	}


	public void registerPreviewHandler(Handler handler){
		mPreViewHandler = handler;
	}

}
