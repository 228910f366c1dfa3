/*
 * States of the pen settings popup; NONE is its starting value.
 */
package com.htc.lucy.editor;

enum PopupState {
    OPEN,
    CLOSE,
    NONE,
}
