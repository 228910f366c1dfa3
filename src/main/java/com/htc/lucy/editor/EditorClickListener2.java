/*
 * Click listener that saves the owning collage layout's edits on any click of its view.
 */
package com.htc.lucy.editor;

import android.view.View;

class EditorClickListener2 implements View.OnClickListener {
    final CollageEditLayout owner;

    EditorClickListener2(CollageEditLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.saveEdits(false, true);
    }
}
