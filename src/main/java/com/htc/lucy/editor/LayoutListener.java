/*
 * Reports scroll steps along x and y, and overlap changes.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.OverlapInfo;

public interface LayoutListener {
    void onPositionChanged(int skipX, int skipY);
    void onOverlapChanged(OverlapInfo overlapInfo);
}
