/*
 * A transparent overlay view that draws an editable crop rectangle as a stroked outline, with a
 * tinted handle bitmap on each corner. Touches go to a GestureDetector whose
 * ClippingGestureListener reads mPoints, the limits and the scale, then calls updateRect.
 * updateRect stores the rectangle, rebuilds the four corners and notifies the registered listener.
 * Callers set a starting rectangle before the first draw and call finish last, since finish
 * releases the handle bitmap.
 */
package htc.note.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lucy.R;
import com.htc.lucy.util.NoteUtils;

public class ClipEditor extends View {
	int overlay_color ;
	private GestureDetector mGestureDetector;
	private Paint mPaint;
	private OnClippingAreaChangedListener mListener;

	private Rect mRect = new Rect();
	Rect mMaxRectRange = null;

	/**
	 * Minimum width and height in pixels; only ClippingGestureListener enforces them, while
	 * setRect and resetPoints pass any size through.
	 */
	int mMinWidth = 250;
	int mMinHeight = 250;
	/**
	 * Multiplies the 50-pixel touch radius that ClippingGestureListener uses to hit a corner
	 * handle.
	 */
	float mControlPointScale = 1.0f;
	boolean mFixSquareRatioMode = false;
    /**
     * Corners in order top-left, top-right, bottom-right, bottom-left; the gesture listener's
     * touch index 0 to 3 follows this order. Entries stay null until updateRect runs.
     */
    Point[] mPoints = new Point[4];

    private Bitmap ctrlPoint;
    private final int RECT_LINE_SIZE;


	public ClipEditor(Context context) {
		super(context);
		Resources r = context.getResources();
		RECT_LINE_SIZE = (int)r.getDimension(R.dimen.editing_item_stroke_width);
		init();
	}
	
	public ClipEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();
		RECT_LINE_SIZE = (int)r.getDimension(R.dimen.editing_item_stroke_width);
		init();
	}

	public void keepSquareRatio(boolean fix) 
	{
		mFixSquareRatioMode = fix;
	}

	/**
	 * Recycles the handle bitmap that onDraw needs, so call this only once the view will no longer
	 * draw.
	 */
	public void finish()
	{
		ctrlPoint.recycle();
		ctrlPoint = null;
	}
	/**
	 * Needs setRectMaxRange first, since mMaxRectRange starts null.
	 */
	public void resetPoints()
	{
		updateRect(mMaxRectRange.left, 
        		   mMaxRectRange.top, 
        		   mMaxRectRange.right, 
        		   mMaxRectRange.bottom);		
	}
	public void resetPoints(Rect r)
	{
		updateRect(r.left, r.top, r.right, r.bottom);
	}

	private void init() {
		mGestureDetector = new GestureDetector(getContext(), new ClippingGestureListener(this));
		mGestureDetector.setIsLongpressEnabled(false);
		Context mContext = getContext();
		overlay_color = NoteUtils.getThemeSizeSmall(mContext);
		Drawable bar = mContext.getResources().getDrawable(R.drawable.effect_button) ;
		Drawable[] dbar = {bar};
		LayerDrawable newbar = new LayerDrawable(dbar);
		// mutate keeps the tint on this drawable instance rather than on shared resource state;
		// SRC_ATOP colors only the drawable's opaque pixels.
		bar.mutate();bar.setColorFilter(overlay_color, PorterDuff.Mode.SRC_ATOP);
		ctrlPoint = NoteUtils.drawableToBitmap(newbar);

		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Register a callback to be invoked when the clipping area has
	 * changed.
	 * 
	 * @param l
	 *            The callback that will run
	 */
	public void setOnClippingAreaChangedListener(OnClippingAreaChangedListener l) {
		mListener = l;
	}

	public void setControlPointScale(float scale)
	{
		mControlPointScale = scale;
	}
	public void setRect(Rect rect) {
		assert (rect != null);
		updateRect(rect.left, rect.top, rect.right, rect.bottom);
	}

	public void setRectMinSize(int minWidth, int minHeight)
	{
		mMinWidth = minWidth;
		mMinHeight = minHeight;
	}

	/**
	 * Copies the values, so later changes to the caller's Rect don't move the limit.
	 */
	public void setRectMaxRange(Rect rect)
	{
		if (mMaxRectRange == null) {
			mMaxRectRange = new Rect(rect);
		} else {
			mMaxRectRange.set(rect);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Square mode trims the longer side evenly from both ends: 0,0,300,200 gives diffX 300 and
	 * diffY 200, so 50 comes off each side and the result is 50,0,250,200. Neither this method nor
	 * setRect checks bounds or minimum size, and it does not redraw; the caller invalidates.
	 */
	final void updateRect(int left, int top, int right, int bottom) {

		if (mFixSquareRatioMode) {
			int diffX = (right-left);
			int diffY = (bottom-top);
			if(diffX > diffY)
			{
				left = left + (diffX - diffY)/2;
				right = right - (diffX - diffY)/2;
			}
			else
			{
				top = top + (diffY - diffX)/2;
				bottom = bottom - (diffY - diffX)/2;
			}
		}
		
		mRect.set(left, top, right, bottom);

		Point[] points = mPoints;
		points [0] = new Point(left, top);
		points [1] = new Point(right, top);
		points [2] = new Point(right, bottom);
		points [3] = new Point(left, bottom);		
		
		if(null != mListener)
		{
			mListener.OnClippingAreaChanged(left, top, right, bottom);
		}
	}

	/**
	 * Re-sends the current rectangle to the listener and schedules a redraw, for callers that
	 * changed state without a gesture.
	 */
	public void update() {
		if(null!=mListener)
		{
			mListener.OnClippingAreaChanged(mRect.left, mRect.top, mRect.right, mRect.bottom);
		}
		invalidate();
	}

	/**
	 * Returns the live Rect; changing it moves the drawn outline without updating mPoints.
	 */
	public Rect getRect() {
		return mRect;
	}
	public Rect getMaxRect() {
		return mMaxRectRange;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The paint is created on the first draw, so overlay_color is read once; stroke width and
		// style are reapplied on each draw.
		if(mPaint == null)
		{
			mPaint = new Paint();
			mPaint.setColor(overlay_color);
		}
		
		mPaint.setStrokeWidth(RECT_LINE_SIZE);
		
		mPaint.setStyle(Paint.Style.STROKE);

		canvas.drawRect(mRect, mPaint);
		for(int i = 0; i < 4 ; ++i)
		{
			// Centers each handle bitmap on its corner.
			canvas.drawBitmap(ctrlPoint, mPoints[i].x-ctrlPoint.getWidth()/2.0f, mPoints[i].y-ctrlPoint.getHeight()/2.0f, null);
		}
	}

	/**
	 * Interface definition for a callback to be invoked when the clipping area of
	 * ClipEditor has changed.
	 */
	public interface OnClippingAreaChangedListener 
	{

		/**
		 * Called when the clipping area has changed, with its left, top,
		 * right and bottom edges.
		 */
		void OnClippingAreaChanged(int x1, int y1, int x2, int y2);

	}
}
