/*
 * Second half of a scroll restore, posted to the tab's handler by ScrollRestoreRunnable. Unless
 * the activity is null or finishing, it rebuilds the content view, refreshes, moves the list to
 * the saved position and invalidates the options menu.
 */
package com.htc.lucy.browsing;

class ScrollRestorePost implements Runnable {
    final ScrollRestoreRunnable parent;
    
    ScrollRestorePost(ScrollRestoreRunnable _parent){
        parent = _parent;
    }

    @Override
    public void run() {
        if (parent.tab.activity != null && !parent.tab.activity.isFinishing()) {
            parent.tab.createContentView();
            parent.tab.refreshUI2();
            if (parent.tab.listView != null) {
                parent.tab.listView.setSelection(parent.position);
            }
            parent.tab.activity.invalidateOptionsMenu();
        }
    }

}
