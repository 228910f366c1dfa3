/*
 * Returns the hit result for the element at the given coordinates.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;

public interface ElementFinder {
    HitResult findElementAt(int x, int y);
}
