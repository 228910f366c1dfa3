package com.htc.lucy.editor;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lucy.R;

import java.util.Timer;

/**
 * A view indicating the current scroll position
 */
public class ScrollBarView extends ImageView
    implements View.OnTouchListener
{
    public static int FADE_DURATION = 500;

    private EditorListener editorCallback = null;
    /** Whether the scroll bar is active. */
    protected boolean active = false;

    /**
     * Animation used to show this view
     */
    private Animation fadeInAnim = null;
    /**
     * Animation used to hide this view
     */
    private Animation fadeOutAnim = null;

    /**
     * UI Handler for UI thread operation.
     */
    Handler uiHandler = null;

    /** Timer for the end-up task. */
    private Timer endupTimer = null;
    /** Task run by the end-up timer. */
    private TimerMessageTask endupTask = null;

    /**
     * Receives every touch on this view, so it must be set before the first touch.
     */
    private EditorWebView gestureDetector = null;

    /**
     * Constructor
     * 
     * @param context
     *            ctx
     */
    public ScrollBarView(final Context context) {
        super(context);
        setOnTouchListener(this);

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fadein);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fadeout);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(rlp);

        // Vertical padding is twice the horizontal, and the cast truncates: an M2 of 8.5px gives
        // 8px left and right and 16px top and bottom.
        int pad = (int) getResources().getDimension(R.dimen.M2);
        setPadding(pad, 2 * pad, pad, 2 * pad);
        setBackgroundColor(0x00000000);

        setImageResource(R.drawable.lucy_icon_scroll_bar);
        setContentDescription(context.getString(R.string.scroll_bar));

        setVisibility(View.VISIBLE);
        bringToFront();

        initEndup();
    }

    /**
     * Start the fade-in animation
     */
    public void fadeIn() {
        startAnimation(fadeInAnim);
    }

    /**
     * Start the fade-out animation
     */
    public void fadeOut() {
        startAnimation(fadeOutAnim);
    }

    /**
     * @param h UI handler
     */
    public void setUIhandler(Handler h) {
        uiHandler = h;
    }

    /**
     * @return UI handler
     */
    public Handler getUIhandler() {
        return uiHandler;
    }

    /**
     * Assign editor callback
     * @param editorListener for communication with editor core
     */
    public void setEditorCallback(EditorListener editorListener) {
        this.editorCallback = editorListener;
    }

    /**
     * Get editor callback
     * 
     * @return editor callback
     */
    public EditorListener getEditorCallback() {
        return this.editorCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press first asks the editor to save, so editorCallback must be set before
                // the first touch.
                editorCallback.onSaveRequested();
                break;
            default:
                break;
        }

        // x is shifted by this view's right edge and y by its top edge before the web view gets
        // the event. Returning true consumes every touch.
        event.offsetLocation(getRight(), getTop());
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Called to change the state if it is necessary.
     * 
     * @param flag
     *            true to show this view, false to hide it
     */
    public void setActivate(boolean flag) {
        // Stops any running fade before the visibility changes.
        clearAnimation();
        active = flag;

        if (!flag) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initial the end-up task and timer.
     * 
     */
    public void initEndup() {
        endupTask = new TimerMessageTask(this);
        endupTimer = new Timer();
    }

    /**
     * Get the end-up timer
     * 
     * @return timer
     */
    public Timer getEndupTimer() {
        return endupTimer;

    }

    /**
     * Get the end-up task
     * 
     * @return timer task
     */
    public TimerMessageTask getEndupTask() {
        return endupTask;
    }

    /**
     * Stop end-up task
     * 
     */
    public void stopEndup() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so initEndup must run before
        // the end-up task is rescheduled.
        endupTask.setRunning(false);
        endupTask.cancel();
        endupTimer.cancel();
    }

    public void setGestureDetector(EditorWebView gdt) {
        gestureDetector = gdt;
    }
}
