/*
 * Drops the element being dragged into a layout area and decides whether the drop is allowed. It
 * works out the target area from the drag context's position, turns that position into area-local
 * coordinates, and tests the four corners of the element against hitTest. A refused drop clears
 * inArea and posts ShowOverlapRunnable. Otherwise the element moves to the new area if needed and
 * is transformed, and the area is highlighted. Every path that gets past the first null check and
 * is not refused posts DragInFinishRunnable, carrying the out-of-area flag.
 */
package com.htc.lucy.editor;

import java.util.Locale;
import java.util.Set;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.ReflowArea;
import com.htc.lucy.util.Logger2;

class DragInRunnable implements Runnable {
    final OverlapLayer layer;
    /**
     * When false, a free-draw object that is not contained gets no target area, so it is not
     * placed.
     */
    final boolean allowOutside;
    final TaskCallback callback;
    /**
     * Optional step that runs before the element is transformed, whether or not a target area was
     * found.
     */
    final Runnable finishAction;

    DragInRunnable(OverlapLayer overlaplayer, boolean allow,
                   TaskCallback taskcallback, Runnable r) {
        layer = overlaplayer;
        allowOutside = allow;
        callback = taskcallback;
        finishAction = r;
    }

    @Override
    public void run() {
        long startTime = 0;
        // No context means nothing is posted, so the callback is not called on this path.
        if (layer._context == null) return;
        if (OverlapLayer.DEBUG) {
            startTime = System.nanoTime();
        }
        boolean outOfArea = false;
        try {
            Set<String> set = layer._context.allowedTypes;
            String elementId;
            String areaIds[];
            Overlappable overlappable;
            int i;
            int j;
            // Editable areas look up the target by position, and a null lookup marks the drop as
            // out of area. Any other area type keeps the context's current area.
            if (layer._context.areaType.equals("htc-editableArea")) {
                i = layer._context.position.first.intValue();
                j = layer._context.position.second.intValue();
                elementId = layer._context.element.id();
                overlappable = layer._context.element;
                areaIds = layer._document.getAreaHelper().enumerateAreaByXY(i, j, layer._context.areaType);
                if (areaIds == null)
                    outOfArea = true;
            } else {
                Area area = layer._context.area;
                i = layer._context.position.first.intValue();
                j = layer._context.position.second.intValue();
                elementId = layer._context.element.id();
                overlappable = layer._context.element;
                areaIds = (new String[]{area.id()});
                // When isFreeDrawObject() is true and isContain() is false, the drop counts as out
                // of area but still proceeds, unless allowOutside is false.
                if (layer.isFreeDrawObject() && !layer.isContain()) {
                    outOfArea = true;
                    if (!allowOutside)
                        areaIds = null;
                }
            }
            if (areaIds != null && layer._context != null) {
                layer._context.inArea = true;
                Area area1 = layer._document.getAreaHelper().getArea(areaIds[0]);
                LayoutRect layoutrect = area1.rect();
                // Area-local coordinates. For example, a position of (250, 400) in an area whose
                // outer box starts at left 50 and top 100 gives x 200 and y 300.
                int x = layer._context.position.first.intValue() - layoutrect.outerBox.left.intValue();
                int y = layer._context.position.second.intValue() - layoutrect.outerBox.top.intValue();
                // An empty allowedTypes set skips the corner test, so any drop is accepted.
                if (!set.isEmpty()) {
                    // Integer halves. For example, with an element 80 by 60 and x 200, y 300, the
                    // corners tested are (160,270), (160,330), (240,270) and (240,330).
                    int halfWidth = layer._context.elementWidth / 2;
                    int halfHeight = layer._context.elementHeight / 2;
                    // The drop is refused unless every corner of the element is clear of blocking elements.
                    boolean blocked = true;
                    // When the top edge would sit above the area (y - halfHeight < 0), blocked
                    // stays true and the drop is refused without any hit test.
                    if (y - halfHeight >= 0) {
                        String topLeft = area1.hitTest(new Pair2(Integer.valueOf(x - halfWidth), Integer
                                .valueOf(y - halfHeight)));
                        // A corner is clear when it hits nothing, hits the dragged element itself,
                        // or hits an element whose type is not in allowedTypes. A hit on a type in
                        // that set blocks the drop.
                        if (topLeft == null || topLeft.equals(elementId) || !set
                                .contains(layer._document.getAreaHelper().getBlockElement(topLeft).type())) {
                            String bottomLeft = area1.hitTest(new Pair2(Integer.valueOf(x - halfWidth), Integer
                                    .valueOf(y + halfHeight)));
                            if (bottomLeft == null || bottomLeft.equals(elementId) || !set
                                    .contains(layer._document.getAreaHelper().getBlockElement(bottomLeft).type())) {
                                String topRight = area1.hitTest(new Pair2(Integer.valueOf(x + halfWidth), Integer
                                        .valueOf(y - halfHeight)));
                                if (topRight == null || topRight.equals(elementId) || !set
                                        .contains(layer._document.getAreaHelper().getBlockElement(topRight).type())) {
                                    String bottomRight = area1.hitTest(new Pair2(Integer.valueOf(halfWidth + x),
                                            Integer.valueOf(halfHeight + y)));
                                    if (bottomRight == null || bottomRight.equals(elementId) || !set
                                            .contains(layer._document.getAreaHelper().getBlockElement(bottomRight)
                                                    .type()))
                                        blocked = false;
                                }
                            }
                        }
                    }
                    if (blocked) {
                        layer._context.inArea = false;
                        if(OverlapLayer.DEBUG) {
                            long elapsed = System.nanoTime() - startTime;
                            if(elapsed > 0x1312d00L)
                                Logger2.logInfo("Performance", String.format(
                                        Locale.US,
                                        "[OverlapLayer::tryDragIn] spend %f ms",
                                                Double.valueOf((double) ((double) elapsed / 1000d) / 1000d)));
                        }
                        // A refused drop posts ShowOverlapRunnable and returns before
                        // DragInFinishRunnable is posted.
                        layer.post(new ShowOverlapRunnable(this));
                        return;
                    }
                }
                // Only a change of area calls dragTo. The new area then becomes the context's area
                // and is recorded in the areas map by its id.
                if (!layer._context.area.id().equals(areaIds[0])) {
                    overlappable.dragTo(areaIds[0]);
                    layer._context.area = area1;
                    layer._context.areas.put(layer._context.area.id(), layer._context.area);
                }
                // For editable areas, blockAreaReflow(false) comes before the transform, and
                // blockAreaReflow(true) plus refresh(true) come after any correction below.
                if (layer._context.areaType.equals("htc-editableArea"))
                    ((ReflowArea) (layer._context.area)).blockAreaReflow(false);
                if (finishAction != null)
                    finishAction.run();
                // The same scale goes to both axes. The adjust-order variant takes no
                // transformOption.
                if (layer._context.adjustOrderOnTransform)
                    overlappable.transformWithAdjustOrder(layer._context.scale, layer._context.scale,
                                                          layer._context.rotation, x, y);
                else
                    overlappable.transform(layer._context.scale, layer._context.scale,
                                           layer._context.rotation, x, y, layer._context.transformOption);
                if (layer._context.areaType.equals("htc-editableArea")) {
                    BoxValues boxvalues = overlappable.tranBoundingBox();
                    int areaHeight = layoutrect.outerBox.right.intValue() - layoutrect.outerBox.left.intValue();
                    // Push the element down when its bounding box sticks out above the area.
                    if (((Integer) boxvalues.top).intValue() < 0) {
                        // For example, a box top of -12 shifts y down by 12, and the element no
                        // longer counts as in the area.
                        y += -((Integer) boxvalues.top).intValue();
                        overlappable.transform(layer._context.scale, layer._context.scale,
                                               layer._context.rotation, x, y);
                        layer._context.inArea = false;
                    }
                }
                if (layer._context.areaType.equals("htc-editableArea")) {
                    ((ReflowArea) (layer._context.area)).blockAreaReflow(true);
                    layer._context.area.refresh(true);
                }
                // Highlighting is first cleared on every area of this type, so only the current
                // area is left highlighted.
                layer._document.getAreaHelper().highlightArea(false, layer._context.areaType);
                layer._context.area.highlight(true);
            } else {
                // No target area: the finish action still runs, and the element is marked as not
                // in an area.
                if (finishAction != null)
                    finishAction.run();
                layer._context.inArea = false;
            }
        } catch (Exception e) {
            // Any exception is only printed, and DragInFinishRunnable is still posted below.
            e.printStackTrace();
        }
        if (OverlapLayer.DEBUG) {
            long elapsed = System.nanoTime() - startTime;
            // The time is logged only above the threshold, converted from nanoseconds to
            // milliseconds. For example, 25,000,000 ns prints 25.000000 ms.
            if (elapsed > 0x1312d00L)
                Logger2.logInfo(
                        "Performance",
                        String.format(
                                Locale.US,
                                "[OverlapLayer::tryDragIn] spend %f ms",
                                Double.valueOf((double) ((double) elapsed / 1000d) / 1000d)));
        }
        layer.post(new DragInFinishRunnable(this, outOfArea));
    }
}
