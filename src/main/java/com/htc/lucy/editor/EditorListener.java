/*
 * Callbacks from the editor to its host for initialization, page size, inserted images, pen input
 * brush settings, editability, save requests, pen writing start and keyboard visibility.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import com.htc.lucy.pen.BrushSettings;

public interface EditorListener {
    public void onInitialized();
    public void onPageSizeChanged(int width, int height);
    public void onImageInserted(Bitmap bmp);
    public void onPenInput(BrushSettings settings);
    public void onEditableChanged(boolean enable);
    public void onSaveRequested();
    public void onPenWritingStarted();
    public void onKeyboardShown();
    public void onKeyboardHidden();
}
