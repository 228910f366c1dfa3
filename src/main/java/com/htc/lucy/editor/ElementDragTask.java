/*
 * Moves the element being edited to a new document position and then posts a DragFinishTask to the
 * editor. The target is startPoint minus offset, made local to the editable area under it, or to
 * the current area for other area types. If block types are set, the four corners of the hit box
 * are tested, and the move is skipped when one lands on a blocking element. Otherwise the element
 * changes area if needed, is transformed, can be pushed back below the area's top, and the area is
 * reflowed and highlighted. The finally block posts DragFinishTask after an early return or an
 * error as well.
 */
package com.htc.lucy.editor;

import java.util.Set;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.ReflowArea;
import com.htc.lucy.util.Logger2;

class ElementDragTask implements Runnable {
    final CameraView editor;
    final Pair2 startPoint;
    final Pair2 offset;
    final boolean strict;
    final EditState state;
    final Overlappable element;
    /**
     * When true in an editable area, an element whose box starts above the area is moved down
     * inside it.
     */
    final boolean clampToBounds;
    final TaskCallback callback;
    /**
     * True when no editable area lies at the target point; DragFinishTask passes it to
     * highlightArea.
     */
    boolean outside;
    /**
     * Set only for a non-strict request, and it stops DragFinishTask from calling onComplete.
     */
    boolean failed;

    ElementDragTask(CameraView editor, Pair2 startPoint, Pair2 pair, boolean strict, EditState state, Overlappable element, boolean flag, TaskCallback callback) {
        this.editor = editor;
        this.startPoint = startPoint;
        this.offset = pair;
        this.strict = strict;
        this.state = state;
        this.element = element;
        this.clampToBounds = flag;
        this.callback = callback;
        this.outside = false;
        this.failed = false;
    }

	@Override
	public void run() {
		int startX, startY, currentX, currentY, hitWidth, hitHeight;
		AreaHelper areaHelper = editor.document.getAreaHelper();
		try {
    	    // outside is computed before the strict check, so it is set even for a failed run; if
    	    // this lookup throws, it stays false.
    	    outside = areaHelper.enumerateAreaByXY(((Integer) this.startPoint.first).intValue() - ((Integer) this.offset.first).intValue(), ((Integer) this.startPoint.second).intValue() - ((Integer) this.offset.second).intValue(), "htc-editableArea") == null;
    	    String anchorId;
    	    Set<String> blockTypes;
    	    String areaType;
    	    Area currentArea;
    	    if (!strict) {
                // The thrown exception is caught below, where it marks the task as failed.
                throw new UnsupportedOperationException();
            } else if (state != null && element != null) {
                blockTypes = state.blockTypes;
                anchorId = element.id();
                String[] areaIds;
                synchronized (state) {
                    // The page point is startPoint minus offset, read while holding the state's
                    // lock, e.g. (500,800) minus (40,60) gives (460,740).
                    startX = ((Integer) startPoint.first).intValue() - ((Integer) offset.first).intValue();
                    startY = ((Integer) startPoint.second).intValue() - ((Integer) offset.second).intValue();
                }
                
                // Editable areas are found from the page point; for other area types the element
                // stays in its current area.
                if (state.areaType.equals("htc-editableArea")) {
                    areaIds = editor.document.getAreaHelper().enumerateAreaByXY(startX, startY, state.areaType);
                } else {
                    areaIds = new String[]{state.currentArea.id()};
                }
                // A null lookup means no area is under the point, so nothing moves or highlights.
                if (areaIds != null) {
                    // When several areas match, only the first returned id is used.
                    currentArea = editor.document.getAreaHelper().getArea(areaIds[0]);
                    LayoutRect layoutRect = currentArea.rect();
                    // Makes the point area-local, subtracting outerBox.left from x and
                    // outerBox.top from y. E.g. page x 300 with left 100 gives 200, then the
                    // offset is added back.
                    startX = startX - layoutRect.outerBox.left.intValue();
                    startY = startY - layoutRect.outerBox.top.intValue();
                    // This area-local point plus the offset is the transform target and the centre
                    // of the corner test.
                    currentX = startX + ((Integer) offset.first).intValue();
                    currentY = startY + ((Integer) offset.second).intValue();
                    // Each corner of a box half hitWidth by half hitHeight around the target is
                    // hit-tested, e.g. hitWidth 80 and hitHeight 40 at (400,600) tests x 360 and
                    // 440 with y 580 and 620.
                    if (!blockTypes.isEmpty()) {
                        hitWidth = state.hitWidth / 2;
                        hitHeight = state.hitHeight / 2;
                        areaType = currentArea.hitTest(new Pair2<>(Integer.valueOf(currentX - hitWidth), Integer.valueOf(currentY - hitHeight)));
                        // A corner blocks only when it hits an element other than the dragged one
                        // whose type is in blockTypes; returning here leaves the element
                        // untransformed.
                        if (!(areaType == null || areaType.equals(anchorId) || !blockTypes.contains(editor.document.getAreaHelper().getBlockElement(areaType).type()))) {
                            return;
                        }
                        areaType = currentArea.hitTest(new Pair2<>(Integer.valueOf(currentX - hitWidth), Integer.valueOf(currentY + hitHeight)));
                        if (!(areaType == null || areaType.equals(anchorId) || !blockTypes.contains(editor.document.getAreaHelper().getBlockElement(areaType).type()))) {
                            return;
                        }
                        areaType = currentArea.hitTest(new Pair2<>(Integer.valueOf(currentX + hitWidth), Integer.valueOf(currentY - hitHeight)));
                        if (!(areaType == null || areaType.equals(anchorId) || !blockTypes.contains(editor.document.getAreaHelper().getBlockElement(areaType).type()))) {
                            return;
                        }
                        areaType = currentArea.hitTest(new Pair2<>(Integer.valueOf(currentX + hitWidth), Integer.valueOf(hitHeight + currentY)));
                        if (!(areaType == null || areaType.equals(anchorId) || !blockTypes.contains(editor.document.getAreaHelper().getBlockElement(areaType).type()))) {
                            return;
                        }
                    }
                    // The element is moved to a new area only when the target differs, and the
                    // area is recorded so EditResetTask will re-measure it.
                    if (!state.currentArea.id().equals(areaIds[0])) {
                        element.dragTo(areaIds[0]);
                        state.currentArea = currentArea;
                        state.areas.put(state.currentArea.id(), state.currentArea);
                    }
                    // Reflow is paused while the element is reordered and transformed, and
                    // switched back on once the position is final.
                    if (state.areaType.equals("htc-editableArea")) {
                        ReflowArea reflowArea = (ReflowArea) state.currentArea;
                        reflowArea.blockAreaReflow(false);
                    }
                    element.adjustOrder();
                    // scaleX is passed for both scale arguments, so scaling is always uniform.
                    element.transform(state.scaleX, state.scaleX, state.rotation, currentX, currentY);
                    Logger2.logDebug("Lucy", "element.transform: " + state.scaleX + "," + state.rotation + "," + currentX + "," + currentY);
                    if (clampToBounds && state.areaType.equals("htc-editableArea")) {
                        BoxValues boxValues = element.tranBoundingBox();
                        // push the element back inside when its box starts above the area
                        if (((Integer) boxValues.top).intValue() < 0) {
                            // boxValues.top is the upper edge. A value of -15
                            // re-applies the transform 15 lower.
                            startX = -((Integer) boxValues.top).intValue();
                            // startX is reused here to hold the downward shift.
                            element.transform(state.scaleX, state.scaleX, state.rotation, currentX, currentY + startX);
                            Logger2.logDebug("Lucy", "adjust element.transform: " + state.scaleX + "," + state.scaleX + "," + state.rotation + "," + currentX + "," + (currentY + startX));
                        }
                    }
                    if (state.areaType.equals("htc-editableArea")) {
                        ((ReflowArea) state.currentArea).blockAreaReflow(true);
                        // The area is refreshed after reflow is back on.
                        state.currentArea.refresh(false);
                    }
                    // Every highlight of this area type is cleared first, so only the current area
                    // stays highlighted.
                    editor.document.getAreaHelper().highlightArea(false, state.areaType);
                    state.currentArea.highlight(true);
                }
                return;
            } else {
                return;
            }
        } catch (UnsupportedOperationException U) {
			// Only the unsupported case sets failed; other exceptions are printed and the finish
			// task still reports completion.
			U.printStackTrace();
			failed = true;
    	} catch (Exception e) {
    	    e.printStackTrace();
    	} finally {
            // DragFinishTask is always queued, so the highlight and the callback run on the
            // editor's queue.
            editor.post(new DragFinishTask(this));
        }
	}
}
