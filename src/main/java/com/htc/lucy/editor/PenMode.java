/*
 * Selects which PenLayer view takes input: the draw view or the write view.
 */
package com.htc.lucy.editor;

public enum PenMode {
    DRAW, WRITE
}
