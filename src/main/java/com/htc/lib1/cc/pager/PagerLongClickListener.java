/*
 * A long-click handler that starts reordering only while the fragment is enabled. The click counts
 * as consumed only when startReorder returns true.
 */
package com.htc.lib1.cc.pager;

import android.view.View;

class PagerLongClickListener
        implements View.OnLongClickListener {
    final PagerFragment fragment;
    PagerLongClickListener(PagerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onLongClick(View v) {
        return fragment.enabled && fragment.startReorder();
    }
}
