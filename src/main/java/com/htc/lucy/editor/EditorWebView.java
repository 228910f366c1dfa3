/*
 * A WebView set up to host the editor page with JavaScript, file access and zoom. It tracks its
 * own scale, debounces scroll reports, lets callers pin or block scrolling, and in pen writing
 * mode detaches the input method from the view. EditorWebViewClient writes the scale field and
 * routes scale and request events to clientCallback. ScrollEndTask shares scrollRunnable and
 * scrollListener with it. Pen writing state set through setPenWritingMode is acted on by touch and
 * focus events, which save and restore the input method's views.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.htc.lucy.util.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EditorWebView extends WebView {
    /**
     * Set through setWebViewClientCallback; while it is non-null, EditorWebViewClient blocks url
     * navigation and asks it for request responses first.
     */
    WebViewCallback clientCallback;

    ScrollListener scrollListener;

    /**
     * Last mode returned by startActionMode, which finishActionMode ends; the reference is kept
     * after finishing.
     */
    ActionMode actionMode;
    /**
     * EditorWebViewClient.onScaleChanged updates this, for scales in its accepted range only.
     */
    float scale = 1.0f;
    /**
     * Pending ScrollEndTask; onScrollChanged cancels it before posting a new one, and the task
     * clears it when it runs.
     */
    Runnable scrollRunnable;
    private OnTouchListener touchListener;
    /**
     * Target y of the last applied scrollTo, or -1; overScrollBy uses it to skip the over-scroll
     * that follows, then resets it.
     */
    private int savedScrollY = -1;
    private boolean scrollToDisabled = false;
    private boolean penWritingMode = false;
    private boolean stickToTop = false;
    boolean inEditing = false;
    private boolean showSoftInput = true;
    boolean rearrangeMode = false;
    /**
     * Input method views taken away by hideInputViews; a non-null savedRootView marks that they
     * are currently detached.
     */
    private View savedRootView = null;
    private View savedServedView = null;
    // On older platforms, selects a WebView implementation through the hidden setPreferredViewType API.
    static {
        if (Build.VERSION.SDK_INT <= 19)
            try {
                Class<WebView> cls = WebView.class;
                Class<?> wvCls = Class.forName("android.webkit.WebView$WebViewType");
                Method method = cls.getMethod("setPreferredViewType", wvCls);
                // Any failure here, such as a missing class or method, is only printed.
                method.invoke(null, wvCls.getEnumConstants()[1+1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private SizeChangedListener sizeListener;
    public EditorWebView(Context context) {
        super(context);
        Logger2.logInfo("HtcEditor", "HtcEditor()");
        this.getSettings().setJavaScriptEnabled(true);
        // Pages loaded from file urls may read other file urls but not content from other origins.
        this.getSettings().setAllowFileAccessFromFileURLs(true);
        this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.getSettings().setDefaultTextEncodingName("utf-8");
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.getSettings().setEnableSmoothTransition(true);

        this.getSettings().setTextZoom(100);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        this.getSettings().setUseWideViewPort(true);
        // Starts at 50 percent; the wide viewport and overview mode let the page fit the view
        // width.
        this.setInitialScale(50);
        // Media may start from script without a user gesture.
        this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.getSettings().setSupportZoom(true);

        this.setLongClickable(false);
        this.setWebChromeClient(new EditorChromeClient(this));
        this.setWebViewClient(new EditorWebViewClient(this));
    }

    public void setScaleFactor(float factor) {
        WebViewScripts.setViewportScale(this, factor);
    }

    public void setWebViewClientCallback(WebViewCallback returnValue) {
        clientCallback = returnValue;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public float getCurrentScale() {
        return scale;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        this.actionMode = super.startActionMode(callback);
        return actionMode;
    }

    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    public void setOnScollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h, ow, oh);
        }
        postInvalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change cancels the pending end task and posts a fresh one 50 ms out. The
        // listener therefore hears every position, plus once more with the final scrollY after 50
        // ms without scrolling.
        if (scrollRunnable != null) {
            this.removeCallbacks(scrollRunnable);
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
            scrollRunnable = new ScrollEndTask(this);
            this.postDelayed(scrollRunnable, 50);
        }
    }

    // Skips the over-scroll that directly follows a scrollTo to the same position.
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Example: scrollTo(0, 300) stores 300; a following non-touch over-scroll at y 300 skips
        // the superclass and returns true. The assignment inside the return clears the mark and
        // always yields true.
        if (savedScrollY == scrollY && !isTouchEvent)
            return (savedScrollY = -1) == -1;
        // Any other call clears the mark, so it matches only the first over-scroll after a
        // scrollTo.
        savedScrollY = -1;
        // With no vertical scroll range, programmatic over-scrolls are skipped as well.
        if (scrollRangeY == 0 && !isTouchEvent)
            return (savedScrollY = -1) == -1;
        // Only touch-driven over-scrolls reach the listener.
        if (isTouchEvent && scrollListener != null) {
            scrollListener.onOverScroll();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }


    public boolean setDisableScrollTo(boolean disable) {
        // Returns the old value so a caller can restore it after a temporary change.
        boolean org = this.scrollToDisabled;
        this.scrollToDisabled = disable;
        return org;
    }

    public boolean getDisableScrollTo() {
        return this.scrollToDisabled;
    }

    /**
     * While set, every scrollTo goes to the top of the page; returns the previous value.
     */
    public boolean setStickToTop(boolean stick) {
        boolean org = this.stickToTop;
        this.stickToTop = stick;
        return org;
    }

    /** Returns the previous value. */
    public boolean setInEditing(boolean editing) {
        boolean org = this.inEditing;
        this.inEditing = editing;
        return org;
    }

    /**
     * Whether the view asks for the soft keyboard; returns the previous value.
     */
    public boolean setShowSoftInput(boolean show) {
        boolean org = this.showSoftInput;
        this.showSoftInput = show;
        return org;
    }

    public void setRearrangeMode(boolean rearrange) {
        this.rearrangeMode = rearrange;
    }

    /** A view that is not editable takes no focus. */
    public void setEditable(boolean editable) {
        // Both normal and touch-mode focusability follow the flag.
        setFocusable(editable);
        setFocusableInTouchMode(editable);
    }

    /** Ends a running fling where it is. */
    public void stopScroll() {
        flingScroll(0, 0);
    }

    /** Drops the text selection menu before pen strokes become an image. */
    public void prepareFlatten() {
        finishActionMode();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // With showSoftInput false, the view never reports itself as a text editor, whatever the
        // superclass says.
        return showSoftInput && super.onCheckIsTextEditor();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Pinning to the top replaces y before the disable check, and a disabled scroll is dropped
        // entirely.
        if (stickToTop) {
            y = 0;
        }
        if (!this.scrollToDisabled) {
            // Records the applied target for overScrollBy; a dropped call leaves the mark
            // unchanged.
            savedScrollY = y;
            super.scrollTo(x, y);  
        }
    }    
    
    public void setOnTouchEventListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In pen writing mode, the first touch detaches the input views; after pen writing mode is
        // left, the next touch puts them back.
        if (penWritingMode && savedRootView == null)
            hideInputViews();
        else if (!penWritingMode && savedRootView != null) {
            restoreInputViews();
        }
        // The listener's return value is ignored, and the event always goes on to the superclass.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus restores the detached views even while pen writing mode is on; the next
        // touch or window focus detaches them again.
        if (!gainFocus && savedRootView != null)
            restoreInputViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus in pen writing mode detaches the views again.
        if (penWritingMode && hasWindowFocus)
            hideInputViews();
    }

    // Detaches the input method from its current views, keeping them for a later restore.
    private void hideInputViews() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Reads private fields of the runtime InputMethodManager class; if either field is
            // missing, NoSuchFieldException is printed before anything is changed.
            Field mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
            mNextServedView.setAccessible(true);
            View nextServedView = (View) mNextServedView.get(imm);

            Field mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
            mCurRootView.setAccessible(true);
            View curRootView = (View) mCurRootView.get(imm);

            // Only non-null values are kept, so a repeated call while detached does not overwrite
            // the saved views with null.
            if (curRootView != null)
                savedRootView = curRootView;

            if (nextServedView != null)
                savedServedView = nextServedView;

            // Clearing both fields detaches the input method from these views until
            // restoreInputViews puts them back.
            mNextServedView.set(imm, null);
            mCurRootView.set(imm, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void restoreInputViews() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Each field is restored and its saved copy cleared on its own; with savedRootView
            // null, onTouchEvent treats the views as attached.
            if (savedRootView != null) {
                Field mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
                mCurRootView.setAccessible(true);
                mCurRootView.set(imm, savedRootView);
                savedRootView = null;
            }

            if (savedServedView != null) {
                Field mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
                mNextServedView.setAccessible(true);
                mNextServedView.set(imm, savedServedView);
                savedServedView = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the saved views without handing them back to the input method.
     */
    public void clearSavedViews() {
        savedRootView = null;
        savedServedView = null;
    }

    /**
     * Passing true turns pen writing mode off and false turns it on; the result is always true.
     * The change is acted on at the next touch or window focus event.
     */
    public boolean setPenWritingMode(boolean disable) {
        if (disable)
            penWritingMode = false;
        else
            penWritingMode = true;
        return true;
    }
    public void setImageCopyPaste(boolean enable) {}

    public void resetPenInput() {}

    @Override
    public Picture capturePicture() {
        // A draw pass onto an empty Canvas runs before the picture is captured.
        draw(new Canvas());
        return super.capturePicture();
    }
}
