/*
 * Writes the owner's clip rectangle into the layout element's binding data as a crop rectangle,
 * points the element at the owner's image URL and logs the elapsed time. It then posts a
 * FinishTask to the owner's layer, and does so also after an exception in the update was caught
 * and printed.
 */
package com.htc.lucy.editor;

import java.util.Locale;

import org.json.JSONObject;

import com.htc.lucy.util.Logger2;

class ApplyShapeTask implements Runnable {

    ApplyShapeTask(ThreadStartCallback owner) {
        this.owner = owner;
    }
    public void run() {
        try {
            JSONObject jsonObject = owner.layoutElement.bindingData();
            JSONObject cropRect = null;
            // A missing or null "cropRect" gets a new object; otherwise the existing one is
            // updated in place and keeps any other keys.
            if (!jsonObject.isNull("cropRect"))
                cropRect = jsonObject.getJSONObject("cropRect");
            else
                cropRect = new JSONObject();


            // Each edge is divided by the owner's scale and doubled. For example, left 50 at scale
            // 0.5 becomes 2 × 100 = 200.
            cropRect.put("left", 2.0f * (owner.clipRect.left / owner.scale));
            cropRect.put("right", 2.0f * (owner.clipRect.right / owner.scale));
            cropRect.put("top", 2.0f * (owner.clipRect.top / owner.scale));
            cropRect.put("bottom", 2.0f * (owner.clipRect.bottom / owner.scale));
            jsonObject.put("cropRect", cropRect);
            owner.layoutElement.bindingData(jsonObject);
            owner.layoutElement.url(owner.imageUrl);
            // The elapsed nanoseconds since the owner's start time are divided by 1000 twice to
            // give milliseconds.
            String message = String.format(Locale.US, "[OverlapLayer::applyShape] spend %f ms", Double.valueOf(Double.valueOf(Double.valueOf((double)(System.nanoTime() - owner.startTime)).doubleValue() / 1000.0d).doubleValue() / 1000.0d));
            Logger2.logDebug("Performance", message);
        } catch (Exception e){
            e.printStackTrace();
        }
        owner.layer.post(new FinishTask(this));
        return;
    }

    final ThreadStartCallback owner;
}
