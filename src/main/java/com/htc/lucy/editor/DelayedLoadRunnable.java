package com.htc.lucy.editor;

/**
 * Loads the area config of the CollageEditLayout, then posts the callback on it.
 */
class DelayedLoadRunnable implements Runnable {
    
    final CollageEditLayout owner;
    final Runnable callback;
    
    DelayedLoadRunnable(final CollageEditLayout owner,final Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }
    
    public void run() {
        // A failing config load is only logged; the callback is still posted 100 ms later.
        try {
            owner.area.loadAreaConfig(owner.areaConfig);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        owner.postDelayed(callback, 100L);
    }
}
