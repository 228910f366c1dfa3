/*
 * Relays change notices from the adapter's history source to the UI thread, where a
 * DataChangeRunnable refreshes the adapter.
 */
package com.htc.lib1.cc.widget;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final ResolveInfoAdapter adapter;

    AdapterDataObserver(ResolveInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.activity.runOnUiThread(new DataChangeRunnable(this));
    }
}
