/*
 * Inserts a floating image block for a sticker, retrying lower down when insertion returns no id.
 * It then binds the sticker file to the block and sets its stick flag. The block id is kept in
 * activity.mCurStickerBlockId, and when a callback is given the outcome is posted to the handler
 * as a StickerSaveCallbackTask.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.MediaBlock;

import htc.note.lib.HtcCamFrame;

import java.net.URL;

import org.json.JSONObject;

class StickerImageTask implements Runnable {
    
    final LandingActivity activity;
    final int x, y;
    final float scale;
    final float offsetX, offsetY;
    final HtcCamFrame frame;
    final WebViewState areaHelper;
    final String path;
    final StateChangeListener callback;
    
    StickerImageTask(LandingActivity activity, int x, float scale, int y, 
                     float offsetX, float offsetY, HtcCamFrame frame,
                     WebViewState areaHelper, String path, StateChangeListener callback) {
        this.activity = activity;
        this.x = x;
        this.scale = scale;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frame = frame;
        this.areaHelper = areaHelper;
        this.path = path;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        // x and y, each multiplied by scale, are the first two arguments; the flag passed is true
        // outside edit mode.
        activity.mCurStickerBlockId = activity.mHelper.insertFloatImageBlock(x * scale, y * scale,
                                offsetX, offsetY, frame,
                                !activity.mHelper.isEditMode(), areaHelper);

        if (activity.mCurStickerBlockId == null) {
            float tempX = offsetX;
            float tempY2 = offsetY - 10;

            // retry with the block moved further down each time
            for (int i = 0; i < 6; i++) {
                // Each pass adds 40*i, so attempts land at offsetY-10, +30, +110, +230, +390 and
                // +590.
                tempY2 += (i) * 20 + (i) * 20;

                tempX = offsetX;
                activity.mCurStickerBlockId = activity.mHelper.insertFloatImageBlock(x * scale, y * scale,
                                        tempX, tempY2, frame,
                                        !activity.mHelper.isEditMode(),
                                        areaHelper);
                if (activity.mCurStickerBlockId != null)
                    break;
            }
        }
        
        boolean ret = true;
        
        try {
            MediaBlock edit = (MediaBlock) activity.mHelper.document.getAreaHelper().getBlockElement(activity.mCurStickerBlockId);
            int top = edit.tranBoundingBox().top;
            // A negative top is corrected by moving the block down by -top while keeping its x;
            // for example, top -15 adds 15 to the y position.
            if (top < 0) {
                
                edit.transform(1, 1, 0, edit.position().first, edit.position().second - top);

            }

            activity.mHelper.document.getAreaHelper().getArea(edit.owner()).refresh(true);
            edit.url(new URL("file://" + path));            
            edit.orgUrl(new URL("file://" + path));
            JSONObject bindingData = edit.bindingData();
            // The stick flag is added, and the object is passed back through bindingData(...) so
            // the block holds it.
            bindingData.put("stick", true);
            edit.bindingData(bindingData);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "Cannot save sticker image!");
            // Any exception in these steps makes the callback report false.
            ret = false;
        }
        
        if (callback != null) {
            activity.mHandler.post(new StickerSaveCallbackTask(this, ret));
        }
    }
    
}
