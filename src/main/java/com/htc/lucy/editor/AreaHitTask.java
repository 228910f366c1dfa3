/*
 * Checks whether a point lies inside an editable area of the document and posts the result to the
 * editor's message queue.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.Pair2;

class AreaHitTask implements Runnable {
    final CameraView editor;
    final Pair2 startPoint;
    final Pair2 endPoint;

    AreaHitTask(CameraView editor, Pair2 startPoint, Pair2 endPoint) {
        this.editor = editor;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void run() {
        AreaHelper areaHelper = this.editor.document.getAreaHelper();
        try {
            // The probed point is startPoint minus endPoint on each axis, so endPoint acts as an
            // offset. For example, (300,500) minus (20,40) probes (280,460); flag is true when no
            // editable area is found there.
            boolean flag = areaHelper.enumerateAreaByXY(((Integer) this.startPoint.first).intValue() - ((Integer) this.endPoint.first).intValue(), ((Integer) this.startPoint.second).intValue() - ((Integer) this.endPoint.second).intValue(), "htc-editableArea") == null;
            // Posting hands the result to AreaHitResultTask on the editor's queue; if the lookup
            // throws, the trace is printed and nothing is posted.
            this.editor.post(new AreaHitResultTask(this, flag));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
