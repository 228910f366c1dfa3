// Stand-in for HTC's library class com.htc.lib1.cc.widget.PopupDialog (a plain android Dialog).
package com.htc.lib1.cc.widget;

import android.app.Dialog;
import android.content.Context;

public class PopupDialog extends Dialog {
    public PopupDialog(Context context) {
        super(context);
    }
}
