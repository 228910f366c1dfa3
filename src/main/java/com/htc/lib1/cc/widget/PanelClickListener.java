/*
 * Handles clicks on the sliding panel, but only when both the panel and panel clicks are enabled.
 * An expanded or anchored panel collapses; any other state opens it to the anchor point or fully.
 */
package com.htc.lib1.cc.widget;

import android.view.View;

class PanelClickListener implements View.OnClickListener {

    final HtcShareSlidingUpPanelLayout panel;

    PanelClickListener(HtcShareSlidingUpPanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        if (panel.isEnabled() && panel.isPanelClickEnabled()) {
            if ((com.b.a.g.EXPANDED == panel.getPanelState()) ||
                    (com.b.a.g.ANCHORED == panel.getPanelState())) {
                // Collapsing is skipped while touch exploration is on, so in that accessibility
                // mode a click leaves an open panel open.
                if (!panel.accessibilityManager.isEnabled() || !panel.accessibilityManager.isTouchExplorationEnabled()) {
                    panel.setPanelState(com.b.a.g.COLLAPSED);
                }
            } else if (panel.getAnchorPoint() < 1.0f) {
                panel.setPanelState(com.b.a.g.ANCHORED);
            } else {
                panel.setPanelState(com.b.a.g.EXPANDED);
            }
        }
    }
}
