/*
 * Holds the active brush's type, color, size and pressure and builds the Paint used to draw with
 * it. Construction first loads per-type stamp bitmaps into static shape-size and shader tables
 * shared by all instances. It then fills a per-type PenProperty map and calls setBrush, which
 * rebuilds the Paint. getPaint later adjusts that Paint's shader, style and width for the current
 * type before each use. Stroke width grows linearly with pressure from a density-scaled minimum to
 * a density-scaled maximum. After release drops the map, spacing falls back to 0.05 and no type
 * reports enabled.
 */
package com.htc.lucy.pen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.renderscript.Float2;

import com.htc.lucy.R;

import java.util.EnumMap;
import java.util.Map;

public class BrushSettings {
    /**
     * One drawable per BrushType ordinal from PEN to ERASER; the trailing 0 is WRITER's slot,
     * which loadResources gives a 1x1 shape and no shader.
     */
    public static final int[] drawableIds = {R.drawable.lucy_brush_calligraphy, R.drawable.lucy_brush_pencil, R.drawable.lucy_brush_paintbrush, 
                                             R.drawable.lucy_brush_highlighter, R.drawable.lucy_brush_eraser, 0};
    /**
     * Built only once, by the first instance whose loadResources finds both tables null; later
     * instances reuse them whatever Resources they pass.
     */
    private static Float2[] shapeSizes = null;
    private static Shader[] shaders = null;
    /**
     * Selectable palette of 16 entries, the last being 0, a fully transparent value. The
     * constructor picks its color as colors[size], so its size argument has to be within 0..15.
     */
    public static final int[] colors = {Color.rgb(109, 71, 55),
                                         Color.rgb(202, 165, 125),

                                         // yellow
                                         Color.rgb(255, 209, 71),
                                         // orange
                                         Color.rgb(240, 109, 58), 
                                         // red
                                         Color.rgb(213, 39, 55),
                                         
                                         // blue
                                         Color.rgb(13, 101, 158), 
                                         // teal
                                         Color.rgb(7, 170, 200), 
                                         // green
                                         Color.rgb(130, 205, 185),
                                         // dark green
                                         Color.rgb(4, 151, 108), 
                                         // lime green
                                         Color.rgb(162, 189, 64),
                                         
                                         // purple
                                         Color.rgb(90, 68, 132),
                                         // fuchsia
                                         Color.rgb(237, 70, 127), 
                                         
                                         // white
                                         Color.rgb(255, 255, 255),
                                         // grey
                                         Color.rgb(128, 128, 128),
                                         // black
                                         Color.rgb(0, 0, 0),
                                         0};

    private Resources resources = null;
    private ColorMatrixColorFilter colorFilter = null;
    private BrushType type = BrushType.PENCIL;
    private int color = Color.BLACK;
    /**
     * Defaults to 14 until the constructor overwrites it; only getSize reads it, and the stroke
     * width does not depend on it.
     */
    private int size = 14;
    /**
     * Treated as a percentage by getStrokeWidth: 0 gives the minimum width and 100 the maximum,
     * with no clamping.
     */
    private int pressure = 0;
    // fields for corner effect
    private final float cornerRadius = 10;
    /**
     * Shared by every Paint this object builds, rounding path corners with a radius of 10.
     */
    private PathEffect cornerEffect = new CornerPathEffect(cornerRadius);
    private Paint paint = null;
    private float densityScale = 1;
    /**
     * Minimum widths in pixels at 480 dpi; scaleForDensity rescales them together with maxSize,
     * and they keep these defaults when resources is null.
     */
    private int penMinSize = 15, pencilMinSize = 10; 
    private int maxSize = 90 ; 
    private Map<BrushType, PenProperty> settingsByType;

    public int getPenMinSize() {
        return penMinSize;
    }
    
    public int getMaxSize() {
        return maxSize;
    }
    
    /**
     * Order matters. loadResources must run first so the shaders exist and the widths are scaled,
     * and initSettings must fill the map before setBrush reads the type's scale. The type argument
     * is a BrushType ordinal.
     */
    public BrushSettings(int type, int size, int pressure, Resources resources) {
        this.loadResources(resources);
        this.initSettings();
        this.size = size;
        this.setBrush(BrushType.values()[type], colors[size], pressure);
    }
    
    private void scaleForDensity(int density) {
        // Ratio of the device density to 480 dpi. For example, 240 dpi gives 0.5, so after int
        // truncation penMinSize is 7, maxSize 45 and pencilMinSize 5.
        densityScale = 1.0f / (480f / density);
        penMinSize = (int) (15 * densityScale);
        maxSize = (int) (90 * densityScale); 
        pencilMinSize = (int) (10 * densityScale); 
    }
    
    public float getStrokeWidth() {
        // Linear in pressure. At 480 dpi a pencil at pressure 50 gives 10 + 50*(90-10)/100 = 50,
        // while every other type starts from penMinSize, giving 15 + 50*75/100 = 52.5.
        if (type == BrushType.PENCIL)
            return pencilMinSize + (pressure * ((float)maxSize - (float)pencilMinSize) / 100.0f);
        else
            return penMinSize + (pressure * ((float)maxSize - (float)penMinSize) / 100.0f);
    }

    public void setBrush (BrushType type, int color, int pressure) {
        this.type = type;
        this.color = color;
        this.pressure = pressure;
        
        // The eraser takes the path that keeps its own shader and adds DST_OUT; every other type
        // gets a tinted paint over its shared shader, which is null for WRITER.
        if (this.type == BrushType.ERASER)
            applyShaderPaint();
        else 
            applyPaint(shaders[this.type.ordinal()]);
    }
    
    public void release() {
        if (settingsByType != null) {
            settingsByType.clear();
            settingsByType = null;
        }
    }

    public float getCurrentSpacing() {
        return getThreshold(type);
    }

    public boolean isCurrentEnabled() {
        return isEnabled(type);
    }
    
    public BrushType getType(){
        return type;
    }

    public int getColor(){
        // Reports 0 for the eraser regardless of the stored color.
        return (type == BrushType.ERASER ? 0 : color);
    }
    
    public int getSize(){
        return size;
    }
    
    public int getPressure(){
        return pressure;
    }
    
    public Float2 getShapeSize() {
        // Width and height of the type's stamp bitmap, or 1x1 for a type without one; this needs
        // the static tables to be built.
        return shapeSizes[type.ordinal()];
    }

    public Paint getPaint() {
        // Returns null after logging when setBrush has not yet built a Paint.
        if (this.paint == null) {
            PenLog.error("Lucy Pen", "Can't get Paint");
            return paint;
        }
        
        float strokeWidth = getStrokeWidth(); 
        // WRITER draws untextured outlines, and its width is compressed into a thin line. For
        // example, strokeWidth 52.5 at 480 dpi gives 2 + (52.5-15)/90*10, about 6.2.
        if (type == BrushType.WRITER) {
            paint.setShader(null);
            paint.setStyle(Style.STROKE);
            paint.setColorFilter(null);
            paint.setStrokeWidth(2 + ((strokeWidth - penMinSize) / (float) maxSize) * 10);
        }
        else {
            // The eraser's paint keeps whatever color filter it already had, and applyShaderPaint
            // never sets one.
            if (type == BrushType.ERASER) {
                paint.setShader(shaders[type.ordinal()]); 
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(strokeWidth);
            }
            else {             
                // Re-applies the tint from the most recent applyPaint, so a color change only
                // shows here after setBrush.
                paint.setShader(shaders[type.ordinal()]);
                paint.setStyle(Style.FILL);
                paint.setColorFilter(colorFilter);
                paint.setStrokeWidth(strokeWidth);
            }
        }
        
        return paint;
    }
    
    private void initSettings() {
        if (settingsByType == null) {
            // Entries are added for PEN through ERASER only, so WRITER has none: isEnabled reports
            // false and getThreshold returns 0.05 for it.
            settingsByType = new EnumMap<BrushType, PenProperty>(BrushType.class);
        }

        //PEN = 0,
        PenProperty settings = new PenProperty();
        // Scale becomes the alpha multiplier in applyPaint's color matrix, and threshold is the
        // spacing returned by getCurrentSpacing.
        settings.setScale((float) 1.0);
        settings.setThreshold(0.05f);
        settings.enable();
        settings.setThickness(15);
        settings.setAngle(90);
        settingsByType.put(BrushType.PEN, settings);

        //PENCIL = 1,
        settings = new PenProperty();
        settings.setScale((float) 0.38);
        settings.setThreshold(0.20f);
        settings.disable();
        settings.setThickness(10);
        settings.setAngle(90);
        settingsByType.put(BrushType.PENCIL, settings);

        //BRUSH = 2,
        settings = new PenProperty();
        settings.setScale((float) 0.2);
        settings.setThreshold(0.05f);
        settings.enable();
        settings.setThickness(15);
        settings.setAngle(90);
        settingsByType.put(BrushType.BRUSH, settings);
        
        //HIGHLIGHTER = 3,
        settings = new PenProperty();
        settings.setScale((float) 0.40);
        settings.setThreshold(0.075f);
        settings.disable();
        settings.setThickness(15);
        settings.setAngle(90);
        settingsByType.put(BrushType.HIGHLIGHTER, settings);

        //eraser
        settings = new PenProperty();
        settings.setScale((float) 1.0);
        settings.setThreshold(0.030f);
        settings.disable();
        settings.setThickness(15);
        settings.setAngle(90);
        settingsByType.put(BrushType.ERASER, settings);
    }

    private void loadResources(Resources resources) {
        this.resources = resources;
        if(this.resources != null)
            scaleForDensity(this.resources.getDisplayMetrics().densityDpi);
        // Both tables are filled together, and the loop covers every type before NUM, that is PEN
        // through WRITER.
        if (shapeSizes == null && shaders == null) {
            shapeSizes = new Float2[BrushType.NUM.ordinal()];
            shaders = new Shader[BrushType.NUM.ordinal()];
            for (int i=0; i<BrushType.NUM.ordinal(); ++i) {
                 if (drawableIds[i] == 0) {
                     shapeSizes[i] = new Float2(1, 1);
                     shaders[i] = null;
                 } else {
                     Bitmap resourceBitmap = 
                         BitmapFactory.decodeResource(this.resources, drawableIds[i]);
                     // Each bitmap serves both as the stamp's size and as a texture repeated in
                     // both directions.
                     shapeSizes[i] = new Float2(resourceBitmap.getWidth(), resourceBitmap.getHeight());
                     shaders[i] = 
                         new BitmapShader(resourceBitmap, TileMode.REPEAT, TileMode.REPEAT);
                 }
            }
        }
    }

    private void applyShaderPaint() {
        // Builds a new Paint on every call; when the type has no shader, the method returns a
        // default Paint without any of the settings below.
        paint = new Paint();
        if (shaders == null || shaders[type.ordinal()] == null)
            return;

        paint.setShader(shaders[type.ordinal()]);
        paint.setColor(color);
        paint.setStrokeWidth(getStrokeWidth());
        paint.setStyle(Style.FILL);
        // Highlighter strokes get square ends and bevelled joins, and all other types get round
        // ends and joins.
        if (type == BrushType.HIGHLIGHTER) {
            paint.setStrokeJoin(Paint.Join.BEVEL);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setAntiAlias(true);
        // DST_OUT removes destination pixels where the eraser's shader is opaque, while other
        // types paint over with SRC_OVER.
        if (type == BrushType.ERASER)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        else
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setPathEffect(cornerEffect);
    }
    
    private void applyPaint(Shader shader){
        paint = new Paint();
        // Alpha multiplier used when the type has no PenProperty, such as WRITER or any type after
        // release.
        float scale = 1.0f;
        PenProperty settings = null;
        if (settingsByType != null)
            settings = settingsByType.get(type);
        if (settings != null)
            scale = settings.getScale();
        paint.setColor(color);
        // Each color row ignores the source channels and outputs the brush color's red, green or
        // blue as a constant, while the alpha row scales the source alpha by the type's scale. The
        // shader bitmap therefore supplies only shape and opacity; with the pencil's 0.38, strokes
        // are 38% as opaque as its texture.
        float colorMatrix[] = {
                            0, 0, 0, 0, (color&0xff0000)>>16,
                            0, 0, 0, 0, (color&0x00ff00)>>8,
                            0, 0, 0, 0, (color&0x0000ff),
                            0, 0, 0, scale, ((color&0xff0000)>>24)
            };
        // Stored in a field so getPaint can re-apply it on later calls.
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        paint.setShader(shader);
        paint.setStrokeWidth(getStrokeWidth());
        paint.setStyle(Style.FILL);
        // Same join and cap choice as in applyShaderPaint.
        if (type == BrushType.HIGHLIGHTER) {
            paint.setStrokeJoin(Paint.Join.BEVEL);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setPathEffect(cornerEffect);
    }
    
    public boolean isEnabled(BrushType type) {
        // Returns false when the map was released or has no entry for the type.
        if (null != settingsByType) {
            PenProperty settings = settingsByType.get(type);
            if (null != settings) {
                return settings.isEnabled();
            }
        }
        return false;
    }
    
    public float getThreshold(BrushType type) {
        if (null != settingsByType) {
            PenProperty settings = settingsByType.get(type);
            if (null != settings) {
                return settings.getThreshold();
            }
        }
        // Fallback spacing used when the map was released or lacks the type.
        return 0.05f;
    }
    
}
