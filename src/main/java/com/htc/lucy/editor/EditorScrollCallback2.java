/*
 * Scrolls the editor web view in response to layout-engine events. onPositionChanged applies a
 * relative scroll only when built with flag set, dropping any axis that would leave the allowed
 * range. onOverlapChanged scrolls vertically so the bottom of the overlapping box appears half a
 * tab bar height below the top of the view. Both scrolls run with editing switched off through
 * setInEditing.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.view.WindowManager;

import com.htc.doc.layoutEngine.api.OverlapInfo;

class EditorScrollCallback2 implements LayoutListener {

    final LandingActivity activity;
    final boolean flag;
    
    EditorScrollCallback2(LandingActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }
    
    @Override
    public void onPositionChanged(int dx, int dy) {
        if (this.flag) {
            int dxFixed = dx;
            int dyFixed = dy;

            // The horizontal limit is 540 times the current scale minus the view width; e.g. scale
            // 2 and width 800 allow scrollX 0 to 280, so a dx reaching 300 is dropped to 0 rather
            // than clamped.
            if ((this.activity.mEditorView.getScrollX() + dx < 0) || (540 * this.activity.mEditorView.getCurrentScale() - this.activity.mEditorView.getWidth() < this.activity.mEditorView.getScrollX() + dx)) {
                dxFixed = 0;
            }
            // Vertically the limit is the scaled content height minus the view height.
            if ((this.activity.mEditorView.getScrollY() + dy < 0) || (this.activity.mEditorView.getContentHeight() * this.activity.mEditorView.getCurrentScale() - this.activity.mEditorView.getHeight() < this.activity.mEditorView.getScrollY() + dy)) {
                dyFixed= 0;
            }

            // Nothing is scrolled when both axes were dropped.
            if ((0 == dxFixed) && (0 == dyFixed))
                return;
            // Editing is switched off for the scroll and then set back to true, not to its earlier
            // value.
            this.activity.mEditorView.setInEditing(false);
            this.activity.mEditorView.scrollBy(dxFixed, dyFixed);
            this.activity.mEditorView.setInEditing(true);
        }

    }

    @Override
    public void onOverlapChanged(OverlapInfo oi) {
        int finalSY = 0;

        float scale = this.activity.mEditorView.getCurrentScale();
        WindowManager wm = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);

        // Landscape rotations use the landscape tab bar height; portrait and any other value use
        // the portrait height.
        int tabletTabBarHeight = 0;
        switch ( wm.getDefaultDisplay().getRotation() ) {
        case android.view.Surface.ROTATION_90:
        case android.view.Surface.ROTATION_270:
            tabletTabBarHeight = this.activity.mUIconst.landscapeTabBarHeight;
            break;
        case android.view.Surface.ROTATION_0:
        case android.view.Surface.ROTATION_180:
        default:
            tabletTabBarHeight = this.activity.mUIconst.portraitTabBarHeight;
            break;
        }

        // Bottom edge of the box in unscaled units; e.g. y 300, height 50, scale 2 and tab bar 100
        // give 350*2-50 = 650.
        int overlapY = oi.position.second + oi.box.height;
        finalSY = (int)(overlapY * scale - tabletTabBarHeight / 2);
        // Upper limit is the scaled content height minus a full tab bar; results outside
        // 0..contentH are clamped to that range.
        int contentH = (int)(this.activity.mEditorView.getContentHeight() * scale - tabletTabBarHeight);

        if(finalSY < 0)
        {
            finalSY = 0;
        }
        else if(finalSY > contentH)
        {
            finalSY = contentH;
        }

        // The value returned by setInEditing(false) is passed back after the scroll.
        boolean isInEditing = this.activity.mEditorView.setInEditing(false);				
        this.activity.mEditorView.scrollTo(this.activity.mEditorView.getScrollX(), finalSY);
        this.activity.mEditorView.setInEditing(isInEditing);
    }
    
}
