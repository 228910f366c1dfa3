/*
 * Forwards a click on its view to the layer's saveEditingResult, with no busy check or state
 * change of its own.
 */
package com.htc.lucy.editor;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {

    final OverlapLayer layer;

    ApplyClickListener( OverlapLayer overlapLayer_ ) {
        layer = overlapLayer_ ;
    }

    @Override
    public void onClick(View v) {
        layer.saveEditingResult();
    }
}
