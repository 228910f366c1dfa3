/*
 * First half of a scroll restore: loads notes through the tab's loader, then posts
 * ScrollRestorePost to the tab's handler to update the views with the saved position.
 */
package com.htc.lucy.browsing;

class ScrollRestoreRunnable implements Runnable {
    final BrowsingNotesTab tab;
    final int position;
    
    ScrollRestoreRunnable(BrowsingNotesTab _this, int pos) {
        tab = _this;
        position = pos;
    }
    
    @Override
    public void run() {
        // Both steps are skipped only when the activity exists and is finishing.
        if (tab.activity == null || !tab.activity.isFinishing()) {
            tab.noteData.loadNotes();
            tab.handler.post(new ScrollRestorePost(this));
        }
    }
}
