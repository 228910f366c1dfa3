// Stand-in for HTC's library class com.htc.lib1.cc.pager.r (a tab: title, background, whether it can be removed).
package com.htc.lib1.cc.pager;

import android.graphics.drawable.Drawable;

public class r {
    final String title;
    Drawable background;
    boolean removable = true;

    public r(String title) {
        this.title = title;
    }

    public void a(Drawable background) {
        this.background = background;
    }

    public void a(boolean removable) {
        this.removable = removable;
    }
}
