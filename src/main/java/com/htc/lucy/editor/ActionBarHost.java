/*
 * Lets a host show its action bar, indefinitely or for a duration, and report whether it is
 * showing.
 */
package com.htc.lucy.editor;

public interface ActionBarHost {
    void showActionBar();

    void showActionBarForDuration();

    void showActionBarForDuration(long duration);

    boolean isActionBarShowing();
}
