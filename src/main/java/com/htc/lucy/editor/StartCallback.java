/*
 * Receives a string and a flag when a start finishes.
 */
package com.htc.lucy.editor;

public interface StartCallback
{
    public abstract void onStartDone(String s, boolean flag);
}
