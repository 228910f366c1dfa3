/*
 * Dismisses the given progress dialog when run; the layer field is stored but run does not read
 * it.
 */
package com.htc.lucy.editor;

import com.htc.lib1.cc.app.ProgressDialog;

class DismissRunnable implements Runnable {

    final OverlapLayer layer;
    final ProgressDialog dialog;

    DismissRunnable(OverlapLayer layer_, ProgressDialog dialog_) {
        layer = layer_;
        dialog = dialog_;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
