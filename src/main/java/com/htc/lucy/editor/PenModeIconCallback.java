/*
 * Updates the draw toolbar button's icon when a brush type is chosen: the eraser shows the eraser
 * icon and any other type the free-draw icon.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.pen.BrushType;

class PenModeIconCallback implements TypeSelectionListener {
    final LandingActivity activity;

    PenModeIconCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTypeSelected(int brushType) {
        final HtcImageButton drawIcon = (HtcImageButton) activity.findViewById(R.id.landing_draw);
        // Types are compared by ordinal, so the int must follow BrushType's declaration order.
        if (brushType == BrushType.ERASER.ordinal()) {
            drawIcon.setImageResource(R.drawable.icon_btn_eraser_dark);
        } else {
            drawIcon.setImageResource(R.drawable.icon_btn_freedraw_dark);
        }
    }
}
