/*
 * Callback that receives the index of a pen type picked in the panel.
 */
package com.htc.lucy.editor;

abstract interface PanelListener {
    public abstract void onTypeSelected(int typeIdx);
}
