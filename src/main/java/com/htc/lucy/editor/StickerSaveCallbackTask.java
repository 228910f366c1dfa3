/*
 * Hands the sticker save result to the callback's onQueryMaskFinish; StickerImageTask posts this
 * task on the activity handler.
 */
package com.htc.lucy.editor;

class StickerSaveCallbackTask implements Runnable {
    
    final StickerImageTask parent;
    final boolean success;
    
    StickerSaveCallbackTask(StickerImageTask parent, boolean success) {
        this.parent = parent;
        this.success = success;
    }
    
    @Override
    public void run() {
        parent.callback.onQueryMaskFinish(success);
    }
    
}
