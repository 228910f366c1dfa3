/*
 * Signals that an asynchronous step has finished; HitTestTask calls it after its result or after
 * cancellation.
 */
package com.htc.lucy.editor;

public interface TaskCallback
{
    public abstract void onComplete();
}
