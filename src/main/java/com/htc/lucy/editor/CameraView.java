package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.util.Logger2;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.HtcCamFreeFrameEditor;
import htc.note.lib.HtcCamShapeSrc;
import htc.note.lib.HtcViewfinder;
import htc.note.lib.ICameraEditor;

/**
 * Container that stacks the backdrop, viewfinder, frame editor, shutter button and overlay.
 * Children are drawn in the order they are added, so the overlay added last sits on top of the
 * viewfinder and frame editor.
 */
public class CameraView extends RelativeLayout implements View.OnClickListener {
    /**
     * Black with alpha 100 of 255, about 39% opacity, dimming the content behind the camera.
     */
    public static final int OVERLAY_COLOR = Color.argb(100, 0, 0, 0);
    
    Document2 document;
    Note dataModel;

    private final int designWidth = 1382;
    private final int designHeight = 411;
    
    // parent media block ID, for position updates.
    String blockId;
    // drag state, when active.
    EditState dragState;
    // viewfinder offset.
    float offsetX, offsetY;
    // does any ancestor block have 'editableArea' currently
    private boolean inEditableArea = false;
    // interface for item selection changes
    EditorCallback2 cameraCallback;
    // is a picture capture in progress
    private boolean capturing = false;
    
    // view scale factor.
    float viewScale = 1.0f;
    // user gesture disabled
    boolean gestureDisabled = false;
    // in take picture state
    boolean takingPicture = false;
    // shutter sound player
    MediaPlayer shutterSound = null;

    // current mode
    CameraMode mode = CameraMode.MODE_NONE;
    
    // semi-transparent backdrop behind the camera viewer
    private View backdrop = null;
    // viewfinder (camera viewer)
    View viewfinder = null;
    // for frame editor
    HtcCamFreeFrameEditor frameEditor = null;
    HtcCamShapeSrc shapeSource = null;
    ShapeToolbar frameManager = null;
    // custom shutter button.
    private HtcImageButton shutterButton = null;
    // black overlay over the viewfinder, swallows touches
    ImageView overlayView = null;

    // dimensions for the camera viewer
    private int viewfinderWidth = 640;
    private int viewfinderHeight = 480;

    /** orientation of this container. */
    Orientation orientation = Orientation.ORIENT_PORTRAIT;
    // current captured
    Bitmap previewBitmap = null;

    // selection start listener
    private SelectionListener startCallback = null;
    // provides the frame editing UI.
    private ViewProvider editUiCallback = null;
    // scroll callback
    LayoutListener scrollCallback = null;
    // interface for editing finished event
    StartCallback finishCallback = null;
    // is current touch in frame
    private boolean touchInFrame = false;
    // display metrics.
    EditorDimens displayScale;

    /**
     * listener for capture complete
     */
    final ICameraEditor.SaveCallback saveCallback = new SaveFrameCallback(this);
    
    final ICameraEditor.ViewfinderStateListener viewfinderStateListener = new ViewfinderListener(this);

    /**
     * instance of UpdateCallback
     */
    public HtcCamFreeFrameEditor.UpdateCallback frameUpdateCallback = new FrameUpdateListener(this);
    /**
     * instance of FrameListener
     */
    FrameCallback frameListener = new FrameChangeListener(this);

    /**
     * guards against repeated shutter clicks until the view is activated again
     */
    private boolean shutterReady = true;

    /**
     * constructor
     * 
     * @param context
     * @param width
     * @param height
     */
    public CameraView(Context context, int width, int height) {
        // displayScale is read by the frame listeners: scaleRatio in landscape and densityScale
        // for shapes.
        super(context);
        displayScale = EditorDimens.peekInstance();

        // These replace the 640x480 defaults. The viewfinder, frame editor and overlay all use
        // this size so they line up.
        viewfinderWidth = width;
        viewfinderHeight = height;

        // add backdrop
        backdrop = new View(context);
        backdrop.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backdrop.setBackgroundColor(0);
        backdrop.setBackgroundColor(OVERLAY_COLOR);
        addView(backdrop);

        // add camera candidates.
        int vfWidth = viewfinderWidth;
        int vfHeight = viewfinderHeight;

        // 1. shapes for viewfinder
        shapeSource = new HtcCamShapeSrc(context);

        // 2. camera preview
        viewfinder = new HtcViewfinder(context, vfWidth, vfHeight);

        // add view finder listener
        ((ICameraEditor) viewfinder).setVFStateListener(viewfinderStateListener);

        addView(viewfinder);

        // 3. frame editor
        frameEditor = new HtcCamFreeFrameEditor(context);
        // Same size as the viewfinder, so isPointInFrame tests against the viewfinder's bounds.
        frameEditor.setLayoutParams(new RelativeLayout.LayoutParams(vfWidth, vfHeight));
        frameEditor.setUpdateCallback(frameUpdateCallback);
        // Starts hidden. FrameChangeListener shows it only for the default frame, and resetLayout
        // hides it again.
        frameEditor.setVisibility(View.INVISIBLE);
        addView(frameEditor);

        // 4. shutter button.
        shutterButton = new HtcImageButton(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) context.getResources().getDimension(R.dimen.camera_shutter_btn_bottomMargin);
        shutterButton.setLayoutParams(lp);
        shutterButton.setImageResource(R.drawable.icon_btn_camera_dark_xl);
        shutterButton.setBackgroundResource(R.drawable.camera_btn_base);
        shutterButton.setContentDescription(context.getString(R.string.camera_shutter));
        shutterButton.setOnClickListener(this);
        addView(shutterButton);

        // 5. overlay that blocks touches
        overlayView = new ImageView(context);
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(vfWidth, vfHeight));
        overlayView.setBackgroundColor(Color.BLACK);
        // While the overlay is visible it consumes all touches, and onClick refuses to shoot.
        overlayView.setOnTouchListener(new ShutterTouchBlocker(this));
        addView(overlayView);

        // whole camera view
        setBackgroundColor(0);

        // orientation watcher.
        orientationListener = new OrientationWatcher(this, getContext(), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * register start callback.
     * 
     * @param cb
     *            - start callback
     */
    public void setOnStartCallback(SelectionListener cb) {
        startCallback = cb;
    }

    /**
     * register edit UI provider.
     * 
     * @param cb
     *            - edit UI provider
     */
    public void setOnEditUICallback(ViewProvider cb) {
        editUiCallback = cb;
    }

    /**
     * register scroll callback.
     * 
     * @param cb
     *            - scroll callback
     */
    public void setOnScrollCallback(LayoutListener cb) {
        scrollCallback = cb;
    }

    /**
     * register finish callback.
     * 
     * @param cb
     *            - finish callback
     */
    public void setOnFinishCallback(StartCallback cb) {
        finishCallback = cb;
    }

    /**
     * return shutter button.
     * 
     * @return
     */
    public View getShutterBtn() {
        return shutterButton;
    }

    /**
     * raw check touch event in frame
     * 
     * @param targetX
     * @param targetY
     */
    private boolean isPointInFrame(float targetX, float targetY) {
        // Integer division: a width of 641 gives 320, so odd sizes lose half a pixel at each edge.
        float half_frame_width = frameEditor.getWidth() / 2;
        float half_frame_height = frameEditor.getHeight() / 2;
        // Center in parent coordinates. getX already includes any translation.
        float org_x = frameEditor.getX() + (frameEditor.getWidth() / 2.0f);
        float org_y = frameEditor.getY() + (frameEditor.getHeight() / 2.0f);
        float x = targetX - org_x;
        float y = targetY - org_y;
        // view rotation is in degrees
        float angle = (float) Math.toRadians(frameEditor.getRotation());
        float rotatedX = (float) (x * Math.cos(-angle) - y * Math.sin(-angle));
        float rotatedY = (float) (x * Math.sin(-angle) + y * Math.cos(-angle));
        // A scale of 0 gives infinite or NaN values, and the comparisons below then return false.
        rotatedX = rotatedX / frameEditor.getScaleX();
        rotatedY = rotatedY / frameEditor.getScaleY();
        // Strict bounds, so a point exactly on an edge counts as outside.
        return (rotatedX > -half_frame_width && rotatedX < half_frame_width && rotatedY > -half_frame_height && rotatedY < half_frame_height);
    }

    /**
     * See comment of member variables.
     * 
     * @param x - x offset
     * @param y - y offset
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * apply orientation specification, and update layout offsets.
     * 
     * @param orient - new orientation specification
     * @param force - passed to the orientation task
     * @param uiComplete - UI completion callback
     */
    public void applyOrientation(Orientation orient, boolean force, TaskCallback uiComplete) {
        // Does nothing after release, which nulls viewfinder.
        if (viewfinder != null) {
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the UI thread.
            Handler h = new Handler();
            (new Thread(new OverlapInfoTask(this, h, force, orient, uiComplete))).start();
        }
    }

    /**
     * set gesture or touch handling.
     * 
     * @param disable - flag for active gesture or touch. 
     * 							true  - for disable gesture
     * 							false - for enable gesture
     */
    public void setGestureDisabled(boolean disable) {
        gestureDisabled = disable;
        if (viewfinder != null) {
            ((HtcViewfinder) viewfinder).disableGesture(disable);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Frame tracking applies only when gestures are enabled and the shape is named
        // "CustomFree" or "Default".
        if (!gestureDisabled && viewfinder != null
            && (((ICameraEditor) viewfinder).getCurrentShape() != null)
            && (((ICameraEditor) viewfinder).getCurrentShape()
                .getShapeName()
                .equals("CustomFree")
                || ((ICameraEditor) viewfinder).getCurrentShape()
                    .getShapeName()
                    .equals("Default"))) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchInFrame = isPointInFrame(event.getX(), event.getY());
    
                    break;
                case MotionEvent.ACTION_UP:
                    touchInFrame = false;
    
                    break;
                // If a move enters the frame from outside, a synthetic ACTION_DOWN is dispatched
                // so children see the gesture start there.
                case MotionEvent.ACTION_MOVE:
                    if (!touchInFrame) {
                        touchInFrame = isPointInFrame(event.getX(), event.getY());
                        if (touchInFrame) {
                            // obtain returns a copy, so changing its action leaves the real event
                            // intact. The copy is recycled after dispatch.
                            MotionEvent sim_event = MotionEvent.obtain(event);
                            sim_event.setAction(MotionEvent.ACTION_DOWN);
                            this.dispatchTouchEvent(sim_event);
                            sim_event.recycle();
                            // Set again because the dispatched DOWN can come back through this
                            // method and recompute the flag.
                            touchInFrame = true;
                        }
                    }
                    break;
            }
        }
        // Always consumes the touch, even when none of the conditions above hold.
        return true;
    }

    /**
     * set document and data model for drag operation.
     * 
     * @param doc - document to be used.
     * @param dm
     */
    public void setDocument(Document2 doc, Note dm) {
        document = doc;
        dataModel = dm;
    }

    /**
     * set object for drag operation.
     * 
     * @param id - block id.
     */
    public void setObject(String id) {
        blockId = id;
        // beginDrag ignores its coordinates. The start point comes from the element's overlap
        // info.
        beginDrag(0, 0);
    }


    /**
     * begin drag operation
     * 
     * @param x - screen x
     * @param y - screen y
     * @return flag for handled event.
     */
    private boolean beginDrag(float x, float y) {
        // hit test.
        try {
            // locate layout area.
            AreaHelper area = document.getAreaHelper();
            // A null document, an unknown block id or a wrong type throws here. The catch below
            // then leaves dragState null.
            Overlappable e = (Overlappable) area.getBlockElement(blockId);
            // area that contains it.
            Area parent = area.getArea(e.owner());
            // if there is, then this is drag start event.
            dragState = new EditState(this);
            dragState.areaType = parent.type();
            dragState.currentArea = parent;
            dragState.areas.put(parent.id(), parent);
            // element handle.
            dragState.currentElement = e;
            // hit test.
            OverlapInfo info = e.overlapInfo();
            dragState.scaleX = (float) info.scaleFactor.first.doubleValue();
            dragState.rotation = (float) info.ratio;
            dragState.hitWidth = info.offsetX;
            dragState.hitHeight = info.offsetY;
            // should be center of ratio area (entire image).
            dragState.downPoint = new Pair2<Integer>(info.position.first + info.box.left, info.position.second + info.box.top);
            // With a zero anchor, document coordinates equal downPoint. updateDragPosition adds
            // the anchor back.
            dragState.anchorPoint = new Pair2<Integer>(0, 0);
            // hide overlap.
            dragState.currentElement.hiddenOverlap(true);
            // inform start to drag.
            dragState.currentElement.dragBegin();
            // perform enumeration update.
            Integer cx = dragState.downPoint.first - dragState.anchorPoint.first;
            Integer cy = dragState.downPoint.second - dragState.anchorPoint.second;
            // True when no "htc-editableArea" lies under the point.
            final boolean highlight = (area.enumerateAreaByXY(cx, cy, "htc-editableArea") == null);
            // mark as press.
            final Pair2<Integer> down = dragState.downPoint;
            final Pair2<Integer> anchor = dragState.anchorPoint;
            // Highlighting runs later on the UI thread, after this method returns.
            post(new ClearFocusTask(this, highlight, down, anchor));
        } catch (Exception e) {
            // clean up.
            e.printStackTrace();
            Logger2.logError("Lucy", "start exception" + e);
            // A failed start leaves no drag state, so later drag, commit and finish calls skip
            // their work.
            dragState = null;
        }
        return true;
    }

    /**
     * highlight target area and play animation.
     * 
     * @param flag - highlight flag
     * @param down - pressing point, in screen coordinate.
     * @param anchor - origin, in screen coordinate.
     */
    void highlightArea(boolean flag, Pair2<Integer> down, Pair2<Integer> anchor) {
        AreaHelper area = document.getAreaHelper();
        // perform highlight and gray-out.
        try {
            // if type is disabled.
            if (dragState.areaType.equals("htc-editableArea")) {
                if (flag) {
                    // Blocks the shutter: onClick refuses while inEditableArea is set.
                    inEditableArea = true;
                    if (viewfinder != null) {
                        viewfinder.setAlpha(0.5f);
                    }
                    if (cameraCallback != null) {
                        cameraCallback.setBusy(true);
                    }
                } else {
                    inEditableArea = false;
                    if (viewfinder != null) {
                        viewfinder.setAlpha(1f);
                    }
                    if (cameraCallback != null) {
                        cameraCallback.setBusy(false);
                    }
                }
            }
            // perform highlight.
            area.highlightAreaByXY((down.first - anchor.first), down.second - anchor.second, dragState.areaType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update camera position during drag operation.
     * 
     * @param x - screen coordinate
     * @param y
     */
    final void updateDragPosition(final float x, final float y) {
        if (dragState != null) {
            try {
                EditorWebView webView = (EditorWebView) document.getHostView();
                float scale = webView.getCurrentScale();
                float sx = webView.getScrollX();
                float sy = webView.getScrollY();
                // calculate offset.
                int cx = (int) ((sx + x + dragState.translateX) / scale) + dragState.anchorPoint.first;
                int cy = (int) (((sy + y + dragState.translateY) / scale)) + dragState.anchorPoint.second;
                // set point.
                synchronized(dragState) {
                    // x moves only while visible and y only while ready; each axis is gated
                    // separately.
                    if (dragState.visible) {
                        dragState.downPoint.first = cx;
                    }
                    if (dragState.ready) {
                        dragState.downPoint.second = cy;
                    }
                    // set dragging.
                    dragState.dragging = true;
                }
                // throttle area highlight updates to one per 100 ms.
                long downTime = System.nanoTime();
                // 100000000 ns is 100 ms. Calls inside that window move the point but start no hit
                // task.
                if ((downTime - dragState.downTime) >= 100000000l) {
                    dragState.downTime = downTime;
                    // 1. update (scroll-able) area highlight.
                    final Pair2<Integer> down = dragState.downPoint;
                    final Pair2<Integer> anchor = dragState.anchorPoint;
                    // post.
                    (new Thread(new AreaHitTask(this, down, anchor))).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * commit the current drag position on a worker thread.
     * 
     * @param horizontal
     *            - passed to the drag task
     * @param finish
     *            - commit even if not dragging
     * @param cb
     *            - finish callback
     */
    void commitDrag(boolean horizontal, boolean finish, TaskCallback cb) {
        // if dragging, commit the previous area.
        if (dragState != null && (dragState.dragging || finish)) {
            // is now dragging.
            dragState.dragging = false;
            // 1. compute region size.
            final Pair2<Integer> down = dragState.downPoint;
            final Pair2<Integer> anchor = dragState.anchorPoint;
            // The task gets the same objects as dragState, not copies; later moves still change
            // downPoint.
            final EditState state = dragState;
            final Overlappable e = dragState.currentElement;
            (new Thread(new ElementDragTask(this, down, anchor, horizontal, state, e, finish, cb))).start();
        }
    }

    /**
     * Notify selection start for state preservation.
     */
    public void notifyStart() {
        if (startCallback != null) {
            startCallback.onSelected(null, false);
        }
    }

    /**
     * complete drag operation.
     * 
     * @param horizontal
     *            - passed to the reset task
     * @param cb
     *            - completion callback.
     */
    public void finishDrag(boolean horizontal, TaskCallback cb) {
        try {
            // removal task.
            final Runnable release = new EditResetTask(this, horizontal, cb);
            // With an element: unhide it and commit with finish set. DragDoneCallback then ends
            // the drag and runs the reset task. Otherwise the reset runs synchronously.
            if (dragState != null && dragState.currentElement != null) {
                // un-hide
                dragState.currentElement.hiddenOverlap(false);
                // apply if done.
                DragDoneCallback cb0 = new DragDoneCallback(this, release);
                // Always passes true here. The caller's flag goes only to the reset task.
                commitDrag(true, true, cb0);
            } else {
                // no state, release directly.
                release.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * frameManager must already exist, which setActiveState ensures before calling this.
     */
    public void resetLayout() {
        frameManager.selectFirst();
        
        int vfSize = Math.max(viewfinderWidth, designWidth * 631 / 1382);
        int frameSize = vfSize + designWidth * 116 / 1382;

        // 1. Viewfinder scale and translation
        // 1.1 Viewfinder
        int vfWidth = viewfinderWidth;
        int vfHeight = viewfinderHeight;
        viewfinder.setLayoutParams(new RelativeLayout.LayoutParams(vfWidth, vfHeight));
        // The current offsets are used before being replaced further down. The first reset uses
        // setOffset's values; later resets use the fixed values unless setOffset runs again.
        viewfinder.setX(offsetX);
        viewfinder.setY(offsetY);
        viewfinder.setScaleX(1.0f);
        viewfinder.setScaleY(1.0f);
        // Kept in step with the viewfinder scale reset above.
        viewScale = 1.0f;
        viewfinder.setRotation(0);
        // 1.2 frame editor
        frameEditor.setLayoutParams(new RelativeLayout.LayoutParams(vfWidth, vfHeight));
        frameEditor.setX(offsetX);
        frameEditor.setY(offsetY);
        frameEditor.setScaleX(1.0f);
        frameEditor.setScaleY(1.0f);
        frameEditor.setRotation(0);
        frameEditor.setVisibility(View.INVISIBLE);
        // 1.3 overlay.
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(vfWidth, vfHeight));
        overlayView.setX(offsetX);
        overlayView.setY(offsetY);

        // 2. shutter button.
        // 2.1 offsets.
        offsetX = 75.0f;
        offsetY = 30;

        // 2.2 visibility.
        shutterButton.setVisibility(View.VISIBLE);
        // 2.3 enable all
        inEditableArea = false;
        viewfinder.setAlpha(1f);
        shutterButton.setEnabled(true);
        shutterButton.setAlpha(1f);
    }

    /**
     * reset viewfinder transform
     * 
     * @param x - translation x
     * @param y - translation y
     */
    public void setViewfinderPosition(float x, float y) {
        // All three views move together so the overlay and frame editor stay over the viewfinder.
        if (viewfinder != null) {
            viewfinder.setX(x);
            viewfinder.setY(y);
    
            frameEditor.setX(x);
            frameEditor.setY(y);
    
            overlayView.setX(x);
            overlayView.setY(y);
    
            // The shutter is shown only in portrait.
            if (orientation == Orientation.ORIENT_PORTRAIT) {
                shutterButton.setVisibility(View.VISIBLE);
                shutterButton.setRotation(0);
            } else {
                shutterButton.setVisibility(View.INVISIBLE);
            }
            invalidate();
        }
    }

    /**
     * set viewfinder scale
     * 
     * @param x
     * @param y
     * @param scale
     */
    public void setViewfinderScale(float x, float y, float scale) {
        // Uniform scale on all three views, so getVFScale can read scaleX alone.
        viewfinder.setScaleX(scale);
        viewfinder.setScaleY(scale);
        frameEditor.setScaleX(scale);
        frameEditor.setScaleY(scale);
        overlayView.setScaleX(scale);
        overlayView.setScaleY(scale);
        setViewfinderPosition(x, y);
    }

    /**
     * register camera callback.
     * 
     * @param cb - callback for item selection changes
     */
    public void setCameraCallback(EditorCallback2 cb) {
        cameraCallback = cb;
        // Clearing the callback also releases the frame manager.
        if (cb == null && frameManager != null) {
            frameManager.release();
        }
    }


    /**
     * set orientation and initialize frame editor.
     * 
     * @param orient - orientation specification
     * @param cb - task completion callback
     */
    public void showOrientation(Orientation orient, TaskCallback cb) {
        // Activation creates the frame manager and resets layout before the orientation task
        // starts.
        setActivate(true);
        applyOrientation(orient, false, cb);
    }

    /**
     * release resources.
     */
    public void release() {
        releaseWithCallback(null);
    }

    /**
     * Closes an open camera without taking a picture.
     */
    public void dismiss() {
        release();
    }

    /**
     * Release with operation complete.
     * 
     * @param cb - task completion callback
     */
    public void releaseWithCallback(TaskCallback cb) {
        // Deactivation runs first, because it needs the viewfinder. Once viewfinder is nulled, the
        // methods that check it do nothing.
        setActiveCallback(false, cb);
        if (viewfinder != null) {
            ((ICameraEditor) viewfinder).setVFStateListener(null);
        }
        removeAllViews();
        viewfinder = null;
    }

    /**
     * set default frame.
     * 
     * @param frame - default frame.
     */
    public void setDefaultFrame(HtcCamFrame frame) {
        // The frame argument is not used; a square "Default" frame is always built. onFrame
        // ignores it when the mode is MODE_NONE.
        if (frameListener != null) {
            // default
            HtcCamFrame defFrame = new HtcCamFrame("Default", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.SQUARE), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.SQUARE));
            frameListener.onFrame(defFrame);
        }
    }

    /**
     * default frames management
     */
    private void addDefaultShapes() {

        // within current custom shape (image frame)
        HtcCamFrame frame1 = new HtcCamFrame("Square", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.SQUARE), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.SQUARE));
        // Added in order. The notification below sends whichever frame the manager reports as
        // selected.
        frameManager.addFrame(frame1);
        HtcCamFrame frame2 = new HtcCamFrame("Circle", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.CIRCLE), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.CIRCLE));
        frameManager.addFrame(frame2);
        HtcCamFrame frame3 = new HtcCamFrame("Heart", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.HEART), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.HEART));
        frameManager.addFrame(frame3);
        HtcCamFrame frame4 = new HtcCamFrame("Star", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.STAR), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.STAR));
        frameManager.addFrame(frame4);
        // for rect frame (image bound)
        HtcCamFrame frame5 = new HtcCamFrame("Default", shapeSource.getShapeData(HtcCamShapeSrc.SHAPE.SQUARE), null, shapeSource.getShapeTexture(HtcCamShapeSrc.SHAPE.SQUARE));
        frameManager.addFrame(frame5);

        // notify listener of the selected frame.
        frameListener.onFrame(frameManager.getSelectedFrame());
    }

    /**
     * Set active state without callback. 
     * 
     * @param flag
     * 			- active/de-active
     */
    private void setActivate(boolean flag) {
        // Activation passes no callback; deactivation here passes unsafe as false.
        setActiveWithFlag(flag, false);
    }

    /**
     * set active, indicate whether to unsafe.
     * @param flag - active/de-active
     * @param unsafe - what commit ways to use internally
     */
    void setActiveWithFlag(boolean flag, boolean unsafe) {
        // unsafe reaches finishDrag only when deactivating.
        setActiveState(flag, unsafe, null);
    }

    /**
     * set active, append with callback.
     * @param flag - active/de-active
     * @param cb - task completion callback.
     */
    private void setActiveCallback(boolean flag, TaskCallback cb) {
        setActiveState(flag, false, cb);
    }

    /**
     * set active state. used internal.
     * 
     * @param flag - active/de-active
     * @param unsafe - what commit ways to use internally
     * @param cb - task completion callback
     */
     private void setActiveState(boolean flag, boolean unsafe, TaskCallback cb) {
        // do when visibility is changed.
        if (flag) {
            // activate viewfinder
            ((ICameraEditor) viewfinder).activeVF();
   
            // visibility.
            overlayView.setVisibility(View.VISIBLE);
   
            // notify start.
            notifyStart();
            
            // The mode must be set before addDefaultShapes, or FrameChangeListener ignores the
            // selected frame.
            mode = CameraMode.MODE_TAKE_PICTURE;
            if (cameraCallback != null) {
                cameraCallback.onItemChanged(mode);
            }
   
            // get editor view
            final View codeBlock = editUiCallback.getBlockView(null, false);

            // create frame manager
            if (frameManager == null) {
                // Created once and reused across activations; setCameraCallback(null) releases it.
                frameManager = new ShapeToolbar(codeBlock);
                frameManager.setFrameListener(frameListener);

                // add default shapes
                addDefaultShapes();
            }

            frameManager.initViews();

            // show and raise this view
            setVisibility(View.VISIBLE);
            bringToFront();

            // Must follow frame manager creation, because resetLayout calls selectFirst.
            resetLayout();
            // enable shutter button
            shutterButton.setEnabled(true);
            // Re-arms the shutter, which onClick disarms after one press.
            shutterReady = true;

            // enable orientation watcher
            orientationListener.enable();
        } else {
            mode = CameraMode.MODE_NONE;
            if (cameraCallback != null) {
                cameraCallback.onItemChanged(mode);
            }

            // Null checks let deactivation run after release. finishDrag runs last, after the
            // viewfinder is deactivated.
            setVisibility(View.INVISIBLE);

            // deactivate viewfinder
            if (viewfinder != null) {
                ((ICameraEditor) viewfinder).deactiveVF();
            }
            
            // evict frame
            if (frameManager != null) {
                frameManager.evictFrame();
                // reset color.
                frameManager.resetColors();
            }
            // disable orientation watcher.
            if (orientationListener != null) {
                orientationListener.disable();
            }
            // finish updates.
            finishDrag(unsafe, cb);
        }
    }

    /**
     * get current shape being used by viewfinder
     * 
     * @return frame
     */
    public HtcCamFrame getCurrentShape() {
        return frameManager == null ? null : frameManager.getSelectedFrame();
    }

    /**
     * set current mode
     * 
     * @param m
     *            mode to be set
     */
    public void setMode(CameraMode m) {
        mode = m;
    }

    /**
     * get this view mode
     * 
     * @return mode
     */
    public CameraMode getMode() {
        return mode;
    }

    /**
     * get internal container width
     * 
     * @return width
     */
    public int getCameraWidth() {
        // Layout width as set in the constructor or resetLayout, not the measured width that
        // getVFWidth returns.
        return viewfinder.getLayoutParams().width;
    }

    /**
     * get internal container height
     * 
     * @return height
     */
    public int getCameraHeight() {
        return (int) viewfinder.getLayoutParams().height;
    }

    /**
     * get internal container left offset border
     * 
     * @return x offset
     */
    public int getViewfinderOffsetX() {
        // Fixed offset, matching the value resetLayout assigns.
        return 75;
    }

    /**
     * get internal container top offset border
     * 
     * @return y offset
     */
    public int getViewfinderOffsetY() {
        return 30;
    }

    /**
     * get scale
     * 
     * @return scale
     */
    public float getVFScale() {
        return viewfinder.getScaleX();
    }

    /**
     * get rotation
     * 
     * @return rotation
     */
    public float getVFRotation() {
        return viewfinder.getRotation();
    }

    /**
     * get view width
     * 
     * @return width
     */
    public float getVFWidth() {
        return viewfinder.getWidth();
    }

    /**
     * get view height
     * 
     * @return height
     */
    public float getVFHeight() {
        return viewfinder.getHeight();
    }

    /**
     * @return flag for indicating someone want to capture picture, and not finish yet.
     */
    public boolean isCapturing() {
        return capturing;
    }

    /**
     * @param flag
     *            - set capture flag
     */
    public void setIsOnCapturing(boolean flag) {
        capturing = flag;
    }

    /**
     * Shooting needs: a viewfinder and a camera, the overlay not visible, an active mode outside
     * editable areas, no frame editing, and an armed shutter.
     */
    @Override
    public void onClick(View v) {
        if (viewfinder != null
            && ((ICameraEditor) viewfinder).isCameraExist()
            && (overlayView.getVisibility() != View.VISIBLE)
            && ((mode != CameraMode.MODE_NONE) && (!inEditableArea))
            && !((ICameraEditor) viewfinder).isVFOnEdit() && shutterReady) {
        	// Disarmed even if the button is disabled, so shooting stays blocked until the next
        	// activation.
        	shutterReady = false;
            if (v.isEnabled()) {
                // capturing is set before the capture request is made.
                setIsOnCapturing(true);
                CaptureFocusCallback captureCallback = new CaptureFocusCallback(this, v);
                if (viewfinder != null) {
                    takingPicture = true;
                    ((ICameraEditor) viewfinder).takingPicture(captureCallback);
                }
            }
        }
    }
    
    private OrientationEventListener orientationListener;
}
