/*
 * Positive button of the block removal dialog from BlockRemoveHandler; any click clears the
 * document's audio box, whatever button index is reported.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;

class BlockRemoveConfirmListener implements DialogInterface.OnClickListener {
    final BlockRemoveHandler parent;

    BlockRemoveConfirmListener(BlockRemoveHandler owner) {
        parent = owner;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        parent.helper.document.getAudioBox().clear();
    }
}
