/*
 * A click on the free-frame editor saves the editing result through the layer, and the listener
 * removes itself before the save so the click acts only once.
 */
package com.htc.lucy.editor;

import android.view.View;

import htc.note.lib.HtcCamFreeFrameEditor;

class FreeFrameClickListener implements View.OnClickListener {

    final OverlapLayer layer;
    final HtcCamFreeFrameEditor freeFrameEditor;

    FreeFrameClickListener(OverlapLayer layer_, HtcCamFreeFrameEditor freeFrameEditor_) {
        layer = layer_;
        freeFrameEditor = freeFrameEditor_;
    }

    @Override
    public void onClick(View v) {
        freeFrameEditor.setOnClickListener(null); // prohibit user from saving editing result again
        layer.saveEditingResult();
    }
}
