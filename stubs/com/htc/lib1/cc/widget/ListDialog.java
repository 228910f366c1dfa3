// Stand-in for HTC's library class com.htc.lib1.cc.widget.ListDialog (the alert dialog AlertDialogBuilder makes when it shows a list).
package com.htc.lib1.cc.widget;

import android.content.Context;

public class ListDialog extends ab {
    public ListDialog(Context context) {
        super(context);
    }
}
