/*
 * Drops the layer's edit context while holding OverlapLayer.mLock. Still inside that lock, it
 * reports false to the result callback when one is set.
 */
package com.htc.lucy.editor;

class ClearContextTask implements Runnable
{
    public void run(){
        synchronized (OverlapLayer.mLock) {
            layer._context = null;
            if (callback != null)
                callback.onResult(false);

        }

    }

    ClearContextTask(OverlapLayer overlaplayer, ResultCallback resultcallback) {
        layer = overlaplayer;
        callback = resultcallback;
    }

    final OverlapLayer layer;
    final ResultCallback callback;
}
