/*
 * Lets the user draw a freehand lasso with one finger and turns it into a closed path, a validity
 * flag and mask outputs. Touch moves build mPath from smoothed quadratic segments and record
 * points in mPosSet. Moves outside an inset border rectangle are not added; the points where the
 * stroke crosses that border are added instead. onDraw shows the path either as a dimmed overlay
 * with a cleared hole or as a filled region, and also paints it into an offscreen bitmap. On
 * release the bitmap's alpha sets isMaskValid, the path is closed, drawing stops and the callback
 * fires; getCuttingRect, get4BytesAlignedMask and getPathData then read the result.
 */
package htc.note.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.renderscript.Float2;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HtcCamFreeFrameEditor extends View {

    /**
     * FILL_UNSELECT darkens everything outside the path, while FILL_SELECT paints the path area
     * itself.
     */
    enum MASK_TYPE {
      FILL_SELECT,
      FILL_UNSELECT
    }
   
    /**
     * Called once per finished stroke, after the path is closed and a redraw is queued.
     */
    public interface UpdateCallback {
        abstract void viewUpdated();
    }

    private int num = 0;
    private final int PATH_THRESHOLD = 5;
    private MASK_TYPE mMaskType = MASK_TYPE.FILL_SELECT;
    private int STROKE_COLOR = 0xFF20BBDE;
    /**
     * Semi-transparent black, used both as the overlay fill in FILL_UNSELECT and as the mask paint
     * color set in init.
     */
    private final int MASK_COLOR = 0xB3000000;
    private final int EDGE_COLOR = 0xFFFFFFFF;
    private final int BOLDER_COLOR = 0x40404040;
    /**
     * Both widths come from dimension resources and set the inset of bolderRect and the value of
     * getBoundaryWidth.
     */
    private final int BOLDER_WIDTH;
    private final int SHADOW_WIDTH;
    /**
     * Sampling step in pixels passed to subSamplingTest.
     */
    private final int HIT_TEST_SIZE = 25;
    private Canvas mCanvasMask = null;
    private Bitmap mBmpMaskTarget = null;
    private Path mPath;
    private Paint mPaintStroke = null;
    private Paint mPaintMask = null;
    private Paint mPaintEdge = null;
    private Paint mPaintBlackMask = null;
    private Paint mBolderPaint = null;
    private Paint mShadowPaint = null;
    /**
     * Last point appended to the path, which starts each new curve segment and each exit crossing
     * test.
     */
    private Float2 mCurrentPos;
    /**
     * Result of the last subSamplingTest; it stays false until a stroke with movement has been
     * finished.
     */
    private boolean mIsMaskValid = false;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, so a tap without movement keeps the
     * previous path and goes to performClick instead.
     */
    private boolean mNoMoveAction = true;
    /**
     * Set when a stroke is finished; onDraw then draws nothing until reset clears it.
     */
    private boolean bIsDraw = false;
    private RectF outRect;
    /**
     * View bounds inset on every side by BOLDER_WIDTH / 2 + SHADOW_WIDTH. corLT to corLB are its
     * corners and serve as the edges passed to findIntersect.
     */
    private RectF bolderRect;
    private Float2 corLT;
    private Float2 corRT; 
    private Float2 corRB; 
    private Float2 corLB; 
    /**
     * Whether the previous move sample was inside bolderRect, used to detect the samples that
     * leave or re-enter it.
     */
    private boolean curPointInside;
    /**
     * Latest sample outside bolderRect, kept for finding the re-entry crossing.
     */
    private Float2 lastOutsidePoint;
    private UpdateCallback mCallback = null;
    /**
     * Points recorded as the path grows: curve midpoints and border crossings, but not the moveTo
     * start point. getPathData emits them, and outside moves use the first one as an anchor.
     */
    private List<Float2> mPosSet = new ArrayList<Float2>();

    public HtcCamFreeFrameEditor(Context context) {
        this(context, 0);
    }

    public HtcCamFreeFrameEditor(Context context, int ratio) {
        super(context);
        BOLDER_WIDTH = (int) getContext().getResources().getDimension(
                R.dimen.editing_item_border_width);
        SHADOW_WIDTH = (int) getContext().getResources().getDimension(
                R.dimen.editing_item_shadow_width);
        // The color must be set before init, because init applies it to the stroke paint.
        STROKE_COLOR = NoteUtils.getThemeSizeSmall(getContext());
        init(ratio);
    }

    private void init(int ratio) {

        mPath = new Path();
        mPaintStroke = new Paint();
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeJoin(Paint.Join.ROUND);
        setStroke(STROKE_COLOR, (int)getContext().getResources().getDimension(R.dimen.editing_item_stroke_width));

        mPaintMask = new Paint();
        mPaintMask.setStyle(Paint.Style.FILL);
        // Starts in FILL_SELECT mode, which gives the mask paint ADD blending and MASK_COLOR.
        setSelectRegion(MASK_COLOR, this.mMaskType);

        // This paint and the two border paints below are drawn only in get4BytesAlignedMask: red
        // fill, green border stroke and blue blurred shadow. Each uses SRC, so a later layer
        // replaces earlier pixels instead of blending with them.
        mPaintBlackMask = new Paint();
        mPaintBlackMask.setColor(Color.RED);
        mPaintBlackMask.setStyle(Paint.Style.FILL);
        mPaintBlackMask.setStrokeJoin(Paint.Join.MITER);
        mPaintBlackMask.setAntiAlias(true);
        mPaintBlackMask.setMaskFilter(new BlurMaskFilter(
                0.5f, BlurMaskFilter.Blur.NORMAL));
        mPaintBlackMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mBolderPaint = new Paint();
        mBolderPaint.setColor(Color.GREEN);
        mBolderPaint.setStrokeWidth(BOLDER_WIDTH);
        mBolderPaint.setStyle(Paint.Style.STROKE);
        mBolderPaint.setStrokeJoin(Paint.Join.MITER);
        mBolderPaint.setAntiAlias(true);
        mBolderPaint.setMaskFilter(new BlurMaskFilter(
                0.5f, BlurMaskFilter.Blur.NORMAL));
        mBolderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.BLUE);
        mShadowPaint.setStrokeWidth(BOLDER_WIDTH);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeJoin(Paint.Join.MITER);
        mShadowPaint.setAntiAlias(true);
        // A blur radius of SHADOW_WIDTH spreads the shadow beyond its BOLDER_WIDTH stroke.
        mShadowPaint.setMaskFilter(new BlurMaskFilter(
                SHADOW_WIDTH, BlurMaskFilter.Blur.NORMAL));
        mShadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mPaintEdge = new Paint();
        mPaintEdge.setColor(EDGE_COLOR);
        mPaintEdge.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintEdge.setStrokeJoin(Paint.Join.ROUND);
        mPaintEdge.setStrokeWidth(0);
    }

    /**
     * Reflects the stroke finished most recently; a tap without movement leaves it unchanged.
     */
    public boolean isMaskValid() {
        return mIsMaskValid;
    }

    /*
     * 1. Sub-sample the alpha channel of the mask image every divCount pixels. 2. If we can
     * find ANY 2x2 area with non-zero alpha, the mask is valid.
     */
    private boolean subSamplingTest(int divCount) {

        if (mBmpMaskTarget != null) {

            int maskWidth = mBmpMaskTarget.getWidth();
            int maskHeight = mBmpMaskTarget.getHeight();
            // With a 1080 x 1920 mask and divCount 25, stepWidth is 43 and stepHeight 76, so
            // samples sit at x = 0, 25, ..., 1050 and y = 0, 25, ..., 1875.
            int stepWidth = maskWidth / divCount;
            int stepHeight = maskHeight / divCount;

            // Stored column by column: index j*stepHeight + i holds column j, row i, and only the
            // top byte of each ARGB pixel (its alpha) is kept.
            byte[] alphaArray = new byte[stepWidth * stepHeight];
           
            for (int j = 0; j < stepWidth ; j++)
            {
                for (int i=0; i<stepHeight; i++)
                {
                    alphaArray[j*stepHeight + i]= (byte) ((mBmpMaskTarget.getPixel(j*divCount, i*divCount) >> 24) & 0xFF);
                }
            }
            
            // A hit needs four neighbouring samples, so the opaque area must span at least one
            // step in both directions; a thin sliver between sample points can fail.
            for (int j = 0; j < stepWidth-1 ; j++)
            {
                for (int i=0; i<stepHeight-1; i++)
                {
                    if(alphaArray[j*stepHeight + i]!=0 && alphaArray[j*stepHeight + i+1]!=0
                                && alphaArray[(j+1)*stepHeight+i]!=0 && alphaArray[(j+1)*stepHeight + i+1]!=0)
                    return true;
                }
            }
        }else {
            // Without a bitmap the test reports false.
            Logger2.logError("Lucy", "no Mask Target");
        }
        return false;
    }

    /**
     * Starts a fresh stroke by clearing the finished flag, the path and the recorded points;
     * mCurrentPos is replaced by a new object.
     */
    private void reset() {
        bIsDraw = false;
        mCurrentPos = new Float2(0, 0);
        if (mPath != null)
            mPath.reset();
        mPosSet.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Once a stroke is finished, this view draws nothing at all.
        if (bIsDraw == true) {
            return;
        }

        // Created lazily at the current view size, since each release recycles the bitmap and sets
        // it to null.
        if (mBmpMaskTarget == null)
            mBmpMaskTarget = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);

        if (mCanvasMask == null)
            mCanvasMask = new Canvas();

        // Rebinding on every frame keeps the canvas on a bitmap that may have been recreated.
        mCanvasMask.setBitmap(mBmpMaskTarget);

        // The bitmap is filled with MASK_COLOR, the CLEAR paint cuts the path area out of it and
        // the outline is stroked; the whole bitmap is then shown as a dimmed view with a clear
        // hole.
        if (MASK_TYPE.FILL_UNSELECT == mMaskType) {
            mBmpMaskTarget.eraseColor(MASK_COLOR);
            mCanvasMask.drawPath(mPath, mPaintMask);
            mCanvasMask.drawPath(mPath, mPaintStroke);
            canvas.drawBitmap(mBmpMaskTarget, 0, 0, null);
        } else if (MASK_TYPE.FILL_SELECT == mMaskType) {
            // Here the bitmap only records the region for subSamplingTest, and the view itself
            // gets the path filled with ADD blending and then outlined.
            mBmpMaskTarget.eraseColor(Color.TRANSPARENT);
            mCanvasMask.drawPath(mPath, mPaintMask);
            mCanvasMask.drawPath(mPath, mPaintStroke);
            canvas.drawPath(mPath, mPaintMask);
            canvas.drawPath(mPath, mPaintStroke);
        }
    }

    /**
     * With bNeedUpdate true, (x, y) is joined with a straight line and stored as is. Otherwise
     * fPos becomes the control point, and the curve ends at the midpoint between it and (x, y),
     * which is what gets stored, so the path trails the finger by half a segment. Example:
     * previous (100, 100) and new (120, 140) add quadTo(100, 100, 110, 120) and record (110, 120).
     * The return value tells addTouchPoint whether to move mCurrentPos.
     */
    private boolean updatePath(float x, float y, Float2 fPos, boolean bNeedUpdate) {
        float dx = Math.abs(x - fPos.x);
        float dy = Math.abs(y - fPos.y);

        Float2 xx = new Float2(0,0);
        if (bNeedUpdate) {
            mPath.lineTo(x,y);
            mPosSet.add(new Float2(x, y));
            return true;
        }

        if (dx >= 0 || dy >= 0) {
            xx.x = (fPos.x + x) / 2f;
            xx.y = (fPos.y + y) / 2f;
            mPath.quadTo(fPos.x, fPos.y, xx.x, xx.y);
            mPosSet.add(xx);

            Logger2.logInfo("HtcPath", "updatePath() - quadTo:" + (fPos.x + x) / 2f + "/"
                    + (fPos.y + y) / 2f);
            return true;
        }

        return false;
    }

    /**
     * Parametric intersection of segments p0-p1 and p2-p3: ua and ub are positions along each
     * segment, and both must lie in [0, 1]. For parallel or collinear segments the denominator is
     * zero, so ua is infinite or NaN, the range test fails and null is returned. Example: p0 (10,
     * 10), p1 (-10, 10) and edge (5, 5) to (5, 100) give denominator -1900, ua 0.25 and ub about
     * 0.05, so the result is (5, 10).
     */
    private Float2 findIntersect(Float2 p0, Float2 p1, Float2 p2, Float2 p3) {
        float denominator = (p1.x - p0.x) * (p3.y - p2.y) - (p1.y - p0.y)
                * (p3.x - p2.x);
        float ua = ((p3.y - p2.y) * (p2.x - p0.x) + (p3.x - p2.x)
                * (p0.y - p2.y)) / denominator;
        float ub = ((p1.y - p0.y) * (p2.x - p0.x) + (p1.x - p0.x)
                * (p0.y - p2.y)) / denominator;
        if (!((ua >= 0) && (ub >= 0) && (ua <= 1) && (ub <= 1)))
            return null;
        Float2 fRet = new Float2(p0.x + (p1.x - p0.x) * ua, p0.y + (p1.y - p0.y) * ua);
        return fRet;
    }

    /**
     * mCurrentPos moves to (x, y) only when updatePath succeeds, so crossings added here also
     * become the start of the next segment.
     */
    private boolean addTouchPoint(float x, float y, boolean bNeedUpdate) {
        if (!updatePath(x, y, mCurrentPos, bNeedUpdate))
            return false;

        mCurrentPos.x = x;
        mCurrentPos.y = y;
        num++;
        return true;
    }

    /**
     * Adds the crossing with each inset edge that the segment from->to meets, testing an edge
     * whenever 'to' lies beyond that edge of bolderRect.
     */
    private void AddIntersect(Float2 from, Float2 to) {
        // Each edge is tested on its own, so a segment leaving near a corner can add two
        // crossings, in the order left, right, top, bottom.
        if (to.x < bolderRect.left) {
            Float2 fIt = findIntersect(from, to, corLT, corLB);
            if (fIt != null) {
                addTouchPoint(fIt.x, fIt.y, true);
            }
        }
        if (to.x > bolderRect.right) {
            Float2 fIt = findIntersect(from, to, corRT, corRB);
            if (fIt != null) {
                addTouchPoint(fIt.x, fIt.y, true);
            }
        }
        if (to.y < bolderRect.top) {
            Float2 fIt = findIntersect(from, to, corLT, corRT);
            if (fIt != null) {
                addTouchPoint(fIt.x, fIt.y, true);
            }
        }
        if (to.y > bolderRect.bottom) {
            Float2 fIt = findIntersect(from, to, corLB, corRB);
            if (fIt != null) {
                addTouchPoint(fIt.x, fIt.y, true);
            }
        }
    }

    /**
     * Always consumes the event. DOWN prepares the border geometry, MOVE grows the path, and UP or
     * CANCEL either finishes the stroke or, when nothing moved, performs a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mNoMoveAction = true;
            outRect = new RectF();
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = getWidth();
            outRect.bottom = getHeight();

            // Integer division: BOLDER_WIDTH 5 and SHADOW_WIDTH 4 give d = 2 + 4 = 6, so a 1080 x
            // 1920 view gets bolderRect (6, 6, 1074, 1914).
            float d = BOLDER_WIDTH / 2 + SHADOW_WIDTH;
            bolderRect = new RectF();
            bolderRect.left = d;
            bolderRect.top = d;
            bolderRect.right = getWidth() - d;
            bolderRect.bottom = getHeight() - d;

            corLT = new Float2(bolderRect.left, bolderRect.top);
            corRT = new Float2(bolderRect.right, bolderRect.top);
            corRB = new Float2(bolderRect.right, bolderRect.bottom);
            corLB = new Float2(bolderRect.left, bolderRect.bottom);

            curPointInside = true;
            lastOutsidePoint = new Float2(0, 0);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // The previous stroke is discarded on the first move rather than on DOWN, so a tap
            // keeps the old result. This branch relies on bolderRect having been built by the
            // preceding DOWN.
            if (mNoMoveAction) {
                reset();
                mPath.moveTo(event.getX(), event.getY());
                mCurrentPos.x = event.getX();
                mCurrentPos.y = event.getY();
                mNoMoveAction = false;
            }

            // Outside samples never become path points. Only their crossings with the inset border
            // are added, so every point after the start lies on or inside bolderRect.
            if (!bolderRect.contains(event.getX(), event.getY())) {
                // On the sample that leaves, the crossing of the move from the current position is
                // added.
                if (curPointInside) {
                    AddIntersect(mCurrentPos,
                            new Float2(event.getX(), event.getY()));
                }
                curPointInside = false;
                lastOutsidePoint.x = event.getX();
                lastOutsidePoint.y = event.getY();
                // Every outside sample also adds crossings of the segment from the first recorded
                // point to this touch, or from the current position when nothing has been recorded
                // yet.
                if (mPosSet.size() > 0) {
                 AddIntersect(mPosSet.get(0), new Float2(event.getX(), event.getY()));
                }
                else {
                    AddIntersect(mCurrentPos, new Float2(event.getX(), event.getY()));
                }
            } else {
                // On re-entry, the crossing of the segment from this inside point back to the last
                // outside point is added before the inside point itself.
                if (!curPointInside) { // Get back to inside
                    AddIntersect(new Float2(event.getX(), event.getY()),
                            lastOutsidePoint);
                }
                curPointInside = true;

                boolean b = addTouchPoint(event.getX(), event.getY(), false);
                // When no point was added, the redraw is skipped.
                if (b == false)
                    break;
            }
            invalidate();
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // Order matters here. The mask must be sampled before its bitmap is recycled, and
            // bIsDraw must be set before invalidate so that the next onDraw neither draws nor
            // recreates the bitmap.
            if (mNoMoveAction == false) {
                mIsMaskValid = subSamplingTest(HIT_TEST_SIZE);

                if (mCanvasMask != null) {
                    mCanvasMask.setBitmap(null);
                }

                if (mBmpMaskTarget != null) {
                    mBmpMaskTarget.recycle();
                    mBmpMaskTarget = null;
                }

                bIsDraw = true;
                mPath.close();
                invalidate();
                if (mCallback != null)
                    mCallback.viewUpdated();
                num = 0;
            } else {
                // A tap with no movement leaves the path and the validity flag unchanged.
                if(isClickable())
                   performClick();
            }
            break;
        }
        }
        return true;
    }

    // UI action
    public void setStroke(int nColor, int nSize) {
        // Takes effect on the next onDraw; nSize is the outline width in pixels.
        mPaintStroke.setColor(nColor);
        mPaintStroke.setStrokeWidth(nSize);
    }

    /**
     * CLEAR cuts the path area out of the dimmed bitmap, while ADD adds nColor onto whatever lies
     * under the path. Any other value keeps the previous blending.
     */
    public void setSelectRegion(int nColor, MASK_TYPE type) {
        this.mMaskType = type;
        if (this.mMaskType == MASK_TYPE.FILL_UNSELECT) {
            mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (this.mMaskType == MASK_TYPE.FILL_SELECT) {
            mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        mPaintMask.setColor(nColor);
    }

    /**
     * Passing null turns notification off.
     */
    public void setUpdateCallback(UpdateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Only clears the current stroke; the bitmap argument is not read.
     */
    public void setImage(Bitmap bmpImage) {
        reset();
    }

    /**
     * Side effect: padding also becomes the stroke width of mPaintEdge and mPaintBlackMask. Left
     * and top stop at 0, but right and bottom may reach the view size plus padding. Example: a
     * 1000 x 800 view with bounds (-5, 10, 1010, 500) and padding 20 gives (0, 10, 1000, 500)
     * after clamping and (0, 0, 1020, 520) after growing.
     */
    public RectF getCuttingRect(int padding) {
        RectF rect = new RectF();
        mPaintEdge.setStrokeWidth(padding);
        mPaintBlackMask.setStrokeWidth(padding);

        // Calculate bounds
        RectF rectf = new RectF();
        mPath.computeBounds(rectf, true);

        // Clamp the bounds to the view
        if (rectf.left < 0)
            rectf.left = 0;
        if (rectf.top < 0)
            rectf.top = 0;
        if (rectf.right > getWidth())
            rectf.right = getWidth();
        if (rectf.bottom > getHeight())
            rectf.bottom = getHeight();

        rect.set(rectf);

        if (padding != 0) { // Grow by the padding, keeping it in range
            rect.left -= padding;
            if (rect.left < 0)
                rect.left = 0;
            rect.top -= padding;
            if (rect.top < 0)
                rect.top = 0;
            rect.right += padding;
            if (rect.right > getWidth() + padding)
                rect.right = getWidth() + padding;
            rect.bottom += padding;
            if (rect.bottom > getHeight() + padding)
                rect.bottom = getHeight() + padding;

        }
        return rect;
    }

    /**
     * The widened bitmap is paired with a horizontal stretch of the path while the height is
     * unchanged; a 1078-pixel view gives width 1080 and scale 1080 / 1078. Layers are drawn as
     * shadow, then border, then fill, and because of SRC the red fill overwrites the inner half of
     * the green border.
     */
    public Bitmap get4BytesAlignedMask() {
        int maskWidth = getWidth();

        // Round up to a multiple of 4
        if (maskWidth % 4 != 0) {
            maskWidth += (4 - (maskWidth % 4));
        }

        // Scale path
        Matrix m = new Matrix();
        m.setScale((float) maskWidth / getWidth(), 1.0f);

        Bitmap bmp = Bitmap.createBitmap(maskWidth, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        bmp.eraseColor(Color.TRANSPARENT);

        // The scaled copy goes into a separate path, so mPath keeps its original coordinates.
        Path scaled = new Path();
        mPath.transform(m, scaled);
        c.drawPath(scaled, mShadowPaint);
        c.drawPath(scaled, mBolderPaint);
        c.drawPath(scaled, mPaintBlackMask);

        return bmp;
    }

    /**
     * The bolderRect inset plus one pixel; for example, widths 5 and 4 give 2 + 4 + 1 = 7.
     */
    public int getBoundaryWidth() {
        return (BOLDER_WIDTH / 2 + SHADOW_WIDTH + 1);
    }

    /**
     * Returns null when no points are recorded. Otherwise it returns x, y pairs in recording order
     * followed by the first pair again, so three points give eight floats. The moveTo start point
     * is not included, since it is never stored in mPosSet.
     */
    public float[] getPathData() {
        float fResult[] = null;
        Float2 fPrev = null;
        if (!mPosSet.isEmpty()) {
            fResult = new float[mPosSet.size() * 2 + 2];
            Iterator<Float2> iter = mPosSet.iterator();
            int idx = 0;
            while (iter.hasNext()) {
                Float2 f;
                // fPrev holds the first element for the closing pair.
                if (fPrev == null) {
                    fPrev = iter.next();
                    f = fPrev ;
                }
                else
                    f = iter.next();
                fResult[idx++] = f.x;
                fResult[idx++] = f.y;
            }
            // Repeat the first point to close the path
            if (fPrev != null) {
                try {
                    fResult[idx++] = fPrev.x;
                    fResult[idx++] = fPrev.y;
                } catch (NullPointerException en) {
                    en.printStackTrace();
                }
            }
        }
        return fResult;
    }
}
