/*
 * Footer panel whose three constructors each call init after the superclass constructor. init runs
 * the superclass setup, caches the context and copies the view's four padding values into fields.
 * A setter records whether the reminder view should be flipped.
 */
package com.htc.lib1.cc.widget.reminder.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ReminderPanel extends FooterPanel {
    
    // paddings
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    
    private boolean flipReminderView;
    
    private Context context;
    private int mode = 0;
    private boolean flipped = false;
    private List<ReminderSphere> spheres = new ArrayList<ReminderSphere>();
    /**
     * The stored visibility starts as View.GONE.
     */
    private int visibilityState = View.GONE;

    public ReminderPanel(Context context) {
        super(context);
        init();
    }

    public ReminderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReminderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void init() {
        super.init();
        this.context = getContext();
        // These are copies taken at init time, so later padding changes on the view do not update
        // them.
        getLayoutPadding();
    }
    
    private void getLayoutPadding() {
        paddingBottom = getPaddingBottom();
        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
    }
    
    public void setIsFlipReminderView(boolean flip) {
        flipReminderView = flip;
    }

    
}
