/*
 * A page transformer that leaves every page unchanged. It keeps a fragment reference but does not
 * read it.
 */
package com.htc.lib1.cc.pager;

import android.view.View;

class NoOpPageTransformer implements PageTransformer {
    final PagerFragment fragment;
    NoOpPageTransformer(PagerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void transformPage(View page, float position) {}
}
