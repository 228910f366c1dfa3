/*
 * Lays out the image blocks of one collage area as child views and lets the user drag,
 * pinch-resize and swap them before writing the result back to the area. Configuration comes
 * either from a poster JSON or from the bound ContainerArea: bindLayout stores it together with
 * the factor from area units to view pixels, then rebuilds the block views on a background thread.
 * While a block is selected, onTouchEvent routes events through the shared editState to dragBlock
 * or handlePinchEvent. Dragging over another block swaps the two images and queues that swap.
 * saveEdits later replays the queued swaps on the area and converts each image's view geometry
 * back to area units on worker threads, or hands off to DelayedLoadRunnable, and finishes with
 * HideViewRunnable in each case.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Float2;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.api.LayoutElement;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.UrlOverlapInfo;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AbsoluteLayout, so children such as the highlight view can be placed at explicit pixel
 * positions through AbsoluteLayout.LayoutParams.
 */
public class CollageEditLayout extends AbsoluteLayout {

    private static final int TRANSPARENT_COLOR = Color.argb(0x00, 0x00, 0x00, 0x00);
    View operationBar;
    ViewGroup styleContainer;

    public void setOnFinishEditListener(EnabledListener onFinishEditListener) {
        this.onFinishEditListener = onFinishEditListener;
    }

    EnabledListener onFinishEditListener;
    /**
     * Holds the gesture in progress for the selected block; it is null when nothing is selected or
     * the selected slot is empty, and then touches are consumed without editing.
     */
    InteractionState editState;
    ImageView selectedImage;
    JSONObject areaConfig;
    JSONObject containerBox;
    /**
     * Factor from area units to view pixels. JSON boxes are multiplied by it for display, and
     * saveEdits divides view geometry by it to get area units back.
     */
    float scale;

    BitmapLoader2 requestBitmapCallback = null;
    private BlockIndexer scrollCallback = null;
    ContainerArea area;
    private String blockName;
    OnActionListener audioRemoveCallback = null;
    /**
     * Read only by isEditable, which reports the inverse.
     */
    boolean locked = false;
    /**
     * Set by every pinch event, drag step and slot refresh. saveEdits applies or reloads only when
     * it is true; otherwise it just runs the done step.
     */
    boolean changed = false;

    public CollageEditLayout(Context context) {
        super(context);

        // The border is stroked 6 pixels wide, so onDraw pushes its rectangle 3 pixels outward and
        // the inner edge of the stroke lands on the container edge.
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(NoteUtils.getThemeSizeSmall(getContext()));
        borderPaint.setStrokeWidth(6);
        borderPaint.setStyle(Paint.Style.STROKE);

        highlightView = new ImageView(context);

        setBackgroundColor(TRANSPARENT_COLOR);
    }

    public void setOnRequestBitmapCallback(BitmapLoader2 requestBitmapCallback) {
        this.requestBitmapCallback = requestBitmapCallback;
    }

    public void setOnScrollCallback(BlockIndexer scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setAudioRemoveCallback(OnActionListener audioRemoveCallback) {
        this.audioRemoveCallback = audioRemoveCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a selected block the event is still consumed, so the gesture does not pass to
        // views behind this layout.
        if (editState != null) {
            return handleEditTouch(event);
        }

        return true;
    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture. Any exception from
     * the handlers is printed and swallowed, leaving the image where the last good step put it.
     */
    private boolean handleEditTouch(MotionEvent event) {
        long tb[] = new long[2];
        if (DEBUG) {
            tb[0] = System.nanoTime();
        }

        try
        {
            int action = event.getAction();

            // A second finger on a freshly selected block starts a pinch. Both pointers are
            // captured as the baseline distance, the pinch scale restarts at 1, and the image's
            // position and size are saved. startX and startY hold the image's width and height,
            // not its coordinates, and the pinch math relies on that.
            if (editState.dirty && editState.mode != InteractionMode.PinMode && event.getPointerCount() > 1) {
                event.getPointerCoords(0, startPointer0);
                event.getPointerCoords(1, startPointer1);

                startVector.x = startPointer1.x - startPointer0.x;
                startVector.y = startPointer1.y - startPointer0.y;
                pinStartDistance = (float) Math.sqrt(startVector.x * startVector.x + startVector.y * startVector.y);

                editState.scale = 1;
                pinStartScale = editState.scale;

                editState.startBlocks.first = (int) selectedImage.getX();
                editState.startBlocks.second = (int) selectedImage.getY();
                editState.startX = selectedImage.getWidth();
                editState.startY = selectedImage.getHeight();
                editState.mode = InteractionMode.PinMode;
            }

            // getAction here is not masked, so pointer-down and pointer-up events carry index bits
            // and do not equal ACTION_DOWN; only the first finger down restarts a move. endBlocks
            // keeps the touch point and startBlocks the image origin, and dragBlock offsets from
            // both.
            if (action == MotionEvent.ACTION_DOWN) {
                editState.startBlocks.first = (int) selectedImage.getX();
                editState.startBlocks.second = (int) selectedImage.getY();
                editState.endBlocks.first = (int) event.getX();
                editState.endBlocks.second = (int) event.getY();
                editState.mode = InteractionMode.MoveMode;
            }
            else if (editState.mode == InteractionMode.PinMode) {
                handlePinchEvent(event);
            }
            else if (editState.mode == InteractionMode.MoveMode) {
                dragBlock(event);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (DEBUG) {
            tb[1] = System.nanoTime() - tb[0];
            if (tb[1] > 20000000) {
                Logger2.logError("Performance", String.format("[OverlapLayer::edit] spend %f ms", tb[1] / 1000.0 / 1000.0));
            }
        }

        return true;
    }

    private ImageView highlightView;

    private boolean highlightEnabled = false;
    Paint borderPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The container box is stored in area units, so it is scaled to view pixels before
        // drawing. For example, left 10 at scale 2 gives 20, and the stroke rectangle then starts
        // at 17.
        if (highlightEnabled && containerBox != null) {
            try {
                int left = (int) (containerBox.getInt("left") * scale);
                int top = (int) (containerBox.getInt("top") * scale);
                int width = (int) (containerBox.getInt("width") * scale);
                int height = (int) (containerBox.getInt("height") * scale);

                canvas.drawRect(left - 3, top - 3, left + width + 3, top + height + 3, borderPaint);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pointer and vector scratch objects are reused for every event so that touch handling does
     * not allocate per move.
     */
    private final MotionEvent.PointerCoords startPointer0 = new MotionEvent.PointerCoords(), startPointer1 = new MotionEvent.PointerCoords();
    private final MotionEvent.PointerCoords movePointer0 = new MotionEvent.PointerCoords(), movePointer1 = new MotionEvent.PointerCoords();
    private final Float2 startVector = new Float2(), moveVector = new Float2();
    private float pinStartScale, pinStartDistance, pinDistance;

    /**
     * Handles an event while in pinch mode. The new size is the width and height saved at pinch
     * start, multiplied by the ratio of the current finger distance to the starting distance and
     * by pinStartScale. The image is re-centred around its starting position, so it grows or
     * shrinks evenly on all sides.
     */
    private void handlePinchEvent(MotionEvent event) {
        long tb[] = new long[2];
        if (DEBUG) {
            tb[0] = System.nanoTime();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: /*手指移除*/
                // Lifting the last finger ends the pinch. The next gesture has to begin with
                // ACTION_DOWN, which puts the layout back into move mode.
                editState.endBlocks.first = 0;
                editState.endBlocks.second = 0;
                editState.mode = InteractionMode.None;
                break;

            case MotionEvent.ACTION_POINTER_DOWN: /*索引0的手指落下*/
                event.getPointerCoords(0, startPointer0);
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN: /*第二次手指落下*/
                event.getPointerCoords(1, startPointer1);

                startVector.x = startPointer1.x - startPointer0.x;
                startVector.y = startPointer1.y - startPointer0.y;
                pinStartDistance = (float) Math.sqrt(startVector.x * startVector.x + startVector.y * startVector.y);
                pinStartScale = editState.scale;
                break;

            // When one of two fingers lifts, the saved second pointer becomes the first, so a
            // later second finger measures its distance from the remaining one.
            case MotionEvent.ACTION_POINTER_UP: /*在多的情况下，手指抬起*/
                startPointer0.x = startPointer1.x;
                startPointer0.y = startPointer1.y;
                break;

            case MotionEvent.ACTION_MOVE: /*手指在屏幕上移动*/
                event.getPointerCoords(0, movePointer0);

                if (event.getPointerCount() > 1) {
                    event.getPointerCoords(1, movePointer1);
                    moveVector.x = movePointer1.x - movePointer0.x;
                    moveVector.y = movePointer1.y - movePointer0.y;
                    pinDistance = (float) Math.sqrt(moveVector.x * moveVector.x + moveVector.y * moveVector.y);

                    // Example: the fingers start 200 px apart and are now 300 px apart, and
                    // pinStartScale is 1, so s is 1.5. A 400×300 image then targets 600×450.
                    float s = pinDistance / pinStartDistance;
                    s *= pinStartScale;
                    float x = editState.startX * s;
                    float y = editState.startY * s;

                    // Snaps the size down to a whole multiple of scale, so it maps to an integer
                    // number of area units. With scale 2, a width of 601 becomes 600.
                    x = (int) (x / scale) * scale;
                    y = (int) (y / scale) * scale;

                    boolean ok = true;

                    UrlOverlapInfo oInfo = (UrlOverlapInfo) selectedImage.getTag();
                    if (oInfo != null) {
                        // Compares the new width with the block box width from the image's overlap
                        // info, in view pixels. A pinch that would make the image more than 5
                        // times or less than 0.2 times that width is ignored for this event, and
                        // the previous size stays.
                        float percent = editState.startX * s / (oInfo.box.width * scale);
                        if (percent > 5 || percent < 0.2f) {
                            ok = false;
                        }
                    }

                    if (ok) {
                        editState.scale = s;

                        float newWidth = x;
                        float newHeight = y;

                        float deltaW = newWidth - editState.startX;
                        float deltaH = newHeight - editState.startY;

                        // Moves the origin back by half the growth so the centre stays put. In the
                        // example above, deltaW is 200, so x shifts left by 100.
                        float newX = editState.startBlocks.first - deltaW / 2.0f;
                        float newY = editState.startBlocks.second - deltaH / 2.0f;

                        // LinearLayout params are used because each image sits inside a
                        // LinearLayout block.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) floorToPixel(newWidth), (int) (floorToPixel(newHeight)));
                        selectedImage.setLayoutParams(lp);

                        newX = (int) (newX / scale) * scale;
                        newY = (int) (newY / scale) * scale;

                        newX = floorToPixel(newX);
                        newY = floorToPixel(newY);

                        selectedImage.setX(newX);
                        selectedImage.setY(newY);
                    }
                }

                break;
        }

        if (DEBUG) {
            tb[1] = System.nanoTime() - tb[0];
            if (tb[1] > 20000000) {
                Logger2.logError("Performance", String.format("[OverlapLayer::pinEdit] spend %f ms", tb[1] / 1000.0 / 1000.0));
            }
        }

        // Set after every event in pinch mode, including finger-up events that change nothing.
        changed = true;
    }

    /**
     * Moves the selected image by the finger's offset from where the drag began. Multi-touch
     * events are skipped here because they belong to the pinch.
     */
    private void dragBlock(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return;
        }

        float newX = (event.getX() - editState.endBlocks.first) + editState.startBlocks.first;
        float newY = (event.getY() - editState.endBlocks.second) + editState.startBlocks.second;

        // Snaps the position to a multiple of scale in the same way as the pinch size, so
        // saveEdits divides back to whole area units.
        newX = (int) (newX / scale) * scale;
        newY = (int) (newY / scale) * scale;

        // Keeps at least 30 px of the image inside its block. For example, with a 200 px wide
        // image in a 1000 px wide block, x is clamped to the range -170 to 970.
        int bounds = 30;

        int pi = floorToPixel(newX);
        int pj = floorToPixel(newY);

        View vg = (View) selectedImage.getParent();
        if (pi < bounds - selectedImage.getWidth()) {
            pi = bounds - selectedImage.getWidth();
        }

        if (pi > vg.getWidth() - bounds) {
            pi = vg.getWidth() - bounds;
        }

        if (pj < bounds - selectedImage.getHeight()) {
            pj = bounds - selectedImage.getHeight();
        }

        if (pj > vg.getHeight() - bounds) {
            pj = vg.getHeight() - bounds;
        }

        selectedImage.setX(pi);
        selectedImage.setY(pj);

        // When the finger crosses into a different block, the images swap and dragging continues
        // on the swapped-in image.
        int index = findBlockIndex(event);
        if (selectedIndex != index) {
            swapBlocksAt(selectedIndex, index, event);
        }

        changed = true;
    }

    /**
     * Exchanges the image views of two blocks. Out-of-range indices, including the -1 returned by
     * the lookups, are ignored, as is an empty block. The exchange is queued so the area can
     * replay it on save. Both blocks are then refit, and block j is reselected because it now
     * holds the image under the finger.
     */
    private void swapBlocksAt(int i, int j, MotionEvent event) {
        if (i < 0 || j < 0) {
            return;
        }

        if (i >= blockLayouts.size() || j >= blockLayouts.size()) {
            return;
        }

        LinearLayout vg1 = blockLayouts.get(i);
        LinearLayout vg2 = blockLayouts.get(j);

        View c1 = vg1.getChildAt(0);
        View c2 = vg2.getChildAt(0);
        if (c1 == null || c2 == null) {
            return;
        }

        // Both blocks must drop their children before the re-add, because addView refuses a view
        // that still has a parent.
        vg1.removeAllViews();
        vg2.removeAllViews();

        vg2.addView(c1);
        vg1.addView(c2);

        pendingSwaps.add(new ItemSlot(this, i, j));
        refreshBlockLayout(j);
        refreshBlockLayout(i);

        selectBlock(j, event);
    }

    /**
     * Resizes the image so it covers the whole block, keeping its aspect ratio, and centres it;
     * any overflow gets cropped by the block. The chosen size is at least the block's size in both
     * dimensions before the final floor step.
     */
    private void refreshBlockLayout(int index) {
        LinearLayout layout = blockLayouts.get(index);

        View view = layout.getChildAt(0);
        int layoutW = layout.getWidth();
        int layoutH = layout.getHeight();

        int viewW = view.getWidth();
        int viewH = view.getHeight();

        int newViewW = -1, newViewH = -1;
        float viewRatio = (float) viewW / viewH;
        float layoutRatio = (float) layoutW / layoutH;

        // A block taller than it is wide starts from the height. A wide block starts from its
        // width. Either way, the other dimension is derived from the image's ratio.
        boolean matchWidth = (layoutRatio < 1);

        if (matchWidth) {
            if (viewRatio < 1) {
                if (viewRatio >= layoutRatio) {
                    newViewH = layoutH;
                }
                else {
                    newViewH = viewH;
                }
            }
            else {
                newViewH = layoutH;
            }
        }
        else {
            newViewW = layoutW;
        }

        // Example: a 300×600 block holding a 400×300 image gets height 600, so the width is 800
        // and x is (300-800)/2 = -250. If a derived side falls short of the block, that side is
        // set to the block's size and the other side is recomputed.
        if (newViewW < 0) {
            newViewW = (int) (newViewH * viewRatio);
            if (newViewW < layoutW) {
                newViewW = layoutW;
                newViewH = (int) (newViewW / viewRatio);
            }
        }

        if (newViewH < 0) {
            newViewH = (int) (newViewW / viewRatio);
            if (newViewH < layoutH) {
                newViewH = layoutH;
                newViewW = (int) (newViewH * viewRatio);
            }
        }

        newViewW = floorToPixel(newViewW);
        newViewH = floorToPixel(newViewH);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newViewW, newViewH);
        view.setLayoutParams(lp);

        // A negative offset here is expected: it centres the part of the image that overflows the
        // block.
        view.setX((layoutW - newViewW) / 2);
        view.setY((layoutH - newViewH) / 2);

        changed = true;
    }

    /**
     * Hit-tests the touch point as a 1×1 rect against each block's bounds in this layout and
     * returns the first match's Integer tag, which is the block index. It returns -1 for a
     * multi-touch event or when no block is hit.
     */
    private int findBlockIndex(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return -1;
        }

        Rect rt1 = new Rect();
        rt1.left = (int) event.getX();
        rt1.top = (int) event.getY();
        rt1.right = rt1.left + 1;
        rt1.bottom = rt1.top + 1;

        for (LinearLayout layout : blockLayouts) {
            Rect rt2 = new Rect();
            rt2.left = layout.getLeft();
            rt2.top = layout.getTop();
            rt2.right = layout.getRight();
            rt2.bottom = layout.getBottom();

            if (rt2.intersect(rt1)) {
                return (Integer) layout.getTag();
            }
        }

        return -1;
    }

    /**
     * Same hit test as findBlockIndex, but for explicit coordinates and with no pointer-count
     * check.
     */
    private int findBlockIndexAt(float x, float y) {
        Rect rt1 = new Rect();
        rt1.left = (int) x;
        rt1.top = (int) y;
        rt1.right = rt1.left + 1;
        rt1.bottom = rt1.top + 1;

        for (LinearLayout layout : blockLayouts) {
            Rect rt2 = new Rect();
            rt2.left = layout.getLeft();
            rt2.top = layout.getTop();
            rt2.right = layout.getRight();
            rt2.bottom = layout.getBottom();

            if (rt2.intersect(rt1)) {
                return (Integer) layout.getTag();
            }
        }

        return -1;
    }

    /**
     * Records the block swaps made since the last save, kept in the order they happened.
     */
    private ArrayList<ItemSlot> pendingSwaps = new ArrayList<>();

    /**
     * Replays the swaps on the area in order. A swap that throws is printed and skipped while the
     * rest still apply, and the list is then cleared so a later save does not replay them.
     */
    final void applyPendingSwaps() {
        if (pendingSwaps == null || pendingSwaps.size() <= 0) {
            return;
        }

        for (ItemSlot s : pendingSwaps) {
            try {
                area.swapBlocks(s.row, s.column);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        pendingSwaps.clear();
    }

    /**
     * On a confirmed save with changes, the swaps are applied first, then each block's image
     * geometry is sent back in area units. Example: x 101 at scale 2 becomes 50.5, floored to 50;
     * width and height are divided but not floored. Every worker thread gets the same done
     * runnable. The changed parameter goes only to that runnable, while the branch choice reads
     * the field.
     */
    public void saveEdits(boolean isOk, boolean changed) {
        Runnable doneRunnable = new HideViewRunnable(this, isOk, changed);

        if (isOk && this.changed) {
            applyPendingSwaps();

            for (LinearLayout vg : blockLayouts) {
                ImageView view = (ImageView) vg.getChildAt(0);
                if (view == null) {
                    continue;
                }

                float x = view.getX();
                float y = view.getY();

                float w = view.getWidth();
                float h = view.getHeight();

                x /= scale;
                y /= scale;

                w /= scale;
                h /= scale;

                x = floorToPixel(x);
                y = floorToPixel(y);

                final Integer position = (Integer) vg.getTag();
                // One thread is started per block, so the transforms run concurrently with each
                // other and with the caller.
                Thread thread = new Thread(new TransformRunnable(this, position, x, y, w, h, doneRunnable));
                thread.start();
            }
        }
        else if (areaConfig != null && this.changed) {
            Thread thread = new Thread(new DelayedLoadRunnable(this, doneRunnable));
            thread.start();
        }
        else {
            // With nothing to apply, the done step runs synchronously on the calling thread.
            doneRunnable.run();
        }
    }

    public boolean isEditable() {
        return !locked;
    }

    public Area getCurrentArea() {
        return area;
    }

    /**
     * Returns null when the area throws; it also throws if no area is bound.
     */
    public JSONObject getCollageData() {
        JSONObject data = null;
        try {
            data = area.getCollageData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Single-thread executor, so collage load tasks handed to it run one at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    ArrayList<LayoutElement> blockElements = null;
    ArrayList<LinearLayout> blockLayouts = new ArrayList<>();

    public void setCollageBlockElement(HitResult blockElement) {
        if (blockElement != null) {
            area = (ContainerArea) blockElement.area;
        }
    }

    /**
     * A poster JSON takes priority, supplying both config and container box. Without a poster,
     * both come from the area, if one is bound. Scale and block name are stored before the
     * rebuild, so reloadLayout and its background task see the new values.
     */
    public void bindLayout(HitResult blockElement, float scale, int blockCount, String blockName, JSONObject poster) {
        if (blockElement != null) {
            area = (ContainerArea) blockElement.area;
        }

        try
        {
            if (poster != null) {
                areaConfig = poster.getJSONObject("config");
                containerBox = poster.getJSONObject("containerBoundingBox");
            }
            else if (area != null) {
                areaConfig = area.getCurrentAreaConfig();
                loadContainerBoundingBox();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        this.scale = scale;
        this.blockName = blockName;
        reloadLayout(poster);
        invalidate();
    }

    /**
     * On failure the container box is cleared, which turns off the border drawing in onDraw.
     */
    final void loadContainerBoundingBox() {
        try {
            containerBox = area.getContainerBoundingBox();
        }
        catch (Exception e) {
            e.printStackTrace();
            containerBox = null;
        }
    }

    /**
     * Places a white view over the given box, or over the area's own bounding box when box is
     * null, converted to floored view pixels. It is detached from any parent first so it can be
     * re-added. With show false it stays detached, which hides it. If the box cannot be read,
     * nothing changes.
     */
    void showAreaHighlight(boolean show, JSONObject box) {
        if (highlightView == null) {
            highlightView = new ImageView(getContext());
        }

        int x;
        int y;
        int width;
        int height;

        try
        {
            if (box == null) {
                box = area.getAreaBoundingBox();
            }

            x = (int) (box.getInt("left") * scale);
            y = (int) (box.getInt("top") * scale);

            width = (int) (box.getInt("width") * scale);
            height = (int) (box.getInt("height") * scale);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        x = floorToPixel(x);
        y = floorToPixel(y);

        width = floorToPixel(width);
        height = floorToPixel(height);

        int radius = 0;

        highlightView.setBackgroundColor(Color.WHITE);

        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, radius + height, x, y);
        highlightView.setLayoutParams(lp);

        if (highlightView.getParent() != null) {
            ((ViewGroup) highlightView.getParent()).removeView(highlightView);
        }

        if (show) {
            addView(highlightView);
        }
    }

    private int selectedIndex = -1;

    /**
     * The index must be a valid position in blockLayouts. dirty is set so a second finger starts a
     * pinch, and the touch point becomes the drag anchor so the image does not jump.
     */
    void selectBlock(int index, MotionEvent event) {
        LinearLayout box = blockLayouts.get(index);
        selectedImage = (ImageView) box.getChildAt(0);

        if (selectedImage == null) {
            editState = null;
            return;
        }

        editState = new InteractionState(this);
        editState.scale = 1;
        editState.startBlocks = new Pair2<Integer>((int) selectedImage.getX(), (int) selectedImage.getY());
        editState.endBlocks = new Pair2<Integer>(0, 0);

        editState.dirty = true;
        editState.startBlocks.first = (int) selectedImage.getX();
        editState.startBlocks.second = (int) selectedImage.getY();
        editState.endBlocks.first = (int) event.getX();
        editState.endBlocks.second = (int) event.getY();
        editState.mode = InteractionMode.MoveMode;
        editState.mode = InteractionMode.MoveMode;
        selectedIndex = index;
    }

    void notifyBlockScroll(LayoutRect blockRect) {
        try {
            if (scrollCallback != null) {
                scrollCallback.indexOf(blockRect);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startAsyncGenerate(float scale, int collageStyle) {
        new CollageLoadTask(this, scale).executeOnExecutor(executor);
    }

    /**
     * Converts an element's bounding box to view pixels as a Rect whose right and bottom are left
     * plus width and top plus height. It returns null for a null element and an empty Rect if the
     * box cannot be read.
     */
    Rect getBlockRect(LayoutElement blockElement) {
        Rect rt = null;

        try {
            if (blockElement != null) {
                rt = new Rect();

                JSONObject location = blockElement.getBoundingBox();

                int x = (int) (location.getInt("left") * scale);
                int y = (int) (location.getInt("top") * scale);
                int width = (int) (location.getInt("width") * scale);
                int height = (int) (location.getInt("height") * scale);

                x = floorToPixel(x);
                y = floorToPixel(y);

                width = floorToPixel(width);
                height = floorToPixel(height);

                width += x;
                height += y;

                rt = new Rect(x, y, width, height);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return rt;
    }

    /**
     * Fetches each block element from the area. An index that throws is skipped, so the list can
     * end up shorter than blockCount, and later elements then sit at lower positions.
     */
    public void loadBlocks(int blockCount) {
        if (blockCount > 0) {
            blockElements = new ArrayList<>(blockCount);
            for (int i = 0; i < blockCount; i++) {
                try {
                    LayoutElement e = area.getBlockElement(i);
                    JSONObject boundBox = e.getBoundingBox();
                    JSONObject transform = e.getTransform();
                    UrlOverlapInfo oInfo = (UrlOverlapInfo) e.overlapInfo();

                    blockElements.add(e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final void clearBlocks() {
        blockElements = null;
        reloadLayout(null);
    }

    /**
     * Clears the blocks and child views on the calling thread, then rebuilds them on a new thread
     * through BlockCountTask with the given poster, or null to use the area.
     */
    private void reloadLayout(JSONObject poster) {
        NoteUtils.vibrateDevice(getContext());

        blockLayouts.clear();
        removeAllViews();

        Thread thread = new Thread(new BlockCountTask(this, poster));
        thread.start();
    }

    /**
     * Math.floor rounds toward negative infinity, so -2.5 becomes -3 where a plain int cast would
     * give -2. This matters for images dragged partly off the left or top edge.
     */
    private int floorToPixel(float va) {
        return (int) Math.floor(va);
    }

    /**
     * Returns an empty array when the area throws; setupStyleButtons then configures no buttons.
     */
    private JSONArray getAvailableStyles() {
        JSONArray array = null;
        try {
            array = area.getStyles();
        }
        catch (Exception e) {
            e.printStackTrace();
            array = new JSONArray();
        }

        return array;
    }

    public boolean containsBlockAt(float x, float y) {
        int index = findBlockIndexAt(x, y);
        return (index != -1);
    }

    /**
     * Tests the point against the style bar's bounds in its parent's coordinates, and only while
     * the bar is visible.
     */
    public boolean isOverStyleBar(float x, float y) {
        boolean intersect = false;

        if (styleContainer != null && styleContainer.getVisibility() == VISIBLE) {
            Rect rt1 = new Rect(styleContainer.getLeft(), styleContainer.getTop(), styleContainer.getRight(), styleContainer.getBottom());
            Rect rt2 = new Rect((int) x, (int) y, (int) x + 1, (int) y + 1);

            intersect = rt1.intersect(rt2);
        }

        return intersect;
    }

    View.OnTouchListener blockTouchListener = new TagTouchListener(this);

    private View.OnClickListener itemClickListener = new CollageStyleClickListener(this);

    /**
     * Defaults to true when no area is bound or the area throws.
     */
    private boolean canRemoveBlock() {
        boolean exist = true;

        if (area != null) {
            try {
                exist = area.isRemovable();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return exist;
    }

    /**
     * The style bar is shown only when more than one style exists. Buttons are filled in order up
     * to the smaller of the child count and the style count.
     */
    public void setupStyleButtons(ViewGroup rootView, JSONObject posters) {
        styleContainer = rootView;

        JSONArray availableStyles = null;
        try {
            if (posters != null) {
                availableStyles = posters.getJSONArray("styles");
            }
            else {
                availableStyles = getAvailableStyles();
            }
        }
        catch (JSONException e) {
            Logger2.logInfo("Lucy", "Collage Style is Null");
        }

        if (availableStyles != null && availableStyles.length() > 1) {
            rootView.setVisibility(View.VISIBLE);
            int styleIndex = 0;
            int styles = Math.min(rootView.getChildCount(), availableStyles.length());

            while (styleIndex < styles) {
                HtcImageButton btn = (HtcImageButton) rootView.getChildAt(styleIndex);
                btn.setVisibility(styleIndex >= availableStyles.length() ? GONE : VISIBLE);

                try {
                    JSONObject item = availableStyles.getJSONObject(styleIndex);
                    String resourceKey = item.getString("icon");

                    int resId = LucyApplication.getResIdByKey(resourceKey);
                    if (resId == -1) {
                        Logger2.logError("Lucy", "CollageEditor lookup resource id fail. " + resourceKey);
                        assert (false);
                    }

                    // The icon key must end in an integer after its last "lucy_imagesplit_"
                    // segment; for example, a key ending "lucy_imagesplit_3" selects the Layout_3
                    // description. Numbers outside 1 to 12 leave the description unchanged.
                    String[] tmp = resourceKey.split("lucy_imagesplit_");
                    int layout = Integer.parseInt(tmp[tmp.length - 1]);
                    switch (layout)
                    {
                        case 1:
                            btn.setContentDescription(getResources().getString(R.string.Layout_1));
                            break;
                        case 2:
                            btn.setContentDescription(getResources().getString(R.string.Layout_2));
                            break;
                        case 3:
                            btn.setContentDescription(getResources().getString(R.string.Layout_3));
                            break;
                        case 4:
                            btn.setContentDescription(getResources().getString(R.string.Layout_4));
                            break;
                        case 5:
                            btn.setContentDescription(getResources().getString(R.string.Layout_5));
                            break;
                        case 6:
                            btn.setContentDescription(getResources().getString(R.string.Layout_6));
                            break;
                        case 7:
                            btn.setContentDescription(getResources().getString(R.string.Layout_7));
                            break;
                        case 8:
                            btn.setContentDescription(getResources().getString(R.string.Layout_8));
                            break;
                        case 9:
                            btn.setContentDescription(getResources().getString(R.string.Layout_9));
                            break;
                        case 10:
                            btn.setContentDescription(getResources().getString(R.string.Layout_10));
                            break;
                        case 11:
                            btn.setContentDescription(getResources().getString(R.string.Layout_11));
                            break;
                        case 12:
                            btn.setContentDescription(getResources().getString(R.string.Layout_12));
                            break;
                    }

                    btn.setImageResource(resId);
                    btn.setOnClickListener(this.itemClickListener);
                    // The tag is the style's position in the style array.
                    btn.setTag(styleIndex);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                ++styleIndex;
            }
        }
    }

    private View optionsView;

    /**
     * Either option button may be absent from the layout; only the buttons that are found get
     * listeners.
     */
    public void bindOptionButtons(View rootView) {
        optionsView = rootView;

        View cameraBtn = optionsView.findViewById(R.id.collage_option_camera);
        View galleryBtn = optionsView.findViewById(R.id.collage_option_gallery);

        if (cameraBtn != null) {
            cameraBtn.setOnClickListener(new CameraClickListener(this));
        }

        if (galleryBtn != null) {
            galleryBtn.setOnClickListener(new GalleryClickListener(this));
        }
    }

    /**
     * Returns true only when a block name and callback are set and the area reports that block
     * present, in which case the callback has been invoked. Any exception yields false.
     */
    final boolean removeAudioIfPresent() {
        try {
            if (blockName != null) {
                if (audioRemoveCallback != null) {
                    boolean exist = area.isBlockInArea(blockName);
                    if (exist) {
                        audioRemoveCallback.onAction();
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static final boolean DEBUG = AppConfig.debugMode;

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * If the area throws, the current highlight flag is kept but false is returned.
     */
    public boolean updateHighlightEnabled() {
        if (area != null) {
            try {
                highlightEnabled = area.isHightlightEnabled();
                return highlightEnabled;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Delete is enabled from the poster's isRemovable flag, or from the area when there is no
     * poster. It stays disabled if the flag cannot be read. Done and cancel are always enabled.
     */
    public void bindOperationBar(View operationBar, JSONObject poster) {
        this.operationBar = operationBar;
        boolean canRemove = false;

        try {
            if (poster != null) {
                canRemove = poster.getBoolean("isRemovable");
            }
            else {
                canRemove = canRemoveBlock();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        View v = this.operationBar.findViewById(R.id.landing_operationbar_delete);
        v.setEnabled(canRemove);
        v.setOnClickListener(new DeleteClickListener2(this));

        v = this.operationBar.findViewById(R.id.landing_operationbar_done);
        v.setEnabled(true);
        v.setOnClickListener(new EditorClickListener(this));

        v = this.operationBar.findViewById(R.id.landing_operationbar_cancel);
        v.setEnabled(true);
        v.setOnClickListener(new EditorClickListener2(this));
    }
}
