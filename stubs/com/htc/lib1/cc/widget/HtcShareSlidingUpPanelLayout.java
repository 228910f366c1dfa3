// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcShareSlidingUpPanelLayout (a panel that is collapsed,
// anchored or expanded; shown here by its height).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

public class HtcShareSlidingUpPanelLayout extends FrameLayout {
    final AccessibilityManager accessibilityManager;
    com.b.a.g panelState = com.b.a.g.COLLAPSED;
    float anchorPoint = 1.0f;
    boolean panelClickEnabled = true;

    public HtcShareSlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public HtcShareSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcShareSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        setOnClickListener(new PanelClickListener(this));
    }

    boolean isPanelClickEnabled() {
        return panelClickEnabled;
    }

    public com.b.a.g getPanelState() {
        return panelState;
    }

    public void setPanelState(com.b.a.g state) {
        panelState = state;
        float fraction = state == com.b.a.g.EXPANDED ? 1f : state == com.b.a.g.ANCHORED ? anchorPoint : 0f;
        setTranslationY((1f - fraction) * getHeight());
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }
}
