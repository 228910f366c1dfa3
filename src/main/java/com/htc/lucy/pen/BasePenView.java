/*
 * Base view for pen canvases that holds an activation flag and a scroll offset. Its undo, redo,
 * scroll and click hooks here do nothing or return false, and subclasses are meant to override
 * them. Every constructor, and initHtcPenView, writes the device's scaled touch slop into the
 * static LONGPRESS_TOLERANCE, so all instances share one value taken from the most recent call.
 */
package com.htc.lucy.pen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public class BasePenView extends View{

    protected static final int SCROLL_TOLERANCE = 5;
    protected static final int TIPTAP_TOLERANCE = 2;
    /**
     * Not final: it is 0 until an instance is built, then holds the scaled touch slop in pixels.
     */
    protected static int LONGPRESS_TOLERANCE = 0;
    protected boolean mIsActivate = false;
    private float mScrollOffset = 0;

    public BasePenView(Context context) {
        super(context);
        LONGPRESS_TOLERANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    public BasePenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LONGPRESS_TOLERANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public BasePenView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LONGPRESS_TOLERANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    public void initHtcPenView(Context context){
        LONGPRESS_TOLERANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    public void setActivate(boolean activated){
        mIsActivate = activated;
    }

    public boolean getActivate() {
        return mIsActivate;
    }

    public void setScrollOffset(float offset) {
        mScrollOffset = offset;
    }

    public float getScrollOffset () {
        return mScrollOffset;
    }
    
    public boolean isAbleToScroll() {
        return false;
    }
    
    public boolean isAbleToClick() {
        return false;
    }

    public void undoAnAction() {
    }

    public void redoAnAction() {
    }

    public boolean getCanRedo() {
        return false;
    }

    public boolean getCanUndo() {
        return false;
    }
}
