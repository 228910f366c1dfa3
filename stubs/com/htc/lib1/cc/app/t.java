// Stand-in for HTC's library interface com.htc.lib1.cc.app.t (gets each action mode started inside an alert dialog).
package com.htc.lib1.cc.app;

import android.view.ActionMode;

public interface t {
    void a(ActionMode actionMode);
}
