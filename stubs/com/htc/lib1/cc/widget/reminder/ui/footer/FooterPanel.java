// Stand-in for HTC's library class com.htc.lib1.cc.widget.reminder.ui.footer.FooterPanel (a horizontal bottom panel).
package com.htc.lib1.cc.widget.reminder.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FooterPanel extends LinearLayout {
    public FooterPanel(Context context) {
        super(context);
    }

    public FooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        setOrientation(HORIZONTAL);
    }
}
