/*
 * When a fade animation ends or is cancelled, the slider's offset is reset to zero and reapplied
 * to the view, so both outcomes leave the view settled at offset 0.
 */
package com.htc.lib1.cc.pager;

import android.animation.Animator;
import android.view.View;

class FadeAnimatorListener 
        implements Animator.AnimatorListener {
    final PagerSlider slider;
    final View view;
    FadeAnimatorListener(PagerSlider slider, View view) {
        this.slider = slider;
        this.view = view;
    }
    @Override
    public void onAnimationStart(Animator animation) {}
    @Override
    public void onAnimationRepeat(Animator animation) {}
    @Override
    public void onAnimationEnd(Animator animation) {
        // The offset is stored on the slider first because updateActivity is passed that same
        // field.
        slider.offset = 0.0f;
        slider.updateActivity(view, slider.offset);
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        slider.offset = 0.0f;
        slider.updateActivity(view, slider.offset);
    }
}
