// Stand-in for HTC's library class com.htc.lib1.cc.control.decor.SwitchDecorator (styles a Switch with the theme's colours).
package com.htc.lib1.cc.control.decor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.widget.Switch;

public class SwitchDecorator {
    final int accent;

    SwitchDecorator(int accent) {
        this.accent = accent;
    }

    public static SwitchDecorator getInstance(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        int accent = a.getColor(0, 0xFF4A90D9);
        a.recycle();
        return new SwitchDecorator(accent);
    }

    public void decorate(Switch view) {
        view.setThumbTintList(ColorStateList.valueOf(accent));
    }
}
