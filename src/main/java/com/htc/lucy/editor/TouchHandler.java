/*
 * Touch entry points for an editor: whether a hit element can be edited, whether the handler is
 * active, and down, move and end events with float coordinates.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;

public interface TouchHandler
{
    public abstract boolean canEdit(HitResult hitresult);

    public abstract boolean isActive();

    public abstract boolean onTouchDown(float f, float f1);

    public abstract void onTouchEnd();

    public abstract void onTouchMove(float f, float f1);
}
