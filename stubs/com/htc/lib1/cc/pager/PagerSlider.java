// Stand-in for HTC's library class com.htc.lib1.cc.pager.PagerSlider (slides a page sideways by a fraction of the pager's width).
package com.htc.lib1.cc.pager;

import android.view.View;

class PagerSlider {
    final PagerView pager;
    float offset;

    PagerSlider(PagerView pager) {
        this.pager = pager;
    }

    void updateActivity(View view, float offset) {
        this.offset = offset;
        view.setTranslationX(offset * pager.getWidth());
    }
}
