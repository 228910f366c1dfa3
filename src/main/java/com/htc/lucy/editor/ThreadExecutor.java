/*
 * Runs each submitted task on its own newly started thread.
 */
package com.htc.lucy.editor;

import java.util.concurrent.Executor;

class ThreadExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
