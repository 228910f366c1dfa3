/*
 * Receives the boolean outcome of starting or clearing an edit.
 */
package com.htc.lucy.editor;

public interface ResultCallback
{
    public abstract void onResult(boolean flag);
}
