/*
 * A callback taking the previous adapter and the one replacing it.
 */
package com.htc.lib1.cc.pager;

public interface OnAdapterChangeListener {
    void onAdapterChanged(PagerAdapterBase oldAdapter, PagerAdapterBase newAdapter);
}
