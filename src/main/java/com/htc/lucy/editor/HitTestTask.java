/*
 * Tests, off the UI thread, whether a dragged block overlaps something. The block counts as
 * overlapped if it is off any editable area, if it is a free-draw object not contained in its
 * area, or if a corner lands on another element of an allowed type. It also highlights the area
 * under the point. The result sets the overlap block's highlight, the menu and the footer Done
 * button, and both the result path and the cancel path then call the optional TaskCallback.
 */
package com.htc.lucy.editor;

import android.os.AsyncTask;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.Pair2;

class HitTestTask extends AsyncTask<Pair2<Integer>, Void, Boolean>
{
    protected void onPostExecute(Boolean overlapped){
        applyHitResult(overlapped);
    }
    protected void onCancelled(){
        if (callback != null)
            callback.onComplete();
    }
    protected Boolean doInBackground(Pair2<Integer> points[]) {
        return checkHitArea(points);
    }


    /**
     * Needs a context and at least two points, yet only points[0] is read. Without them it cancels and
     * returns false.
     */
    protected Boolean checkHitArea(Pair2<Integer>... points){

        boolean flag = false;
        if (layer._context != null && points != null && points.length >= 2) {

            try {
                Pair2 pair = points[0];
                Pair2 offset = new Pair2(Integer.valueOf(0), Integer.valueOf(0));
                com.htc.doc.layoutEngine.api.AreaHelper areahelper = layer._document.getAreaHelper();
                String areaIds[];
                // In an editable area, the point is looked up among editable areas. No area at the
                // point means the block counts as overlapped.
                if (layer._context.areaType.equals("htc-editableArea")){
                    areaIds = areahelper.enumerateAreaByXY(((Integer)pair.first).intValue() - ((Integer)offset.first).intValue(), ((Integer)pair.second).intValue() - ((Integer)offset.second).intValue(), "htc-editableArea");
                    if (areaIds == null){
                        flag = true;
                    }
                } else{
                    // Otherwise the test uses the context's own area.
                    areaIds = new String[]{layer._context.area.id()};
                    if (layer.isFreeDrawObject() && !layer.isContain()){
                        flag = true;
                    }
                }
                // the block overlaps when any of its four corners hits an element of an allowed type
                if (!layer._context.allowedTypes.isEmpty() && areaIds != null ){
                    Area area = layer._document.getAreaHelper().getArea(areaIds[0]);
                    LayoutRect layoutrect = area.rect();
                    String elementId = layer._context.element.id();
                    // i and j give the point relative to the area's outer box, and k and l are
                    // half the element's size, so the corners are (i±k, j±l). For example, point
                    // (300,400), box at (100,100) and an element of 200x100 give i=200, j=300,
                    // k=100, l=50. The corners then span x 100 to 300 and y 250 to 350.
                    int i = ((Integer)pair.first).intValue() - layoutrect.outerBox.left.intValue();
                    int j = ((Integer)pair.second).intValue() - layoutrect.outerBox.top.intValue();
                    int k = layer._context.elementWidth / 2;
                    int l = layer._context.elementHeight / 2;

                    // A top edge above the area (j - l < 0) counts as overlapped without testing
                    // any corner.
                    if (j - l >= 0){
                        String topLeftHit = area.hitTest(new Pair2(Integer.valueOf(i - k), Integer.valueOf(j - l)));
                        // A corner is clear when it hits nothing, hits the element itself, or hits
                        // a type outside allowedTypes. Corners are tested top-left, bottom-left,
                        // top-right, then bottom-right, and testing stops at the first blocked
                        // one.
                        if (topLeftHit == null || topLeftHit.equals(elementId) || !layer._context.allowedTypes.contains(layer._document.getAreaHelper().getBlockElement(topLeftHit).type())){
                            String bottomLeftHit = area.hitTest(new Pair2(Integer.valueOf(i - k), Integer.valueOf(j + l)));
                            if (bottomLeftHit == null || bottomLeftHit.equals(elementId) || !layer._context.allowedTypes.contains(layer._document.getAreaHelper().getBlockElement(bottomLeftHit).type())){
                                String topRightHit = area.hitTest(new Pair2(Integer.valueOf(i + k), Integer.valueOf(j - l)));
                                if (topRightHit == null || topRightHit.equals(elementId) || !layer._context.allowedTypes.contains(layer._document.getAreaHelper().getBlockElement(topRightHit).type())){
                                    String bottomRightHit = area.hitTest(new Pair2(Integer.valueOf(k + i), Integer.valueOf(j + l)));
                                    if (bottomRightHit != null && !bottomRightHit.equals(elementId) && layer._context.allowedTypes.contains(layer._document.getAreaHelper().getBlockElement(bottomRightHit).type())){
                                        flag = true;
                                    }
                                }else{
                                    flag = true;
                                }
                            }else{
                                flag = true;
                            }
                        }else{
                            flag = true;
                        }
                    }else {
                        flag = true;
                    }
                }
                // Highlighting happens whatever the overlap result, using the context's area type.
                areahelper.highlightAreaByXY(((Integer)pair.first).intValue() - ((Integer)offset.first).intValue(), ((Integer)pair.second).intValue() - ((Integer)offset.second).intValue(), layer._context.areaType);
            }catch (Exception e){
                e.printStackTrace();
                // Cancelling means onPostExecute does not run and onCancelled calls the callback
                // instead, so the returned flag is not applied.
                cancel(true);

            }
            return flag;
        }else{
            cancel(true);
            return flag;
        }

    }
    protected void applyHitResult(Boolean overlapped){
        // Without an overlap block, only the callback runs.
        if (layer._overlapBlock != null){
            layer._overlapBlock.setHighlighted(overlapped.booleanValue());
            layer.enableMenu(!overlapped.booleanValue());
            layer.setFooterDoneEnable(!overlapped.booleanValue());
        }
        if (callback != null)
            callback.onComplete();

    }

    HitTestTask(OverlapLayer layer, TaskCallback callback) {
        this.callback = null;
        this.layer = layer;
        this.callback = callback;
    }


    final OverlapLayer layer;
    /**
     * May be null; both completion paths check for that.
     */
    TaskCallback callback;
}
