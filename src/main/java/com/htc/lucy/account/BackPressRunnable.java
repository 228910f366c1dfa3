/*
 * Queues a back press: running it calls the login window's onBackPressed.
 */
package com.htc.lucy.account;

class BackPressRunnable implements Runnable {
    
    final NotesLoginWindow window;
    
    BackPressRunnable(NotesLoginWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        window.onBackPressed();
    }

}
