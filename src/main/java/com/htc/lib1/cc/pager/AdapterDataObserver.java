/*
 * Forwards both change and invalidation notifications from a data set to the pager's
 * onDataChanged, so either event triggers the same refresh.
 */
package com.htc.lib1.cc.pager;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final PagerView pager;
    AdapterDataObserver(PagerView pager) {
        this.pager = pager;
    }
    @Override
    public void onChanged() {
        pager.onDataChanged();
    }

    @Override
    public void onInvalidated() {
        pager.onDataChanged();
    }
}
