/*
 * Click listener for the delete action. It opens a confirmation dialog whose positive, negative
 * and cancel handlers are each built around this object. refreshButtons re-lays out and redraws
 * the delete, cancel and done buttons of the fragment's operation bar.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lucy.R;
import com.htc.lib1.cc.widget.AlertDialogBuilder;

class DeleteClickListener2 implements View.OnClickListener
{
    public void refreshButtons() {
        View deletebutton = fragment.operationBar.findViewById(R.id.landing_operationbar_delete);
        deletebutton.requestLayout();
        deletebutton.invalidate();
        View cancelbutton = fragment.operationBar.findViewById(R.id.landing_operationbar_cancel);
        cancelbutton.requestLayout();
        cancelbutton.invalidate();
        View donebutton = fragment.operationBar.findViewById(R.id.landing_operationbar_done);
        donebutton.requestLayout();
        donebutton.invalidate();
        return;
    }
    public void onClick(View view) {
        (new AlertDialogBuilder(fragment.getContext())).setTitle(R.string.block_remove_title).setMessage(R.string.block_remove_confirm).setPositiveButton(R.string.block_remove, new RemoveConfirmListener(this)).setNegativeButton(R.string.block_remove_cancel, new CancelClickListener2(this)).setOnCancelListener(new DialogCancelListener(this)).show();
    }

    DeleteClickListener2(CollageEditLayout collageeditlayout) {
        fragment = collageeditlayout;
    }

    final CollageEditLayout fragment;
}
