/*
 * Receives element changes and decides whether an element id is handled.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.BlockElement;

public interface ElementListener {
    void onElementChanged(BlockElement element);
    boolean shouldHandle(String elementId);
}
