/*
 * A callback pair for start and stop events.
 */
package com.htc.lib1.cc.pager;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
