/*
 * Supplies the views shown during block editing. getBlockView hides the top container and returns
 * the editing bar to show. getContentView shows the footer and hides the body and divider.
 * NormalModeCallback restores these visibilities afterwards.
 */
package com.htc.lucy.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcFooter;

class ToolBarSwitchCallback implements ViewProvider {
    final LandingActivity activity;
    final ViewGroup topContainer;
    final HtcFooter footer;
    final ViewGroup bodyContainer;
    final ImageView footerDivider;

    ToolBarSwitchCallback(LandingActivity activity, ViewGroup topContainer, HtcFooter footer,
            ViewGroup bodyContainer, ImageView footerDivider) {
        this.activity = activity;
        this.topContainer = topContainer;
        this.footer = footer;
        this.bodyContainer = bodyContainer;
        this.footerDivider = footerDivider;
    }

    @Override
    public View getBlockView(String areaId, boolean isInterActive) {
        topContainer.setVisibility(View.GONE);
        
        // The image editing bar is returned for the editable area or for any non-interactive area.
        // An interactive floating area gets the free-draw bar. Any other interactive area gets
        // null, with the top container left hidden.
        if (!areaId.equals("htc-editableArea") && isInterActive) 
        {
            if (areaId.equals("htc-floatingArea"))
            {
		activity.setupFreeDrawEditingBar();
                activity.mFreeDrawEditingBar.setVisibility(View.VISIBLE);
                return activity.mFreeDrawEditingBar;
            }
            return null;
        }
				
        activity.setupEditingBar();
        activity.mImageEditingBar.setVisibility(View.VISIBLE);
        activity.setEditingButtonVisible(true);
        return activity.mImageEditingBar;
    }

    @Override
    public View getContentView() {
        footer.setVisibility(View.VISIBLE);
        bodyContainer.setVisibility(View.GONE);
        footerDivider.setVisibility(View.GONE);
        return footer;
    }
}
