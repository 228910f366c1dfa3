/*
 * Holds what is needed to check whether an overlapping element has moved: the element, the
 * recorded point, the host view and the overlap view. Each content change starts a new thread that
 * runs OverlapInfoRunnable.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.ContentChangedListener;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;

class OverlapInfoCallback implements ContentChangedListener {
    final OverlapLayer layer;
    final Overlappable overlappable;
    /**
     * Reference point compared with the element's position plus its box offset.
     */
    final Pair2 point;
    final EditorWebView hostView;
    /**
     * View that is removed from the host once the element is found to have moved.
     */
    final EditingItemView overlapView;

    OverlapInfoCallback(OverlapLayer layer, Overlappable overlappable,
                        Pair2 point, EditorWebView hostView, EditingItemView overlapView) {
        this.layer = layer;
        this.overlappable = overlappable;
        this.point = point;
        this.hostView = hostView;
        this.overlapView = overlapView;
    }

    @Override
    public void onChanged() {
        (new Thread(new OverlapInfoRunnable(this))).start();
    }
}
