/*
 * Sets a view to GONE when its animation finishes. Start and repeat events are ignored.
 */
package com.htc.lib1.cc.pager;

import android.view.View;
import android.view.animation.Animation;

class HideAfterAnimationListener
        implements Animation.AnimationListener {
    final PagerFragment fragment;
    final View view;
    HideAfterAnimationListener(PagerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    @Override
    public void onAnimationStart(Animation animation) {}
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also stops taking layout space.
        view.setVisibility(View.GONE);
    }
}
