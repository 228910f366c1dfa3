/*
 * A drawing view that captures finger strokes into an off-screen cache bitmap at mCacheScale of
 * the view size, and blits it back through _matrixDraw, which scales by 1/mCacheScale. Touch
 * events build a StrokePath whose width follows a smoothed velocity, and onDraw stamps the
 * stroke's new points into the cache as squares. When the finger lifts, the stroke is replayed
 * into a Picture and its bounds are merged into StrokeRegion groups. The path, picture and
 * group-snapshot histories are pushed together, so undo and redo move all three in step. One-shot
 * flags (pure frame, redraw offset, re-edit, undo/redo, eraser reduce) choose the next onDraw
 * branch and are cleared once it has run.
 */
package com.htc.lucy.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Float2;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.htc.lucy.editor.ItemCollection;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class PenDrawView extends BasePenView {
    /**
     * Fallback dimensions, in pixels, used when neither a page rectangle nor view sizes give the
     * cache or recording size.
     */
    private static final float CACHEBITMAP_SIZE_WIDTH = 540;
    private static final float CACHEBITMAP_SIZE_HEIGHT = 960;

    /**
     * Capacity of each of the three histories, set in init, so at most this many strokes can be
     * undone.
     */
    private static final int ACTION_MAXSTEP = 30;
    /**
     * Clamp range for smoothed pen velocity. The tracker is computed with units of 1, so these are
     * pixels per millisecond.
     */
    private static final float VELOCITY_MAX = 15.0f;
    private static final float VELOCITY_MIN = 0.3f;
    private static final float VELOCITY_MAX_BRUSH = 25.0f;
    private static final float VELOCITY_MIN_BRUSH = 0.3f;

    // Proportional weight of the current average velocity when a new
    // velocity sample is blended in.
    private static final float STROKE_WIDTH_SMOOTHING_WEIGHT = 0.9f;
    /**
     * Stroke scale is 1/(min + (max - min) * t) for a velocity factor t. For the pen, t = 0 gives
     * scale 1 and t = 1 gives 1/8; t = 0.5 gives 1/4.5, about 0.22. Faster strokes draw thinner.
     */
    private static final float STROKE_MAX_SCALE = 8f;
    private static final float STROKE_MIN_SCALE = 1f;
    private static final float STROKE_MAX_SCALE_BRUSH = 5f;
    private static final float STROKE_MIN_SCALE_BRUSH = 1f;

    /**
     * Orientation codes stored in mCurOrientation and mLastOrientation. The same codes are
     * compared against a path's tool type in drawRects.
     */
    public static final int ORIENTATION_CONSISTENCY = 0x00;
    public static final int PORTRAIT_TO_LANDSCAPE = 0x01;
    public static final int LANDSCAPE_TO_PORTRAIT = 0x02;

    /**
     * While true, onTouchEvent returns false and no new strokes are accepted.
     */
    private boolean mIsFlatten = false;

    private Paint mCacheBmpPaint = null;

    private Float2 mCurPos = null; // current touch x, y position
    /**
     * Stroke being drawn. It is null between strokes, and isAbleToScroll, isAbleToClick or
     * cancelCurStroke can drop it.
     */
    private StrokePath mCurPath = null;
    private BrushSettings mCurPenProp = null;
    /**
     * The same list object is registered with mPathsMgr. reset replaces it, so the manager must be
     * handed the new list.
     */
    private ArrayList<StrokePath> mPaths = new ArrayList<StrokePath>();
    private UndoRedoHistory<StrokePath> mPathsMgr = new UndoRedoHistory<StrokePath>();
    /**
     * One recorded Picture per finished stroke, plus one for a re-edit image. drawPathsPicture
     * replays the first undoRedoIndex of them to rebuild the cache after undo or redo.
     */
    private ArrayList<PictureItem> mPathsPicture = new ArrayList<PictureItem>();
    private UndoRedoHistory<PictureItem> mPicturesMgr = new UndoRedoHistory<PictureItem>();
    /**
     * Current stroke groups, in view coordinates. The grouping methods return a fresh list rather
     * than editing this one, and a copy is pushed to mActionStackMgr after each stroke.
     */
    private ArrayList<StrokeRegion> mGroups = new ArrayList<StrokeRegion>();
    private UndoStack<ArrayList<StrokeRegion>> mActionStackMgr = new UndoStack<ArrayList<StrokeRegion>>();
    /**
     * Cache resolution relative to the view. With 0.5, a 1080x1920 view uses a 540x960 cache. init
     * and orientationChange build _matrixDraw from this value.
     */
    private float mCacheScale = 0.5f;
    /**
     * Pixel buffer reused across scans. It is allocated once from the cache bitmap's size on first
     * use by calculateAABB or groupAnEraser.
     */
    private IntBuffer mCachePixels = null;
    private Bitmap mFlattenBitmap = null;
    protected Bitmap mCacheBitmap = null;
    protected Canvas mCacheCanvas = null;
    private Canvas mCloneCanvas = null;
    private PictureItem mClonePicture = null;
    private PictureItem mLastClonePicture = null;
    private float mTouchScale = 1f;

    private int viewWidth = 0, viewHeight = 0;
    private Matrix _matrixDraw = null;
    /**
     * Destination rectangle for recorded pictures, in cache pixels. prepareCacheBitmap creates it
     * once, and onTouchEvent ignores strokes until it exists.
     */
    private Rect _rectPic = null;
    /**
     * Multiplier from stroke coordinates to cache pixels. drawRects adjusts it on orientation
     * mismatch, and orientationChange resets it to mCacheScale.
     */
    private float _scaleDrawPath = mCacheScale;
    int _id = -1;
    boolean isDynamicSize = false;

    private ItemCollection<PenDrawView> mPoolCtrl = null;
    private PenStateListener mPenViewStateChangedListener = null;
    private boolean mIsReEdit = false;
    private Bitmap mReEditBitmap = null;
    private float mOutOfBoundShift = 0;
    /**
     * Reused rectangle rebuilt from mAvialableRegion by getLimitAABB, so it never needs allocating
     * per call.
     */
    private Rect mLimitAABB = null;
    /**
     * Editable area in view pixels. Reduced stroke boxes and flatten bounds are clipped to it.
     */
    private Rect mAvialableRegion = null;

    public PenDrawView(Context context) {
        super(context);
    }

    public PenDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PenDrawView(Context context, BrushSettings penProperty, int viewWidth, int viewHeight) {
        super(context);
        init(penProperty, viewWidth, viewHeight);
    }

    /**
     * Set-up for views created through the inflation constructors, which do not call init
     * themselves. It must run before the view accepts touches.
     */
    public void initHtcPenDrawView(Context context, BrushSettings penProperty, int viewWidth, int viewHeight) {
        initHtcPenView(context);
        init(penProperty, viewWidth, viewHeight);
    }

    /**
     * Binds the histories to their lists and builds the scale matrix. The cache bitmap is not
     * created here; onDraw, reset or reEdit create it on demand.
     */
    private void init(BrushSettings penProperty, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        _matrixDraw = new Matrix();
        _matrixDraw.setScale(1.0f / mCacheScale, 1.0f / mCacheScale);
        mPathsMgr.reset(ACTION_MAXSTEP, mPaths);
        mPicturesMgr.reset(ACTION_MAXSTEP, mPathsPicture);
        mActionStackMgr.setCapacity(ACTION_MAXSTEP);
        mCurPenProp = penProperty;
        mCacheBmpPaint = new Paint();
        mCacheBmpPaint.setAntiAlias(true);
        mCurPos = new Float2(0, 0);

        setBackgroundColor(Color.TRANSPARENT);

        // The editable area defaults to the whole view until setEditableRegion narrows it.
        mAvialableRegion = new Rect(0, 0, this.viewWidth, this.viewHeight);
        mVTracker = VelocityTracker.obtain();
    }

    public float getCacheScale() {
        return mCacheScale;
    }

    public void setCacheScale(float scale) {
        this.mCacheScale = scale;
    }

    public void registerPoolCtrl(ItemCollection<PenDrawView> poolCtrl) {
        this.mPoolCtrl = poolCtrl;
    }

    public void registerStateListener(PenStateListener l) {
        this.mPenViewStateChangedListener = l;
    }

    /**
     * Clears all drawing state, then hands this view back to the registered pool so it can be
     * given out again.
     */
    public void reuse() {
        reset();
        if (this.mPoolCtrl != null) {
            this.mPoolCtrl.addItem(this);
        }
    }

    /**
     * Replaces the lists instead of clearing them and re-registers them with the managers, so old
     * snapshots keep their own objects. The cache is emptied, the view is deactivated and a redraw
     * is requested.
     */
    public void reset() {
        if (mReEditBitmap != null) {
            mReEditBitmap.recycle();
            mReEditBitmap = null;
        }
        mPaths = new ArrayList<StrokePath>();
        mGroups = new ArrayList<StrokeRegion>();
        mCurPath = null;
        mPathsPicture = new ArrayList<PictureItem>();
        mLastClonePicture = null;
        mPicturesMgr.setItems(mPathsPicture);
        mPathsMgr.setItems(mPaths);
        mActionStackMgr.clear();
        mIsActivate = false;
        mIsFlatten = false;
        prepareCacheBitmap(viewWidth, viewHeight);
        // invalidate may only be called on the UI thread, so other threads use postInvalidate.
        final Looper mainLooper = Looper.getMainLooper();
        if(mainLooper.getThread() == Thread.currentThread()) {
            this.invalidate();
        }else{
            this.postInvalidate();
        }
        PenLog.d("HtcPenDrawView", "reset()");
    }

    /**
     * Recycles the bitmaps and drops the canvas, pool, listener and pen settings. A later onDraw
     * would build a new cache through prepareCacheBitmap because mCacheBitmap is null.
     */
    public void destroy() {
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        if (mReEditBitmap != null) {
            mReEditBitmap.recycle();
            mReEditBitmap = null;
        }
        if (mCacheCanvas != null) {
            mCacheCanvas.setBitmap(null);
            mCacheCanvas = null;
        }
        if (mPoolCtrl != null) {
            mPoolCtrl = null;
        }

        if (mCachePixels != null) {
            mCachePixels = null;
        }
        if (mPenViewStateChangedListener != null) {
            mPenViewStateChangedListener = null;
        }

        if (mCurPenProp != null) {
            mCurPenProp.release();
            mCurPenProp = null;
        }
        System.gc();
    }

    public void setOutOfBoundShift(float outOfBoundShift) {
        mOutOfBoundShift = outOfBoundShift;
    }

    public float getOutOfBoundShift() {
        return mOutOfBoundShift;
    }

    /**
     * Paints an existing bitmap back into the cache and records the same drawing as a picture so
     * undo and replay include it. It then derives groups from the cache's opaque pixels. Example:
     * snap width 400, posX 300, scale 0.5 gives an x shift of (300 - 200) * 0.5 = 50 cache pixels,
     * before scaling and rotation about (150, posY * 0.5).
     */
    public void reEdit(Bitmap reEditBitmap, float viewSnapWidth,
            float viewSnapHeight, float fitScale, float rotation, float posX, float posY, boolean isInBound) {
        prepareCacheBitmap(viewWidth, viewHeight);
        if (reEditBitmap != null) {
            mReEditBitmap = reEditBitmap;
            Matrix translateMatrix = new Matrix();
            float offsetY = 0;
            // The vertical shift is applied only when the image lies outside the bounds. Otherwise
            // it stays at the top.
            if (!isInBound) {
              offsetY = (float) ((posY - viewSnapHeight / 2f) * mCacheScale); //involved scale  
            }            
            translateMatrix.setTranslate((float) ((posX - viewSnapWidth / 2f) * mCacheScale), offsetY);
            translateMatrix.postScale(fitScale, fitScale, posX * mCacheScale, posY * mCacheScale);
            translateMatrix.postRotate(rotation, posX * mCacheScale, posY * mCacheScale);
            mCacheCanvas.drawBitmap(mReEditBitmap, translateMatrix, null);
            // The same matrix and bitmap are recorded so that a later drawPathsPicture replay
            // reproduces this image exactly.
            mClonePicture = new PictureItem(new Picture(), _rectPic);
            mCloneCanvas = mClonePicture.getPicture().beginRecording(
                    (int) (viewWidth * mCacheScale), (int) (viewHeight * mCacheScale));
            mCloneCanvas.drawBitmap(mReEditBitmap, translateMatrix, null);
            mClonePicture.getPicture().endRecording();
            mLastClonePicture = mClonePicture;
            mPathsPicture.add(mClonePicture);
            mPicturesMgr.setItems(mPathsPicture);

            // calculateAABB returns view coordinates, which groupARect merges into the existing
            // groups.
            final Rect aabbRect = calculateAABB(mCacheScale);
            mGroups = groupARect(aabbRect);
            ArrayList<ArrayList<StrokeRegion>> historyList = new ArrayList<ArrayList<StrokeRegion>>();
            for (int j = 0; j < mGroups.size(); j++) {
                historyList.add(mGroups);
            }
            // The history is seeded with one entry per group, each pointing at the same group
            // list.
            mActionStackMgr.loadHistory(historyList);
            mIsReEdit = true;
            mCurPath =null;
            invalidate();
        }

    }

    /**
     * Copies the cache into mCachePixels, finds the box of visible pixels, converts it to view
     * coordinates and pads it by the pen size. Example: cache left 100, scale 0.5, max size 10
     * gives padding 10 and left 200 - 10 = 190.
     */
    private Rect calculateAABB(float scale) {
        PenLog.c("HtcPenDrawView", "calculateAABB()");
        if (mCachePixels == null) {
            mCachePixels = IntBuffer.allocate(mCacheBitmap.getWidth()
                    * mCacheBitmap.getHeight());
            PenLog.c("HtcPenDrawView", "calculateAABB(1):" + mCachePixels);
        }
        mCachePixels.rewind();
        mCacheBitmap.copyPixelsToBuffer(mCachePixels);
        final Rect aabbRect = reduceAABB(mCachePixels, mCacheBitmap.getWidth(),
                mCacheBitmap.getHeight(), true);
        if (aabbRect != null) {
            // Integer division rounds odd sizes down to even: a max size of 9 pads by 8.
            final int exfactor = getPenProperty().getMaxSize() / 2 * 2;
            aabbRect.left = (int) (aabbRect.left / scale - exfactor);
            aabbRect.right = (int) (aabbRect.right / scale + exfactor);
            aabbRect.top = (int) (aabbRect.top / scale - exfactor);
            aabbRect.bottom = (int) (aabbRect.bottom / scale + exfactor);
            // Clamps to the editable area. Rect.intersect leaves the rectangle unchanged when the
            // two do not overlap.
            aabbRect.intersect(getLimitAABB());
        }
        return aabbRect;
    }
    
    public Rect getEditableRegion() {
        return mAvialableRegion;
    }

    /**
     * Empty rectangles are ignored. The given Rect is stored by reference, so later changes to it
     * by the caller also move the clipping area.
     */
    public void setEditableRegion(Rect rect) {
        if (rect.isEmpty()) {
            return;
        }
        if (mAvialableRegion != rect) {
            mAvialableRegion = rect;
        }
    }

    /**
     * Refreshes the shared mLimitAABB from mAvialableRegion on each call and returns that same
     * object.
     */
    private Rect getLimitAABB() {
        if (mLimitAABB == null) {
            mLimitAABB = new Rect(0, 0, 0, 0);
        }
        mLimitAABB.left = mAvialableRegion.left;
        mLimitAABB.right = mLimitAABB.left + mAvialableRegion.width();
        mLimitAABB.top = mAvialableRegion.top;
        mLimitAABB.bottom = mLimitAABB.top + mAvialableRegion.height();

        return mLimitAABB;
    }

    /**
     * Scans every pixel row by row and tracks the extremes of those whose top byte exceeds the
     * threshold: zero when isReduceAlpha is set, otherwise 0x4b. Right and bottom are inclusive
     * pixel indices. Example: visible pixels at (3,5) and (10,8) give Rect(3,5,10,8).
     */
    public Rect reduceAABB(IntBuffer pixels, int imgSurX, int imgSurY,
            boolean isReduceAlpha) {
        final int threshold = (isReduceAlpha) ? 0x00 : 0x4b;
        int top = imgSurY;
        int left = imgSurX;
        int right = 0;
        int bottom = 0;
        int clr = 0x00;
        int alp = 0x00;
        for (int h = 0; h < imgSurY; h++) {
            for (int w = 0; w < imgSurX; w++) {
                clr = pixels.get(h * imgSurX + w);
                alp = (int) (clr >> 24 & 0xff);
                if (alp > threshold) {
                    if (left > w) {
                        left = w;
                    }
                    if (right < w) {
                        right = w;
                    }
                    if (top > h) {
                        top = h;
                    }
                    if (bottom < h) {
                        bottom = h;
                    }
                }
            }
        }
        // Comparisons are strict, so an empty buffer, a single pixel, or a one-row or one-column
        // result returns null.
        return (left < right && top < bottom) ? new Rect(left, top, right,
                bottom) : null;
    }

    public boolean isCurFrameEmpty() {
        return mGroups.size() > 0 ? false : true;
    }

    /**
     * Empty only when the picture history is at its start and there are no groups.
     */
    public boolean isEmpty() {
        return mPicturesMgr.isAtStart() && (mGroups.size() > 0 ? false : true);
    }

    public void setPenProperty(BrushSettings prop) {
        mCurPenProp = prop;
    }

    public BrushSettings getPenProperty() {
        return mCurPenProp;
    }

    /**
     * After the base class records the state, the listener learns whether the page currently has
     * any groups.
     */
    @Override
    public void setActivate(boolean activate) {
        super.setActivate(activate);
        if (mPenViewStateChangedListener != null) {
            mPenViewStateChangedListener.onActiveChanged(isCurFrameEmpty());
            
        }
    }

    /**
     * Shares the other view's BrushSettings object rather than copying it, so later changes to it
     * affect both views.
     */
    public void duplicateProp(PenDrawView penview) {
        setActivate(penview.mIsActivate);
        setPenProperty(penview.mCurPenProp);
    }

    private boolean mIsDrawPureCurFrame = false;

    /**
     * The next onDraw only blits the cache, without stamping strokes or drawing overlays.
     */
    public void drawPureCurFrame() {
        mIsDrawPureCurFrame = true;
        this.invalidate();
    }

    private boolean mIsOutOfDoc = false;

    public void setIsOutOfDoc(boolean outOfDoc) {
        mIsOutOfDoc = outOfDoc;
    }

    private boolean mIsReDraw = false;

    public void setIsReDraw(boolean reDraw) {
        mIsReDraw = reDraw;
    }

    /**
     * Vertical shift in view pixels. onDraw moves the cache by offset * mCacheScale and the group
     * bounds by the full offset.
     */
    private float mReDrawOffset = 0;

    public void setReDrawOffset(float offset) {
        mReDrawOffset = offset;
    }

    public void resetRedrawStatus() {
        mIsReDraw = false;
        mReDrawOffset = 0;
    }

    /**
     * Moves recorded pictures and every group in the history down by headImageHeight. The dirty
     * and changed flags make each object shift once, even when the same list appears in several
     * snapshots. Example: height 100, scale 0.5 gives a picture top of 50; with _rectPic.top 0,
     * groups move (50 - 0) / 0.5 = 100 view pixels.
     */
    public void updatePictureShift(int headImageHeight) {
        mUpdatedPicRect = new Rect(0, 0, (int) (viewWidth * mCacheScale),
                (int) (viewHeight * mCacheScale));
        mUpdatedPicRect.offset(0, (int) (headImageHeight * mCacheScale));
        for (int h = 0; h < mPathsPicture.size(); h++) {
            if (!mPathsPicture.get(h).isDirty()) {
                mPathsPicture.get(h).setRect(mUpdatedPicRect);
                mPathsPicture.get(h).setDirty(true);
            }
        }
        ArrayList<ArrayList<StrokeRegion>> pathsAction = mActionStackMgr.getHistory();
        for (int a = 0; a < pathsAction.size(); a++) {
            for (int b = 0; b < pathsAction.get(a).size(); b++) {
                if (!pathsAction.get(a).get(b).isChanged()) {
                    Rect rect = pathsAction.get(a).get(b).getBounds();
                    rect.offset(0,
                            (int) ((mUpdatedPicRect.top - _rectPic.top) / mCacheScale));
                    pathsAction.get(a).get(b).setRegion(rect);
                    pathsAction.get(a).get(b).setChanged(true);
                }
            }
        }
    }

    Rect mUpdatedPicRect = null;
    RectF mRectangle = new RectF();
    // index of the first point of the current path not yet drawn
    private int _curStart = 0;


    /**
     * Picks one branch per frame from the one-shot flags in this order: pure frame, redraw with
     * offset, re-edit, then the normal stroke or undo/redo path. Each branch ends by blitting the
     * cache through _matrixDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared every frame and set again only if drawRegion paints, so hadDrawEraserRegion
        // reports on the last frame.
        misDrawEraserRegion = false;
        if (mCacheBitmap == null) {
            prepareCacheBitmap(viewWidth, viewHeight);
        }
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            if (mIsDrawPureCurFrame) {
                canvas.drawBitmap(mCacheBitmap, _matrixDraw, null);
                mIsDrawPureCurFrame = false;
            } else if (mIsReDraw) {
                // Snapshots the cache, clears it, then draws the snapshot back shifted by the
                // redraw offset. Groups not yet marked changed get the same shift once.
                Bitmap redrawBitmap = null;
                if(redrawBitmap == null || redrawBitmap.isRecycled()) {
                    redrawBitmap = Bitmap.createBitmap(getCacheBitmap());
                }
                mCacheBitmap.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                mCacheCanvas.drawBitmap(redrawBitmap, 0,
                        (float) (mReDrawOffset * mCacheScale), null);
                for(int h = 0; h < mGroups.size(); h++) {
                    if(!mGroups.get(h).isChanged()) {
                        Rect rect = mGroups.get(h).getBounds();
                        rect.offset(0, (int) mReDrawOffset);
                        mGroups.get(h).setRegion(rect);
                        mGroups.get(h).setChanged(true);
                    }
                }
                if (mIsDrawBoundary || mIsDrawRegion) {
                    drawBoundingBoxRegion(canvas);
                }
                canvas.drawBitmap(mCacheBitmap, _matrixDraw, null);
                mIsReDraw = false;
                mReDrawOffset = 0;
                redrawBitmap.recycle();
            } else if (mIsReEdit) {
                PenLog.c("HtcPenDrawView", "This is reedit case");
                if (mIsDrawBoundary || mIsDrawRegion) {
                    drawBoundingBoxRegion(canvas);
                }
                canvas.drawBitmap(mCacheBitmap, _matrixDraw, null);
                mIsReEdit = false;
            } else {
                // After undo or redo the whole cache is rebuilt from pictures. Otherwise only the
                // current stroke's points added since the last frame are stamped.
                if (_undo || _redo) {
                    drawPathsPicture(mCacheCanvas);
                } else {
                    drawRects(mCacheCanvas, mCurPath);
                }
                if (mIsDrawBoundary || mIsDrawRegion) {
                    drawBoundingBoxRegion(canvas);
                }
                _undo = false;
                _redo = false;
                canvas.drawBitmap(mCacheBitmap, _matrixDraw, null);
                // Set after an eraser stroke ends. The cache already holds the erased pixels at
                // this point, so the background scans started by groupAnEraser see the final
                // result.
                if (mIsDrawReducedAABB) {
                    if (mPenViewStateChangedListener != null) {
                        mPenViewStateChangedListener.onModeChanged(mIsDrawReducedAABB);
                    }
                    mIsDrawReducedAABB = false;
                    groupAnEraser();
                }
            }
        }
    }

    /**
     * Draws the fill and outline directly on the view canvas from group bounds in view
     * coordinates. The scaled cache is blitted over it afterwards. The wrapper is released once
     * drawn.
     */
    private void drawBoundingBoxRegion(Canvas canvas) {
        final CachedBitmap data = getFlattenData();
        if (data != null) {
            if (mIsDrawRegion) {
                drawRegion(canvas, data.getBounds());
            }
            if (mIsDrawBoundary) {
                drawBoundary(canvas, data.getBounds());
            }
            data.releaseBitmap();
        }
    }

    /**
     * Stamps each point from _curStart onward as a square of side strokeWidth * pointScale centred
     * on the point, then scales it into the cache. Example: width 10, point scale 1, point
     * (100,40), multiplier 0.5 gives 97.5 to 102.5 in view units and 48.75 to 51.25 in the cache.
     */
    private void drawRects(Canvas canvas, StrokePath path) {
        if (canvas == null || path == null) {
            PenLog.c("HtcPenDrawView", "canvas or path is null pointer");
            return;
        }
        // A path whose tool type differs from the current orientation scales the shared multiplier
        // by the ratio. orientationChange later resets it.
        if (path.getToolType() != mCurOrientation) {
            if (path.getToolType() == PORTRAIT_TO_LANDSCAPE) {
                _scaleDrawPath *= mPortToLanRatio;
            } else if (path.getToolType() == LANDSCAPE_TO_PORTRAIT) {
                _scaleDrawPath /= mPortToLanRatio;
            }
        }
        Paint paint = path.getBrush().getPaint();
        Shader shader = paint.getShader();
        final List<StrokePoint> points = path.getPoints();
        if (points != null && !points.isEmpty()) {
            StrokePoint pt = null;
            float half;
            final int count = path.getPoints().size();
            for (int h = _curStart; h < count; h++) {
                pt = points.get(h);
                if (pt != null) {
                    half = paint.getStrokeWidth() * pt.getScale() / 2;
                    mRectangle.left = pt.getPosition().x - half;
                    mRectangle.top = pt.getPosition().y - half;
                    mRectangle.right = mRectangle.left + paint.getStrokeWidth()
                            * pt.getScale();
                    mRectangle.bottom = mRectangle.top + paint.getStrokeWidth()
                            * pt.getScale();
                    mRectangle.left = mRectangle.left * _scaleDrawPath;
                    mRectangle.top = mRectangle.top * _scaleDrawPath;
                    mRectangle.right = mRectangle.right * _scaleDrawPath;
                    mRectangle.bottom = mRectangle.bottom * _scaleDrawPath;
                    // Each stamp gets its own shader matrix so the texture lines up with that
                    // point's offset and scale. The set and the draw are done while holding the
                    // shader's lock.
                    if (shader != null) {
                        synchronized(shader) {
                            shader.setLocalMatrix(path.buildMatrix(new Float2(
                                    pt.getPosition().x - half,
                                    pt.getPosition().y - half), _scaleDrawPath,
                                    pt.getOffset(), pt.getScale()));
                            paint.setShader(shader);
                            canvas.drawRect(mRectangle, paint);
                        }
                    } else {
                        canvas.drawRect(mRectangle, paint);
                    }
                }
            }
            // Points up to count are now drawn, so the next call starts after them.
            _curStart = count;
        }
    }

    /**
     * Applies a shrunk box for group groupID, given in cache pixels, to the current history
     * snapshot, which also becomes mGroups. A null rect removes the group. Otherwise the box is
     * scaled to view pixels and padded by the stroke width. Example: left 40, scale 0.5, width 6
     * gives 80 - 6 = 74.
     */
    public void setReducedAABB(final int groupID, Rect rect) {
        final ArrayList<StrokeRegion> aab = mActionStackMgr.getCurrent();
        if (aab != null && aab.size() > groupID) {
            mGroups = aab;
            if (rect == null) {
                mGroups.remove(groupID);
                invalidate();
                if (mPenViewStateChangedListener != null) {
                    mPenViewStateChangedListener.onActiveChanged(true);
                }
            } else {
                final int capacity = (int) getPenProperty().getPaint()
                        .getStrokeWidth();
                Rect ur = new Rect();
                ur.left = (int) (rect.left / mCacheScale) - capacity;
                ur.right = (int) (rect.right / mCacheScale) + capacity;
                ur.top = (int) (rect.top / mCacheScale) - capacity;
                ur.bottom = (int) (rect.bottom / mCacheScale) + capacity;
                mGroups.get(groupID).setRegion(ur);
                invalidate();
            }
        }
    }

    /**
     * Clears the cache and replays pictures 0 to undoRedoIndex - 1 into their rectangles. An index
     * of 0 leaves the cache empty and forgets the last clone.
     */
    private void drawPathsPicture(Canvas canvas) {
        mCacheBitmap.eraseColor(Color.TRANSPARENT);
        if (undoRedoIndex - 1 < 0) {
            mLastClonePicture = null;
        } else {
            if (mPathsPicture.size() == 0) {
                return;
            }
            for (int h = 0; h < undoRedoIndex; h++) {
                canvas.drawPicture(mPathsPicture.get(h).getPicture(), mPathsPicture.get(h).getRect());
            }
            mLastClonePicture = mPathsPicture.get(undoRedoIndex - 1);
            PenLog.c("HtcPenDrawView", "drawPathsPicture():" + undoRedoIndex);
        }


    }

    private Paint mPaintEraseRegion = null;
    private boolean mIsDrawRegion = false;
    private boolean misDrawEraserRegion = false;

    public void isDrawRegion(boolean isDrawRegion) {
        mIsDrawRegion = isDrawRegion;
    }

    public boolean hadDrawEraserRegion() {
        return misDrawEraserRegion;
    }

    /**
     * Covers the rectangle with a translucent white fill and records that it did so for
     * hadDrawEraserRegion.
     */
    private void drawRegion(Canvas canvas, Rect rect) {
        if (canvas == null || rect.isEmpty()) {
            return;
        }
        if (mPaintEraseRegion == null) {
            mPaintEraseRegion = new Paint();
            mPaintEraseRegion.setColor(Color.argb(0xbf, 0xff, 0xff, 0xff));
            mPaintEraseRegion.setStyle(Paint.Style.FILL);
        }
        canvas.drawRect(rect, mPaintEraseRegion);
        misDrawEraserRegion = true;
    }

    private Paint mPaintBoundary = null;
    boolean mIsDrawBoundary = false;

    public void isDrawBoundary(boolean isDrawBoundary) {
        mIsDrawBoundary = isDrawBoundary;
    }

    /**
     * Outlines the rectangle with a 6-pixel stroke.
     */
    private void drawBoundary(Canvas canvas, Rect rect) {
        if (canvas == null || rect.isEmpty()) {
            return;
        }
        if (mPaintBoundary == null) {
            mPaintBoundary = new Paint();
            mPaintBoundary.setColor(Color.rgb(0x4e, 0xa7, 0x70));
            mPaintBoundary.setStrokeWidth(6f);
            mPaintBoundary.setStyle(Paint.Style.STROKE);
        }
        canvas.drawRect(rect, mPaintBoundary);
    }

    private boolean _undo = false;
    private boolean _redo = false;

    /**
     * Moves all three histories forward together so the groups, paths and picture count stay
     * matched. It is skipped while the action lock is held, and groupAnEraser sets that lock.
     */
    @Override
    public void redoAnAction() {
        if (mUndoRedoActionLock) {
            return;
        }
        mGroups = mActionStackMgr.redo();
        if (mGroups == null) {
            mGroups = new ArrayList<StrokeRegion>();
        }
        mPathsMgr.redo();
        undoRedoIndex = mPicturesMgr.redo();
        PenLog.c("HtcPenDrawView", "redoAnAction:" + undoRedoIndex);
        // A negative index from the picture history means nothing to replay, so no redraw is
        // requested.
        if (undoRedoIndex >= 0) {
            _redo = true;
            this.invalidate();
        }
    }

    @Override
    public void undoAnAction() {
        if (mUndoRedoActionLock) {
            return;
        }
        // An empty group history yields null, which is replaced by an empty list so later code can
        // call size on it.
        mGroups = mActionStackMgr.undo();
        if (mGroups == null) {
            mGroups = new ArrayList<StrokeRegion>();
        }
        mPathsMgr.undo();
        undoRedoIndex = mPicturesMgr.undo();
        PenLog.c("HtcPenDrawView", "undoAnAction:" + undoRedoIndex);
        if (undoRedoIndex >= 0) {
            _undo = true;
            this.invalidate();
        }
    }

    /**
     * Availability comes only from the group-snapshot stack, which is pushed once per recorded
     * stroke.
     */
    @Override
    public boolean getCanRedo() {
        return mActionStackMgr.canRedo();
    }

    @Override
    public boolean getCanUndo() {
        return mActionStackMgr.canUndo();
    }

    public void endActions() {
        mActionStackMgr.commit();
    }

    private ArrayList<Integer> _idGroup = new ArrayList<Integer>();
    /**
     * Exponential moving average of touch speed in pixels per millisecond. It restarts at 0 on
     * each touch down.
     */
    private float accumulateVel = 0;
    private VelocityTracker mVTracker = null;

    /**
     * The tracker is obtained lazily because the release code nulls it after each gesture.
     */
    private void retrieveVelocityTracker(MotionEvent event) {
        if (mVTracker == null) {
            mVTracker = VelocityTracker.obtain();
            PenLog.c("HtcPenDrawView", "Retrieve a new VelocityTracker :" + mVTracker);
        }
        mVTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        mVTracker.recycle();
        mVTracker.clear();
        mVTracker = null;
    }

    /**
     * Returns false when inactive or flattened so the event can go to other views. Once active, it
     * consumes every event, even when the cache is not ready.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsActivate || mIsFlatten) {
            return false;
        }
        if (_rectPic == null || mCacheBitmap == null
                || mCacheCanvas == null) {
            return true;
        }
        retrieveVelocityTracker(event);
        final VelocityTracker tracker = mVTracker;
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a new stroke with the current pen and opens a picture recording sized
                    // to _rectPic. That recording is closed in endupDrawing.
                    _curStart = 0;
                    mTouchScale = 1f;
                    mCurPath = new StrokePath(mCurPenProp, mCacheScale, mCurOrientation);
                    genParamForPenProperty(mCurPath, mCurPenProp);
                    mCurPath.setScale(1.0f);
                    mCurPos.x = event.getX();
                    mCurPos.y = event.getY();
                    mClonePicture = new PictureItem(new Picture(), _rectPic);
                    int width = 0;
                    int height = 0;
                    if (_rectPic != null) {
                        width = _rectPic.width();
                        height = _rectPic.height();
                    } else {
                        width = (int) CACHEBITMAP_SIZE_WIDTH;
                        height = (int) CACHEBITMAP_SIZE_HEIGHT;
                    }
                    mCloneCanvas = mClonePicture.getPicture().beginRecording(width, height);
                    accumulateVel = 0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurPath != null) {
                        tracker.addMovement(event);
                        tracker.computeCurrentVelocity(1);
                        // Blends 10% of the new speed into the average. Example: average 2 and new
                        // speed 4 give 0.9 * 2 + 0.1 * 4 = 2.2.
                        accumulateVel = STROKE_WIDTH_SMOOTHING_WEIGHT * accumulateVel
                                + (1 - STROKE_WIDTH_SMOOTHING_WEIGHT)
                                * MathUtils.hypot(tracker.getXVelocity(),
                                        tracker.getYVelocity());
                        final float clampedVel = MathUtils.clamp(accumulateVel, VELOCITY_MIN, VELOCITY_MAX);
                        float interWidth = MathUtils.lerpFactor(VELOCITY_MIN,
                                VELOCITY_MAX, clampedVel);
                        float touchScale = 1 / (STROKE_MIN_SCALE + (STROKE_MAX_SCALE - STROKE_MIN_SCALE)
                                * interWidth);
                        // Brushes use a wider velocity range and a smaller maximum divisor, so
                        // their width varies less than the pen's.
                        if(mCurPenProp.getType() == BrushType.BRUSH) {
                            interWidth = MathUtils.lerpFactor(VELOCITY_MIN_BRUSH,
                                    VELOCITY_MAX_BRUSH, clampedVel);
                            touchScale = 1 / (STROKE_MIN_SCALE_BRUSH + (STROKE_MAX_SCALE_BRUSH - STROKE_MIN_SCALE_BRUSH)
                                    * interWidth);
                        }
                        // When the pen disables this effect, every point keeps scale 1 and the
                        // width stays constant.
                        if(mCurPenProp.isCurrentEnabled()) {
                            mCurPath.setScale(touchScale);
                        }
                        else {
                            mCurPath.setScale(1.0f);
                        }

                        // A point is added only if it is far enough from the last accepted one.
                        // Otherwise the event ends here without a redraw.
                        if (mCurPath.addQuadIfDistant(event.getX(),
                                event.getY(), mCurPos, true)) {
                            mCurPos.x = event.getX();
                            mCurPos.y = event.getY();
                        } else {
                            return true;
                        }
                        // No redraw is requested until the path is longer than
                        // LONGPRESS_TOLERANCE.
                        if (mCurPath.getLength() > LONGPRESS_TOLERANCE) {
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mCurPath != null) {
                        endupDrawing();
                    }
                    invalidate();
                    // The tracker is released after each gesture, and the next event obtains a
                    // fresh one.
                    releaseVelocityTracker();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    releaseVelocityTracker();
                    break;
            }
        }catch (Exception e){
            PenLog.d("HtcPenDrawView","exception happened in onTouchEvent, e = " + e);
        }
        return true;
    }

    /**
     * Finishes the stroke at its last position and stamps the remaining points into the cache. It
     * then records the histories, except for an eraser stroke on an empty picture history. Finally
     * it replays the whole path into the open picture recording and closes it.
     */
    public void endupDrawing() {
        if (mCurPath != null) {
            mCurPath.lineTo(mCurPos.x, mCurPos.y, true);
            drawRects(mCacheCanvas, mCurPath);
            if (mCurPath.getBrush().getType() != BrushType.ERASER
                    || mPicturesMgr.getItems().size() > 0) {
                boolean curIsEmpty = isCurFrameEmpty();
                if (mCurPath.getBrush().getType() != BrushType.ERASER) {
                    // Pen strokes are merged into groups now. Eraser strokes instead set a flag so
                    // the next onDraw shrinks the groups from the cache pixels.
                    mGroups = groupAPath(mCurPath);
                } else {
                    mIsDrawReducedAABB = true;
                }
                if (curIsEmpty != isCurFrameEmpty()
                        && mPenViewStateChangedListener != null) {
                    mPenViewStateChangedListener.onActiveChanged(isCurFrameEmpty());

                }
                // Each region is copied, so the pushed snapshot is a separate object from mGroups.
                ArrayList<StrokeRegion> aab = new ArrayList<StrokeRegion>();
                PenLog.c("HtcPenDrawView", "TouchEvents:" + mGroups.size());
                for (int h = 0; h < mGroups.size(); h++) {
                    aab.add(mGroups.get(h).copy());
                }
                // All three histories are pushed in the same step so their undo positions stay
                // aligned.
                mPathsMgr.add(mCurPath);
                mActionStackMgr.push(aab);
                mPicturesMgr.add(mClonePicture);
            }
            mCurPos.x = 0f;
            mCurPos.y = 0f;
            // Resetting the start index makes the following drawRects call replay every point into
            // the recording, not just the new ones.
            _curStart = 0;
            drawRects(mCloneCanvas, mCurPath);
            mClonePicture.getPicture().endRecording();
            mLastClonePicture = mClonePicture;
            mCurPath = null;
        }
    }

    public void cancelCurStroke() {
        mCurPath = null;
    }

    /**
     * Works on copies of the groups and unions the stroke into every group for which unionStroke
     * returns true. If none match, a new group is created. If several match, they are merged from
     * the highest index down so removals do not shift indices still to visit. Example: matches 1
     * and 3 leave the merged region at list[3] and remove list[1].
     */
    private ArrayList<StrokeRegion> groupAPath(StrokePath mCurPath) {
        _idGroup.clear();
        ArrayList<StrokeRegion> list = new ArrayList<StrokeRegion>();
        for (StrokeRegion r : mGroups) {
            list.add(r.copy());
        }
        for (int h = 0; h < list.size(); h++) {
            if (list.get(h).unionStroke(mCurPath, mCurOrientation)) {
                _idGroup.add(h);
            }
        }
        if (_idGroup.isEmpty()) {
            list.add(new StrokeRegion(mCurPath, mCurOrientation));
        } else {
            if (_idGroup.size() > 1) {
                StrokeRegion region = null;
                for (int h = _idGroup.size() - 1; h >= 0; h--) {
                    final int index = _idGroup.get(h).intValue();
                    if (region == null) {
                        region = list.get(index);
                    } else {
                        if (!region.unionRegion(list.get(index), mCurOrientation)) {
                            PenLog.c("HtcPenDrawView", "ERROR:Group intersect");
                        } else {
                            list.remove(index);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same grouping as groupAPath, but for a rectangle, such as the re-edit box from
     * calculateAABB.
     */
    private ArrayList<StrokeRegion> groupARect(Rect r) {
        _idGroup.clear();
        ArrayList<StrokeRegion> list = new ArrayList<StrokeRegion>();
        for (StrokeRegion strokeRegion : mGroups) {
            list.add(strokeRegion.copy());
        }
        for (int h = 0; h < list.size(); h++) {
            if (list.get(h).unionRect(r, mCurOrientation)) {
                _idGroup.add(h);
            }
        }
        if (_idGroup.isEmpty()) {
            list.add(new StrokeRegion(r, mCurOrientation));
        } else {
            if (_idGroup.size() > 1) {
                StrokeRegion region = null;
                for (int h = _idGroup.size() - 1; h >= 0; h--) {
                    final int index = _idGroup.get(h).intValue();
                    if (region == null) {
                        region = list.get(index);
                    } else {
                        if (!region.unionRegion(list.get(index), mCurOrientation)) {
                            PenLog.c("HtcPenDrawView", "ERROR:Group intersect");
                        } else {
                            list.remove(index);
                        }
                    }
                }
            }
        }
        return list;
    }

    private boolean mIsDrawReducedAABB = false;
    private Handler mUIHandler = new BoundaryHandler(this);
    /**
     * Number of pictures to replay, as returned by the picture history's last undo or redo.
     */
    private int undoRedoIndex = 0;

    private boolean mUndoRedoActionLock = false;

    public void setActionLock(boolean actionLock) {
        mUndoRedoActionLock = actionLock;
    }

    public boolean getActionLock() {
        return mUndoRedoActionLock;
    }

    /**
     * Sets the action lock, then for each group refills the shared pixel buffer from the cache.
     * Each group index is queued to an AABBReduceTask with the buffer and dimensions. The serial
     * executor runs these tasks one at a time.
     */
    private void groupAnEraser() {
        setActionLock(true);
        for (int h = 0; h < mGroups.size(); h++) {
            if (mCacheBitmap != null) {
                if (mCachePixels == null) {
                    PenLog.c("HtcPenDrawView", "groupAnEraser(): mCachePixels = null, allocate IntBuffer W:"
                            + mCacheBitmap.getWidth() + ", H:" + mCacheBitmap.getHeight());
                    mCachePixels = IntBuffer.allocate(mCacheBitmap.getWidth() * mCacheBitmap.getHeight());
                }
                mCachePixels.rewind();
                mCacheBitmap.copyPixelsToBuffer(mCachePixels);
                PenLog.c("HtcPenDrawView", "groupAnEraser():" + h);
                new AABBReduceTask(this, mCachePixels, mCacheBitmap.getWidth(), mCacheBitmap.getHeight())
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,h);
            }
        }
    }

    /**
     * Shapes the stroke from the pen's width and spacing: the shape size is the base scale times
     * the spacing factor. Pencils get 360 where other types get 0.
     */
    protected void genParamForPenProperty(StrokePath path, BrushSettings prop) {
        float baseScale = prop.getPaint().getStrokeWidth();
        float focusX = prop.getShapeSize().x;
        float focusY = prop.getShapeSize().y;
        float half = baseScale * prop.getCurrentSpacing();
        path.setShape(baseScale, baseScale, focusX, focusY, prop.getType().equals(BrushType.PENCIL) ? 360f : 0, half);
    }
    
    /**
     * Scrolling is allowed when there is no stroke or it is shorter than 5 units. Allowing it
     * discards the stroke. Example: length 3 returns true and nulls mCurPath.
     */
    @Override
    public boolean isAbleToScroll() {
        final boolean canScroll = (mCurPath != null && !(mCurPath.getLength() < 5)) ? false : true;
        mCurPath = (canScroll == true) ? null : mCurPath;
        return canScroll;
    }
    
    /**
     * A click is allowed when there is no stroke, or when an eraser stroke is 2 units or shorter.
     * Allowing it discards the stroke.
     */
    @Override
    public boolean isAbleToClick() {
        final float len = (mCurPath != null) ? mCurPath.getLength() : 0;
        final boolean canClick = (mCurPath != null && !(len <= 2 && mCurPenProp.getType() == BrushType.ERASER)) ? false : true;
        mCurPath = (canClick == true) ? null : mCurPath;
        return canClick;
    }
    
    /**
     * True if any group's bounds contain the point, after the point's coordinates are truncated to
     * ints.
     */
    public boolean isInsideEditRegion(float cOriginX, float cOriginY) {
        int pX = (int)cOriginX;
        int pY = (int)cOriginY;
        boolean inEditRegion = false;
        for (int h = 0; h < mGroups.size(); h++) {
            if (mGroups.get(h).getBounds().contains(pX,pY)) {
                inEditRegion |= true;
            }
        }
        return inEditRegion;
    }

    public void setFlatten(boolean isFlatten) {
        mIsFlatten = isFlatten;
    }

    public boolean getFlatten() {
        return mIsFlatten;
    }

    public Bitmap getCacheBitmap() {
        return mCacheBitmap;
    }

    public void setFlattenBitmap(Bitmap bmp) {
        mFlattenBitmap = bmp;
    }

    public Bitmap getFlattenBitmap() {
        return mFlattenBitmap;
    }

    /**
     * Unions all group bounds, clips the union to the editable area, and wraps the cache bitmap
     * with the resulting box. The level comes from the last group. It returns null when there are
     * no groups, the box is empty or there is no cache.
     */
    public CachedBitmap getFlattenData() {
        CachedBitmap data = null;
        if (!isCurFrameEmpty()) {
            Region total = new Region(getLimitAABB());
            Region _region = null;
            int level = 1;
            Rect _rect;
            for(int h = 0; h < mGroups.size(); h++) {
                level = mGroups.get(h).getLevel();
                _rect = mGroups.get(h).getBounds(); 
                if( h == 0) {
                    _region = new Region(_rect);
                } else {
                    _region.op(_rect, Region.Op.UNION);
                }
                // Intersecting after each union keeps the running region inside the editable area.
                _region.op(total, Region.Op.INTERSECT);
            }
            if (_region != null) {
                _rect = _region.getBounds();
                if (_rect.width() > 0 && _rect.height() > 0) {
                    Bitmap _bitmap = mCacheBitmap;
                    if (_bitmap == null) {
                        PenLog.c("HtcPenDrawView", "_bitmap = NULL");
                    } else {
                        data = new CachedBitmap(_bitmap, _rect, level);
                    }
                } else {
                    PenLog.c("HtcPenDrawView", "_region illegal");
                }
            }
        }
        return data;
    }

    /**
     * Sizes the cache in portrait shape: the shorter side always becomes the width. Example:
     * 1080x1920 and 1920x1080 both give 540x960 at scale 0.5. An existing bitmap is only cleared,
     * not resized. _rectPic is created only the first time.
     */
    public void prepareCacheBitmap(int width, int height) {
        int targetWidth = 0;
        int targetHeight = 0;
        if (width < height) {
            targetWidth = (int) (width * mCacheScale);
            targetHeight = (int) (height * mCacheScale);
        } else if (width > height) {
            targetWidth = (int) (height * mCacheScale);
            targetHeight = (int) (width * mCacheScale);
        } else if (width == height) {
            targetWidth = (int) (width * mCacheScale);
            targetHeight = (int) (height * mCacheScale);
        } else {
            targetWidth = (int) CACHEBITMAP_SIZE_WIDTH;
            targetHeight = (int) CACHEBITMAP_SIZE_HEIGHT;
        }
        if (mCacheCanvas == null) {
            mCacheCanvas = new Canvas();
        }
        if (mCacheBitmap == null || mCacheBitmap.isRecycled()) { 
            PenLog.c("HtcPenDrawView", "prepareCacheBitmap()_3:" + _id + "/" + width + "/" + height);
            mCacheBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            mCacheBitmap.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
            mCacheCanvas.setBitmap(mCacheBitmap);
        } else {
            mCacheBitmap.eraseColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        }
        // The cache was just cleared, so there is no longer a last clone picture to refer to.
        mLastClonePicture = null;
        if (_rectPic == null) {
            _rectPic = new Rect(0, 0, targetWidth, targetHeight);
        }
    }

    Rect _rectHitest = null;
    /**
     * Maps view coordinates into the cache, then checks square rings of radius 0 to 4 around the
     * point for any pixel with nonzero alpha. Example: ring 2 tests all 5 pixels of its top and
     * bottom rows, but only the two edge pixels of each middle row.
     */
    public boolean hitFlattenDataTest(int x, int y) {
        // In landscape-to-portrait mode the point is first divided by the orientation ratio.
        if (mCurOrientation == LANDSCAPE_TO_PORTRAIT){
            x = (int)(x/mPortToLanRatio);
            y = (int)(y/mPortToLanRatio);
        }
        x = (int)(x * mCacheScale);
        y = (int)(y * mCacheScale);
        final Bitmap cache = getCacheBitmap();
        // The bounds check allows x equal to the width, but _rectHitest.contains excludes the
        // right and bottom edges, so getPixel only sees in-range pixels.
        if (cache != null && x >= 0 && y >= 0 && x <= cache.getWidth() && y <= cache.getHeight()) {
            int max = 5;
            int left, right, top, bottom;
            if(_rectHitest == null) {
                _rectHitest = new Rect(0, 0, cache.getWidth(), cache.getHeight());
            }
            // scan square rings of growing radius around the touch point
            for (int t = 0; t < max; t++) {
                left = -t;
                right = t;
                top = -t;
                bottom = t;
                for (int q = bottom; q >= top; q--) {
                    int yq = y - q;
                    if ( q == top || q == bottom ) {
                        for (int i = right; i >= left; i--) {
                            int xi = x - i;
                            if (_rectHitest.contains(xi,yq) &&
                                    Color.alpha(cache.getPixel(xi,yq)) != 0) {
                                return true;
                            }
                        }
                    } else {
                        int xi = x - right;
                        if (_rectHitest.contains(xi,yq)) {
                            if (Color.alpha(cache.getPixel(xi, yq)) != 0) {
                                return true;
                            }
                            xi = x - left;
                            if (_rectHitest.contains(xi,yq)) {
                                if (Color.alpha(cache.getPixel(xi, yq)) != 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }
    
    /**
     * Ratio applied to stroke scaling and hit tests when the orientation changes between portrait
     * and landscape.
     */
    private float mPortToLanRatio = 1.0f;
    public void setPortToLandRatio(float ratio) {
        mPortToLanRatio = ratio;
    }
    
    private int mCurOrientation = PORTRAIT_TO_LANDSCAPE;
    private int mLastOrientation = PORTRAIT_TO_LANDSCAPE;
    public void setOrientation(int orientation){
        mCurOrientation = orientation;
    }
    
    public int getOrientation(){
        return mCurOrientation;
    }
    
    /**
     * Compares the previous and current orientation and returns the direction of the first switch,
     * or ORIENTATION_CONSISTENCY when there was none.
     */
    public int checkFirstOrientationChanged() {
        if(mCurOrientation == LANDSCAPE_TO_PORTRAIT && mLastOrientation == PORTRAIT_TO_LANDSCAPE) {
            return PORTRAIT_TO_LANDSCAPE;
        } else if(mCurOrientation == PORTRAIT_TO_LANDSCAPE && mLastOrientation == LANDSCAPE_TO_PORTRAIT) {
            return LANDSCAPE_TO_PORTRAIT;
        } else {
            return ORIENTATION_CONSISTENCY;
        }
    }
    
    /**
     * Records the previous orientation, rebuilds the blit matrix and resets the stroke multiplier
     * to mCacheScale.
     */
    public void orientationChange(int orientation) {
        mLastOrientation = mCurOrientation;
        mCurOrientation = orientation;
        _matrixDraw = new Matrix();
        _matrixDraw.setScale(1.0f / mCacheScale, 1.0f / mCacheScale);
        _scaleDrawPath = mCacheScale;
    }
    
    /**
     * Returns the level of the most recent group, or 0 when there are no groups.
     */
    public int getLastInputOrientation() {
        if(mGroups != null && mGroups.size() > 0) {
            StrokeRegion _sten = mGroups.get(mGroups.size()-1);
            return (_sten != null)?_sten.getLevel():0;
        } else {
            return 0;
        }
    }
}
