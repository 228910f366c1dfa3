/*
 * Draws a floating copy of a media block (image, Zoe or audio element) over the document's host
 * web view and lets the user move it, pinch-scale and rotate it, or scale it by a corner handle,
 * then drops it back into the document. Touches flow from onInterceptTouchEvent and onTouchEvent
 * into edit, which picks move, scale or pinEdit and updates the shared _context (document
 * position, scale, rotation, dirty flag). The floating view's screen coordinates are recomputed
 * from those document values with the web view's zoom and scroll. Throttled highlight hit tests
 * run on a single-thread executor, and drop attempts go through tryDragIn; start-floating, drag-in
 * and size-change work runs on a new thread when called on the main looper. The layer also hosts
 * the shape editor (viewfinder, clip box, free frame) built by prepareImageEditor and torn down by
 * removeImageEditor, and finish ends a session and clears all session fields under mLock.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Vibrator;
import android.renderscript.Float2;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import htc.note.lib.ClipEditor;
import htc.note.lib.HtcCamFrame;
import htc.note.lib.HtcCamFreeFrameEditor;
import htc.note.lib.HtcCamShapeSrc;
import htc.note.lib.HtcCamShapeSrc.SHAPE;
import htc.note.lib.HtcViewfinder;
import htc.note.lib.IImageEditor;

import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A non-null _context marks an active edit session; many methods below dereference _context,
 * _document and _overlapBlock without null checks, so they run only while a document is set and a
 * session is active.
 */
public class OverlapLayer extends RelativeLayout {

    static final boolean DEBUG = com.htc.lucy.util.AppConfig.debugMode;

    /**
     * Static, so one lock object is shared by every OverlapLayer instance; finish holds it while
     * clearing the session fields.
     */
    static Object mLock = new Object();
    
    /**
     * Delay in milliseconds after which applyShape's posted DismissRunnable runs.
     */
    private static final int APPLY_SHAPE_TIME = 1000;
    private static final int APPLY_SHAPE_REMOVE_TIME = 200;
    /**
     * Scaled by half the web view zoom in applyShape, so at zoom 2 it stays 50 pixels and at zoom
     * 3 becomes 75.
     */
    private static final int OUT_OF_SCREEN_MIN_SIZE = 50;
    /**
     * Margin added on every side of the clip editor, scaled by zoom/2, so its handles can be
     * grabbed outside the image; at zoom 3 it becomes (int)112.5 = 112 pixels.
     */
    private static final int CLIP_HITTEST_SIZE = 75;
    /**
     * Gap in pixels that prepareImageEditor tries to keep between the image editor and the top and
     * bottom of the web view.
     */
    private static final int SHAPE_EDITOR_SHIFT_BOUND = 30;
    private static final float SCROLL_AREA = 0.9f;
    private static final int SCROLL_OFFSET = 40;
    private static final float AUTOSELECT_HEIGHT = 0.85f;
    /**
     * Scale limits shared by pinEdit and scale: elements under 20 document units on either side
     * may grow to just below 5x, others to just below 2x, and the zoomed block must stay at most
     * 960 units per side and, when shrinking, at least 150 on one side.
     */
    private static final float SMALL_ELEMENT_SIZE = 20.0f;
    private static final float MAX_SCALE_FOR_SMALL_ELEMENT = 5.0f;
    private static final float MAX_SCALE = 2.0f;
    private static final float MIN_SCALE_SIZE = 150.0f;
    private static final float MAX_SCALE_SIZE = 960.0f;
    /**
     * Pi over 180, converting View rotation degrees into radians for Math.sin and Math.cos.
     */
    private static final float DEGREE2RADIANT = 0.017453292f;
    
    /**
     * Passed as both extents of the touch probe to every hitTestElement call in documentHitTest.
     */
    private static final int TOUCH_TEST_AREA = 25;
    
    /**
     * Raw getAction() values: 0x105 is ACTION_POINTER_DOWN (5) carrying pointer index 1 in bits 8
     * to 15, while 5 and 6 are pointer down and up for index 0. pinEdit switches on the unmasked
     * action, so the index is part of the match.
     */
    private static final int ACTION_POINTER_2_DOWN = 0x105;
    private static final int ACTION_POINTER_1_DOWN = 5;
    private static final int ACTION_POINTER_1_UP = 6;
    
    /**
     * 300 milliseconds expressed in nanoseconds, for comparison with System.nanoTime()
     * differences.
     */
    private static final long SINGLE_TAP_DISABLE_TIME = 300 * 1000000L;
    
    //info for overlap
    private static final int PADDING_SIZE = 14;
    /**
     * Milliseconds the dropped view stays attached to the web view after finish before
     * RemoveOverlapViewRunnable runs.
     */
    private static final int OVERLAP_REMOVE_TIME = 700;

    private static final String FILE_PREFIX = "file://";
    /**
     * Debug builds log any pass through a timed method that takes longer than 20 ms.
     */
    private static final int PERFORMANCE_LIMIT = 20 * 1000000;//ns

    /**
     * Full-size transparent container holding the floating block and the image editors; it is
     * invisible whenever no block is floated.
     */
    AbsoluteLayout _background;
    /**
     * Floating view of the edited block, positioned in this layer's screen pixels; set by
     * prepareOverlap and cleared by finish.
     */
    EditingItemView _overlapBlock;
    private View _toolBar;
    View _footer;
    View _clipEditor;
    View _imageEditor;
    View _freeShapeEditor;
    com.htc.lib1.cc.widget.ab _dialog;
    
    /**
     * Per-session state such as element, document position, scale, rotation, edit mode and dirty
     * flag; null means no session, and finish resets it to null.
     */
    EditContext _context;
    
    private final float ASPECT_ERROR = 0.1f;

    com.htc.doc.layoutEngine.api.Document2 _document;
    /**
     * System.nanoTime() stamp taken at the end of every finish call.
     */
    long _contextReleaseTime = 0;
    boolean _touchDownInside = false;
    boolean enableTextSelect = true;

    GestureDetector _gestureDetector;
    Vibrator _vibrator;

    private ElementFinder _hitTestCallback = null;
    SelectionListener _startCallback = null;
    ElementListener _editCallback = null;
    private StartCallback _finishCallback = null;
    private ViewProvider _editUICallback = null;
    LayoutListener _scrollCallback = null;
    private BitmapLoader _requestBitmapCallback = null;
    private BitmapUploader _updateImageCallback = null;
    TouchHandler _plugInEditCallback = null;
    
    /**
     * Highlight hit tests start at most once per 300 ms, and touch events are edited at most once
     * per 10 ms apart from ACTION_UP.
     */
    private final static int HIGHLIGHT_CHECK_TIME = 300 * 1000000;//ns
    private final static int TOUCH_CHECK_TIME = 10 * 1000000;//ns

    /**
     * Screen-pixel centre of the floating view captured when a pinch or handle drag begins; scale
     * measures the finger's distance from this point.
     */
    private int _originX;
    private int _originY;
    private float _baseScale;
    private float _baseRotate;
    /**
     * _pinOrgLenth is the finger distance when the gesture began and _pinCurrLenth the latest one;
     * their ratio times _baseScale gives the new block scale.
     */
    private float _pinOrgLenth;
    private float _pinCurrLenth;

    /**
     * Reused for every event, so pointer handling allocates no coordinate objects while a gesture
     * runs.
     */
    private final MotionEvent.PointerCoords _downPos0 = new MotionEvent.PointerCoords();
    private final MotionEvent.PointerCoords _downPos1 = new MotionEvent.PointerCoords();
    private final MotionEvent.PointerCoords _currPos0 = new MotionEvent.PointerCoords();
    private final MotionEvent.PointerCoords _currPos1 = new MotionEvent.PointerCoords();
    /**
     * Vectors from the first to the second finger at pinch start and now; the signed angle between
     * them is the rotation delta.
     */
    private final Float2 _pinOrgVector = new Float2();
    private final Float2 _pinCurrVector = new Float2();
    /**
     * Only one worker thread, so HitTestTasks from checkHighlight run one at a time in the order
     * they were submitted.
     */
    private ExecutorService _singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * While true, onInterceptTouchEvent does not end the session when a touch lands outside the
     * floating block.
     */
    boolean mIsStartingFloat = false;

    public OverlapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long-press detection starts enabled; setLongPressEnable can switch it off later.
        _gestureDetector = new GestureDetector(context, new OverlapGestureListener(this));
        _gestureDetector.setIsLongpressEnabled(true);
        // _background is built once here as a hidden, transparent, match-parent child; legacy
        // devices draw it with a software layer, and its own touches go to
        // FreeShapeTouchForwarder.
        _background = new AbsoluteLayout(getContext());
        if(com.htc.lucy.util.AppConfig.isLegacyAndroid) {
            _background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        _background.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        _background.setBackgroundColor(Color.argb(0, 0, 0, 0));
        _background.setVisibility(View.INVISIBLE);
        _background.setOnTouchListener(new FreeShapeTouchForwarder(this));
        addView(_background);
        _vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    /**
     * Tests a layer-space point against the free shape editor's rotated and scaled box: the point
     * is rotated back by the view rotation about the centre, divided by scale and compared with
     * the half-size. Example: a 200x100 editor rotated 90 degrees, unscaled, with the point 40 px
     * below centre gives dx 40, dy 0, which is inside because 40 < 100. The half-sizes use integer
     * division, so a width of 201 gives radius 100.
     */
    final boolean isPointInsideVF(float x, float y) {
        float radiusX = _freeShapeEditor.getWidth() / 2;
        float radiusY = _freeShapeEditor.getHeight() / 2;
        float centerX = _freeShapeEditor.getX() + _freeShapeEditor.getWidth() / 2.0f;
        float centerY = _freeShapeEditor.getY() + _freeShapeEditor.getHeight() / 2.0f;
        float vx = x - centerX;
        float vy = y - centerY;

        float rotate = _freeShapeEditor.getRotation() * DEGREE2RADIANT;
        float dx = (float)(vx*Math.cos(-rotate) - vy*Math.sin(-rotate));
        float dy = (float)(vx*Math.sin(-rotate) + vy*Math.cos(-rotate));
        dx /= _freeShapeEditor.getScaleX();
        dy /= _freeShapeEditor.getScaleY();

        return dx > -radiusX && dx < radiusX && dy > -radiusY && dy < radiusY;
    }

    /**
     * 是否可以進行文字選取
     * @param enable
     */
    public void setTextSelect(boolean enable) {
        this.enableTextSelect = enable;
    }

    /**
     * Detaches any previous document first so its host view loses the long-click listener, then
     * installs LongClickBlocker on the new host view; the document must not be null.
     */
    public void setDocument(com.htc.doc.layoutEngine.api.Document2 document)
    {
        resetDocument();
        _document = document;
        _document.getHostView().setOnLongClickListener(new LongClickBlocker(this));
    }
    
    /**
     * Does nothing when no document is set; otherwise removes the long-click listener before
     * dropping the reference.
     */
    public void resetDocument()
    {
        if (null != _document) {
            _document.getHostView().setOnLongClickListener(null);
            _document = null;
        }
    }

    public void setLongPressEnable(boolean enable) {
        _gestureDetector.setIsLongpressEnabled(enable);
    }

    /**
     * True exactly while an edit session is active.
     */
    public boolean isBlockOverlap() {
        return _context != null;
    }

    public void setOnHitTestCallback(ElementFinder callback) {
        _hitTestCallback = callback;
    }

    public void setOnStartCallback(SelectionListener callback) {
        _startCallback = callback;
    }

    public void setOnEditCallback(ElementListener callback) {
        _editCallback = callback;
    }

    public void setOnFinishCallback(StartCallback callback) {
        _finishCallback = callback;
    }
    
    public void setOnEditUICallback(ViewProvider callback) {
    	_editUICallback = callback;
    }
    
    public void setOnScrollCallback(LayoutListener callback) {
        _scrollCallback = callback;
    }
    
    public void setOnRequestBitmapCallback(BitmapLoader callback) {
        _requestBitmapCallback = callback;
    }
    
    public void setOnUpdateImageCallback(BitmapUploader callback) {
        _updateImageCallback = callback;
    }
    
    public void setOnPlugInEditCallback(TouchHandler callback) {
        _plugInEditCallback = callback;
    }

    /**
     * Decides whether this layer takes the touch stream away from its children, such as the web
     * view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the image editor is shown, its own views receive every touch and no session logic
        // runs.
        if (_imageEditor != null && _imageEditor.getVisibility() == View.VISIBLE)
            return false;
        
        // A touch outside the floating block ends the session; an unchanged block only has
        // adjustOrder called on it before finish(false).
        if (_context != null && !mIsStartingFloat) {
            //離開blockOverlap
            OverlapHit result = overlapHitTest(ev.getX(), ev.getY());
            if (result == OverlapHit.NotHit) {
                if (!_context.dirty)
                    _context.element.adjustOrder();
                finish(false);
            }
        }

        _gestureDetector.onTouchEvent(ev);

        // Returning true while a session is active routes the rest of the gesture to onTouchEvent;
        // after finish above _context is null, so the touch that ended the session passes through
        // to the children.
        return _context != null;
    }

    /**
     * The gesture detector sees every event; editing happens only while a session is active.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _gestureDetector.onTouchEvent(event);

        if (_context == null) {
            return false;
        }
        else {
            int action = event.getAction();
            long now = System.nanoTime();
            long duration = now - _context.lastTouchTime;
            // Events arriving within 10 ms of the last edited one are consumed without editing, so
            // a move 4 ms after the previous one is dropped; ACTION_UP always reaches edit so a
            // drag is always finished.
            if (duration < TOUCH_CHECK_TIME && action != MotionEvent.ACTION_UP) {
                return true;
            }
            else {
                _context.lastTouchTime = now;
                return edit(event);
            }
        }
    }

    /**
     * Starts a session for the block with this id: if a session already exists it reports false at
     * once; otherwise it builds a HitResult from the area helper and the current scroll in
     * document units and hands it to startImp. Example: scroll (300, 600) at zoom 1.5 gives
     * document point (200, 400). Any exception also reports false.
     */
    public void start(String elementId, WebViewState callback, ResultCallback finishCallback) {
        if (_context != null) {
            if (finishCallback != null)
                finishCallback.onResult(false);
            return;
        }
        try {
            EditorWebView webView = ((EditorWebView)_document.getHostView());
            float scale = webView.getCurrentScale();
            int docX = (int)(webView.getScrollX() / scale);
            int docY = (int)(webView.getScrollY() / scale);

            com.htc.doc.layoutEngine.api.HitResult hitResult = new com.htc.doc.layoutEngine.api.HitResult();
            hitResult.element = _document.getAreaHelper().getBlockElement(elementId);
            hitResult.area = _document.getAreaHelper().getArea(hitResult.element.owner());
            startImp(hitResult, docX, docY, false, false, callback, finishCallback);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (finishCallback != null)
                finishCallback.onResult(false);
        }
    }

    /**
     * Finds the block under a document point in priority order: the hit-test callback, then
     * editable versus floating areas, then collage areas as a fallback. On an exception it returns
     * whatever editable or floating hit was found before the failure.
     */
    final com.htc.doc.layoutEngine.api.HitResult documentHitTest(int x, int y, String excludeAreaId)
    {
        com.htc.doc.layoutEngine.api.HitResult result = null;
        try {
            com.htc.doc.layoutEngine.api.AreaHelper helper = _document.getAreaHelper();

            if (_hitTestCallback != null)
                result = _hitTestCallback.findElementAt(x, y);

            if (result == null) {
                result = helper.hitTestElement(new com.htc.doc.layoutEngine.api.Pair2<Integer>(x,y), TOUCH_TEST_AREA, TOUCH_TEST_AREA, "htc-editableArea");
                com.htc.doc.layoutEngine.api.HitResult hitFloatingArea = helper.hitTestElement(new com.htc.doc.layoutEngine.api.Pair2<Integer>(x,y), TOUCH_TEST_AREA, TOUCH_TEST_AREA, "htc-floatingArea");

                // The floating hit wins when nothing editable was hit or when its order is at
                // least the editable element's; equal orders such as 3 and 3 pick the floating
                // one.
                if (result == null || 
                        (result != null && hitFloatingArea != null && hitFloatingArea.element.order() >= result.element.order()))
                    result = hitFloatingArea; //若floating order >= reflow,選取floating
                // Rejecting the excluded block leaves result null, so the collage hit test below
                // runs instead.
                if (result != null && result.element.id().equals(excludeAreaId))
                    result = null; //同一block無法選兩次
            }
            if (result != null)
                return result;

            return helper.hitTestElement(new com.htc.doc.layoutEngine.api.Pair2<Integer>(x,y), TOUCH_TEST_AREA, TOUCH_TEST_AREA, "htc-collagearea");
        }
        catch (Exception e) {
        	e.printStackTrace();
        	return result;
        }
    }
    
    /**
     * Validates the hit and launches StartFloatTask for image, Zoe and audio blocks; any other
     * outcome reports false through finishCallback when one is given.
     */
    final void startImp(com.htc.doc.layoutEngine.api.HitResult result,
            int touchDocX, 
            int touchDocY, 
            boolean isSizeMode,
            boolean isFreeDraw,
            WebViewState callback,
            ResultCallback finishCallback) {
        if (result == null) {
            if (finishCallback != null)
                finishCallback.onResult(false);
            return;
        }   
        if (DEBUG) Logger2.logInfo("Lucy", "startImp");
        try {
            // A block the plug-in editor can edit is left to it, and this layer reports false.
            if (_plugInEditCallback != null && _plugInEditCallback.canEdit(result)) {
                if (finishCallback != null)
                    finishCallback.onResult(false);
                return;
            }

            String blockType = result.element.type();
            if (!blockType.equals("ImageBlockElement") && !blockType.equals("ZoeBlockElement") && !blockType.equals("AudioBlockElement")) {
                if (finishCallback != null)
                    finishCallback.onResult(false);
            }
            else {//img block
                // An active plug-in edit is ended before floating begins.
                if (_plugInEditCallback != null && _plugInEditCallback.isActive())
                    _plugInEditCallback.onTouchEnd();

                Runnable startFloating = new StartFloatTask(this,
                        result, callback, isSizeMode, touchDocX, touchDocY, isFreeDraw, finishCallback);

                // StartFloatTask runs off the main thread: on a new thread when called from the
                // main looper, inline when already on a worker.
                if (Looper.getMainLooper().equals(Looper.myLooper())) {
                    Thread thread = new Thread(startFloating);
                    thread.start();
                }
                else {
                    startFloating.run();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            post(new ClearContextTask(this,finishCallback));//可能是null
        }
    }
    
    /**
     * Classifies a layer-space touch against the floating block: the block centre is its document
     * position times zoom minus scroll, the point is rotated back by the view rotation, and the
     * result is compared with the scaled half-size. Example: rotation 90 degrees and a point 10 px
     * below centre gives dx 10, dy 0. Inside the box, a point near any corner counts as a control
     * point.
     */
    final OverlapHit overlapHitTest(float x, float y) {
        if (_overlapBlock == null)
            return OverlapHit.NotHit;
        
        OverlapHit result = OverlapHit.NotHit;        
        EditorWebView webView = ((EditorWebView)_document.getHostView());
        float scale = webView.getCurrentScale();

        // Selection margin and handle size are both scaled by half the current zoom.
        int offset = (int)(EditingItemView.SELECTION_MARGIN * (scale / 2));
        int buttonHalfSize = (int)(EditingItemView.getHandleSize(getContext()) * (scale / 2));
            
        float cx = _context.position.first * scale - webView.getScrollX();
        float cy = _context.position.second * scale - webView.getScrollY();
        float w = _overlapBlock.getLayoutWidth() / 2 * _overlapBlock.getScaleX();
        float h = _overlapBlock.getLayoutHeight() / 2 * _overlapBlock.getScaleY();
        
        float vx = x - cx;
        float vy = y - cy;
        
        float rotate = _overlapBlock.getRotation();
        rotate *= DEGREE2RADIANT;
        float sin = (float)Math.sin(-rotate);
        float cos = (float)Math.cos(-rotate);
        float dx = vx * cos - vy * sin;
        float dy = vx * sin + vy * cos;
        //box test
        if (dx < -w || dy < -h || dx > w || dy > h) {
            return result;
        }
        result = OverlapHit.HitArea;
        
        // Each clause tests one corner square, where both coordinates lie within buttonHalfSize
        // plus offset of that corner.
        if (dx < -(w - buttonHalfSize - offset) && dy < -(h - buttonHalfSize - offset) || 
           dx > w - buttonHalfSize - offset && dy < -(h - buttonHalfSize - offset) || 
           dx < -(w - buttonHalfSize - offset) && dy > h - buttonHalfSize - offset || 
           dx > w - buttonHalfSize - offset && dy > h - buttonHalfSize - offset) {
            result = OverlapHit.HitControlPoint;
        }
        return result;
    }
    
    /**
     * Only image blocks can be free-draw objects; the MediaBlock cast is reached only after the
     * type check.
     */
    final boolean isFreeDrawObject() {
        return _context.element.type().equals("ImageBlockElement") &&
                ((com.htc.doc.layoutEngine.api.MediaBlock)_context.element).isFreeDrawObject();
    }

    /**
     * Computes the four corners of the rotated block, inset by the selection margin times the view
     * scale, in zoomed document pixels, and reports whether every corner lies between zero and
     * bounds derived from _context.originX and _context.originY multiplied by zoom.
     */
    final boolean isContain() {
        EditorWebView webView = ((EditorWebView)_document.getHostView());
        float scale = webView.getCurrentScale();

        int offset = (int)(EditingItemView.SELECTION_MARGIN * (scale / 2));

        float cx = _context.position.first * scale;
        float cy = _context.position.second * scale;
        float w = _overlapBlock.getLayoutWidth() / 2 - offset * _overlapBlock.getScaleX();
        float h = _overlapBlock.getLayoutHeight() / 2 - offset * _overlapBlock.getScaleY();
        
        float rotate = _overlapBlock.getRotation() * DEGREE2RADIANT;
        float sin = (float)Math.sin(rotate);
        float cos = (float)Math.cos(rotate);
        float x0 = cx + (-w * cos - -h * sin);
        float y0 = cy + (-w * sin + -h * cos);
        float x1 = cx + (w * cos - -h * sin);
        float y1 = cy + (w * sin + -h * cos);
        float x2 = cx + (w * cos - h * sin);
        float y2 = cy + (w * sin + h * cos);
        float x3 = cx + (-w * cos - h * sin);
        float y3 = cy + (-w * sin + h * cos);
        
        float maxY = _context.originX * scale;
        float maxX = scale * _context.originY;
        //all four corners inside the document
        if (0 <= x0 && x0 <= maxX &&
            0 <= x1 && x1 <= maxX &&
            0 <= x2 && x2 <= maxX &&
            0 <= x3 && x3 <= maxX &&
            0 <= y0 && y0 <= maxY &&
            0 <= y1 && y1 <= maxY &&
            0 <= y2 && y2 <= maxY &&
            0 <= y3 && y3 <= maxY) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Dispatches one touch event: a second finger may switch into pinch mode, ACTION_DOWN chooses
     * move or scale mode from the hit test, and later events go to the handler of the chosen mode.
     * Exceptions are logged and the event is still consumed.
     */
    private boolean edit(MotionEvent event) {
        long start = DEBUG ? System.nanoTime() : 0;
        try{
        int action = event.getAction();
        
        // Pinch starts only once per gesture, for scalable blocks, when a second pointer appears;
        // it records the finger vector, its length, the current scale and rotation, and the block
        // centre.
        if (_context.isScalable) {//pin mode
            if (_context.mode != EditMode.PinMode && event.getPointerCount() > 1) {
                event.getPointerCoords(0, _downPos0);
                event.getPointerCoords(1, _downPos1);
                _pinOrgVector.x = _downPos1.x - _downPos0.x;
                _pinOrgVector.y = _downPos1.y - _downPos0.y;
                _pinOrgLenth = (float)Math.sqrt(_pinOrgVector.x * _pinOrgVector.x + _pinOrgVector.y * _pinOrgVector.y);

                _baseScale = _context.scale;
                _baseRotate = _context.rotation;
                _originX = (int)_overlapBlock.getX() + _overlapBlock.getLayoutWidth() / 2;
                _originY = (int)_overlapBlock.getY() + _overlapBlock.getLayoutHeight() / 2;
                _context.mode = EditMode.PinMode;
            }
        }
        
        if (action == MotionEvent.ACTION_DOWN) {
            OverlapHit testResult = overlapHitTest(event.getX(), event.getY());
            // The move offset keeps the grab point fixed under the finger: block centre 500 and
            // touch at document 480 give offset 20, so a later touch at 530 places the centre at
            // 550.
            if (testResult == OverlapHit.HitArea) {//進去move mode
                EditorWebView webView = (EditorWebView)_document.getHostView();

                float scale = webView.getCurrentScale();
                int docX = (int)((event.getX() + webView.getScrollX()) / scale);
                int docY = (int)((event.getY() + webView.getScrollY()) / scale);

                _context.moveOffset.first = _context.position.first - docX;
                _context.moveOffset.second = _context.position.second - docY;
                _context.mode = EditMode.MoveMode;
            }
            else if (testResult == OverlapHit.HitControlPoint) {
                if (_context.isScalable == true) {//進去scale mode
                    _originX = (int)_overlapBlock.getX() + _overlapBlock.getLayoutWidth() / 2;
                    _originY = (int)_overlapBlock.getY() + _overlapBlock.getLayoutHeight() / 2;

                    float vx = _originX - event.getX();
                    float vy = _originY - event.getY();
                    _pinOrgLenth = (float)Math.sqrt(vx * vx + vy * vy);
                    _baseScale = _context.scale;
                    _context.mode = EditMode.ScaleMode;
                }
            }
        }
        else if (_context.mode == EditMode.PinMode) {//pin mode
            pinEdit(event);
        }
        else if (_context.mode == EditMode.MoveMode) {//move mode
            move(event);
        }
        else if (_context.mode == EditMode.ScaleMode) {//scale mode
            scale(event);
        }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::edit] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
        return true;
    }
    
    /**
     * Handles events in pinch mode: two-finger moves change scale and rotation, pointer down and
     * up events re-anchor the starting vector, and ACTION_UP hands the result to tryDragIn with
     * PinEditCallback.
     */
    private void pinEdit(MotionEvent event) {
        long start = System.nanoTime();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
            {
                event.getPointerCoords(0, _currPos0);
                if (event.getPointerCount() > 1) {
                    event.getPointerCoords(1, _currPos1);
                    _pinCurrVector.x = _currPos1.x - _currPos0.x;
                    _pinCurrVector.y = _currPos1.y - _currPos0.y;

                    _pinCurrLenth = (float)Math.sqrt(_pinCurrVector.x * _pinCurrVector.x + _pinCurrVector.y * _pinCurrVector.y);
                    EditorWebView webView = (EditorWebView)_document.getHostView();
                    // New scale is the base scale times the ratio of finger distances; base 1.0
                    // with fingers going from 200 to 300 px apart gives 1.5.
                    float scale = _baseScale * (_pinCurrLenth / _pinOrgLenth);
                    float blockW = _context.elementWidth * scale * webView.getCurrentScale();
                    float blockH = _context.elementHeight * scale * webView.getCurrentScale();
                    
                    boolean canScale;
                    float max_s_size = MAX_SCALE_SIZE * webView.getCurrentScale();
                    float min_s_size = MIN_SCALE_SIZE * webView.getCurrentScale();

                    // Blocks smaller than 20 units on either side get the 5x ceiling, all others
                    // 2x; both limits are exclusive.
                    if (_context.elementWidth < SMALL_ELEMENT_SIZE || _context.elementHeight < SMALL_ELEMENT_SIZE) {
                        canScale = scale < MAX_SCALE_FOR_SMALL_ELEMENT;
                    }
                    else {
                        canScale = scale < MAX_SCALE;
                    }

                    // Growing is valid up to 960 units per side; shrinking below 1 also needs at
                    // least one side to stay at 150 or more, all times zoom. Example: a 400x300
                    // element at zoom 1 and scale 1.5 gives 600x450, which is accepted.
                    boolean isValid = (scale >= 1 || min_s_size <= blockW || min_s_size <= blockH) && blockW <= max_s_size && blockH <= max_s_size;
                    
                    if (canScale && isValid) {//maxscale
                        _context.scale = scale;
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                                (int)Math.floor(_context.elementWidth * _context.scale * webView.getCurrentScale()),
                                (int)Math.floor(_context.elementHeight * _context.scale * webView.getCurrentScale()),
                                0, 0);
                        _overlapBlock.updateLayout(params);
                        _overlapBlock.setX(((float)_context.position.first - (float)Math.floor(_context.elementWidth * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollX());
                        _overlapBlock.setY(((float)_context.position.second - (float)Math.floor(_context.elementHeight * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollY());
                        _overlapBlock.setPivotX(_overlapBlock.getLayoutWidth() / 2.0f + 1.0f);
                        _overlapBlock.setPivotY(_overlapBlock.getLayoutHeight() / 2.0f + 1.0f);
                    }

                    // Rotation is applied even when the scale was rejected; fingers moving from
                    // vector (100, 0) to (0, 100) add 90 degrees to the base rotation.
                    double angle = Math.atan2(_pinCurrVector.y, _pinCurrVector.x) -
                            Math.atan2(_pinOrgVector.y, _pinOrgVector.x);

                    float rotate = (float)(angle * (180.0f / Math.PI)) + _baseRotate;
                    _context.rotation = rotate;
                    _overlapBlock.setRotation(rotate);
                    _context.dirty = true;
                }
                
                // Highlight checking is requested on every move, even with one finger down,
                // subject to its own 300 ms throttle.
                checkHighlight(null);
            }
            break;
            // A second finger landing restarts the reference vector from the stored first-finger
            // position, so scale and rotation continue from their current values.
            case ACTION_POINTER_2_DOWN:
            {
                event.getPointerCoords(1, _downPos1);
                _pinOrgVector.x = _downPos1.x - _downPos0.x;
                _pinOrgVector.y = _downPos1.y - _downPos0.y;
                _pinOrgLenth = (float)Math.sqrt(_pinOrgVector.x * _pinOrgVector.x + _pinOrgVector.y * _pinOrgVector.y);

                _baseScale = _context.scale;
                _baseRotate = _context.rotation;
            }
            break;
            case ACTION_POINTER_1_DOWN:
            {
                event.getPointerCoords(0, _downPos0);
            }
            break;
            // When the first finger lifts, the former second finger becomes index 0, so its down
            // position takes the first slot.
            case ACTION_POINTER_1_UP:
            {
                _downPos0.x = _downPos1.x;
                _downPos0.y = _downPos1.y;
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                tryDragIn(null, false, new PinEditCallback(this, start));
            }
            break;
            default:
            break;
        }
        
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::pinEdit] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }
    
    /**
     * Handles events in move mode: each ACTION_MOVE converts the clamped touch point into document
     * units, applies the move offset and repositions the view; any other action ends the drag
     * through tryDragIn.
     */
    private void move(MotionEvent event) {

        if (_overlapBlock == null)
            return;

        long start = System.nanoTime();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // The touch is clamped to this layer, so x of -15 becomes 0 and y beyond the height
            // becomes the height.
            if (x < 0)
                x = 0;
            else if (x > getWidth())
                x = getWidth();
            if (y < 0)
                y = 0;
            else if (y > getHeight())
                y = getHeight();
            // The last clamped screen y is kept in the context.
            _context.touchY = y;

            try {
                EditorWebView webView = ((EditorWebView)_document.getHostView());
                float scale = webView.getCurrentScale();
                float scrollX = webView.getScrollX();
                float scrollY = webView.getScrollY();

                // Screen to document conversion: touch x 100 with scroll 500 at zoom 2 gives
                // document x 300, and the move offset is added afterwards.
                int docX = (int)((x + scrollX) / scale);
                int docY = (int)((y + scrollY) / scale);
                int moveX = docX + _context.moveOffset.first;
                int moveY = docY + _context.moveOffset.second;

                // pendingUpdate (x) and ignoreOverlap (y) lock an axis. A locked axis keeps both its stored position
                // and its on-screen coordinate.
                if (_context.pendingUpdate) {
                    // The x position and view x change only while pendingUpdate is true.
                    _context.position.first = moveX;
                    _overlapBlock.setX(((float)moveX - (float)Math.floor(_context.elementWidth * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollX());
                }
                if (_context.ignoreOverlap) {
                    // The y position and view y change only while ignoreOverlap is true.
                    _context.position.second = moveY;
                    _overlapBlock.setY(((float)moveY - (float)Math.floor(_context.elementHeight * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollY());
                }
                _context.dirty = true;

                // The auto-scroll check is handed to checkHighlight inside MoveCallback; when the
                // 300 ms throttle skips the hit test, that callback is never used.
                AutoScrollTask scrollCheck = new AutoScrollTask(this);
                checkHighlight(new MoveCallback(this, scrollCheck, start));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Every action other than ACTION_MOVE reaching here, such as up, cancel or a pointer
            // change, ends the drag.
            tryDragIn(null, false, new ResetMoveCallback(this));
        }
    }
    
    /**
     * Handles events in handle-drag mode: the scale follows the touch's distance from the block
     * centre captured at ACTION_DOWN, with the same limits as pinEdit, and any non-move action
     * ends the drag through tryDragIn.
     */
    private void scale(MotionEvent event) {
        if (_overlapBlock == null)
            return;
        
        long start = System.nanoTime();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            EditorWebView webView = ((EditorWebView)_document.getHostView());
            float vx = event.getX() - _originX;
            float vy = event.getY() - _originY;
            
            _pinCurrLenth = (float)Math.sqrt(vx * vx + vy * vy);
            // A touch that started 100 px from the centre and is now 150 px away scales the base
            // by 1.5.
            float scale = _baseScale * (_pinCurrLenth / _pinOrgLenth);
            float blockW = _context.elementWidth * scale * webView.getCurrentScale();
            float blockH = _context.elementHeight * scale * webView.getCurrentScale();
            
            boolean canScale;
            float max_s_size = MAX_SCALE_SIZE * webView.getCurrentScale();
            float min_s_size = MIN_SCALE_SIZE * webView.getCurrentScale();
            
            if (_context.elementWidth < SMALL_ELEMENT_SIZE || _context.elementHeight < SMALL_ELEMENT_SIZE) {
                canScale = scale < MAX_SCALE_FOR_SMALL_ELEMENT;
            }
            else {
                canScale = scale < MAX_SCALE;
            }
                    
            boolean isValid = (scale >= 1 || min_s_size <= blockW || min_s_size <= blockH) && blockW <= max_s_size && blockH <= max_s_size;
            
            if (canScale && isValid) {//maxscale
                _context.scale = scale;
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        (int)Math.floor(_context.elementWidth * _context.scale * webView.getCurrentScale()),
                        (int)Math.floor(_context.elementHeight * _context.scale * webView.getCurrentScale()),
                        0, 0);
                _overlapBlock.updateLayout(params);
                _overlapBlock.setX(((float)_context.position.first - (float)Math.floor(_context.elementWidth * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollX());
                _overlapBlock.setY(((float)_context.position.second - (float)Math.floor(_context.elementHeight * _context.scale / 2)) * webView.getCurrentScale() - webView.getScrollY());
                _overlapBlock.setPivotX(_overlapBlock.getLayoutWidth() / 2.0f + 1.0f);
                _overlapBlock.setPivotY(_overlapBlock.getLayoutHeight() / 2.0f + 1.0f);
                // The highlight is rechecked only when the new scale was actually applied.
                checkHighlight(new ScaleDoneCallback(this, start));
            }
        }
        else {
            tryDragIn(null, false, new ResetStateCallback(this));
        }
    }
    
    /**
     * Starts an asynchronous highlight hit test for the current position and move offset on the
     * single-thread executor, at most once per 300 ms. When throttled, or when no block is
     * floating, it returns false and the callback is not used, so callers cannot count on it
     * running.
     */
    final boolean checkHighlight(TaskCallback callback) {
        if (_overlapBlock != null) {//如果不為overlap狀態,highlight不測
            com.htc.doc.layoutEngine.api.Pair2<Integer> point = _context.position;
            com.htc.doc.layoutEngine.api.Pair2<Integer> moveOffset = _context.moveOffset;
            
            long now = System.nanoTime();
            long duration = now - _context.lastHighlightTime;
            if (duration < HIGHLIGHT_CHECK_TIME)//不合法
                return false;
            _context.lastHighlightTime = now;

            HitTestTask checkHightlight = new HitTestTask(this, callback);
            checkHightlight.executeOnExecutor(_singleExecutor, point, moveOffset);
            return true;
        }
        return false;
    }
    
    /**
     * Hands the edited block to DragInRunnable, on a new thread when called from the main looper.
     * If nothing changed, finishCallback completes at once on the calling thread and checkFail is
     * never run.
     */
    final void tryDragIn(Runnable checkFail, boolean isMove, TaskCallback finishCallback) {
        if (!_context.dirty) {//nothing was changed
            if (finishCallback != null) finishCallback.onComplete();
            return;
        }
        
        Runnable tryDragIn = new DragInRunnable(this, isMove, finishCallback, checkFail);
        
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Thread thread = new Thread(tryDragIn);
            thread.start();
        } else {
            tryDragIn.run();
        }
    }
    
    /**
     * Enables or disables the footer's done button; nothing happens if the footer or the button is
     * missing.
     */
    final void setFooterDoneEnable(boolean enable) {
        if (_footer != null) {
            if (_footer.findViewById(R.id.landing_operationbar_done) != null) {
                _footer.findViewById(R.id.landing_operationbar_done).setEnabled(enable);
            }
        }
    }

    /**
     * Ends the session: it shows the element again, clears its highlight, re-measures reflow areas
     * after editable changes, optionally leaves the dropped view briefly on the web view, removes
     * the menus, dialog and image editor, and notifies the finish callback. The finally block
     * clears every session field under mLock and stamps the release time even when a step throws
     * or no session exists.
     */
    public void finish(boolean isCancel) {
        long start = DEBUG ? System.nanoTime() : 0;
        try {
            if (_context != null) {
                if (_context.element != null) {
                    _context.element.hiddenOverlap(false);
                    _context.element.dragEnd();
                }
                //hide highlight
                _document.getAreaHelper().highlightArea(false, _context.areaType);
                // Changed blocks in an editable area make every reflow area in the session
                // re-measure its content.
                if (_context.dirty && _context.areaType.equals("htc-editableArea"))  {//更新数据
                    for (String id : _context.areas.keySet()) {
                        ((com.htc.doc.layoutEngine.api.ReflowArea)_context.areas.get(id)).measureContentArea();
                    }
                }
                if (_overlapBlock != null) {
                    EditingItemView moveView = _overlapBlock;

                    //復原overlap block
                    _background.removeView(moveView);
                    // The dropped view moves from this layer into the web view so it stays visible
                    // until the document re-renders; RemoveOverlapViewRunnable and
                    // OverlapInfoCallback take it down later.
                    if (_context.keepOverlapView) {
                        EditorWebView webView = (EditorWebView)_document.getHostView();
                        float scale = webView.getCurrentScale();

                        //edit view前處理
                        moveView.setStrokeVisible(false);
                        moveView.setFillVisible(false);
                        moveView.setHandlesVisible(false);

                        // No scroll is subtracted here because the view is now a child of the
                        // scrolled web view, whose children use content coordinates.
                        moveView.setX(((float)_context.position.first - (float)Math.floor(_context.elementWidth * _context.scale / 2)) * scale);
                        moveView.setY(((float)_context.position.second - (float)Math.floor(_context.elementHeight * _context.scale / 2)) * scale);

                        com.htc.doc.layoutEngine.api.Overlappable edit = _context.element;
                        com.htc.doc.layoutEngine.api.Pair2<Integer> finalPosition = _context.position;
                        if (com.htc.lucy.util.AppConfig.isLegacyAndroid) {
                            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        webView.addView(moveView);
                        
                        postDelayed(new RemoveOverlapViewRunnable(this, webView, moveView), OVERLAP_REMOVE_TIME);
                        _document.setOnContentChangedListener(new OverlapInfoCallback(this, edit, finalPosition, webView, moveView));
                    }
                    _background.setVisibility(View.INVISIBLE);
                    resetMenu();

                    if (_dialog != null) {
                        _dialog.dismiss();
                    }
                    
                    removeImageEditor();
                }
                // The callback gets the element id when an element exists, or null otherwise,
                // along with the cancel flag.
                if (_finishCallback != null) {
                    if (_context != null && _context.element != null)
                        _finishCallback.onStartDone(_context.element.id(), isCancel);
                    else
                        _finishCallback.onStartDone(null, isCancel);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Clearing happens together under the shared lock so other code holding mLock sees
            // either the whole session or none of it.
            synchronized (mLock) {
                _overlapBlock = null;
                _dialog = null;
                _toolBar = null;
                _footer = null;
                _context = null;
                if (DEBUG) Logger2.logInfo("Lucy", "_context = null when finish");
            }
            _contextReleaseTime = System.nanoTime();
        }
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::finish] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }
    
    /**
     * Builds the floating view for the session's element: image and Zoe blocks use the original
     * bitmap and become scalable, while audio blocks get a drawn card and stay fixed-size. The
     * view is then sized from element size times session scale times zoom, placed at the element's
     * centre and shown on _background. Returns quietly if no session exists and throws when no
     * bitmap can be made.
     */
    final void prepareOverlap(com.htc.doc.layoutEngine.api.OverlapInfo info,
            String orgImgURL,
            String title, String singer) throws Exception {
        long start = DEBUG ? System.nanoTime() : 0;
        if (_context == null)
            return;
        
        EditorWebView webView = ((EditorWebView)_document.getHostView());
        float scale = webView.getCurrentScale();
        int elementW = _context.elementWidth;
        int elementH = _context.elementHeight;
        
        _overlapBlock = new EditingItemView(getContext());
        Bitmap bitmap = null;

        if (_context.element.type().equals("ImageBlockElement") || _context.element.type().equals("ZoeBlockElement")) {
            long start1 = DEBUG ? System.nanoTime() : 0;
            com.htc.doc.layoutEngine.api.MediaBlock block = (com.htc.doc.layoutEngine.api.MediaBlock)_context.element;

            // The bitmap callback acts as a cache and is consulted only when a URL is given.
            if (_requestBitmapCallback != null && !TextUtils.isEmpty(orgImgURL)) {
                bitmap = _requestBitmapCallback.loadBitmap(orgImgURL);
                if (bitmap != null)
                    Logger2.logInfo("Performance", "[OverlapLayer::prepareOverlap] imageBmp is from cache");
                else
                    Logger2.logInfo("Performance", "[OverlapLayer::prepareOverlap] cannot get imageBmp from cache");
            }
    
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                NoteUtils.resetDecodeOptions(options);
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = false;
    
                // The URL's path is decoded as a local file at full size in ARGB_8888; a URL that
                // fails to parse throws out of this method.
                bitmap = BitmapFactory.decodeFile(new URL(orgImgURL).getPath(), options);
                if (bitmap == null)
                    throw new Exception("imageBmp is null");
            }
            
            _context.isScalable = true;
    
            if (DEBUG) {
                long spend = System.nanoTime() - start1;
                if (spend > PERFORMANCE_LIMIT)
                    Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::prepareOverlap] load bitmap spend %f ms",
                            (double)spend / 1000 / 1000));
            }
    
            _overlapBlock.setHandlesVisible(true);
            _overlapBlock.setOffsetX(-1.0f);
            _overlapBlock.setOffsetY(-1.0f);
        }
        else if (_context.element.type().equals("AudioBlockElement")) {
            // The audio card is drawn at zoomed pixel size; an element of 320x70 at zoom 2 gives a
            // 640x140 bitmap.
            int actualW = (int)(elementW * scale);
            int actualH = (int)(elementH * scale);
            try {
                bitmap = Bitmap.createBitmap(actualW, actualH, Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError e) {
                Logger2.logErrorThrowable("Lucy", "Unable to allocate a bitmap. OutOfMemoryError.", e);
                bitmap = null;
            }
            if (bitmap == null) {
                Logger2.logError("Debug", "[OverlapLayer::prepareOverlap] imageBmp is null !!");
                throw new Exception("imageBmp is null");
            }
            Canvas cv = new Canvas(bitmap);
            // The card is a grey frame filled with a lighter inset at one zoomed unit, with title
            // and singer text scaled by zoom.
            cv.drawARGB(0xFF, 215, 215, 215);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setARGB(0xFF, 237, 237, 237);
            cv.drawRect(1.0f * scale, 1.0f * scale, cv.getWidth() - 1.0f * scale, cv.getHeight() - 1.0f * scale, paint);
            
            paint.setARGB(0xFF, 0, 0, 0);
            paint.setTextSize(25.0f * scale);
            cv.drawText(title, 15.0f * scale, 28.0f * scale, paint);
            
            paint.setARGB(0xFF, 113, 113, 113);
            paint.setTextSize(17.5f * scale);
            paint.setTextScaleX(1.1f);
            cv.drawText(singer, 16.0f * scale, 56.0f * scale, paint);
            
            // Moves the origin to the right end of the card; with width 640, height 140 and zoom
            // 2, x becomes 502, so the 130-pixel square with the play triangle sits at the right
            // edge.
            cv.translate(bitmap.getWidth() - bitmap.getHeight() + 1.0f * scale, 1.0f * scale);
            paint.setARGB(0xFF, 222, 222, 222);
            cv.drawRect(0, 0, 65 * scale, 65 * scale, paint);
            
            Path path = new Path();
            path.moveTo(20 * scale, 20 * scale);
            path.lineTo(20 * scale, 44.5f * scale);
            path.lineTo(45.5f * scale, 31.0f * scale);
            path.lineTo(20 * scale, 20.0f * scale);
            
            paint.setStyle(Paint.Style.FILL);
            paint.setARGB(0xFF, 58, 133, 8);
            cv.drawPath(path, paint);

            // Audio cards get padding of 14 units times zoom/2 and a visible shadow.
            _overlapBlock.setPadding((int) (PADDING_SIZE * (scale / 2)));
            _overlapBlock.setShadowVisible(true);
            _overlapBlock.setOffsetX(-1.0f);
            _overlapBlock.setOffsetY(-3.0f);
            _context.isScalable = false;
        }
        else {
            assert false;
        }
        _overlapBlock.setScale(scale);
        _overlapBlock.setStrokeVisible(true);
        _overlapBlock.setImageBitmap(bitmap);
        _overlapBlock.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Layout size is floored: element width 201 at scale 1 and zoom 1.5 gives
        // (int)Math.floor(301.5) = 301 pixels.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                (int)Math.floor(elementW * _context.scale * scale),
                (int)Math.floor(elementH * _context.scale * scale),
                0, 0);
        _overlapBlock.updateLayout(layoutParams);
        // The view's left edge is the element centre minus half its scaled width, in zoomed pixels
        // minus scroll; centre 300, width 200, scale 1, zoom 2 and scroll 100 give x = 300.
        _overlapBlock.setX(((float)(info.box.left + info.position.first) - (float)Math.floor(elementW * _context.scale / 2)) * scale - webView.getScrollX());
        _overlapBlock.setY(((float)(info.box.top + info.position.second) - (float)Math.floor(elementH * _context.scale / 2)) * scale - webView.getScrollY());
        
        // The pivot sits at the layout centre plus one pixel, so rotations turn about the block's
        // middle.
        _overlapBlock.setPivotX(_overlapBlock.getLayoutWidth() / 2.0f + 1.0f);
        _overlapBlock.setPivotY(_overlapBlock.getLayoutHeight() / 2.0f + 1.0f);
        
        _overlapBlock.setRotation(_context.rotation);
        
        // _background becomes visible and rises above the other children before the block is added
        // on top.
        _background.setVisibility(View.VISIBLE);
        _background.bringToFront();
        _background.addView(_overlapBlock);
        _overlapBlock.bringToFront();
        
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::prepareOverlap] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }

    //調整overlap大小,位置,旋轉
    final void sizeChangeOverlap(float scale, float blockY,
            com.htc.doc.layoutEngine.api.OverlapInfo sizeInfo,
            String title, String singer) throws Exception {
        // Reloads the session geometry from the layout engine's OverlapInfo after a size change,
        // redraws an audio card at the current zoom, re-lays out the floating view and re-enables
        // the toolbar. A null sizeInfo leaves everything unchanged.
        long start = DEBUG ? System.nanoTime() : 0;
        if (sizeInfo == null)
            return;
        
        EditorWebView webView = ((EditorWebView)_document.getHostView());
        float currentScale = webView.getCurrentScale();
        // Element size comes from offsetX and offsetY, scale from scaleFactor.first and rotation
        // from ratio; position is the box origin plus the in-box position, and the move offset is
        // reset to zero.
        _context.elementWidth = sizeInfo.offsetX;
        _context.elementHeight = sizeInfo.offsetY;

        _context.order = sizeInfo.order;
        _context.scale = (float)sizeInfo.scaleFactor.first.doubleValue();
        _context.rotation = (float)sizeInfo.ratio;
        _context.position = new com.htc.doc.layoutEngine.api.Pair2<Integer>(sizeInfo.position.first + sizeInfo.box.left, sizeInfo.position.second + sizeInfo.box.top);
        _context.moveOffset = new com.htc.doc.layoutEngine.api.Pair2<Integer>(0, 0);
        int elementW = _context.elementWidth;
        int elementH = _context.elementHeight;
        
        // The scroll listener hears about the new geometry before the view is updated.
        if (_scrollCallback != null)
            _scrollCallback.onOverlapChanged(sizeInfo);
        
        // An audio card's pixel size depends on zoom, so it is redrawn with the same layout as in
        // prepareOverlap.
        if (_context.element.type().equals("AudioBlockElement")) {
            int actualW = (int)(elementW * currentScale);
            int actualH = (int)(elementH * currentScale);
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(actualW, actualH, Bitmap.Config.RGB_565);
            }
            catch (OutOfMemoryError e) {
                Logger2.logErrorThrowable("Lucy", "Unable to allocate new bitmap to scale image. OutOfMemoryError.", e);
                bitmap = null;
            }
            if (bitmap == null) {
                Logger2.logError("Debug", "[OverlapLayer::sizeChangeOverlap] imageBmp is null !!");
                throw new Exception("imageBmp is null");
            }
            Canvas cv = new Canvas(bitmap);
            cv.drawARGB(0xFF, 215, 215, 215);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setARGB(0xFF, 237, 237, 237);
            cv.drawRect(1.0f * currentScale, 1.0f * currentScale, cv.getWidth() - 1.0f * currentScale, cv.getHeight() - 1.0f * currentScale, paint);
            
            paint.setARGB(0xFF, 0, 0, 0);
            paint.setTextSize(25.0f * currentScale);
            cv.drawText(title, 15.0f * currentScale, 28.0f * currentScale, paint);
            
            paint.setARGB(0xFF, 113, 113, 113);
            paint.setTextSize(17.5f * currentScale);
            paint.setTextScaleX(1.1f);
            cv.drawText(singer, 16.0f * currentScale, 56.0f * currentScale, paint);
            
            cv.translate(bitmap.getWidth() - bitmap.getHeight() + 1.0f * currentScale, 1.0f * currentScale);
            paint.setARGB(0xFF, 222, 222, 222);
            cv.drawRect(0, 0, 65 * currentScale, 65 * currentScale, paint);
            
            Path path = new Path();
            path.moveTo(20 * currentScale, 20 * currentScale);
            path.lineTo(20 * currentScale, 44.5f * currentScale);
            path.lineTo(45.5f * currentScale, 31.0f * currentScale);
            path.lineTo(20 * currentScale, 20.0f * currentScale);
            
            paint.setStyle(Paint.Style.FILL);
            paint.setARGB(0xFF, 58, 133, 8);
            cv.drawPath(path, paint);

            _overlapBlock.setImageBitmap(bitmap);
        }

        // The stroke stays on and any drop highlight is cleared after a resize.
        _overlapBlock.setStrokeVisible(true);
        _overlapBlock.setHighlighted(false);
        _overlapBlock.setScaleType(ImageView.ScaleType.FIT_CENTER);

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                (int)Math.floor(_context.elementWidth * _context.scale * currentScale),
                (int)Math.floor(_context.elementHeight * _context.scale * currentScale),
                0, 0);
        _overlapBlock.updateLayout(layoutParams);
        _overlapBlock.setX(((float)(sizeInfo.position.first + sizeInfo.box.left) - (float)Math.floor(_context.elementWidth * _context.scale / 2)) * currentScale - webView.getScrollX());
        _overlapBlock.setY(((float)(sizeInfo.position.second + sizeInfo.box.top) - (float)Math.floor(_context.elementHeight * _context.scale / 2)) * currentScale - webView.getScrollY());
        
        _overlapBlock.setPivotX(_overlapBlock.getLayoutWidth() / 2.0f + 1.0f);
        _overlapBlock.setPivotY(_overlapBlock.getLayoutHeight() / 2.0f + 1.0f);
        
        _overlapBlock.setRotation(_context.rotation);

        // Toolbar buttons are re-enabled once the new geometry is applied.
        enableMenu(true);

        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::sizeChangeOverlap] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }

    /**
     * Runs SizeChangeRunnable on a new thread when called from the main looper, or inline on a
     * worker thread.
     */
    public void sizeChange(float scale, float blockY, TaskCallback finishCallback) {
        Runnable sizeChange = new SizeChangeRunnable(this, finishCallback, scale, blockY);
        
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Thread thread = new Thread(sizeChange);
            thread.start();
        }
        else {
            sizeChange.run();
        }
    }
    
    /**
     * Enables or disables each of the six toolbar buttons; buttons the toolbar lacks are skipped.
     */
    final void enableMenu(boolean enable) {
        if (_toolBar != null) {
            HtcImageButton button = null;
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_rectButton);
            if (button != null)
                button.setEnabled(enable);
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_circleButton);
            if (button != null)
                button.setEnabled(enable);
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_starButton);
            if (button != null)
                button.setEnabled(enable);
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_heartButton);
            if (button != null)
                button.setEnabled(enable);
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_freeButton);
            if (button != null)
                button.setEnabled(enable);
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_button);
            if (button != null)
                button.setEnabled(enable);
        }
    }
    
    /**
     * Returns every toolbar button to its off color and enabled state; does nothing without a
     * toolbar.
     */
    final void resetMenu() {
        if (_toolBar != null) {
            HtcImageButton button = null;

            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_rectButton);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_circleButton);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_starButton);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_heartButton);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_freeButton);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }
            button = (HtcImageButton) _toolBar.findViewById(R.id.reediting_button);
            if (button != null) {
                button.setColorOn(false);
                button.setEnabled(true);
            }

        }
    }
    
    /**
     * Chooses the top toolbar: frozen non-editable image blocks get only a confirm button, and
     * unlocked image blocks in an article get the five shape buttons with a fresh ShapeState;
     * other cases get no toolbar. The footer is always fetched and wired.
     */
    final void prepareMenu(boolean isFreeze, boolean isLockSize, boolean isArticle) {
        long start = DEBUG ? System.nanoTime() : 0;
        //最上的工具列
        //包括fragment template 與 一般處理
        if (!_context.areaType.equals("htc-editableArea") && isFreeze) {
        	if (_context.element.type().equals("ImageBlockElement")) {
        	    assert _editUICallback != null;
                _toolBar = _editUICallback.getBlockView(_context.areaType, true);
        
                HtcImageButton button1 = (HtcImageButton) _toolBar.findViewById(R.id.reediting_button);
                button1.setOnClickListener(new ConfirmClickListener(this));
            }
        }
        else if (_context.element.type().equals("ImageBlockElement") && isArticle && !isLockSize) {
            _context.shapeState = new ShapeState();
            assert _editUICallback != null;
            _toolBar = _editUICallback.getBlockView(_context.areaType, isFreeze);
            final HtcImageButton button  = (HtcImageButton) _toolBar.findViewById(R.id.reediting_rectButton);
            final HtcImageButton button1 = (HtcImageButton) _toolBar.findViewById(R.id.reediting_circleButton);
            final HtcImageButton button2 = (HtcImageButton) _toolBar.findViewById(R.id.reediting_starButton);
            final HtcImageButton button3 = (HtcImageButton) _toolBar.findViewById(R.id.reediting_heartButton);
            final HtcImageButton button4 = (HtcImageButton) _toolBar.findViewById(R.id.reediting_freeButton);

            button.setOnClickListener(new RectClipClickListener(this, button));
            button1.setOnClickListener(new CircleShapeClickListener(this, button1));
            button2.setOnClickListener(new StarShapeClickListener(this, button2));
            button3.setOnClickListener(new HeartShapeClickListener(this, button3));
            button4.setOnClickListener(new FreeShapeClickListener(this, button4));
        }

        //下面的工具列
        _footer = _editUICallback.getContentView();

        // Delete, done and cancel are enabled every time a menu is prepared, so a previous
        // disabled state never carries over.
        View deleteButton = _footer.findViewById(R.id.landing_operationbar_delete);
        deleteButton.setEnabled(true);
        deleteButton.setOnClickListener(new DeleteClickListener(this));

        View doneButton = _footer.findViewById(R.id.landing_operationbar_done);
        doneButton.setEnabled(true);
        doneButton.setOnClickListener(new SaveClickListener(this));

        View cancelButton = _footer.findViewById(R.id.landing_operationbar_cancel);
        cancelButton.setEnabled(true);
        cancelButton.setOnClickListener(new ConfirmExitClickListener(this));
        
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::prepareMenu] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }

    /**
     * Accepts an image only if it is not a GIF and its width-to-height ratio lies between 74/160
     * (about 0.46) and 337/180 (about 1.87). The size comes from the cache bitmap or a bounds-only
     * decode that allocates no pixels. If an exception occurs, aspect stays 0 and the image is
     * rejected.
     */
    final boolean isImageSizeValid(com.htc.doc.layoutEngine.api.MediaBlock element) {
        float aspect = 0;
        try {
            URL url = element.orgUrl();
            Bitmap bitmap = null;
            
            if (element.orgUrl().getPath().endsWith(".gif")) {
                return false;
            }

            if (_requestBitmapCallback != null) {
                bitmap = _requestBitmapCallback.loadBitmap(url.toString());
                if (bitmap != null)
                    Logger2.logInfo("Performance", "[OverlapLayer::isImageSizeValid] imageBmp is from cache");
                else 
                    Logger2.logInfo("Performance", "[OverlapLayer::isImageSizeValid] cannot get imageBmp from cache");
            }
    
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
    
                BitmapFactory.decodeFile(url.getFile(), options);
                aspect = options.outWidth / (float)options.outHeight;
            }
            else {
                aspect = bitmap.getWidth() / (float)bitmap.getHeight();
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        // A 1920x1080 image has aspect 1.78 and passes; a 1000x250 image has 4.0 and fails.
        if (aspect > 337f / 180 || aspect < 74f / 160) {
            return false;
        }
        return true;
    }

    /**
     * Returns the clip region: with isMirror set it is the clip editor's live rectangle; otherwise
     * it is the saved cropRect scaled by zoom/2, or the clip editor's maximum rectangle when no
     * crop is stored or reading it fails.
     */
    final Rect getImageEditorROI(boolean isMirror) {
        Rect roi = null;
        if (!isMirror) {//編輯後的
            try{
                JSONObject elementInfo = _context.elementData;
                if(!elementInfo.isNull("cropRect")) {
                    EditorWebView webView = ((EditorWebView)_document.getHostView());
                    float scale = webView.getCurrentScale();

                    roi = new Rect();
                    // Stored crop values are scaled by half the zoom, so left 100 at zoom 3
                    // becomes 150.
                    roi.left = (int)(elementInfo.getJSONObject("cropRect").getDouble("left") * (scale / 2));
                    roi.top = (int)(elementInfo.getJSONObject("cropRect").getDouble("top") * (scale / 2));
                    roi.right = (int)(elementInfo.getJSONObject("cropRect").getDouble("right") * (scale / 2));
                    roi.bottom = (int)(elementInfo.getJSONObject("cropRect").getDouble("bottom") * (scale / 2));
                }
                else {
                    roi = ((ClipEditor)_clipEditor).getMaxRect();
                }
            }
            catch (Exception e) {
                roi = ((ClipEditor)_clipEditor).getMaxRect();
                e.printStackTrace();
            }
        }
        else {//編輯過程
            roi = ((ClipEditor)_clipEditor).getRect();
        }
        return roi;
    }
    
    /**
     * Maps a shape type to a frame from the shape source, which is created on first use and kept
     * in the session's ShapeState; any other type returns null.
     */
    final HtcCamFrame getShape(ShapeType type) {
        HtcCamFrame shape = null;

        if (_context.shapeState.shapeSource == null)
            _context.shapeState.shapeSource = new HtcCamShapeSrc(getContext());

        if (type == ShapeType.Rect) {
            shape = new HtcCamFrame("Square",
                    _context.shapeState.shapeSource.getShapeData(SHAPE.SQUARE),
                    null,
                    _context.shapeState.shapeSource.getShapeTexture(SHAPE.SQUARE));
        }
        else if (type == ShapeType.Circle) {
            shape = new HtcCamFrame("Circle",
                    _context.shapeState.shapeSource.getShapeData(SHAPE.CIRCLE),
                    null,
                    _context.shapeState.shapeSource.getShapeTexture(SHAPE.CIRCLE));
        }
        else if (type == ShapeType.Star) {
            shape = new HtcCamFrame("Star",
                    _context.shapeState.shapeSource.getShapeData(SHAPE.STAR),
                    null,
                    _context.shapeState.shapeSource.getShapeTexture(SHAPE.STAR));
        }
        else if (type == ShapeType.Heart) {
            shape = new HtcCamFrame("Heart",
                    _context.shapeState.shapeSource.getShapeData(SHAPE.HEART),
                    null,
                    _context.shapeState.shapeSource.getShapeTexture(SHAPE.HEART));
        }
        else if (type == ShapeType.Free) {
            // Free shape starts from the square outline and texture under the name "Default".
            shape = new HtcCamFrame("Default",//use as init frame
                    _context.shapeState.shapeSource.getShapeData(SHAPE.SQUARE),
                    null,
                    _context.shapeState.shapeSource.getShapeTexture(SHAPE.SQUARE));
        }
        
        return shape;
    }
    
    /**
     * The result is reported asynchronously to SaveResultCallback.
     */
    final void saveEditingResult() {
        assert _imageEditor != null;
        ((IImageEditor)_imageEditor).saveCurrentFrame(new SaveResultCallback(this));
    }
    
    /**
     * Builds the shape editor: a viewfinder showing the original bitmap with the current frame,
     * plus a hidden clip box and a hidden free-frame editor laid over it, all on _background.
     * Sizes follow the bitmap scaled by zoom over screen density, and the editor is centred
     * horizontally and kept inside the web view vertically.
     */
    final void prepareImageEditor(HtcCamFrame currentFrame) throws Exception {
        long start = DEBUG ? System.nanoTime() : 0;
        EditorDimens dimens = EditorDimens.peekInstance();

        _imageEditor = new HtcViewfinder(getContext(), 10, 10);

        com.htc.doc.layoutEngine.api.MediaBlock block = (com.htc.doc.layoutEngine.api.MediaBlock)_context.element;
        String orgImgURL = _context.imageUrl.toString();
        Bitmap bitmap = null;

        if (_requestBitmapCallback != null) {
            bitmap = _requestBitmapCallback.loadBitmap(orgImgURL);
            if (bitmap != null)
                Logger2.logInfo("Performance", "[OverlapLayer::prepareImageEditor] imageBmp is from cache");
            else
                Logger2.logInfo("Performance", "[OverlapLayer::prepareImageEditor] cannot get imageBmp from cache");
        }

        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            NoteUtils.resetDecodeOptions(options);
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(new URL(orgImgURL).getPath(), options);
            if (bitmap == null)
                throw new Exception("imageBmp is null");
        }
        
        ((IImageEditor)_imageEditor).activeVF(bitmap);
        ((IImageEditor)_imageEditor).setCurrentShape(currentFrame);

        EditorWebView webView = ((EditorWebView)_document.getHostView());
        float scale = webView.getCurrentScale();
        
        // Bitmap pixels map to screen by zoom over density: 1000 px at zoom 3 and density 3 stays
        // 1000 px, and x centres it horizontally in this layer.
        int width =  (int) (bitmap.getWidth() * (scale / dimens.densityScale));
        int height = (int) (bitmap.getHeight() * (scale / dimens.densityScale));
        
        //position
        float x = getWidth() / 2 - width / 2;
        com.htc.doc.layoutEngine.api.Pair2<Integer> pos = new com.htc.doc.layoutEngine.api.Pair2<Integer>();
        pos.first =  (int) (_context.position.first * scale);
        pos.second = (int) (_context.position.second * scale);
        //垂直放人眼中間部分
        float y = pos.second - height / 2 - _document.getHostView().getScrollY();
        // y aims to centre the editor on the block and is then clamped to a 30 px gap: with web
        // view height 1000, editor height 400 and y 700, the bottom 1100 exceeds 970, so y becomes
        // 570. A final floor of 0 applies when the editor is taller than the space.
        float webViewHeight = _document.getHostView().getHeight();
        //inside webview
        if (y < SHAPE_EDITOR_SHIFT_BOUND)
            y = SHAPE_EDITOR_SHIFT_BOUND;
        if (y + height > webViewHeight - SHAPE_EDITOR_SHIFT_BOUND)
            y -= (y + height) - (webViewHeight - SHAPE_EDITOR_SHIFT_BOUND);
        if (y < 0)
            y = 0;

        _imageEditor.setX(x);
        _imageEditor.setY(y);
        _imageEditor.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        _background.addView(_imageEditor);
        _imageEditor.bringToFront();
        
        // Touches on the viewfinder go to EditorTouchListener.
        _imageEditor.setOnTouchListener(new EditorTouchListener(this));

        //for clip
        ClipEditor clipView = new ClipEditor(getContext());
        // Hit margin and minimum clip size both scale by zoom/2; at zoom 2 they are 75 and 200
        // pixels.
        int HIT_SIZE = (int) (CLIP_HITTEST_SIZE * (scale / 2));
        int MIN_SIZE = (int) (200 * (scale / 2));
        
        clipView.setControlPointScale(dimens.densityScale);
        clipView.setOnClippingAreaChangedListener(new ClippingAreaListener(this, (IImageEditor)_imageEditor, HIT_SIZE));
        // The clip rectangle is inset by the hit margin inside a view enlarged by that margin on
        // every side, so it lines up with the viewfinder.
        Rect newBox = new Rect(HIT_SIZE, HIT_SIZE, HIT_SIZE + width, HIT_SIZE + height);
        clipView.setRect(newBox);
        clipView.setRectMaxRange(newBox);
        clipView.setRectMinSize(MIN_SIZE, MIN_SIZE);
        _clipEditor = clipView;

        _clipEditor.setOnClickListener(new ApplyClickListener(this));
        _clipEditor.setClickable(true);
        _clipEditor.setLayoutParams(new AbsoluteLayout.LayoutParams(width + 2 * HIT_SIZE, height + 2 * HIT_SIZE, 0, 0));
        _clipEditor.setX(x - HIT_SIZE);
        _clipEditor.setY(y - HIT_SIZE);
        // The clip and free editors start hidden; the shape buttons decide which one to show.
        _clipEditor.setVisibility(View.INVISIBLE);
        _background.addView(_clipEditor);

        //for free shape
        HtcCamFreeFrameEditor freeView = new HtcCamFreeFrameEditor(getContext());
        freeView.setUpdateCallback(new FreeFrameUpdateCallback(this, freeView, MIN_SIZE, (IImageEditor)_imageEditor));
        freeView.setOnClickListener(new FreeFrameClickListener(this, freeView));
        _freeShapeEditor = freeView;

        _freeShapeEditor.setClickable(true);
        _freeShapeEditor.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        _freeShapeEditor.setX(x);
        _freeShapeEditor.setY(y);
        _freeShapeEditor.setVisibility(View.INVISIBLE);
        _background.addView(_freeShapeEditor);

        //bring to front
        _clipEditor.bringToFront();
        // Free editor above clip editor above viewfinder, so the free editor receives touches
        // first when both are visible.
        _freeShapeEditor.bringToFront();
        if (DEBUG) {
            long spend = System.nanoTime() - start;
            if (spend > PERFORMANCE_LIMIT)
                Logger2.logInfo("Performance", String.format(Locale.US, "[OverlapLayer::prepareImageEditor] spend %f ms",
                        (double)spend / 1000 / 1000));
        }
    }

    /**
     * If a shape edit is in progress, ends it: the shape state returns to None, the menu and
     * editors are removed, legacy devices get the software layer back, and the floating block is
     * shown again.
     */
    final void sizeChangeImageEditor(float scale, float blockY) {
        if (_context.shapeState != null && _context.shapeState.editing) {//fix shape mode
            _context.shapeState.editing = false;
            _context.shapeState.shapeType = ShapeType.None;

            resetMenu();
            removeImageEditor();
            if (com.htc.lucy.util.AppConfig.isLegacyAndroid && _background != null) {
                _background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            //顯示overlap block
            _overlapBlock.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Tears down each editor that exists: shape uninitialized and viewfinder deactivated,
     * listeners detached and views removed, with every field set to null so repeated calls do
     * nothing.
     */
    final void removeImageEditor() {
        if (_imageEditor != null) {
            ((IImageEditor)_imageEditor).getCurrentShape().uninitialize();

            _imageEditor.setOnClickListener(null);
            _background.removeView(_imageEditor);
            ((IImageEditor)_imageEditor).deactiveVF();
            _imageEditor = null;
        }

        if (_freeShapeEditor != null) {
            _freeShapeEditor.setOnClickListener(null);
            ((HtcCamFreeFrameEditor)_freeShapeEditor).setUpdateCallback(null);
            _background.removeView(_freeShapeEditor);
            _freeShapeEditor = null;
        }

        if (_clipEditor != null) {
            _clipEditor.setOnClickListener(null);
            ((ClipEditor)_clipEditor).setOnClippingAreaChangedListener(null);
            _background.removeView(_clipEditor);
            ((ClipEditor)_clipEditor).finish();
            _clipEditor = null;
        }
    }
    
    /**
     * Applies the edited shape: shows a progress dialog dismissed after 1 second, uploads the
     * bitmap, marks the session dirty and starts a drag-in with ShapeLayoutRunnable as the fail
     * path and ThreadStartCallback carrying the clip rectangle and uploaded URL. Exceptions are
     * logged and nothing else happens.
     */
    final void applyShape(Bitmap bitmap) {
        try {
            long start = System.nanoTime();
            com.htc.lib1.cc.app.ProgressDialog progress = com.htc.lib1.cc.app.ProgressDialog.a(getContext(),
                    getResources().getString(R.string.shape_progress_title),
                    getResources().getString(R.string.shape_progress_msg),
                    true, false);

            Runnable removeProgressBar = new DismissRunnable(this, progress);
            postDelayed(removeProgressBar, APPLY_SHAPE_TIME);

            EditorWebView webView = (EditorWebView)_document.getHostView();
            float scale = webView.getCurrentScale();
            // Document-unit width of the visible web view; at width 1080 and zoom 2 it is 540.
            int scaleOut = (int) (OUT_OF_SCREEN_MIN_SIZE * (scale / 2));
            int targetWidth = (int)(webView.getWidth() / scale);

            HtcCamFrame frame = ((IImageEditor)_imageEditor).getCurrentShape();

            Rect clippingRect;
            // Custom free shapes take their rectangle from the frame's image bound shifted by the
            // clip editor's maximum-rectangle offsets as assigned below; other shapes use the clip
            // rectangle directly.
            if (frame.getShapeName().equals("CustomFree")) {
                Rect rect = frame.getImageBound();
                int offsetX = ((ClipEditor)_clipEditor).getMaxRect().left;
                int offsetY = ((ClipEditor)_clipEditor).getMaxRect().top;

                clippingRect = new Rect();
                clippingRect.left = offsetX + rect.left;
                clippingRect.right = offsetY + rect.right;
                clippingRect.top = offsetX + rect.top;
                clippingRect.bottom = offsetY + rect.bottom;
            }
            else {
                clippingRect = ((ClipEditor)_clipEditor).getRect();
            }
            
            com.htc.doc.layoutEngine.api.MediaBlock block = (com.htc.doc.layoutEngine.api.MediaBlock)_context.element;
            
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            assert _updateImageCallback != null;
            //於文件夾內設定裁減後的圖像
            URL url = _updateImageCallback.upload(bitmap, true);

            // Marking the session dirty before tryDragIn ensures it does not short-circuit and
            // always runs DragInRunnable.
            _context.dirty = true;
            
            //回傳切割後圖像
            Runnable updateImage = new ShapeLayoutRunnable(this,
                    block, width, scale, height, frame, scaleOut, targetWidth);

            tryDragIn(updateImage, false,
                    new ThreadStartCallback(this, block, clippingRect, scale, url, start));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
