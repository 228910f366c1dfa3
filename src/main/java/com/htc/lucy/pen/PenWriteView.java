/*
 * Collects touch strokes as paths, draws them live, and once writing pauses turns them into one
 * bitmap sized to a font line. Each ACTION_UP stores the stroke under the next index and arms a
 * 500 ms DelayedWriteTask; a new ACTION_DOWN cancels it, so the render fires only after a pause
 * following the last stroke. The timer posts to WriteHandler on the UI thread, which calls
 * finishWriting and then reset; flatten does the same thing immediately. finishWriting classifies
 * the strokes by size, count and straightness, picks a scale and padding for that class, shrinks
 * the result to writeWidthLimit and hands the bitmap to the OnWritingListener.
 */
package com.htc.lucy.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Float2;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PenWriteView extends BasePenView
{
	/**
	 * Sentinel for getPathsAABB meaning the union over every stored stroke rather than a single
	 * index.
	 */
	private static int ALL_STROKES_INDEX = -1;
    /**
     * Pause after the last pen-up before the strokes are rendered; a pen-down before then cancels
     * it.
     */
    private static int FLATTEN_DELAY_MS = 500;
    /**
     * Factor applied to the pen's stroke width when drawing into the output bitmap; results below
     * 1 px are raised to 1.
     */
    public static float STROKE_WIDTH_SCALE = 0.3f;
    /**
     * Created with the view, so it binds to the looper of the thread that constructs it; the timer
     * thread posts through it.
     */
    private Handler uiHandler = new WriteHandler(this);

	/**
	 * Multiplies the 180 and 360 px size thresholds in classifyWriting.
	 */
	private float symbolScale = 1.0f;

	/**
	 * Target bitmap height in pixels before any width limiting; each case of finishWriting fits
	 * the symbol into this height.
	 */
	private int fontSize = 34;
	/**
	 * Maximum output bitmap width; wider results are scaled down uniformly.
	 */
	private float writeWidthLimit = 484;
	
	/**
	 * Finished strokes keyed 0..strokeCount-1; onDraw stops at the first missing key.
	 */
	private SparseArray<StrokePath> strokes = new SparseArray<StrokePath>();
	/**
	 * Stroke being drawn between ACTION_DOWN and ACTION_UP, null otherwise.
	 */
	private StrokePath currentStroke = null;

    /**
     * Next free key in strokes and the count that onDraw iterates over.
     */
    private int strokeCount = 0;

	
	private Timer timer = null;
	private DelayedWriteTask timerTask = null;
    private OnWritingListener listener = null;

	private Paint paint = null;
    /**
     * Last accepted touch point; ACTION_MOVE measures distance from it, and it is zeroed after
     * each stroke is stored.
     */
    private Float2 lastPoint = null;
	private BrushSettings penProp = null;
	
	public PenWriteView(Context context, BrushSettings penProp)
	{
		super(context);
		this.penProp = penProp;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
        this.lastPoint = new Float2(0f, 0f);
        // Colour 0 is fully transparent, so only the strokes show over what lies beneath.
        this.setBackgroundColor(0);
	}
	
	public void setSymbolScale(float scale)
	{
		this.symbolScale = scale;
	}
	
	public float getSymbolScale()
	{
		return this.symbolScale;
	}
	
	/**
	 * Disarms and cancels the pending task and the timer but keeps both references, unlike
	 * stopTimer. Ready is cleared first so a run that has not yet checked the flag posts nothing.
	 */
	public void cancelTimer() 
	{
        DelayedWriteTask localTimerTask = this.timerTask;
        if (localTimerTask != null) 
		{
            this.timerTask.setReady(false);
            this.timerTask.cancel();
        }
        Timer localTimer = this.timer;
        if (localTimer != null) 
		{
            this.timer.cancel();
        }
    }
	
	/**
	 * Drops all strokes and the in-progress stroke. invalidate may only be called on the UI
	 * thread, so calls from other threads use postInvalidate.
	 */
	public void reset()
	{
		strokes.clear();
		currentStroke = null;
        strokeCount = 0;
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			invalidate();
		}		
		else
		{
			postInvalidate();
		}
	}
	
	public void setFontSize(int size)
	{
		fontSize = size;
	}
	
	public void setWriteWidthLimiter(float width)
	{
		writeWidthLimit = width;
	}
	
	public void setOnWritingListener(OnWritingListener listener)
	{
        this.listener = listener;
    }

	public void setPenProperty(BrushSettings prop)
	{
		this.penProp = prop;
	}

	/**
	 * Draws the stored strokes in key order, then the live stroke, all with the pen's paint; with
	 * no pen or no paint nothing is drawn.
	 */
	@Override
	protected void onDraw(android.graphics.Canvas canvas) 
	{
		super.onDraw(canvas);
		
		if (penProp != null)
		{
			Paint paint = penProp.getPaint();
			if (paint == null)
			{
				PenLog.error("HtcPenWriteView", "mCurPenProp.getPaint() is null");
				return;
			}

			if (strokes != null)
			{
				for (int i = 0; i < strokeCount; i++)
				{
					StrokePath current = strokes.get(i);
					if (current == null)
					{
						break;
					}
					
					Path path = current.getPath();
					if (path != null)
					{
						canvas.drawPath(path, paint);
					}
				}
			}
			
			if(currentStroke != null)
			{
				canvas.drawPath(currentStroke.getPath(), paint);
			}
		}
		else
		{
	    	PenLog.error("HtcPenWriteView", "alter: mCurPenProp is null");
		}
	}
	
	/**
	 * Ignores touches until the view is activated. DOWN starts a stroke and cancels any pending
	 * render, MOVE extends it, and UP stores it and rearms the render timer; other actions are
	 * consumed without effect.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        if (!mIsActivate) 
        {
            return false;
        }
        
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        	// Each stroke takes the current pen settings at scale 1.
        	currentStroke = new StrokePath(penProp, 1.0f);
        	lastPoint.x = event.getX();
        	lastPoint.y = event.getY();
        	currentStroke.moveTo(event.getX(), event.getY());
        	// Stopping the pause timer here lets strokes written in quick succession end up in one
        	// bitmap.
        	stopTimer();
        	break;
        
        case MotionEvent.ACTION_MOVE:
        	if (currentStroke != null) 
        	{
        		// only points far enough from the last one are added
        		if (currentStroke.addQuadIfDistant(event.getX(), event.getY(), lastPoint, false)) 
        		{
        			lastPoint.x = event.getX();
        			lastPoint.y = event.getY();
        			invalidate();
        		}
        	}
        	break;
        case MotionEvent.ACTION_UP:
            // listener must be set before the first pen-up; it is called even when no stroke is in
            // progress.
            listener.onStrokeEnd((int)event.getX(), (int)event.getY());
        		
        	if (strokes != null && currentStroke != null)
        	{
        		// A tap leaves a zero-length path, so points one pixel to either side of the touch
        		// are added to give it a visible length.
        		if(currentStroke.getLength()<=0.0f)
            	{
	            	currentStroke.addQuadIfDistant(event.getX()+1, event.getY()+1, lastPoint, false);
	        		currentStroke.lineTo(event.getX()-1, event.getY()-1, false);
            	}
	        	else
        		{
            		currentStroke.lineTo(event.getX(), event.getY(), false);
        		}
        		// strokeCount only grows, so keys stay contiguous from 0 until reset.
        		strokes.put(strokeCount, currentStroke);

        		invalidate();
        		
        		currentStroke = null;
        		strokeCount++;
        		lastPoint.x = 0;
                lastPoint.y = 0;
            }
        	
    		// Armed on every pen-up, even when no stroke was stored.
    		startTimer();
        	break;

        }
        return true;
    }
	
	public Handler getUIHandler() 
	{
        return this.uiHandler;
    }
	
	/**
	 * Replaces any pending task with a fresh Timer and task, because a cancelled Timer cannot
	 * schedule again; the task fires once after FLATTEN_DELAY_MS.
	 */
	public void startTimer() 
	{
        if (this.timer != null && this.timerTask != null) 
		{
            this.timerTask.setReady(false);
            this.timerTask.cancel();
            this.timer.cancel();
            this.timerTask = null;
            this.timer = null;
        }
       
        this.timer = new Timer();
        this.timerTask = new DelayedWriteTask(this);
        this.timerTask.setReady(true);
        this.timer.schedule(this.timerTask, FLATTEN_DELAY_MS);
	}
	
	/**
	 * Disarms and discards the task and timer only when both exist.
	 */
	public void stopTimer()
	{
        if (this.timerTask != null && this.timer != null) 
        {
            this.timerTask.setReady(false);
            this.timerTask.cancel();
            this.timer.cancel();
            this.timerTask = null;
            this.timer = null;
        }
    }

	/**
	 * Renders at once instead of waiting for the timer: it closes any open stroke at lastPoint,
	 * stores it, then renders and clears as the timer path does.
	 */
	public void flatten() 
    {
        PenLog.debug("HtcPenWriteView", "doFlatten()");
        stopTimer();

        if (this.currentStroke != null) 
		{
            this.currentStroke.lineTo(this.lastPoint.x, this.lastPoint.y, false);
            strokes.put(strokeCount, currentStroke);
            this.currentStroke = null;

            this.strokeCount++;
            this.lastPoint.x = 0f;
            this.lastPoint.y = 0f;
        }
        finishWriting();
        reset();
    }

	/**
	 * Treats an open stroke shorter than 5 px as a scroll gesture and discards it; returns false
	 * when no stroke is open or the stroke is longer.
	 */
	@Override
	public boolean isAbleToScroll()
    {
		boolean result = false;
        if(currentStroke != null && currentStroke.getLength() < 5.0f)	{
			this.currentStroke = null;
			result = true;
		}
		return result;
    }
	
    public boolean hasNoStrokes()
    {
		return strokes.size() == 0;
	}
    
	/**
	 * Only a first stroke, with nothing stored yet, that is shorter than 2 px counts as a click,
	 * and it is then discarded.
	 */
	@Override
	public boolean isAbleToClick()
	{
		boolean result = false;
        if(currentStroke != null && strokes.size()==0 && currentStroke.getLength() < 2.0f)	{
			this.currentStroke = null;
			result = true;
		}
		return result;
	}
	
	/**
	 * True when exactly one stroke is stored and it is under 2 px long; finishWriting then reports
	 * a null bitmap.
	 */
	private boolean isSingleDot()
	{
		if(strokes != null &&
		   strokes.size()==1 && 
		   strokes.get(0).getLength() < 2.0f)
		{
			return true;
		}
		return false;
	}
	
	public void clearCurrentStroke()
	{
		currentStroke = null;
	}
	
	/**
	 * Samples the tangent at the start and at 7 further points, each one eighth of the length
	 * apart. It fails if any later sample is closer to vertical than horizontal, or turns more
	 * than 90° from the previous one (negative dot product). Otherwise it sums the cross products
	 * of successive unit tangents, ignoring those under 0.05, and accepts when the sum stays below
	 * 0.5. Example: an arc turning 0.1 rad between samples sums about 0.7 over 7 steps, so it is
	 * not straight.
	 */
	private boolean isStraight(Path strokePath) 
	{
		PathMeasure measure = new PathMeasure(strokePath, false);
        float totalLength = measure.getLength();
        float dot;
        float newDeltaDegree;
        float accumDeltaDegree = 0;

        float[] currentTan = new float[2];
        float[] newTan = new float[2];
        float[] currentPos = new float[2];
        measure.getPosTan(0, currentPos, currentTan);
        float distanceToStart = 0;
        float segLen = totalLength/8;
        for (int i = 1; i < 8; ++i) 
        {
            distanceToStart += segLen;
            measure.getPosTan(distanceToStart, currentPos, newTan);
            dot = currentTan[0] * newTan[0] + currentTan[1] * newTan[1];
            if (Math.abs(newTan[0]) < Math.abs(newTan[1]) || dot < 0) 
            {
                return false;
            }
            
            newDeltaDegree = Math.abs(currentTan[0]*newTan[1]- currentTan[1]*newTan[0]);
            if (newDeltaDegree < 0.05f) 
            {
                newDeltaDegree = 0.0f;
            }
            accumDeltaDegree += newDeltaDegree;
            currentTan[0] = newTan[0];
            currentTan[1] = newTan[1];
        }

        return accumDeltaDegree < 0.5f;
    }
	
	/**
	 * True when the summed length of all the paths exceeds 100 px; this threshold does not follow
	 * symbolScale.
	 */
	private boolean isLongStroke(List<Path> strokePaths)
    {
        float threadhold = 100.0f;
        float totalLength = 0;
        for(int i = 0; i< strokePaths.size(); i++) 
        {
        	PathMeasure measure = new PathMeasure(strokePaths.get(i), false);
            totalLength += measure.getLength();
        }
        return totalLength > threadhold;
    }
	
	/**
	 * True when the path's bounds are narrower and shorter than 10 px.
	 */
	private boolean isTinyPath(Path path)
    {
        RectF rect = new RectF();
        path.computeBounds(rect, false);
        float tinyThreadhold = 10.0f;
        return rect.right - rect.left < tinyThreadhold && 
        	   rect.bottom - rect.top < tinyThreadhold;
    }
	
	/**
	 * True for an empty list; otherwise every path must be tiny.
	 */
	private boolean allTiny(List<Path> strokePaths)
    {
		Boolean result = true;
        for(int i=0; i<strokePaths.size(); i++)
        {
        	result &= isTinyPath(strokePaths.get(i));
        }
        return result;
    }
	
	private WriteType classifyWriting(List<Path> strokePaths, RectF boundingBox)
	{
		WriteType result;
		int markThreshold = (int)(180*symbolScale);
        int barThreshold = (int)(360*symbolScale);
        
        if (allTiny(strokePaths))
        {
            result = WriteType.Mark;
        }
        else if (boundingBox.right - boundingBox.left < markThreshold && 
        		 boundingBox.bottom - boundingBox.top < barThreshold)
        {
            if (strokePaths.size() == 1) 
            {
                // a short single stroke is a mark, a longer one half-height writing
                result = isLongStroke(strokePaths) ? WriteType.HalfGeneral : WriteType.Mark;
            }
            else if (strokePaths.size() == 2) 
            {
                if(isLongStroke(strokePaths))
                {
                    result = WriteType.FullGeneral;
                }
                else
                {
                    // two vertically separated strokes are half-height writing, overlapping ones a mark
                    RectF rect1 = new RectF();
                    RectF rect2 = new RectF();
                    strokePaths.get(0).computeBounds(rect1, false);
                    strokePaths.get(1).computeBounds(rect2, false);
                    if (rect1.bottom < rect2.top || rect1.top > rect2.bottom ) 
                    {
                    	result = WriteType.HalfGeneral;
                    }
                    else
                    {
                        result = WriteType.Mark;
                    }
                }
                
            }
            else 
            {
                result = WriteType.HalfGeneral;
            }
        }
        else 
        {
            if (strokePaths.size() == 1)
            {
                result = isStraight(strokePaths.get(0)) ? WriteType.SingleBar : WriteType.FullGeneral;
            }
            else if (strokePaths.size() == 2)
            {
                // A tiny first stroke followed by a straight one still counts as a single bar.
                if (isTinyPath(strokePaths.get(0)) && isStraight(strokePaths.get(1))) 
                {
                    result = WriteType.SingleBar;
                } 
                else if (isStraight(strokePaths.get(0)) && isStraight(strokePaths.get(1)))
                {
                    result = WriteType.DoubleBar;
                }
                else
                {
                    result = WriteType.FullGeneral;
                }

            } 
            else 
            {
                result = WriteType.FullGeneral;
            }
        }
		
		return result;
	}
	
	/**
	 * Renders the stored strokes into a bitmap fontSize high and passes it to the listener. A lone
	 * dot passes null instead. Nothing is passed when the bounds are at most 1×1 or the computed
	 * size truncates to zero. listener and penProp must be set.
	 */
	public void finishWriting() 
    {
    	PenLog.debug("HtcPenView", "endupWriting()");
        if (isSingleDot())
        {
        	listener.onBitmapReady(null);
        	return;
        }

		RectF boundingBox = getPathsAABB(ALL_STROKES_INDEX);
		if (boundingBox.width() <= 1.0f && boundingBox.height() <= 1.0f) // nothing drawn
		{
			return;
		}
		
		List<Path> paths = getPaths(1.0f);
		
		final Paint paint = penProp.getPaint();
		// The output uses a thinner pen: a 10 px stroke becomes 3 px, and a 2 px stroke gives 0.6,
		// which is raised to 1.
		float strokeWidth = paint.getStrokeWidth() * STROKE_WIDTH_SCALE;
	    if (strokeWidth < 1.0f)
	    {
	        strokeWidth = 1.0f;
	    }
	    final Paint scaledPaint = new Paint(paint);
	    scaledPaint.setStrokeWidth(strokeWidth);

	    // Each side starts with a margin equal to the scaled stroke width rounded up, so line
	    // thickness is not clipped at the bitmap edge; 3.0 gives 3 and 3.2 gives 4.
	    int margin = (int)Math.ceil((double)(scaledPaint.getStrokeWidth()));
	    float leftShift = (float)margin;
	    float rightShift = (float)margin;
	    float topShift = (float)margin;
	    float bottomShift = (float)margin;
	    
	    WriteType wt = classifyWriting(paths, boundingBox);	 
	    float symbolHeight = 0;
	    float symbolWidth = 0;
	    
	    // A zero width or height is replaced by 1 so that the scale formulas never divide by zero.
	    if(boundingBox.width()<=0)
	    {
	    	symbolWidth = 1;
	    }else
	    {
	    	symbolWidth = boundingBox.width();
	    }
	    if(boundingBox.height() <=0)
	    {
	    	symbolHeight = 1;
	    }
	    else
	    {
	    	symbolHeight = boundingBox.height();
	    }

	    float scale = 0;
	 
	    switch(wt)
	    {
	    case Mark:
	    	// Mark is scaled so its longer side is a third of fontSize. Its vertical centre
	    	// relative to the view height, clamped to 0..1, splits the free vertical space, so a
	    	// mark written low stays low. Example: fontSize 34, a 20×20 mark and margin 3 give
	    	// scale 11.22/20 = 0.561; the free space is 34 − 11.22 − 6 = 16.78, and at centre 0.5
	    	// each side gets 3 + 8.39.
	    	float topDistribution = Math.min(Math.max(((boundingBox.bottom+boundingBox.top)/2.0f)/(float)getHeight(), 0.0f), 1.0f);
	    	float symbolDS = (float)boundingBox.bottom - boundingBox.top;
	    	scale = Math.min((0.33f * this.fontSize) / symbolHeight, (0.33f * this.fontSize) / symbolWidth);
	    	leftShift += 5;
	    	rightShift += 5;
	    	topShift += topDistribution * (fontSize - symbolDS * scale - 2 * margin);
	    	bottomShift += (1-topDistribution) * (fontSize - symbolDS * scale - 2 * margin);
	    	break;
	    case SingleBar:
	    	// SingleBar fills fontSize pixels with its width and is centred vertically; fontSize
	    	// 34 and a 250 px line give scale 0.136.
	    	scale = (float)this.fontSize / symbolWidth;
	    	leftShift += 3;
	    	topShift += 0.5*(fontSize - boundingBox.height()*scale);
	    	bottomShift += 0.5*(fontSize - boundingBox.height()*scale);
			rightShift += 3;
	    	break;
	    case DoubleBar:
	    	// DoubleBar fills fontSize with its height, minus the margins plus 5 px on each side.
	    	topShift += 5;
	    	bottomShift += 5;
            scale = (float)(this.fontSize - topShift - bottomShift) / symbolHeight;
	    	leftShift += 3;
	    	rightShift += 3;
	    	break;
	    case HalfGeneral:    
	    	// HalfGeneral adds 5 px on each side horizontally; after scaling, the height left
	    	// below fontSize goes into the top and bottom padding.
	    	leftShift += 5;
	    	rightShift += 5;
			   
	    	// scale by the width for wide symbols, otherwise by the height
	    	if (boundingBox.width() != 0 && boundingBox.height() < boundingBox.width())
	    	{
	    	    scale = 0.5f * (float)this.fontSize / symbolWidth;
	    	}
	    	else
	    	{
		        scale = (float)(this.fontSize - topShift - bottomShift) / symbolHeight;
	    	}
	    	topShift += 0.5f*(fontSize - (boundingBox.height()*scale + topShift + bottomShift));
			bottomShift += 0.5f * (fontSize - (boundingBox.height()*scale + topShift + bottomShift));
	    	break;
    	case FullGeneral:
    	    // FullGeneral fills fontSize with its height, minus the top and bottom margins.
    	    leftShift += 3;
    	    rightShift += 3;
    	    bottomShift += 0;
    	    topShift += 0;
    	    scale = (float)(this.fontSize - topShift - bottomShift) / symbolHeight;
    	    break;
    	default:
    		// Only Num_Of_Write_Type would reach this branch, and classifyWriting never returns
    		// it.
    		scale = 1.0f;
    		break;		    		
		}

	    float writeWidth = (float)boundingBox.width() * scale + (float)leftShift + rightShift;
	    float writeHeight = (float)fontSize;
	    float extendScale = 1f;
	    
	    // Over the limit, every size, every shift and the scale shrink by the same factor, so the
	    // bitmap is writeWidthLimit wide and proportionally shorter; width 968 with limit 484
	    // halves everything, and height 34 becomes 17.
	    if (writeWidth > writeWidthLimit)
	    {	    	
	    	extendScale = (writeWidthLimit) / ((float)boundingBox.width() * scale + (float)leftShift + rightShift);
	    	writeWidth = writeWidth * extendScale;
	    	writeHeight = (float)writeHeight * extendScale;
	    	
	    	scale = scale * extendScale;
	    	leftShift = leftShift * extendScale;
	    	rightShift = rightShift * extendScale;
	    	topShift = topShift * extendScale;
	    	bottomShift = bottomShift * extendScale;
	    }
	    
	    int intWriteWidth = (int)writeWidth;
        int intWriteHeight = (int)writeHeight;
        
        // Truncation can leave a side at zero, which createBitmap rejects; in that case no
        // callback is made.
        if (intWriteWidth <= 0 || intWriteHeight <= 0)
        {
            return;
        }

	    
	    Bitmap writedBitmap = Bitmap.createBitmap(intWriteWidth, intWriteHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(writedBitmap);
	    
	    // Moves the symbol's top-left corner to the origin, scales it, then offsets it by the left
	    // and top padding; post-concatenation applies these steps in that order.
	    Matrix matrix = new Matrix();
	    matrix.setTranslate(-boundingBox.left, -boundingBox.top);
	    matrix.postScale((float)scale, (float)scale);
	    matrix.postTranslate(leftShift, topShift);

        
	    for (Path path : paths) 
        {
        	// Each path is transformed in place before it is drawn with the thinned paint.
        	path.transform(matrix);
        	canvas.drawPath(path, scaledPaint);
        }
        
        listener.onBitmapReady(writedBitmap);
    }
    
	/**
	 * Collects the stored strokes' paths at the given scale, in key order, skipping null entries;
	 * it looks up keys 0..size-1, which match positions while keys stay contiguous.
	 */
	private List<Path> getPaths(float scale)
	{
		List<Path> paths = new ArrayList<Path>();
		if (strokes != null)
		{
            for (int i = 0; i < strokes.size(); i++)
            {
                if (strokes.get(i) != null)
                {
                	Path path = strokes.get(i).getScaledPath(scale);
                    if ( path != null ) {
                        paths.add(path);
                    }
                }
            }
        }
        return paths;
	}
	 
	/**
	 * With a specific index, returns that stroke's bounds, or an empty rect if the stroke is
	 * absent; with ALL_STROKES_INDEX, returns the union over all strokes.
	 */
	private RectF getPathsAABB(int specPathIndex)
	{
		RectF aabb = new RectF(0, 0, 0, 0);
        if (strokes == null)
        {
            PenLog.error("HtcPenView", "[getPathsAABB]mPaths is null");
            return aabb;
        }
        if (specPathIndex != ALL_STROKES_INDEX)
        {
            if (strokes.get(specPathIndex) != null)
            {
                Path p = strokes.get(specPathIndex).getPath();
                if (p != null)
                {
                	p.computeBounds(aabb, true);
                }
            }
            return aabb;
        }
        RectF totalAABB = new RectF();
        for (int i = 0; i < strokes.size(); i++)
        {
            if (strokes.get(i) != null)
            {
                Path p = strokes.get(i).getPath();
                if (p != null)
                {
                	p.computeBounds(aabb, true);

                    // widen flat bounds of a straight line by half the stroke width
                    if (aabb.top == aabb.bottom) {
                        aabb.top -= penProp.getPaint().getStrokeWidth() / 2;
                        aabb.bottom += penProp.getPaint().getStrokeWidth() / 2;
                    }
                    if (aabb.left == aabb.right) {
                        aabb.left -= penProp.getPaint().getStrokeWidth() / 2;
                        aabb.right += penProp.getPaint().getStrokeWidth() / 2;
                    }

                    // union skips rectangles with zero width or height and replaces an empty total
                    // with the first non-empty one, which is why flat bounds are widened above.
                    totalAABB.union(aabb);
                }
            }
        }
        return totalAABB;
	}
}
