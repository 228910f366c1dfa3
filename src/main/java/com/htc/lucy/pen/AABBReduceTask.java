/*
 * Shrinks a pen view's bounding rectangle off the UI thread. doInBackground passes its first
 * parameter as a request id to computeReducedRect, which asks the view to reduce the box over the
 * given pixel buffer. onPostExecute then hands the Rect back under that id and releases the view's
 * action lock. The view is held weakly, so both steps do nothing once it has been collected.
 */
package com.htc.lucy.pen;

import android.graphics.Rect;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

class AABBReduceTask extends AsyncTask{
    private WeakReference<PenDrawView> viewRef = null;
    private IntBuffer pixels;
    private int width;
    private int height;
    private int requestId = -1;

    protected Object doInBackground(Object[] params) {
        return computeReducedRect((Integer) params[0]);
    }
    
    protected void onPostExecute(Object result) {
        applyReducedRect((Rect)result);
    }
    
    public AABBReduceTask(PenDrawView canvasView, IntBuffer buf, int w, int h) {
        viewRef = new WeakReference<PenDrawView>(canvasView);
        pixels = buf;
        width = w;
        height = h;
    }

    protected Rect computeReducedRect(Integer... params) {
        requestId = params[0];
        PenDrawView view = viewRef.get();
        if (view == null) {
            return null;
        }
        return view.reduceAABB(pixels, width, height, false);
    }

    protected void applyReducedRect(Rect result) {
        PenDrawView view = viewRef.get();
        if (view == null) {
            return;
        }
        view.setReducedAABB(requestId, result);
        view.setActionLock(false);
    }
}
