/*
 * A single callback that alters a page view given a float position.
 */
package com.htc.lib1.cc.pager;

import android.view.View;

public interface PageTransformer {
    void transformPage(View view, float position);
}
