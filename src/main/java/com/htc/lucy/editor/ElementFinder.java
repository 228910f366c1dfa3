package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.model.BlockHit;

/**
 * Returns the block hit at the given coordinate.
 */
public interface ElementFinder {
    BlockHit findElementAt(int x, int y);
}
