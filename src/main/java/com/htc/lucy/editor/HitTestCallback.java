/*
 * Hit test for pen strokes. It scales document coordinates to the screen and shifts them by the
 * pen view's scroll offset. On a hit it commits the stroke, flattens it for re-editing and returns
 * the resulting block with its owning area. A miss, a missing pen view, a null block id or a
 * lookup exception gives null.
 */
package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.HitResult;

class HitTestCallback implements ElementFinder {
    final LandingActivity activity;

    HitTestCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public HitResult findElementAt(int x, int y) {
        HitResult hitResult = null;
        if (activity.mPenView != null) {
            float factor = activity.mEditorView.getCurrentScale();
            // E.g. at scale 1.5 and scroll offset 30, the point (100, 200) becomes (150, 270).
            x = (int) (factor * x);
            y = (int) (factor *  y - activity.mPenView.getScrollOffset());
            if (activity.mPenView.hitTest(x, y)) {
                activity.mPenView.commitStroke();
                String blockId = activity.doFlatten(FlattenMode.FLATTEN_REEDIT, null, true, null);
                if (blockId == null) {
                    return null;
                }
                try {
                    hitResult = new HitResult();
                    hitResult.element = activity.mHelper.document.getAreaHelper().getBlockElement(blockId);
                    hitResult.area = activity.mHelper.document.getAreaHelper().getArea(
                            hitResult.element.owner());
                    Log.i("Lucy", "setOnHitTestCallback()_YES");
                } catch (Exception e) {
                    e.printStackTrace();
                    hitResult = null;
                }
            } else {
                Log.i("Lucy", "setOnHitTestCallback()_NO");
            }
        }
        return hitResult;
    }
}
