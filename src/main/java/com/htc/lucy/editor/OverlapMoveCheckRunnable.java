package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class OverlapMoveCheckRunnable implements Runnable {
    final OverlapInfoRunnable parent;
    final OverlapInfo info;

    OverlapMoveCheckRunnable(OverlapInfoRunnable overlapinforunnable, OverlapInfo overlapinfo) {
        parent = overlapinforunnable;
        info = overlapinfo;
    }

    @Override
    public void run() {
        // Distance from point to the element's position plus its box offset. For example,
        // point.first 100, position.first 90 and box.left 10 give dx 0.
        double dx = Math.abs(((Integer) (parent.parent)
                .point.first).intValue() -
                (((Integer.valueOf(info.position.first.intValue())))
                        .intValue() + info.box.left.intValue()));
        double dy = Math.abs(((Integer) (parent.parent)
                .point.second).intValue() -
                (((Integer.valueOf(info.position.second.intValue())))
                        .intValue() + info.box.top.intValue()));
        // The element moved by more than a pixel: drop the overlap view.
        if (dx > 1.0D || dy > 1.0D) {
            parent.parent.hostView.removeView(parent.parent.overlapView);
            // Detaching the listener means the view is removed only once. The scroll callback then
            // receives the new info.
            if (parent.parent.layer._document != null)
                parent.parent.layer._document.setOnContentChangedListener(null);
            if (parent.parent.layer._scrollCallback != null)
                parent.parent.layer._scrollCallback.onOverlapChanged(info);
        }
    }
}
