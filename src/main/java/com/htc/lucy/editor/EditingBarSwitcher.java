/*
 * Supplies views for two editor states: getBlockView hides the given group and shows the
 * activity's image editing bar for a block, while getContentView shows view1 and hides view2 and
 * the image view, returning the view it made visible.
 */
package com.htc.lucy.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class EditingBarSwitcher implements ViewProvider {

    final LandingActivity activity;
    final ViewGroup group;
    final boolean flag;
    final ViewGroup view1;
    final ViewGroup view2;
    final ImageView imageView;
    
    EditingBarSwitcher(LandingActivity activity, ViewGroup group, boolean flag, ViewGroup view1, ViewGroup view2, ImageView imageView) {
        this.activity = activity;
        this.group = group;
        this.flag = flag;
        this.view1 = view1;
        this.view2 = view2;
        this.imageView = imageView;
    }
    
    @Override
    public View getBlockView(String blockId, boolean isVideo) {
        this.group.setVisibility(View.GONE);
        // setupEditingBar runs first because mImageEditingBar is read right after it.
        this.activity.setupEditingBar();


        this.activity.mImageEditingBar.setVisibility(View.VISIBLE);
        // flag is fixed at construction, so every block gets the same editing-button visibility.
        this.activity.setEditingButtonVisible(this.flag);

        return this.activity.mImageEditingBar;
    }

    @Override
    public View getContentView() {
        this.view1.setVisibility(View.VISIBLE);
        this.view2.setVisibility(View.GONE);
        this.imageView.setVisibility(View.GONE);

        return this.view1;
    }
    
}
