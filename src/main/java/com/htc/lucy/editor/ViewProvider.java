/*
 * Supplies the view for a block element id, and the content view.
 */
package com.htc.lucy.editor;

import android.view.View;

public interface ViewProvider {
    View getBlockView(String elementId, boolean modified);
    View getContentView();
}
