package com.htc.lucy.editor;

/**
 * NONE is the initial state; selectMode moves it to CLOSE or OPEN.
 */
enum PopupState {
    OPEN,
    CLOSE,
    NONE,
}
