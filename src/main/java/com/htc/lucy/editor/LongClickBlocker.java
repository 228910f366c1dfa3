/*
 * Consumes long clicks while an editing context exists and lets them through otherwise.
 */
package com.htc.lucy.editor;

import android.view.View;

class LongClickBlocker implements View.OnLongClickListener {

    final OverlapLayer layer;

    LongClickBlocker(OverlapLayer overlapLayer_) {
        layer = overlapLayer_;
    }

    @Override
    public boolean onLongClick(View v) {
        return layer._context != null;
    }
}
