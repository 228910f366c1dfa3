// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcImageButton (a plain ImageButton).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcImageButton extends ImageButton {
    public HtcImageButton(Context context) {
        super(context);
    }

    public HtcImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the button in its highlighted (on) state. */
    public void setColorOn(boolean on) {
        setSelected(on);
    }
}
