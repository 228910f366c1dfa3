package com.htc.lib1.cc.pager;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class SlideAnimation extends Animation {
    final PagerFragment fragment;
    private boolean hide;

    SlideAnimation(PagerFragment fragment, boolean hide) {
        this.fragment = fragment;
        this.hide = hide;
        // Each slide lasts 150 ms.
        this.setDuration(150);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final LayoutParams lp = (LayoutParams) fragment.header.getLayoutParams();
        if (!hide) {
            // Showing, childTop runs from -height at the start to 0 at the end. Hiding, it runs
            // from 0 to -height. For example, a 120 px header at time 0.5 sits at -60 either
            // way.
            lp.childTop = (int) (-(fragment.header.getHeight()) * (1.0f - interpolatedTime));
        } else {
            lp.childTop = (int) (-(fragment.header.getHeight()) * interpolatedTime);
        }
        final int childCount = fragment.pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = fragment.pager.getChildAt(i);
            final LayoutParams childLp = (LayoutParams) child.getLayoutParams();
            // Only non-decor children are flagged for remeasuring. Every child is forced to lay
            // out again, so the requestLayout below lays out all of them on each frame.
            if (!childLp.isDecor) {
                childLp.needsMeasure = true;
            }
            child.forceLayout();
        }
        fragment.pager.requestLayout();
    }
}
