/*
 * Routes touches on collage areas to the activity's collage editor. canEdit claims any hit on an
 * area of type htc-collagearea. Unless the editor is already editing that same area, it also
 * schedules a CollageEditRunnable on the UI thread to open it. Ending a touch saves the edits, and
 * so does moving off every block and off the style bar.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;

class CollageCallback implements TouchHandler {
    final LandingActivity activity;

    CollageCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isActive() {
        return activity.mCollageEditor != null && activity.mCollageEditor.isEditable();
    }

    @Override
    public boolean canEdit(HitResult hitResult) {
        boolean result = false;
        if ("htc-collagearea".equals(hitResult.area.type())) {
            result = true;
            // Opening is skipped only when the editor exists, is editable and its current area has
            // the hit area's id; the hit is claimed either way.
            if (activity.mCollageEditor == null || 
                !activity.mCollageEditor.isEditable() ||
                !hitResult.area.id().equals(activity.mCollageEditor.getCurrentArea().id())) {
                activity.runOnUiThread(new CollageEditRunnable(this, hitResult));
            }
        }
        return result;
    }

    @Override
    public void onTouchEnd() {
        if (activity.mCollageEditor != null)
            activity.mCollageEditor.saveEdits(false, true);
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (activity.mCollageEditor != null)
            return activity.mCollageEditor.containsBlockAt(x, y);
        else
            return false;
    }

    @Override
    public void onTouchMove(float x, float y) {
        if (activity.mCollageEditor != null) {
            if (!activity.mCollageEditor.containsBlockAt(x, y) && !activity.mCollageEditor.isOverStyleBar(x, y)) {
                activity.mCollageEditor.saveEdits(true, true);
            }
        }
    }
}
