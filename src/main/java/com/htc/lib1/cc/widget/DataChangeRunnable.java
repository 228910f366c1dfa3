/*
 * Runs on the UI thread: marks the adapter loaded, then notifies its listeners so getCount returns
 * the real count.
 */
package com.htc.lib1.cc.widget;

class DataChangeRunnable implements Runnable {

    final AdapterDataObserver owner;

    DataChangeRunnable(AdapterDataObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adapter.loaded = true;
        owner.adapter.notifyDataSetChanged();
    }

}
