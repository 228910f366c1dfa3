/*
 * Asks for confirmation before removing the selected block. A tap sets busy and shows a dialog
 * whose three outcomes are handled by DeleteConfirmClickListener, DialogCancelClickListener and
 * CancelDialogListener. Each of these receives this listener as owner, which gives it the layer
 * and refreshFooterButtons.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;

class DeleteClickListener implements View.OnClickListener {

    final OverlapLayer layer;

    DeleteClickListener( OverlapLayer overlapLayer_ ) {
        layer = overlapLayer_ ;
    }

    /**
     * Re-lays out and redraws the footer's delete, cancel and done buttons. Each findViewById
     * result is used without a null check, so all three ids must be present in the footer.
     */
    public void refreshFooterButtons() {
        View remove = layer._footer.findViewById(R.id.landing_operationbar_delete);
        remove.requestLayout();
        remove.invalidate();
        View cancel = layer._footer.findViewById(R.id.landing_operationbar_cancel);
        cancel.requestLayout();
        cancel.invalidate();
        View done = layer._footer.findViewById(R.id.landing_operationbar_done);
        done.requestLayout();
        done.invalidate();
    }

    @Override
    public void onClick(View v) {
        // ignore taps while another operation is in progress
        if (layer._context == null || layer._context.busy) { return; }
        // The two cancel listeners reset busy; the confirm path finishes the layer instead.
        layer._context.busy = true;
        // Kept on the layer so each dialog listener can clear the reference once the dialog
        // closes.
        layer._dialog = new AlertDialogBuilder(layer.getContext())
                .setTitle(R.string.block_remove_title)
                .setMessage(R.string.block_remove_confirm)
                .setPositiveButton(R.string.block_remove, new DeleteConfirmClickListener(this))
                .setNegativeButton(R.string.block_remove_cancel, new DialogCancelClickListener(this))
                .setOnCancelListener(new CancelDialogListener(this))
                .show();
    }
}
