/*
 * Renders a fixed sample stroke in the current brush settings as a preview that consumes touches.
 * An init method sizes the bitmaps and maps a reference curve into view coordinates.
 * initPenPattern then stamps pencil, brush, pen and highlighter textures at fixed widths into
 * alpha-only caches. updatePreview tints and cross-fades those levels for the current color and
 * width, then multiplies them by a white mask stroked along the same path. The shared mCacheCanvas
 * is rebound between these bitmaps and set back to mCacheBitmap afterwards. initPenPattern and
 * destroy lock on the view, and a null mRectangle marks a destroyed view.
 */
package com.htc.lucy.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.renderscript.Float2;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.List;

/**
 * <p>
 * The {@code HtcStrokePreview} draws a sample stroke with the current pen property.
 * Initialize it with {@link #initHtcStrokePreview(Context, BrushSettings, int, int)} or
 * {@link #initHtcStrokePreviewSync(Context, BrushSettings, int, int)}.
 * </p>
 * please use {@link #setIsUpdatePreview(boolean)} to update view if changing preview stroke
 */
public class HtcStrokePreview extends PenDrawView{

	 private int      oriW    =1519;
	 private int      oriH    =391;
    /**
     * Seven points of the sample curve in a reference frame: a start point followed by two cubic
     * segments of three points each.
     */
    private Float2[] oriStroke   = 
      {   new Float2(84.0f,217.0f),new Float2(289.0f,140.0f),
          new Float2(678.0f,49.0f), new Float2(530.0f,160.0f),
          new Float2(276.0f,329.0f),new Float2(821.0f,98.0f),
          new Float2(1393.0f,149f)
      };
    /**
     * Origin and extent of the reference frame. init maps each point with x' = (x - oriStrokeX) /
     * newW * width, so the first point's x of 84 becomes 74/1460 of the view width and its y of
     * 217 becomes 162/225 of the height.
     */
    private float oriStrokeX = 10;
    private float oriStrokeY = 55;
    private float newW       = 1460;
    private float newH       = 225;
  

    /**
     * Curve points in unscaled view coordinates, overwritten by init; createStroke reads them, so
     * init must run before it.
     */
    private Float2[] STROKEVALUE   = 
        {   new Float2(0.0f,0.0f),new Float2(0.0f,0.0f),
            new Float2(0.0f,0.0f), new Float2(0.0f,0.0f),
            new Float2(0.0f,0.0f),new Float2(0.0f,0.0f),
            new Float2(0.0f,0.0f)};
    /**
     * Number of rows in mPreviewCache, indexed by BrushType ordinal; the loops compare their index
     * against the ordinals cached below.
     */
    private int    mStrokeTypeNum =  6;
    private int PEN=BrushType.PEN.ordinal();
    private int PENCIL=BrushType.PENCIL.ordinal();
    private int BRUSH=BrushType.BRUSH.ordinal();
    private int HIGHLIGHTER=BrushType.HIGHLIGHTER.ordinal();
    private int ERASER=BrushType.ERASER.ordinal();
    private int WRITER=BrushType.WRITER.ordinal();
    /**
     * scale factor when preview
     */
    private float mPreviewScale = 0.5f;
    
    /**
     * dst rectangle in preview
     */
    private RectF mRectangle = null;
    
    /**
     * instance of BrushSettings to set and get property of pen draw view
     */
    private BrushSettings mProperty = null;

    /**
     * Brush setting use to create mask
     */
    private BrushSettings mMaskProp = null;
    
    /**
     * instance of StrokePath used to draw preview stroke
     */
    private StrokePath mPreviewStroke= null;
    
    /**
     * whether the preview has to be redrawn
     */
    private boolean mIsUpdate = true;

    /**
     * whether the cached pen patterns are ready
     */
    public  boolean mIsPatternReady = false;
    
    /**
     * Holds the PenPatternTask started by initHtcStrokePreview; the Sync variant leaves it null
     * and builds the patterns inline.
     */
    private PenPatternTask mTask = null; 
    /**
     * cached pattern bitmaps for each pen type and width level
     */
    private Bitmap mPreviewCache[][] = {{null,null,null},{null,null,null},{null,null,null},{null,null,null},
    									{null,null,null},{null,null,null}};
    /**
     * ARGB mask rebuilt on each preview update: a white stroke along the sample path that is
     * multiplied over the cache to cut the texture to the stroke shape.
     */
    private Bitmap mPreviewMask = null;
    
    /**
     * Each cached level is drawn at width (int)(levelWidth / diffRatio * levelRatio), which gives
     * 16, 45 and 71 for levels 0, 1 and 2; updatePreview also uses diffRatio and levelRatio to
     * size the mask stroke.
     */
    private float diffRatio = 0.8857143f;
    private float[] levelWidth = {15,47,90};
    private float [] levelRatio= {1,0.85f,0.7f};
    /**
     * Color index passed to every pattern BrushSettings; the pattern bitmaps are ALPHA_8, so only
     * the coverage of what is drawn is kept.
     */
    private int colorIdx = 12;
    /**
     * Width threshold in updatePreview: below it pencil and brush fade between levels 0 and 1, and
     * at or above it between levels 1 and 2.
     */
    private int PREVIEW_CHANGE_CONDIOTION = 47;
    private int PREVIEW_WIDTH_RATIO_CONDITION[] = {35,70};
    /**
     * constructor initialization the public property
     * @param context : current view context
     */
    public HtcStrokePreview(Context context) {
        super(context);
    }
    
    /**
     * constructor initialization the public property
     * @param context : current view context
     */
    public HtcStrokePreview(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    
    public HtcStrokePreview(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    /**
     * <p>Initialization function
     * you must invoke this function when you want to use the {@code HtcStrokePreview}</p>
     * @param context : get the view context
     * @param prop    : set the property for preview
     * @param init_width  : the init_width when you want to set
     * @param init_height : the init_height when you want to set
     */
    public void initHtcStrokePreview(Context context,BrushSettings prop,int init_width,int init_height)
    {   
        initHtcPenDrawView(context,prop,init_width,init_height);
        mRectangle = new RectF();
    	mProperty = prop;	
    	// High-density screens render at full size; other densities keep the 0.5 default scale.
    	switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
            mPreviewScale = 1.0f;
			break;

		default:            
			break;
		}
        
        // Must come before createStroke, which reads the STROKEVALUE points mapped here.
        init(init_width,init_height);
        mPreviewStroke = createStroke(mProperty);
        
        // Starts a PenPatternTask instead of calling initPenPattern here, so this method does not
        // itself set mIsPatternReady.
        mTask = new PenPatternTask(this,this);
        mTask.execute();
        setBackgroundColor(0x00000000);
        // Stores the settings and flags the preview for a rebuild on the next draw.
        setPenProperty(mProperty);
    }

    /**
     * <p>Initialization function
     * you must invoke this function when you want to use the {@code HtcStrokePreview}</p>
     * @param context : get the view context
     * @param prop    : set the property for preview
     * @param init_width  : the init_width when you want to set
     * @param init_height : the init_height when you want to set
     */
    public void initHtcStrokePreviewSync(Context context,BrushSettings prop,int init_width,int init_height)
    {   
        initHtcPenDrawView(context,prop,init_width,init_height);
        mRectangle = new RectF();
    	mProperty = prop;	
    	switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
            mPreviewScale = 1.0f;
			break;

		default:            
			break;
		}
        
        init(init_width,init_height);
        mPreviewStroke = createStroke(mProperty);
        // Builds the pattern caches on the calling thread before returning.
        initPenPattern();
        setBackgroundColor(0x00000000);
        setPenProperty(mProperty);
    }

    /**
     * Allocates the cache, mask and pattern bitmaps at w and h times mPreviewScale, so 400x120 at
     * scale 0.5 gives 200x60 bitmaps, and maps the reference curve into w by h. The cache, mask
     * and canvas are kept if already present. Level-2 bitmaps for pen, highlighter and eraser are
     * replaced on every call, pencil and brush levels are created only when null, and writer gets
     * none.
     */
    private void init(int w,int h){
        int scaledW = (int)(w*mPreviewScale);
        int scaledH = (int)(h*mPreviewScale);
        setLayoutParams(new LinearLayout.LayoutParams(scaledW,scaledH));
        
        if(mCacheBitmap == null){
            mCacheBitmap = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ARGB_8888);
            mCacheBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        }
        for(int i=0;i<mStrokeTypeNum;i++){
            if(i==WRITER){
                continue;
            }
            // Pen, highlighter and eraser need only the darkest level, which is the one
            // updatePreview draws for them.
            if(i==PEN || i==HIGHLIGHTER || i==ERASER){
                mPreviewCache[i][2] = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ALPHA_8);
                mPreviewCache[i][2].eraseColor(0);
            }else{
                for(int j=0;j<=2;j++){
                    if(mPreviewCache[i][j] == null){
                        mPreviewCache[i][j] = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ALPHA_8);
                        mPreviewCache[i][j].eraseColor(0);
                    } 
                }
            }
        }
        
        if(mPreviewMask == null){
            mPreviewMask = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ARGB_8888);
            mPreviewMask.eraseColor(Color.argb(0, 0, 0, 0));
        }
        if(mCacheCanvas == null){
            mCacheCanvas = new Canvas(mCacheBitmap); 
        }
        // Points use the unscaled w and h; scaling by mPreviewScale happens when drawing.
        for(int j=0;j<STROKEVALUE.length;j++){
            STROKEVALUE[j].x = (oriStroke[j].x-oriStrokeX)/newW*w;
            STROKEVALUE[j].y = (oriStroke[j].y-oriStrokeY)/newH*h;
        }
    }

    /**
     * Builds the sample path: moveTo the first point, cubic segments through points 1–3 and 4–6,
     * then a lineTo onto the last point.
     */
    private StrokePath createStroke(BrushSettings property){
        StrokePath stroke = new StrokePath(property,mPreviewScale);
        
        genParamForPenProperty(stroke,property);
        
        stroke.moveTo(STROKEVALUE[0].x, STROKEVALUE[0].y);
        stroke.cubicTo(STROKEVALUE[1].x,STROKEVALUE[1].y,STROKEVALUE[2].x,STROKEVALUE[2].y,STROKEVALUE[3].x,STROKEVALUE[3].y, false);
        stroke.cubicTo(STROKEVALUE[4].x,STROKEVALUE[4].y,STROKEVALUE[5].x,STROKEVALUE[5].y,STROKEVALUE[6].x,STROKEVALUE[6].y, false);
        stroke.lineTo(STROKEVALUE[6].x,STROKEVALUE[6].y, false);
        
        return stroke;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	updatePreview();

    	// The cache was drawn at mPreviewScale, so it is magnified by the inverse, for example 2x
    	// at the default 0.5.
    	Matrix m = new Matrix();
    	m.setScale(1.0f/mPreviewScale, 1.0f/mPreviewScale);
        canvas.drawBitmap(mCacheBitmap, m, null);
    }
    
    /**
     * Stamps the path: for each non-null StrokePoint it draws a square of side
     * paint.getStrokeWidth() centred on the point, then scales the square by mPreviewScale. With
     * width 20 at (100, 50) and scale 0.5, the square 90,40–110,60 becomes 45,20–55,30. A null
     * paint falls back to mProperty's paint, and a null mRectangle, set by destroy, stops drawing.
     */
    protected void drawRects(Canvas canvas,StrokePath path,Paint paint){
        if(path != null){
            if(paint == null){
                paint = mProperty.getPaint();
            }
            Shader shader = paint.getShader();
            mProperty.getType().ordinal();
            List<StrokePoint> point = path.getPoints();
            if(point!=null && !point.isEmpty()){
                int length = point.size();
                for(int i=0;i<length;i++){
                    StrokePoint data = point.get(i);
                    if(data != null){
                        if(mRectangle == null){
                            PenLog.log("HtcStrokePreview", "destroy() is excuted before AsyncTask, mRectangle is null now");
                            return;
                        }
                        float half = paint.getStrokeWidth()/2;
                        
                        mRectangle.left = data.getPosition().x-half;
                        mRectangle.top  = data.getPosition().y-half;
                        mRectangle.right= mRectangle.left + paint.getStrokeWidth();
                        mRectangle.bottom = mRectangle.top + paint.getStrokeWidth();
                        mRectangle.left *= mPreviewScale; 
                        mRectangle.top *= mPreviewScale;
                        mRectangle.right *= mPreviewScale;
                        mRectangle.bottom *= mPreviewScale;
                        // The shader's local matrix is rebuilt for each point from the unscaled
                        // corner, offset and scale, so the texture follows each stamp. Locking the
                        // shader keeps another thread that also locks it from moving the matrix
                        // between setting it and drawing.
                        if(shader != null){
                            synchronized(shader) {
	                        	shader.setLocalMatrix(path.buildMatrix(new Float2(data.getPosition().x-half, data.getPosition().y-half), mPreviewScale,data.getOffset(), data.getScale()));
	                        	paint.setShader(shader);
	                            canvas.drawRect(mRectangle, paint);
                            }
                        }else{
                            canvas.drawRect(mRectangle, paint);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Renders the texture caches once, and only while patterns are not ready and mRectangle is
     * non-null. It holds the same lock as destroy, so the bitmaps cannot be recycled mid-build.
     * Pencil and brush get all three levels, pen and highlighter only level 2, the eraser level is
     * filled solid, and writer is skipped.
     */
    final void initPenPattern(){
        synchronized(this){
        if(mIsPatternReady == false && mRectangle != null){
        	for(int i=0;i<mStrokeTypeNum;i++){
        		if(i==PEN || i==HIGHLIGHTER || i==ERASER || i==WRITER){
        		    continue;
        		}
    		    mCacheCanvas.setBitmap(mPreviewCache[i][0]);
                // Each level uses a fresh BrushSettings whose width is 16 here, then 45 and 71
                // below; genParamForPenProperty applies it to the shared preview stroke before
                // stamping.
                mMaskProp = new BrushSettings(i,colorIdx,(int)(levelWidth[0]/diffRatio*levelRatio[0]),getResources());
                genParamForPenProperty(mPreviewStroke,mMaskProp);
                mPreviewStroke.clear();
                Paint p = mMaskProp.getPaint();
                // DST_OVER paints each new stamp beneath what is already in the level bitmap.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                drawRects(mCacheCanvas,mPreviewStroke,p);

                mCacheCanvas.setBitmap(mPreviewCache[i][1]);
                mMaskProp = new BrushSettings(i,colorIdx,(int)(levelWidth[1]/diffRatio*levelRatio[1]),getResources());
                genParamForPenProperty(mPreviewStroke,mMaskProp);
                mPreviewStroke.clear();
                Paint p1 = mMaskProp.getPaint();
                p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                drawRects(mCacheCanvas,mPreviewStroke,p1);

                mCacheCanvas.setBitmap(mPreviewCache[i][2]);
                mMaskProp = new BrushSettings(i,colorIdx,(int)(levelWidth[2]/diffRatio*levelRatio[2]),getResources());
                genParamForPenProperty(mPreviewStroke,mMaskProp);
                mPreviewStroke.clear();
                Paint p2 = mMaskProp.getPaint();
                p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                drawRects(mCacheCanvas,mPreviewStroke,p2);
    		}
			mCacheCanvas.setBitmap(mPreviewCache[PEN][2]);
            mMaskProp = new BrushSettings(PEN,colorIdx,(int)(levelWidth[2]/diffRatio*levelRatio[2]),getResources());
            genParamForPenProperty(mPreviewStroke,mMaskProp);
            mPreviewStroke.clear();
            Paint p3 = mMaskProp.getPaint();
            p3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            drawRects(mCacheCanvas,mPreviewStroke,p3);

			mCacheCanvas.setBitmap(mPreviewCache[HIGHLIGHTER][2]);
            mMaskProp = new BrushSettings(HIGHLIGHTER, colorIdx, (int)(levelWidth[2]/diffRatio*levelRatio[2]),getResources());
            genParamForPenProperty(mPreviewStroke,mMaskProp);
            mPreviewStroke.clear();
            Paint p4 = mMaskProp.getPaint();
            p4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            drawRects(mCacheCanvas,mPreviewStroke,p4);

			// The eraser needs no texture: a fully opaque alpha bitmap gives a solid area that
			// updatePreview tints white.
			mPreviewCache[ERASER][2].eraseColor(0xffffffff);
			// updatePreview draws through mCacheCanvas, so it must point back at the cache.
			mCacheCanvas.setBitmap(mCacheBitmap);
            
            // Set only after every cache has been drawn.
            mIsPatternReady = true;
        }
        }
    }

    public boolean isPatternReady(){
        return mIsPatternReady;
        
    }
    public void setIsUpdatePreview(boolean update){
        mIsUpdate = update;
    }
        
    /**
     * Rebuilds mCacheBitmap only when mIsUpdate is set. Each ALPHA_8 level for the current type is
     * tinted through a color matrix whose translation column fixes RGB to the pen color and whose
     * alpha coefficient weights the level, and the levels are summed with ADD. The result is cut
     * to the stroke shape with a mask, and mIsUpdate is cleared, so later frames reuse the cache
     * until setPenProperty or setIsUpdatePreview(true).
     */
    private void updatePreview(){
    	int minWidth = mProperty.getPenMinSize();
    	int maxWidth = mProperty.getMaxSize();
        
        int PREVIEW_CHANGE_CONDIOTION1 = PREVIEW_CHANGE_CONDIOTION;
        int PREVIEW_WIDTH_RATIO_CONDITION1[] = PREVIEW_WIDTH_RATIO_CONDITION;

    	// Rows are indexed by type ordinal; for pen and highlighter only darkest exists, and their
    	// null regular and dark entries are never drawn.
    	Bitmap regular = mPreviewCache[mProperty.getType().ordinal()][0];
    	Bitmap dark = mPreviewCache[mProperty.getType().ordinal()][1];
    	Bitmap darkest = mPreviewCache[mProperty.getType().ordinal()][2];
        Bitmap maskTemp = mPreviewMask;
        if(mIsUpdate){
            // Cleared first because the levels are summed with ADD.
            mCacheBitmap.eraseColor(Color.argb(0, 0, 0, 0));
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        	int color = mProperty.getPaint().getColor();
        	// Channels are kept in 0–255, the unit of a ColorMatrix translation column.
        	float r = (color & 0x00ff0000)>>16;
        	float g = (color & 0x0000ff00)>>8;
        	float b = (color & 0x000000ff);
            switch(mProperty.getType()){
	                case PEN:
	                case HIGHLIGHTER:
						// Output RGB is the pen color and output alpha is the source alpha, so the
						// darkest level becomes a solid-colored texture.
						float [] cm = {0,0,0,         0,r,
										0,0,0,         0,g,
										0,0,0,         0,b,
										0,0,0,		     1,0};
											 
						paint.setColorFilter(new ColorMatrixColorFilter(cm));
	                    mCacheCanvas.drawBitmap(darkest, 0, 0, paint);
	                    break;
									
                case PENCIL:
                case BRUSH:
				  // Below the threshold the fade is between levels 0 and 1. With minimum 1 and
				  // width 24, ratio = 23 / (46 - 1) ≈ 0.51, so dark is drawn at 51% alpha and
				  // regular at 49%.
				  if(mProperty.getPaint().getStrokeWidth() < PREVIEW_CHANGE_CONDIOTION1){
					  float ratio1 =  (mProperty.getPaint().getStrokeWidth() - minWidth)/((PREVIEW_CHANGE_CONDIOTION1-1) - minWidth);
					  float ratio2 = (mProperty.getPaint().getStrokeWidth() - minWidth)/((PREVIEW_CHANGE_CONDIOTION1-1) - minWidth);
					  float[] colorMatrix0 = {
												   	0,0,0,         0,r,
													0,0,0,         0,g,
													0,0,0,         0,b,
													0,0,0,		ratio1,0};
												   	
					  float[] colorMatrix1 = {
														0,0,0,         0,r,
														0,0,0,         0,g,
														0,0,0,         0,b,
														0,0,0,		1-ratio2,0};
												  
					  paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix0));
					  mCacheCanvas.drawBitmap(dark, 0, 0, paint);
					  paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix1));
					  mCacheCanvas.drawBitmap(regular, 0, 0, paint);


				  }else
	                {
				   // At or above the threshold the fade moves to levels 1 and 2. With maximum 100
				   // and width 73, ratio3 = 26 / 53 ≈ 0.49.
				   float ratio3 =  (mProperty.getPaint().getStrokeWidth() - PREVIEW_CHANGE_CONDIOTION1)/(maxWidth-PREVIEW_CHANGE_CONDIOTION1);
		    		 float[] colorMatrix3 ={
		    		  	     0,0,0,         0,r,
		    		  	     0,0,0,         0,g,
		    		  	     0,0,0,         0,b,
		    		  	     0,0,0,         ratio3,0};

					float[] colorMatrix4 ={
		    		  	     0,0,0,         0,r,
		    		  	     0,0,0,         0,g,
		    		  	     0,0,0,         0,b,
		    		  	     0,0,0,         1-ratio3,0};
					paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix3));
					  mCacheCanvas.drawBitmap(darkest, 0, 0, paint);
					paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix4));
					  mCacheCanvas.drawBitmap(dark, 0, 0, paint);
					}
					break;	
                case ERASER:
                	// RGB is forced to 255 over the solid eraser level, which gives an opaque
                	// white area before masking.
                	float [] clear = {  0,0,0, 0, 255,
                        				0,0,0, 0, 255,
                        				0,0,0, 0, 255,
                    					0,0,0,  1, 0};
                    paint.setColorFilter(new ColorMatrixColorFilter(clear));
				    mCacheCanvas.drawBitmap(darkest, 0, 0, paint);
                    break;
                // Other types, such as writer, draw the path directly with a copy of the pen paint
                // widened by 2 and scaled. They return before the mask step without clearing
                // mIsUpdate, so this drawing repeats on each onDraw.
                default:
                	Paint np =  new Paint(mProperty.getPaint());
                	np.setStrokeWidth((2.0f+mProperty.getPaint().getStrokeWidth())*mPreviewScale);
                	mCacheCanvas.setBitmap(mCacheBitmap);
                	mCacheCanvas.drawPath(mPreviewStroke.getScaledPath(mPreviewScale), np);
                    return;
            }
            
            mCacheCanvas.setBitmap(maskTemp);
			maskTemp.eraseColor(0);// to erase the old mask to enable next draw

			// The mask width factor falls linearly from 1 at the minimum width to 0.7 at the
			// maximum, and the stroke width is size × width × diffRatio × scale. With minimum 1,
			// maximum 100 and width 50, size ≈ 0.85, which gives about 18.9 pixels at scale 0.5.
			float multiplier = (levelRatio[2]-levelRatio[0])/(maxWidth-minWidth);
			float size = multiplier*(mProperty.getPaint().getStrokeWidth()-minWidth)+1;		    
			Paint p = new Paint();
			p.setStrokeWidth(size*(mProperty.getPaint().getStrokeWidth()*diffRatio)*mPreviewScale);
			p.setStyle(Paint.Style.STROKE);
		    
			// Brush gets square caps and bevel joins; every other type gets round ones.
			if(mProperty.getType().ordinal() == BRUSH)
			{
			   p.setStrokeCap(Paint.Cap.SQUARE);
			   p.setStrokeJoin(Paint.Join.BEVEL);
			}
			else
			{
			    p.setStrokeCap(Paint.Cap.ROUND);
			    p.setStrokeJoin(Paint.Join.ROUND);
			}
			p.setColor(0xffffffff);
			p.setAntiAlias(true);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
			mCacheCanvas.drawPath(mPreviewStroke.getScaledPath(mPreviewScale), p);
			mCacheCanvas.setBitmap(mCacheBitmap);
			// MULTIPLY keeps the tinted texture where the mask is white and clears it where the
			// mask is transparent.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)); 
			mCacheCanvas.drawBitmap(maskTemp, 0, 0, p);
			
            mIsUpdate = false;
        }
    }
    
    
    @Override
    public void setPenProperty(BrushSettings prop){
        mProperty = prop;
        setIsUpdatePreview(true);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Takes the same lock as initPenPattern and nulls mRectangle so that drawRects and
     * initPenPattern stop. It then recycles the cache, the mask and every pattern bitmap, and
     * nulls the mask and pattern slots.
     */
    @Override
    public void destroy()
    {
        synchronized(this){
        if(mRectangle!=null)
        {
            mRectangle=null;
        }
        if(mCacheBitmap != null)
            mCacheBitmap.recycle();
        if(mPreviewMask != null){
            mPreviewMask.recycle();
            mPreviewMask = null;
        }
        for(int i=0;i<mStrokeTypeNum;i++){
            for(int j=0;j<3;j++){
                if(mPreviewCache[i][j] != null){
                    mPreviewCache[i][j].recycle();
                    mPreviewCache[i][j] = null;
                }
            }
        }
        }
    }
    
}
