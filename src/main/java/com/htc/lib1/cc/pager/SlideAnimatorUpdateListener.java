/*
 * On each animation frame, applies the animated float to the view through the slider. When the
 * pager's adapter-change listener is also a TabDataObserver, it reports the same frame as scroll
 * progress for the fixed position given at construction.
 */
package com.htc.lib1.cc.pager;

import android.animation.ValueAnimator;
import android.view.View;

import com.htc.lib1.cc.view.tab.TabDataObserver;

class SlideAnimatorUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    final PagerSlider slider;
    final View view;
    final int position;
    SlideAnimatorUpdateListener(PagerSlider slider, View view, int position) {
        this.slider = slider;
        this.view = view;
        this.position = position;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a Float, so this listener only works with a float animator,
        // otherwise the cast throws.
        Float value = (Float) animation.getAnimatedValue();
        slider.updateActivity(view, value.floatValue());
        if (slider.pager.adapterChangeListener != null 
                && slider.pager.adapterChangeListener instanceof TabDataObserver) {
            // The offset is reported negated, while the pixel count uses the unnegated value times
            // the pager width. A value of 0.25 on a 1080 px pager gives offset -0.25 and 270 px.
            slider.pager.adapterChangeListener
                    .onPageScrolled(position, -value.floatValue(), 
                            (int)(value.floatValue()*slider.pager.getWidth()));
        }
    }
}
