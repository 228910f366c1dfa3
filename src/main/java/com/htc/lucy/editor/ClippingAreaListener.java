/*
 * Relays clip-editor handle moves to the image editor as its crop area. Every edge is shifted by
 * the same offset to convert clip-editor coordinates.
 */
package com.htc.lucy.editor;

import android.graphics.Rect;

import htc.note.lib.ClipEditor;
import htc.note.lib.IImageEditor;

class ClippingAreaListener implements ClipEditor.OnClippingAreaChangedListener {

    final OverlapLayer layer;
    final IImageEditor editor;
    final int offset;

    ClippingAreaListener(OverlapLayer layer_, IImageEditor editor_, int offset_) {
        layer = layer_;
        editor = editor_;
        offset = offset_;
    }

    @Override
    public void OnClippingAreaChanged(int left, int top, int right, int bottom) {
        // For example, with offset 10, handles at (60, 40, 160, 140) give the crop area (50, 30,
        // 150, 130).
        Rect rect = new Rect( left - offset, top - offset, right - offset, bottom - offset );
        editor.setCropArea(rect);
    }
}
