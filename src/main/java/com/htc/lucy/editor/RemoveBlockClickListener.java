/*
 * Positive click handler for removing a block. With audio box support, it clears the document's
 * audio box; otherwise it looks up the block with the stored id and removes it. A missing
 * document, area helper or block, or an empty id, makes the click do nothing.
 */
package com.htc.lucy.editor;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.AudioBox;
import com.htc.doc.layoutEngine.api.BlockElement;

class RemoveBlockClickListener implements DialogInterface.OnClickListener {

    final String blockId;
    final EditorHelper helper;

    RemoveBlockClickListener(EditorHelper owner, String id) {
        helper = owner;
        blockId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (helper.isSupportingAudioBox()) {
                if (helper.document != null) {
                    AudioBox audio = helper.document.getAudioBox();
                    if (audio != null) {
                        audio.clear();
                    }
                }
            } else {
                if (helper.document != null) {
                    AreaHelper aHelper = helper.document.getAreaHelper();
                    if (aHelper != null && !TextUtils.isEmpty(blockId)) {
                        BlockElement block = aHelper.getBlockElement(blockId);
                        if (block != null) {
                            block.remove(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the layout engine is printed, and the click handler still returns
            // normally.
            e.printStackTrace();
        }
    }
}
