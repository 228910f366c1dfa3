/*
 * Four interaction modes; InteractionState starts every instance at None.
 */
package com.htc.lucy.editor;

enum InteractionMode
{
	None, PinMode, ScaleMode, MoveMode;
}
