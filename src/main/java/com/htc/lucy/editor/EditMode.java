/*
 * Edit modes of an EditContext; auto-scroll runs only in MoveMode.
 */
package com.htc.lucy.editor;

enum EditMode
{
    None, PinMode, ScaleMode, MoveMode;
}
