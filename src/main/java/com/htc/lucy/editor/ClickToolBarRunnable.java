/*
 * Deferred click on a toolbar view, made through the activity of the scroll runnable that posts it
 * when a hint is requested.
 */
package com.htc.lucy.editor;

import android.view.View;

class ClickToolBarRunnable implements Runnable {
    final ScrollToBlockRunnable scrollToBlockRunnable;
    final View view;

    ClickToolBarRunnable(ScrollToBlockRunnable scrollToBlockRunnable, View view) {
        this.scrollToBlockRunnable = scrollToBlockRunnable;
        this.view = view;
    }

    @Override
    public void run() {
        scrollToBlockRunnable.activity.onClickToolBar(view);
    }
}
