package com.htc.lucy.editor;

/**
 * Input, point, cancel, undo and redo notifications from an editor.
 */
public interface EditorCallback {

    public void onInput(String data);
    public void onPoint(float x , float y);
    public void onCancel();
    public void onUndo();
    public void onRedo();

}
