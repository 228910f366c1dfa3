// Stand-in for HTC's library class com.htc.lib1.cc.widget.ab (the alert dialog that AlertDialogBuilder makes: an android AlertDialog).
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ActionMode;
import android.widget.ListView;

import com.htc.lib1.cc.app.t;

public class ab extends AlertDialog {
    ListView listView;
    t actionModeCallback;

    public ab(Context context) {
        super(context);
    }

    /** The list of items, if the dialog has one. */
    public ListView a() {
        return listView != null ? listView : getListView();
    }

    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    /** Gets each action mode started inside the dialog. */
    public void a(t callback) {
        actionModeCallback = callback;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        if (actionModeCallback != null) {
            actionModeCallback.a(mode);
        }
    }
}
