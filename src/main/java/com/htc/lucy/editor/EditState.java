/*
 * Holds the changing state of one element edit: touch points, the element and area being moved,
 * the areas it visited, the block types that stop a move, and the scale, rotation and translation
 * copied from the viewfinder.
 */
package com.htc.lucy.editor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class EditState {
    final CameraView editor;
    com.htc.doc.layoutEngine.api.Pair2<Integer> anchorPoint;
    boolean dragging;
    com.htc.doc.layoutEngine.api.Pair2<Integer> downPoint;
    long downTime;
    int hitHeight;
    int hitWidth;
    com.htc.doc.layoutEngine.api.Overlappable currentElement;
    com.htc.doc.layoutEngine.api.Area currentArea;
    String areaType;
    /**
     * Keyed by area id; ElementDragTask adds each area the element enters, and EditResetTask
     * re-measures them.
     */
    Map<String, com.htc.doc.layoutEngine.api.Area> areas;
    boolean visible;
    /**
     * An empty set turns off the corner blocking test in ElementDragTask.
     */
    Set<String> blockTypes;
    boolean ready;
    float scaleX;
    float rotation;
    float translateX;
    float translateY;

    EditState(CameraView editor) {
        this.editor = editor;
        this.areas = new HashMap<>();
        this.blockTypes = new HashSet<>();
        this.visible = true;
        this.ready = true;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
    }
}
