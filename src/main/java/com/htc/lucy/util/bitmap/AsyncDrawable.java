/*
 * Placeholder drawable set on a view while its bitmap loads; it weakly links to the load task so
 * the loader can find or cancel it.
 */
package com.htc.lucy.util.bitmap;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable
{
    private final WeakReference<LoadTask> taskRef;

    public AsyncDrawable(Resources res, LoadTask task) {
        super(res);
        taskRef = new WeakReference<LoadTask>(task);
    }

    public LoadTask getTask() {
        return taskRef.get();
    }
}
