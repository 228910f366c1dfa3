/*
 * A view that draws a picture clipped to the current polygon shape and turns it into bitmaps. In
 * camera mode, activeVF() opens the camera through HtcCamModule and keeps each NV21 preview frame;
 * onDraw converts one at most about every 100 ms. The camera saveCurrentFrame scales the latest
 * frame to the constructor's size, cuts it to the shape and adds a thumbnail. In image mode,
 * activeVF(Bitmap) sets a source, which onDraw prefers whenever it is set, shown and saved within
 * cropArea. Dragging moves the whole view by its translation, clamped to the move boundary, and
 * reports to the state listener.
 */
package htc.note.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lucy.util.Logger2;

/**
 * Shows a picture inside the current shape: the camera preview (CameraView's viewfinder) or a
 * given image (OverlapLayer's shape editor), and saves what the shape holds. One finger moves
 * the view inside its move boundary.
 */
public class HtcViewfinder extends View implements ICameraEditor, IImageEditor {

    /**
     * Thumbnails are at most 160 px wide; narrower pictures keep their own width.
     */
    private static final int THUMB_WIDTH = 160;

    /**
     * Size given to the constructor, used for saved camera frames and for HtcCamModule; it is
     * independent of the laid-out size.
     */
    private final int vfWidth;
    private final int vfHeight;
    private HtcCamFrame currentShape;
    private ViewfinderStateListener stateListener;
    private Rect moveBoundary;
    private int orientation;
    private boolean gestureDisabled;
    private boolean onEdit;
    private float downX, downY;

    // camera
    private HtcCamModule camModule;
    private SurfaceTexture previewTarget;
    /**
     * Set by the preview callback and read when drawing or saving; null means no frame has arrived
     * since the last activation.
     */
    private byte[] previewData;
    private int previewW, previewH;
    private Bitmap previewBitmap;
    /**
     * Time of the last conversion in milliseconds; onDraw converts again only after more than 100
     * ms.
     */
    private long previewTime;

    // image editing
    private Bitmap source;
    private Rect cropArea;
    private int baseColor = Color.TRANSPARENT;
    private boolean freeShapePop;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HtcViewfinder(Context context, int width, int height) {
        super(context);
        vfWidth = width;
        vfHeight = height;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f);
        outline.setColor(Color.WHITE);
    }

    public void disableGesture(boolean disable) {
        gestureDisabled = disable;
    }

    @Override
    public void setCurrentShape(HtcCamFrame frame) {
        currentShape = frame;
        invalidate();
    }

    @Override
    public HtcCamFrame getCurrentShape() {
        return currentShape;
    }

    /** The outline of the current shape in a w x h box; the whole box without a shape. */
    Path shapePath(int w, int h) {
        Path path = new Path();
        // Fewer than three vertices enclose no area, so such a shape falls back to the full
        // rectangle, just as having no shape does.
        float[] points = currentShape != null && currentShape.getVertexCount() > 2 ? currentShape.vertexData() : null;
        if (points == null) {
            path.addRect(0, 0, w, h, Path.Direction.CW);
            return path;
        }
        for (int i = 0; i < currentShape.getVertexCount(); i++) {
            // Vertex values are scaled by the box size. For example, (0.5, 0.25) in a 200 x 100
            // box lands at (100, 25).
            float x = points[i * 2] * w;
            float y = points[i * 2 + 1] * h;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    /** The picture cut out by the current shape; transparent outside it. */
    Bitmap applyShape(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Clipping before filling leaves every pixel outside the shape at the new bitmap's
        // transparent default, while baseColor shows through transparent parts of the picture
        // inside it.
        canvas.clipPath(shapePath(w, h));
        canvas.drawColor(baseColor);
        canvas.drawBitmap(picture, 0, 0, paint);
        return out;
    }

    private static Bitmap thumbnailOf(Bitmap picture) {
        int w = Math.min(THUMB_WIDTH, picture.getWidth());
        // The height keeps the aspect ratio in integer math and never drops below 1; a 640 x 480
        // picture gives 160 x 120.
        int h = Math.max(1, picture.getHeight() * w / picture.getWidth());
        return Bitmap.createScaledBitmap(picture, w, h, true);
    }

    @Override
    public boolean activeVF() {
        if (camModule == null) {
            camModule = new HtcCamModule(vfHeight);
        }
        Camera camera = camModule.getCamera();
        if (camera == null) {
            Logger2.logError("Lucy", "HtcViewfinder -- no camera");
            // Dropping the module lets the next activeVF() create a new one and try to open the
            // camera again.
            camModule = null;
            postReady(false);
            return false;
        }
        previewData = null;    // ready again at this activation's first frame
        previewTarget = new SurfaceTexture(false);
        camModule.setPreviewTarget(previewTarget);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // the first frame of this activation: the viewfinder shows the camera now
                if (previewData == null && stateListener != null) {
                    // This fires once per activation, because previewData stays non-null after the
                    // first frame until deactiveVF() or the next activeVF() clears it.
                    stateListener.viewfinderReady(true);
                }
                Camera.Size size = cam.getParameters().getPreviewSize();
                previewData = data;
                previewW = size.width;
                previewH = size.height;
                postInvalidate();
            }
        });
        boolean started = camModule.setPreviewState(HtcCamModule.CAMERA_PREVIEW_ON);
        // A failed start reaches the listener through the same viewfinderReady callback as a
        // successful first frame, posted to the view's queue.
        if (!started) {
            postReady(false);
        }
        return started;
    }

    /** A failed start is told once the caller's activation is done, as a camera's answer comes. */
    private void postReady(final boolean ready) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.viewfinderReady(ready);
                }
            }
        });
    }

    @Override
    public void deactiveVF() {
        if (camModule != null) {
            Camera camera = camModule.getCamera();
            if (camera != null) {
                camera.setPreviewCallback(null);
            }
            camModule.cameraEnable(HtcCamModule.CAMERA_OFF);
            camModule = null;
        }
        if (previewTarget != null) {
            previewTarget.release();
            previewTarget = null;
        }
        previewData = null;
        previewBitmap = null;
        // Clearing source also leaves image mode, so onDraw takes the preview path after the next
        // camera activation.
        source = null;
    }

    @Override
    public boolean isCameraExist() {
        return camModule != null && camModule.getCamera() != null;
    }

    @Override
    public void takingPicture(Camera.AutoFocusCallback afc) {
        Camera camera = camModule != null ? camModule.getCamera() : null;
        if (camera == null) {
            return;
        }
        try {
            // The caller's callback decides when to save; if autoFocus throws, that callback is
            // still called, with success false.
            camera.autoFocus(afc);
        } catch (RuntimeException e) {
            // no focus on this camera: take the frame as it is
            afc.onAutoFocus(false, camera);
        }
    }

    /** The latest preview frame as a bitmap, upright for the current orientation. */
    Bitmap currentFrame() {
        // The field is read once into a local, so the conversion uses a single buffer even if a
        // new frame replaces the field meanwhile.
        byte[] data = previewData;
        if (data == null) {
            return previewBitmap;
        }
        Bitmap frame = nv21ToBitmap(data, previewW, previewH);
        // Only orientation 0 is rotated, by 90 degrees, so a 640 x 480 frame becomes 480 x 640;
        // any other value keeps the frame as delivered.
        if (orientation == 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(90);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), rotate, true);
        }
        previewBitmap = frame;
        return frame;
    }

    /** NV21 (the preview's format: a Y plane, then a V,U pair for each 2x2 pixels) to colours. */
    private static Bitmap nv21ToBitmap(byte[] data, int w, int h) {
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            // Chroma rows start after the w*h luma bytes, with one row of w bytes for every two
            // image rows. For w = 4 and h = 2, pixel (3, 1) reads V at index 10 and U at index 11.
            int uv = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                // Luma below 16 counts as black; with Y = 16 and U = V = 128, every channel comes
                // out 0.
                float y = 1.164f * Math.max(0, (data[j * w + i] & 0xff) - 16);
                int v = (data[uv + (i & ~1)] & 0xff) - 128;
                int u = (data[uv + (i & ~1) + 1] & 0xff) - 128;
                argb[j * w + i] = Color.rgb(clamp(y + 1.596f * v), clamp(y - 0.813f * v - 0.391f * u), clamp(y + 2.018f * u));
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float c) {
        // The cast truncates toward zero before clamping, so 255.9 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, (int) c));
    }

    @Override
    public void saveCurrentFrame(ICameraEditor.SaveCallback sc) {
        Bitmap frame = currentFrame();
        if (frame == null) {
            sc.onSave(null, null);
            return;
        }
        // The frame is stretched to the constructor's size whatever its own aspect ratio, then
        // shaped, and the thumbnail is made from the shaped result.
        Bitmap sized = Bitmap.createScaledBitmap(frame, vfWidth, vfHeight, true);
        Bitmap shaped = applyShape(sized);
        sc.onSave(shaped, thumbnailOf(shaped));
    }

    @Override
    public boolean isVFOnEdit() {
        return onEdit;
    }

    @Override
    public void setVFStateListener(ViewfinderStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setVFMoveBoundary(Rect rect) {
        moveBoundary = rect;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void changeOrientation(int previewDegree) {
        orientation = previewDegree;
        // The cached frame was rotated for the old orientation, so it is dropped; currentFrame()
        // rebuilds it from previewData when a frame exists.
        previewBitmap = null;
        invalidate();
    }

    @Override
    public void setBaseColor(int color) {
        baseColor = color;
        invalidate();
    }

    @Override
    public void activeVF(Bitmap bitmap) {
        source = bitmap;
        resetCropArea();
    }

    @Override
    public void resetCropArea() {
        cropArea = source != null ? new Rect(0, 0, source.getWidth(), source.getHeight()) : null;
        invalidate();
    }

    @Override
    public void setCropArea(Rect roi) {
        // the clip frame measures this view; the picture is cut in its own pixels
        float sx = source != null && getWidth() > 0 ? source.getWidth() / (float) getWidth() : 1;
        float sy = source != null && getHeight() > 0 ? source.getHeight() / (float) getHeight() : 1;
        // With a 1000 px wide source in a 500 px wide view, sx is 2, so a roi from x = 50 to 150
        // becomes source columns 100 to 300. Before layout, both factors fall back to 1.
        cropArea = new Rect((int) (roi.left * sx), (int) (roi.top * sy), (int) (roi.right * sx), (int) (roi.bottom * sy));
        invalidate();
    }

    @Override
    public void setFreeShapeToggleMode(boolean isPop) {
        freeShapePop = isPop;
        invalidate();
    }

    @Override
    public void saveCurrentFrame(IImageEditor.SaveCallback sc) {
        if (source == null) {
            sc.onSave(null);
            return;
        }
        Rect roi = cropArea != null ? cropArea : new Rect(0, 0, source.getWidth(), source.getHeight());
        // Both sizes are kept at least 1 because createBitmap rejects zero; the crop is copied at
        // its own source pixel size, without scaling.
        Bitmap cropped = Bitmap.createBitmap(Math.max(1, roi.width()), Math.max(1, roi.height()), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(source, roi, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), paint);
        sc.onSave(applyShape(cropped));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        Bitmap picture = source;
        Rect from = cropArea;
        if (picture == null) {
            long now = System.currentTimeMillis();
            // Conversion is throttled: a new bitmap is built only when none exists or the last one
            // is more than 100 ms old; otherwise the cached one is drawn.
            if (previewBitmap == null || now - previewTime > 100) {
                previewTime = now;
                currentFrame();
            }
            picture = previewBitmap;
            // Preview frames are always drawn whole, ignoring cropArea.
            from = null;
        }
        Path path = shapePath(w, h);
        RectF to = new RectF(0, 0, w, h);
        // In pop mode the whole picture is first drawn faintly (alpha 80 of 255) across the view,
        // then the shaped part is drawn at full opacity over it.
        if (freeShapePop && picture != null) {
            paint.setAlpha(80);
            canvas.drawBitmap(picture, from, to, paint);
            paint.setAlpha(255);
        }
        canvas.save();
        canvas.clipPath(path);
        canvas.drawColor(baseColor);
        if (picture != null) {
            canvas.drawBitmap(picture, from, to, paint);
        }
        canvas.restore();
        canvas.drawPath(path, outline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDisabled) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onEdit = true;
            // Raw screen coordinates are used because the view itself moves during the drag.
            // Storing the finger's offset from the current translation keeps the view from jumping
            // under the finger.
            downX = event.getRawX() - getTranslationX();
            downY = event.getRawY() - getTranslationY();
            return true;
        case MotionEvent.ACTION_MOVE: {
            float tx = event.getRawX() - downX;
            float ty = event.getRawY() - downY;
            if (moveBoundary != null) {
                // The laid-out position plus the translation must stay inside moveBoundary. With
                // getLeft() 100, width 200 and a boundary from 0 to 500, tx stays between -100 and
                // 200.
                tx = Math.max(moveBoundary.left - getLeft(), Math.min(tx, moveBoundary.right - getLeft() - getWidth()));
                ty = Math.max(moveBoundary.top - getTop(), Math.min(ty, moveBoundary.bottom - getTop() - getHeight()));
            }
            setTranslationX(tx);
            setTranslationY(ty);
            if (stateListener != null) {
                // The reported point is the pivot, by default the view's centre, offset by the
                // translation, measured from the view's laid-out position.
                stateListener.viewfinderMove(tx + getPivotX(), ty + getPivotY());
            }
            return true;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onEdit = false;
            if (stateListener != null) {
                stateListener.viewfinderUpdate();
            }
            return true;
        default:
            return true;
        }
    }
}
