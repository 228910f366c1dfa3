// Stand-in for HTC's library class com.htc.lib1.cc.widget.ActionBarExt: puts two containers (normal and search) into the ActionBar as its custom view.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class ActionBarExt {
    final ActionBar actionBar;
    final d customContainer;
    final d searchContainer;
    boolean searchShown;

    public ActionBarExt(Window window, ActionBar actionBar) {
        this.actionBar = actionBar;
        customContainer = new d(window.getContext());
        searchContainer = new d(window.getContext());
        searchContainer.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(window.getContext());
        frame.addView(customContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(searchContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(frame, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public d getCustomContainer() {
        return customContainer;
    }

    /** The normal container. */
    public d b() {
        return customContainer;
    }

    /** The search container. */
    public d a() {
        return searchContainer;
    }

    public void setBackground(Drawable drawable) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    public void a(Drawable drawable) {
        setBackground(drawable);
    }

    /** Switches between the normal and the search container. */
    public void c() {
        searchShown = !searchShown;
        searchContainer.setVisibility(searchShown ? View.VISIBLE : View.GONE);
        customContainer.setVisibility(searchShown ? View.GONE : View.VISIBLE);
    }
}
