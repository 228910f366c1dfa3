/*
 * Callback given the index of a type chosen in the pen panel.
 */
package com.htc.lucy.editor;

interface TypeSelectionListener {
    void onTypeSelected(int typeIdx);
}
