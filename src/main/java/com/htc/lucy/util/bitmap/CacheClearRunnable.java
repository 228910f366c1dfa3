/*
 * Runnable that BitmapLoader posts with a delay to empty both of its caches.
 */
package com.htc.lucy.util.bitmap;

class CacheClearRunnable implements Runnable {

    final BitmapLoader loader;
    CacheClearRunnable(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.clearCache();
    }

}
