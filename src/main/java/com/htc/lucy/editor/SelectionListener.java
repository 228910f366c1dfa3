/*
 * Receives a selected element id and a flag.
 */
package com.htc.lucy.editor;

public interface SelectionListener {
    void onSelected(String elementId, boolean modified);
}
