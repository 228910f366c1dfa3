/*
 * Mutable state of one float edit on an OverlapLayer, reached through layer._context. It holds the
 * dragged element, its area, its geometry, the original transform, the mode and the flags. Tasks
 * in this package create it, update it, and set it to null to end the edit.
 */
package com.htc.lucy.editor;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class EditContext
{

    EditContext(OverlapLayer overlaplayer) {
        owner = overlaplayer;
        areas = new HashMap<>();
        visible = true;
        editable = true;
        allowedTypes = new HashSet<>();
        pendingUpdate = true;
        ignoreOverlap = true;
        mode = EditMode.None;
        autoScroll = false;
        touchY = 0.0F;
        pinned = false;
        shapeState = null;
    }

    /**
     * Keyed by area id; StartFloatTask enters the hit element's area here.
     */
    Map<String, com.htc.doc.layoutEngine.api.Area> areas;
    com.htc.doc.layoutEngine.api.Area area;
    String areaType;
    int elementWidth;
    int elementHeight;
    int originX;
    int originY;
    int order;
    boolean visible;
    boolean editable;
    boolean moved;
    boolean dirty;
    /**
     * The box's top-left corner plus the overlap position, in the same units as the touch points.
     */
    com.htc.doc.layoutEngine.api.Pair2<Integer> position;
    /**
     * Zero unless the edit started pinned; move and pin callbacks reset it to 0,0.
     */
    com.htc.doc.layoutEngine.api.Pair2<Integer> moveOffset;
    /**
     * System.nanoTime() taken when the drag begins.
     */
    long startTime;
    long timestamp;
    float scale;
    float rotation;
    float originalScale;
    float originalRotation;
    com.htc.doc.layoutEngine.api.Pair2<Integer> originalPosition;
    /**
     * When empty, HitTestTask skips the corner overlap check.
     */
    Set<String> allowedTypes;
    boolean pendingUpdate;
    boolean ignoreOverlap;
    EditMode mode;
    /**
     * Stays true while an AutoScrollTask loop runs; MoveCallback sets it before starting the loop.
     */
    boolean autoScroll;
    /**
     * Compared against the layer height to pick the scroll direction.
     */
    float touchY;
    boolean pinned;
    ShapeState shapeState;
    com.htc.doc.layoutEngine.api.Overlappable element;
    JSONObject elementData;
    URL imageUrl;
    final OverlapLayer owner;
    // Set by the editing menu and the touch handling in OverlapLayer
    boolean busy;
    boolean committed;
    boolean transforming;
    boolean scaled;
    boolean inArea;
    boolean isScalable;
    boolean keepOverlapView;
    boolean adjustOrderOnTransform;
    long lastTouchTime;
    long lastHighlightTime;
    int transformOption;
    com.htc.doc.layoutEngine.api.BlockElement selectedBlock;
    android.view.View selectedView;
    JSONObject selectedData;
}
