/*
 * Records one stroke as an Android Path plus two point lists: touchPoints, the midpoints or
 * endpoints actually appended, and points, stamp positions sampled along the path every spacing
 * pixels. moveTo starts the stroke and adds the first stamp. addQuadIfDistant, lineTo and cubicTo
 * extend the path and, when asked, call interpolate. interpolate measures the whole path and
 * appends stamps only past pointCount, the number already sampled. setShape should come before
 * sampling starts, because spacing and shape size drive both sampling and getBounds.
 */
package com.htc.lucy.pen;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Float2;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class StrokePath {
    private Path path = null;
    private List<Float2> touchPoints = null;
    private List<StrokePoint> points = null;
    private float brushSize = 1.0f;
    private BrushSettings brush = null;
    private PathMeasure pathMeasure = new PathMeasure();
    /**
     * Number of evenly spaced samples already turned into points, including the one moveTo adds;
     * interpolate resumes from this index.
     */
    private int pointCount = 0;
    private float shapeWidth = 1.0f;
    private float shapeHeight = 1.0f;
    private float patternLength = 0.0f;
    private float sourceWidth = 1.0f;
    private float sourceHeight = 1.0f;
    /**
     * Starts at 0.2; setShape replaces it with a value of at least 2.
     */
    private float spacing = shapeWidth * 0.2f;
    /**
     * Minimum movement in pixels on either axis before addQuadIfDistant adds a segment; 0 accepts
     * any move.
     */
    public int flags = 0;
    private int toolType = MotionEvent.TOOL_TYPE_FINGER;
    private float scale = 1.0f;
    /**
     * When null, getBounds recomputes the box; once set, it is returned unchanged even after more
     * segments are added.
     */
    Rect cachedBounds = null;
    
    public StrokePath(BrushSettings brushSettings, float size) {
        path = new Path();
        touchPoints = new ArrayList<Float2>();
        brush = brushSettings;
        points = new ArrayList<StrokePoint>();
        brushSize = size;
    }
    
    public StrokePath(BrushSettings brushSettings, float size, int typeOfTool) {
        path = new Path();
        touchPoints = new ArrayList<Float2>();
        brush = brushSettings;
        points = new ArrayList<StrokePoint>();
        brushSize = size;
        toolType = typeOfTool;
    }

    public int getToolType() {
        return toolType;
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        Float2 position = new Float2(x, y);
        // A random offset taken modulo the pattern length, or 0 when no pattern is set.
        float offset = (patternLength != 0 ? LehmerRandom.nextRandom() % patternLength : 0);
        points.add(new StrokePoint(position, getScale(), offset));
        pointCount++;
    }

    public boolean addQuadIfDistant(float x, float y, Float2 previous, boolean interpolation) {
        // Starts the stroke at previous when nothing has been recorded yet, so the first call
        // works without an explicit moveTo.
        if (points.isEmpty())
            moveTo(previous.x, previous.y);
        float estimateStrokeWidth = Math.abs(x - previous.x);
        float estimateStrokeHeight = Math.abs(y - previous.y);
        Float2 touchPoint = new Float2(0, 0);
        boolean updated = false;
        // Skips segments whose movement on both axes is below flags. An accepted segment uses
        // previous as the control point and ends at the midpoint, so previous (0,0) and new (10,4)
        // end at (5,2); chaining midpoints keeps consecutive quads smooth.
        if (estimateStrokeWidth >= flags || estimateStrokeHeight >= flags) {
            touchPoint.x = (previous.x + x) / 2;
            touchPoint.y = (previous.y + y) / 2;
            path.quadTo(previous.x, previous.y, touchPoint.x, touchPoint.y);
            touchPoints.add(touchPoint);
            if (interpolation)
                interpolate(touchPoint);
            updated = true;
        }
        return updated;
    }
    
    public void cubicTo(float ctrlX1, float ctrlY1, float ctrlX2, float ctrlY2, 
            float x, float y, boolean interpolation) {
        // Records no touch point, so bounds for a cubic-only path come from computeBounds, and
        // interpolate has no fallback point.
        path.cubicTo(ctrlX1, ctrlY1, ctrlX2, ctrlY2, x, y);
        if (interpolation)
            interpolate(null);
    }
    
    public void lineTo(float x, float y, boolean interpolation) {
        // Same lazy start as in addQuadIfDistant, but at the target itself, so the first segment
        // has zero length.
        if (points.isEmpty())
            moveTo(x, y);
        // lineTo appends a new straight segment to the path.
        path.lineTo(x, y);
        Float2 touchPoint = new Float2(x, y);
        touchPoints.add(touchPoint);
        if (interpolation)
            interpolate(touchPoint);
    }

    public void setShape(float shapeWidth, float shapeHeight, float sourceWidth, float sourceHeight, float patternLength, float spacing) {
        this.shapeWidth = shapeWidth;
        this.shapeHeight = shapeHeight;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.patternLength = patternLength;
        // Spacing below 2 is raised to 2, which limits how densely interpolate samples the path.
        this.spacing = spacing < 2 ? 2 : spacing;
    }
    
    public void clear() {
        pointCount = 0;
        points.clear();
        // Resamples the whole existing path from index 0, because pointCount was just reset.
        interpolate(null);
    }
    
    private void interpolate(Float2 touchPoint) {
        // Measures the path's first contour as an open curve.
        pathMeasure.setPath(path, false);
        float[] position = new float[2];
        float[] tangent = new float[2];
        Float2 point = null;
        // Total sample count for the path so far. A length of 25 with spacing 5 gives ceil(5) = 5
        // samples at distances 0, 5, 10, 15 and 20; only indices from pointCount upward are new.
        int interpolationCount = (int) Math.ceil(pathMeasure.getLength() / spacing);
        for (int i = pointCount; i < interpolationCount; i++) {
            // getPosTan pins distances to the range 0..length and writes the point into position.
            pathMeasure.getPosTan(i * spacing, position, tangent);
            if (position != null) {
                point = new Float2(position[0], position[1]);
            } else if (touchPoint != null) {
                point = new Float2(touchPoint.x, touchPoint.y);
                PenLog.warning("HtcPath", "doInterpoltion():Miss interpolation point");
            } else if (touchPoint == null) {
                PenLog.warning("HtcPath", "doInterpoltion():Miss touch point");
                continue;
            }
            float offset =  (patternLength == 0 ? 0 : LehmerRandom.nextRandom() % patternLength);
            points.add(new StrokePoint(point, getScale(), offset));
        }
        // Stores how many samples now exist, so the next call appends only beyond them.
        pointCount = interpolationCount;
    }
    
    public void setScale(float inputScale) {
        scale = inputScale;
    }

    public float getScale() {
        return scale;
    }

    public Matrix buildMatrix(Float2 origin, float scale, float rotation, float randomScale) {
        Matrix matrix = new Matrix();
        // Scales the source bitmap to the shape size times scale and randomScale, pivoting on the
        // bitmap's centre, then moves it to origin in scaled coordinates and rotates it about the
        // stamp's centre. A 100x100 source with a 20x20 shape at scale 1 and randomScale 1 is
        // scaled by 0.2.
        matrix.setScale( shapeWidth * scale * randomScale / sourceWidth,
                         shapeHeight * scale * randomScale / sourceHeight,
                         sourceWidth / 2, sourceHeight / 2);
        matrix.postTranslate(origin.x * scale + (shapeWidth * scale * randomScale - sourceWidth) / 2,
                             origin.y * scale + (shapeHeight * scale * randomScale - sourceHeight) / 2);
        matrix.postRotate(rotation, origin.x * scale + shapeWidth * scale * randomScale / 2, 
                          origin.y * scale + shapeHeight * scale * randomScale / 2);
        return matrix;
    }

    public Path getPath() {
        return path;
    }
    
    public Path getScaledPath(float scale) {
        Path scaledPath = null;
        
        // At scale 1 this returns the stored path itself, so any change to the result alters the
        // stroke; other scales get a transformed copy.
        if (scale == 1.0f)
            return path;
        
        scaledPath = new Path();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        scaledPath.addPath(path);
        scaledPath.transform(matrix);
        return scaledPath;
    }
    
    public List<StrokePoint> getPoints() {
        return points;
    }

    public BrushSettings getBrush() {
        return brush;
    }

    public float getLength() {
        pathMeasure.setPath(path, false);
        return pathMeasure.getLength();
    }

    public Rect getBounds() {
        Rect rect = null;
        if (cachedBounds != null) {
            rect = cachedBounds;
        } else {
            RectF bounds = new RectF();
            // A single touch point gives a zero-size box at that point, before the shape padding
            // is added.
            if (touchPoints.size() == 1) {
                bounds.left = (float) (touchPoints.get(0).x);
                bounds.top = (float) (touchPoints.get(0).y);
                bounds.right = (float) (touchPoints.get(0).x);
                bounds.bottom = (float) (touchPoints.get(0).y);
            } else {
                path.computeBounds(bounds, true);
            }
            // Pads each side by a full shape size and floors each edge; bounds 10..20 with
            // shapeWidth 4 give left 6 and right 24.
            cachedBounds = new Rect((int)Math.floor(bounds.left - shapeWidth),
                                    (int)Math.floor(bounds.top - shapeHeight),
                                    (int)Math.floor(bounds.right + shapeWidth),
                                    (int)Math.floor(bounds.bottom + shapeHeight)); 
            rect = cachedBounds;
        }
        return rect;
    }
}
