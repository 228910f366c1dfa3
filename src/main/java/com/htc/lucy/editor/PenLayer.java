/*
 * Hosts two pooled draw views and one write view in a frame layout, and routes pen input between
 * them by pen mode. Construction builds the pool, shows its current draw view, adds the write view
 * and applies the orientation. Later, resetState or updateEditingArea2 swap in another pooled view
 * and re-apply brush, region, orientation, activation and scroll state to it. Touches are only
 * observed in onInterceptTouchEvent, which drives the eraser cursor, the end-up controller and
 * eraser hit tests. The pen callback, end-up controller, panel, eraser view and hit-test listener
 * are injected through setters, and several methods use them without null checks, so they must be
 * set first.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lucy.R;
import com.htc.lucy.pen.BrushSettings;
import com.htc.lucy.pen.BrushType;
import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.pen.PenStateListener;
import com.htc.lucy.pen.PenWriteView;
import com.htc.lucy.util.Logger2;

import java.util.ArrayList;

public class PenLayer extends FrameLayout {
    /**
     * Pool of the two draw views built by createPenPool; penView is whichever one was taken from
     * it most recently.
     */
    private PenCachePool<PenDrawView> penPool = null;
    private PenDrawView penView = null;
    private PenWriteView writeView = null;
    PenPanel penPanel = null;
    /**
     * Last value passed to updateScroll, clamped at zero; it is re-applied to each newly bound
     * draw view.
     */
    private float scrollOffset = 0;
    // Set while a flattened drawing is edited again; cleared by resetState
    private boolean reEditMode = false;

    /**
     * Package-visible so PenHandler, EraseHitListener and PenWritingListener can call it;
     * setActivate and the touch handling call it without a null check.
     */
    EditorListener penCallback = null;
    private boolean activated = false;
    private ScrollBarView endupController = null;
    private PenMode penMode = PenMode.DRAW;
    /**
     * Last ACTION_MOVE coordinates; commitStroke places its synthetic ACTION_UP here.
     */
    private float touchX = 0;
    private float touchY = 0;
    /**
     * Set together with yOffset by reEditBitmap when the edited area is shifted; otherwise only
     * read back through the getters.
     */
    private boolean scrollOffsetFlag = false;
    private float yOffset = 0;
    /**
     * True while a re-edit sits outside the bounds; updateScroll stops scrolling the caches until
     * resetOutOfBoundShift clears it.
     */
    private boolean outOfBound = false;
    private float outOfBoundShift = 0.0f;
    private boolean outOfDoc = false;
    /**
     * Written by PenWritingListener on each stroke end, and reported and zeroed when it receives a
     * null bitmap.
     */
    int lastX = 0;
    int lastY = 0;

    private Rect editableRegion = null;
    /**
     * Given to the pool in createPenPool; field initializers run before the constructor body, so
     * it already exists when the pool is built.
     */
    private Handler penHandler = new PenHandler(this);
    private TextProvider flattener = null;
    private int orientation = 1;
    int index = -1;
    private final Handler mainHandler = new Handler();
    Runnable pendingRunnable = null;
    private EditorDimens screenMetrics = EditorDimens.peekInstance();

    BrushSettings penProperty;
    /**
     * Passed to each draw view and used to derive its cache scale.
     */
    private final int viewWidth, viewHeight;
    private ImageView eraserView;
    private HitTestListener hitTestListener;

    public void setHittestListener(HitTestListener listener)
    {
        hitTestListener =listener;
    }
    
    /**
     * Builds a pool wired to penHandler and fills its list with two draw views with ids 0 and 1.
     * All are sized to the portrait area whatever the orientation.
     */
    private PenCachePool<PenDrawView> createPenPool() {
        ArrayList<PenDrawView> penList = new ArrayList<PenDrawView>();
        PenCachePool<PenDrawView> pool = new PenCachePool<PenDrawView>();
        pool.setHandler(penHandler);
        pool.getPoolAccessor().attachItems(this, 2, penList);

        for (int i = 0; i < 2; i++) {
            PenDrawView penDraw = new PenDrawView(getContext(), penProperty, viewWidth, viewHeight);
            penDraw.setId(i);
            penDraw.registerPoolCtrl(pool.getPoolAccessor());
            penDraw.setLayoutParams(new FrameLayout.LayoutParams(screenMetrics.portraitAreaWidth,
                    screenMetrics.portraitAreaHeight));
            penDraw.setOrientation(orientation);
            penDraw.setPortToLandRatio(screenMetrics.scaleRatio);
            
            // The cache scale maps the short side to 540: a portrait width of 1080 gives 0.5, and
            // landscape uses the height instead. Any other orientation value leaves the scale
            // unset.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                penDraw.setCacheScale(540f / viewWidth);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                penDraw.setCacheScale(540f / viewHeight);
            }

            penList.add(penDraw);
        }
        return pool;
    }

    public PenLayer(Context context, BrushSettings property, BrushSettings wp, final int viewWidth, final int viewHeight,
            int ori) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        orientation = ori;
        // Must be set before createPenPool, which hands penProperty to each new draw view.
        penProperty = property;
        penPool = createPenPool();
        // The draw view is added before writeView, so the write view is drawn above it.
        penView = (PenDrawView) penPool.getPoolAccessor().getCurrentItem();
        addView(penView);

        writeView = new PenWriteView(context, wp);
        writeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(writeView);
        penMode = PenMode.DRAW;
        // Needs both penView and penPool, so it has to run last.
        applyOrientation(viewWidth, viewHeight, ori);

    }

    /**
     * Updates only the pool's availableItems entries, skipping nulls; does nothing before the pool
     * or that list exists.
     */
    public void setPortToLandRatio(final float ratio) {
        if (null == penPool || null == penPool.availableItems) {
            return;
        }

        for (int i = 0; i < penPool.availableItems.size(); ++i) {
            if (null != penPool.availableItems.get(i)) {
                penPool.availableItems.get(i).setPortToLandRatio(ratio);
            }
        }
    }

    public void setFontSize(int size) {
        if (null != writeView) {
            writeView.setFontSize(size);
        }
    }

    public void setWriteWidthLimiter(float limiter) {
        if (null != writeView) {
            writeView.setWriteWidthLimiter(limiter);
        }
    }

    public BrushSettings getCurrentPenProperty() {
        return penProperty;
    }

    public PenMode getPenMode() {
        return penMode;
    }

    /**
     * Destroys the pooled pen draw views, clears the pool
     * and releases the write view.
     */
    public void release() {
        // recycle bitmaps in each pen views
        if (null != penPool) {
            ItemCollection<PenDrawView> itemList = penPool.getPoolAccessor();
            if (null != itemList) {
                ArrayList<PenDrawView> pool = itemList.getItems();
                for (int i = 0; i < pool.size(); ++i) {
                    PenDrawView penDraw = pool.get(i);
                    if (null != penDraw) {
                        penDraw.destroy();
                    }
                }
                itemList.clearItems();
            }
        }

        // release write view
        if (null != writeView) {
            // The timer is cancelled before the reference is dropped; methods that null-check
            // writeView then skip it.
            writeView.cancelTimer();
            writeView = null;
        }
    }

    /**
     * In DRAW mode, rebinds the pool's current draw view and hides the write view; if the pool has
     * no current view, it shows a wait dialog and penView keeps its old value. In WRITE mode, it
     * resets the write view and shows it on top. Both paths clear the re-edit flag and the
     * out-of-bound shift, which needs a non-null penView.
     */
    public void resetState() {
        reEditMode = false;
        if (penMode == PenMode.DRAW) {
            PenDrawView newPenView = (PenDrawView) penPool.getPoolAccessor().getCurrentItem();

            if (null == newPenView) {
                Logger2.logWarn("HtcPEN", "reset():Waiting....");

                // show wait dialog
                penPool.showWaitDialog(this);
            } else {
                penPool.hideWaitDialog(this);
                penView = newPenView;
                penView.setPenProperty(penProperty);
                penView.setEditableRegion(editableRegion);
                penView.orientationChange(orientation);
                // Eraser brushes draw the editable region and its boundary, and other brushes hide
                // them; syncPenProperty and updateEditingArea2 apply the same rule.
                if (penProperty.getType() == BrushType.ERASER) {
                    penView.isDrawRegion(true);
                    penView.isDrawBoundary(true);
                } else {
                    penView.isDrawRegion(false);
                    penView.isDrawBoundary(false);
                }
                penView.setActivate(activated);
                penView.setScrollOffset(scrollOffset);
                penView.setVisibility(VISIBLE);

                // check id existence
                if (findViewById(penView.getId()) == null) {
                    addView(penView);
                }

                penView.bringToFront();

                if (writeView != null) {
                    writeView.setVisibility(INVISIBLE);
                }

                Logger2.logWarn("HtcPEN", "reset():Re-assign a new cache for FreeDrawView");
            }
        } else {
            if (writeView != null) {
                writeView.reset();
                writeView.setVisibility(VISIBLE);
                writeView.bringToFront();
            }
        }
        this.resetOutOfBoundShift();
        this.bringOverlayToFront();
    }

    public void resetOutOfBoundShift() {
        outOfBound = false;
        outOfBoundShift = 0;
        penView.setOutOfBoundShift(outOfBoundShift);
    }

    public boolean getIsOutOfBound() {
        return outOfBound;
    }

    public void setIsOutOfDoc(boolean value) {
        outOfDoc = value;
    }

    public boolean getIsScrollOffset() {
        return scrollOffsetFlag;
    }

    public void setIsScrollOffset(boolean value) {
        scrollOffsetFlag = value;
    }

    public float getYoffset() {
        return yOffset;
    }

    public void setYoffset(float value) {
        yOffset = value;
    }

    /**
     * Loads a flattened bitmap into the current draw view for editing. eventY is first made
     * view-relative by subtracting the scroll offset. In landscape, l, t, eventX and eventY are
     * divided by scaleRatio, while r and b are passed as given.
     */
    public void reEditBitmap(final Bitmap drawBitmap, float l, float t, float r, float b, float eventX, float eventY,
            boolean mode) {
        Logger2.logInfo("HtcPenDrawView", "reEdit():" + l + "/" + t + "/" + r + "/" + b + "/" + eventX + "/" + eventY
                + "/" + getScrollOffset() + "/" + penView);
        eventY -= getScrollOffset();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            l /= screenMetrics.scaleRatio;
            t /= screenMetrics.scaleRatio;
            eventX /= screenMetrics.scaleRatio;
            eventY /= screenMetrics.scaleRatio;
        }

        if (null != penView) {
            reEditMode = true;
            penView.reEdit(drawBitmap, l, t, r, b, eventX, eventY, mode);
            outOfBound = mode;
            // The shift is reset to 0 first, so a re-edit that is not out of bound also clears any
            // earlier shift.
            outOfBoundShift = 0.0f;
            penView.setOutOfBoundShift(outOfBoundShift);

            // shift the pen view to the area being edited
            if ((mode)) {
                outOfBoundShift = eventY - t / 2;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    outOfBoundShift *= screenMetrics.scaleRatio;
                }

                this.setIsScrollOffset(mode);
                this.setYoffset(outOfBoundShift);
                penView.setY(outOfBoundShift);
                penView.setOutOfBoundShift(outOfBoundShift);
                penView.setScrollOffset(penView.getScrollOffset() + outOfBoundShift);
            }
        }
    }

    public void setEndupController(ScrollBarView controller) {
        endupController = controller;
    }

    /**
     * Uses writeView and endupController, so setEndupController must be called before this.
     */
    public void setPenCallback(EditorListener cb) {
        penCallback = cb;
        writeView.setOnWritingListener(new PenWritingListener(this));
        endupController.setEditorCallback(cb);
    }

    public PenDrawView getCurPenDrawView() {
        return penView;
    }

    public PenWriteView getCurPenWriteView() {
        return writeView;
    }

    public void redo() {
        if (getCanRedo()) {
            penView.redoAnAction();
        }

    }

    public void undo() {
        if (getCanUndo()) {
            penView.undoAnAction();
        }
    }

    public void resetPen() {
        penView.reset();
    }

    public boolean getCanRedo() {
        return penView.getCanRedo();
    }

    public boolean getCanUndo() {
        return penView.getCanUndo();
    }

    public boolean getActivate() {
        return activated;
    }

    public void setPenMode(PenMode mode) {
        penMode = mode;
    }

    public Rect getEditableRegion() {
        return editableRegion;
    }

    public void setEditableRegion(Rect region) {
        editableRegion = region;
    }

    /**
     * When no editable region was set, it defaults to the full portrait area. Activation is then
     * pushed to both views and the end-up controller, but only DRAW mode reports
     * onEditableChanged. Deactivating restarts the end-up controller. With an eraser brush the
     * eraser cursor is hidden, which needs setEraserView to have been called.
     */
    public void setActivate(boolean activate) {
        if (editableRegion == null) {
            editableRegion = new Rect(0, 0, screenMetrics.portraitAreaWidth, screenMetrics.portraitAreaHeight);
        }

        penView.setEditableRegion(editableRegion);
        activated = activate;
        penView.setActivate(activate);
        writeView.setActivate(activate);
        endupController.setActivate(activate);
        if (penMode == PenMode.DRAW) {
            penCallback.onEditableChanged(activate);
        }
        if (!activate) {
            endupController.stopEndup();
            endupController.initEndup();
        }

        if (penProperty.getType() == BrushType.ERASER) {
            eraserView.setVisibility(GONE);
        }
    }

    /**
     * Finishes pending drawing and writing, then dispatches a synthetic ACTION_UP at the last move
     * position, so this layer and its children see the gesture end. Its down time is now and its
     * event time is 100 ms later, and it is recycled after dispatch.
     */
    public void commitStroke() {
        if (null != penView) {
            penView.endupDrawing();
        }

        if (null != writeView) {
            writeView.finishWriting();
            writeView.reset();
            writeView.stopTimer();
        }

        final long eventTime = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime + 100, MotionEvent.ACTION_UP, touchX, touchY, 0);
        dispatchTouchEvent(upEvent);
        upEvent.recycle();
    }

    /**
     * Ends any pending stroke first so it counts as content; a missing draw view reports false,
     * meaning not empty.
     */
    public boolean isDrawEmpty() {
        boolean bRet = false;
        if (null == penView) {
            Logger2.logError("HtcPEN", "isEmpty():Pen draw view = NULL");
        } else {
            penView.endupDrawing();
            bRet = penView.isCurFrameEmpty();
        }
        return bRet;
    }

    /**
     * A missing write view reports false, meaning not empty.
     */
    public boolean isWriteEmpty() {
        boolean empty = false;
        if (null == writeView) {
            Logger2.logError("HtcPEN", "isEmpty():Pen write view = NULL");
        } else {
            empty = writeView.hasNoStrokes();
        }
        return empty;
    }

    /**
     * Short-circuits: the write view is not checked once the draw view has content.
     */
    public boolean isEmpty() {
        return isDrawEmpty() && isWriteEmpty();
    }

    /**
     * True only when all four hold: a current draw view exists, it has drawn an eraser region, it
     * holds flatten data, and its brush is an eraser.
     */
    public boolean isEraserMode() {
        if (null != penView && penView.hadDrawEraserRegion() && null != penView.getFlattenData()
                && penView.getPenProperty().getType() == BrushType.ERASER) {
            return true;
        } else {
            return false;
        }
    }

    public void setPenPanel(PenPanel panel) {
        penPanel = panel;
    }

    /**
     * Syncs pen properties from pen panel to pen view.
     * 
     */
    public void syncPenProperty() {
        // Requires penPanel; PenHandler checks it before calling here. The property is stored even
        // when the views are missing.
        penProperty = penPanel.getCurPenProp();

        if (null == writeView) {
            return;
        }

        if (null == penView) {
            return;
        }

        // DRAW mode hides the write view, and WRITE mode shows it and raises it.
        if (penMode == PenMode.DRAW) {
            writeView.setVisibility(INVISIBLE);
        } else if (penMode == PenMode.WRITE) {
            writeView.setVisibility(VISIBLE);
            writeView.bringToFront();
        }

        if (penMode == PenMode.DRAW) {
            penView.setPenProperty(penProperty);
            if (penProperty.getType() == BrushType.ERASER) {
                penView.isDrawRegion(true);
                penView.isDrawBoundary(true);
            } else {
                penView.isDrawRegion(false);
                penView.isDrawBoundary(false);
            }
        } else {
            writeView.setPenProperty(penProperty);
        }
        endupController.bringToFront();
    }

    /**
     * Observes touches without claiming them: every path returns false, so events still reach the
     * draw or write view. Nothing happens while the layer is inactive or while the current draw
     * view is flagged for flatten.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!activated) {
            return false;
        }

        final int action = ev.getAction();
        if (penView.getFlatten()) {
            Logger2.logInfo("HtcPEN", "Wait for flatten....:" + penView.getId());
            return false;
        } else {
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                touchY = ev.getY();
                if (eraserView != null && penProperty.getType() == BrushType.ERASER && activated) {
                    eraserView.setVisibility(VISIBLE);
                    eraserView.bringToFront();
                    // Cursor scale = stroke width / shape width; for example, a 40 px stroke over
                    // an 80 px shape gives 0.5, multiplied by scaleRatio in landscape. The
                    // translation centres the cursor on the touch point.
                    float size = getResources().getDrawable(R.drawable.lucy_brush_eraser_shape).getIntrinsicWidth();
                    float scale = penProperty.getStrokeWidth() / size;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        scale *= screenMetrics.scaleRatio;
                    }

                    eraserView.setScaleX(scale);
                    eraserView.setScaleY(scale);
                    eraserView.setTranslationX(ev.getX() - eraserView.getWidth() * 0.5f);
                    eraserView.setTranslationY(ev.getY() - eraserView.getHeight() * 0.5f);
                }
                break;
            // A new touch restarts the end-up controller and sends message 1 to its UI handler
            // before reporting that writing started.
            case MotionEvent.ACTION_DOWN:
                endupController.stopEndup();
                endupController.initEndup();
                endupController.getUIhandler().sendEmptyMessage(1);
                penCallback.onPenWritingStarted();
                break;

            case MotionEvent.ACTION_UP:
                // In DRAW mode, eraser lifts that hit no flattened data go to the hit-test
                // listener, with y shifted by the scroll offset into document coordinates;
                // EraseHitListener receives the answer. onKeyboardShown is called for every eraser
                // lift that passes the outer check, whether or not it hit.
                if (penMode == PenMode.DRAW && (penView.isAbleToClick() || !penView.isInsideEditRegion((int) ev.getX(), 
                        (int) ev.getY()))) {
                    if (penProperty.getType() == BrushType.ERASER) {
                        if (!penView.hitFlattenDataTest((int) ev.getX(), (int) ev.getY())) {
                            hitTestListener.hitTest((int) ev.getX(), (int) (ev.getY() + getScrollOffset()),
                                    new EraseHitListener(this));
                        }
                        penCallback.onKeyboardShown();
                    }
                }
                // The end-up task is scheduled only when not already running, so repeated lifts do
                // not schedule it twice.
                if (!endupController.getEndupTask().isRunning()) {
                    endupController.getEndupTask().setRunning(true);
                    endupController.getEndupTimer().schedule(endupController.getEndupTask(),
                            ScrollBarView.FADE_DURATION);
                }

                if (eraserView != null && penProperty.getType() == BrushType.ERASER) {
                    eraserView.setVisibility(GONE);
                }
                break;
            default:
                break;
            }
        }
        return false;
    }

    public void setFlattener(TextProvider callback) {
        flattener = callback;
    }

    /**
     * With no trigger view, the current draw view is flagged and flattened. A view that is not
     * flagged returns null without exporting. When the export text is non-null, the view passed in
     * as trigView is removed from the pool; a null text leaves the pool unchanged. Requires
     * setFlattener.
     */
    public String triggerFlatten2(PenDrawView trigView, boolean erasererMode, boolean drawMode) {
        String ret = null;
        PenDrawView flattenView = trigView;
        if (null == trigView) {
            if (false == penView.getFlatten()) {
                penView.setFlatten(true);
                Logger2.logWarn("HtcPEN", "triggerFlatten():From change mode/Long press");
            }
            flattenView = penView;
        }

        if (false == flattenView.getFlatten()) {
            Logger2.logWarn("HtcPEN", "triggerFlatten(): The input triggerView is already triggered flatten.");
            return ret;
        }

        ret = flattener.buildExportText(flattenView, true, erasererMode, drawMode);
        if (null != ret) {
            penPool.getPoolAccessor().removeItem(trigView);
        }
        return ret;
    }

    /**
     * A null argument means the layer's own write view.
     */
    public void flushWriteView(PenWriteView view) {
        view = (null == view) ? writeView : view;
        view.flatten();
    }

    public boolean hasPendingPens() {
        return penPool.getPoolAccessor().hasItems();
    }

    /**
     * Rebinds a pooled draw view as resetState does, and resets its Y to 0, undoing any
     * out-of-bound shift. It returns false and shows the wait dialog when the pool yields no view.
     * Either way, the end-up controller is raised and the layer invalidated. It leaves the write
     * view and the out-of-bound fields unchanged.
     */
    public boolean updateEditingArea2(FlattenMode mode) {
        PenDrawView newPenView = null;
        boolean updated;

        // The default mode keeps the current pooled view, other modes take another one
        if (mode == FlattenMode.FLATTEN_DEFAULT) {
            newPenView = (PenDrawView) penPool.getPoolAccessor().getCurrentItem();
        }
        else {
            newPenView = (PenDrawView) penPool.getPoolAccessor().getFirstItem();
        }

        if (null == newPenView) {
            Logger2.logWarn("HtcPEN", "updateEditingArea():Waiting....");

            // show wait dialog
            penPool.showWaitDialog(this);
            updated = false;
        } else {
            penPool.hideWaitDialog(this);
            penView = newPenView;
            penView.setPenProperty(penProperty);
            penView.setEditableRegion(editableRegion);
            penView.orientationChange(orientation);
            if (penProperty.getType() == BrushType.ERASER) {
                penView.isDrawRegion(true);
                penView.isDrawBoundary(true);
            } else {
                penView.isDrawRegion(false);
                penView.isDrawBoundary(false);
            }
            penView.setActivate(activated);
            penView.setScrollOffset(scrollOffset);
            penView.setY(0F);
            penView.setVisibility(VISIBLE);

            // An addView failure is logged rather than thrown, so the rebinding still completes
            // and reports success.
            try {
                // check id existence
                if (findViewById(penView.getId()) == null) {
                    addView(penView);
                }
            } catch (Exception e) {
                Logger2.logError("HtcPen", "addview mFreeDrawView has exception = " + e.getMessage());
            }

            penView.bringToFront();
            Logger2.logWarn("HtcPEN", "updateEditingArea():Re-assign a new cache for FreeDrawView_" + scrollOffset);
            updated = true;
        }
        endupController.bringToFront();
        invalidate();
        return updated;
    }

    public boolean isReEditMode() {
        return reEditMode;
    }

    public void enterReEditMode() {
        reEditMode = true;
    }

    public void refresh() {
        penView.drawPureCurFrame();
    }

    /**
     * Returns early, keeping the old offset, when either view is missing. Negative offsets clamp
     * to 0, so -15 becomes 0. The caches scroll to the int-truncated offset only while not out of
     * bound.
     */
    public void updateScroll(float scrollOffset, int scrollState) {
        if (null == penView || null == writeView) {
            return;
        }

        this.scrollOffset = scrollOffset;
        if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
        }

        if (!outOfBound) {
            penPool.scrollCaches((int) this.scrollOffset, scrollState);
        }
    }

    /**
     * Truncates toward zero, so 120.9 becomes 120.
     */
    public int getScrollOffset() {
        return (int) scrollOffset;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Stores the orientation and pushes it to the current draw view and the pool zoom;
     * setOrientation alone changes only the field.
     */
    public void applyOrientation(final int w, final int h, final int orientation) {
        this.orientation = orientation;
        penView.orientationChange(this.orientation);
        penPool.applyZoom(this.orientation);
        Logger2.logDebug(
                "LucyP",
                "mFreeDrawView size: " + penView.getWidth() + ", " + penView.getHeight() + "," + penView.getScaleX()
                        + ", " + penView.getY());
    }

    public boolean hitTest(int x, int y) {
        return penView.hitFlattenDataTest(x, y);
    }

    /**
     * WRITER brushes clear the write view's current stroke, and every other brush type cancels on
     * the draw view.
     */
    public void cancelCurStroke() {
        if (getCurrentPenProperty().getType() == BrushType.WRITER) {
            writeView.clearCurrentStroke();
        } else {
            penView.cancelCurStroke();
        }
    }

    public void bringOverlayToFront() {
        endupController.bringToFront();
    }

    public void registerStateListener(PenStateListener listener) {
        penView.registerStateListener(listener);
    }

    public void setEraserView(ImageView view) {
        eraserView = view;
    }
}
