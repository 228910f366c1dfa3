/*
 * Runs blog account setup for the login window, then finishes the window whatever the outcome.
 */
package com.htc.lucy.account;

import android.accounts.OperationCanceledException;

import com.htc.lucy.blog.BlogAccountHelper;

class BlogSyncRunnable implements Runnable {
    final NotesLoginWindow window;
    
    BlogSyncRunnable(NotesLoginWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        try {
            BlogAccountHelper blogSettings = new BlogAccountHelper(window);
            blogSettings.addAccount(window, false, null);
        }
        catch (OperationCanceledException e) {
            e.printStackTrace();
        }
        finally {
            // In finally, so the window closes after success, after cancellation, or after any
            // other exception from addAccount.
            window.finish();
        }
        return;
    }
}
