/*
 * Carries one pen-view flatten job between the flatten classes: the bitmap to save, the allocated
 * image path, the media block to repoint and two readiness flags. The constructor captures the pen
 * view's flatten bitmap at creation, and the listener must be set before notifyListener starts
 * preparation.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

import com.htc.doc.layoutEngine.api.BlockElement;
import com.htc.lucy.pen.PenDrawView;

public class FlattenRequest<T>
{
    int type;
    private T target;
    private Bitmap flattenBitmap;
    private String imagePath;
    private String sourcePath;
    private BlockElement blockElement;
    private boolean completed;
    private boolean needsFlatten;
    /**
     * Volatile because these flags are written and read on different threads: the handler, the
     * save task's post-execute step and FlattenWaiter's executor thread.
     */
    volatile boolean imageReady;
    volatile boolean webviewInserted;
    private FlattenCallback2 listener;
    /**
     * Delay in milliseconds before FlattenWaiter posts its first handler message; zero posts at
     * once.
     */
    int delayMs;

    public FlattenRequest(PenDrawView penView, String path, BlockElement block, int delay)
    {
        this.type = 0;
        this.target = null;
        this.flattenBitmap = null;
        this.imagePath = null;
        this.sourcePath = null;
        this.blockElement = null;
        this.completed = false;
        this.needsFlatten = true;
        this.imageReady = false;
        this.webviewInserted = false;
        this.listener = null;
        // Type 1 marks a pen-view target, the only kind that recycleTarget and checkProxyType
        // handle.
        this.type = 1;
        this.target = (T)penView;
        this.sourcePath = path;
        this.blockElement = block;
        this.flattenBitmap = penView.getFlattenBitmap();
        this.delayMs = delay;
    }

    public T getTarget()
    {
        return this.target;
    }

    public void notifyListener()
    {
        // Throws NullPointerException if setListener was never called.
        this.listener.onPrepare(this);
    }

    public BlockElement getBlockElement()
    {
        return this.blockElement;
    }

    public boolean getNeedsFlatten()
    {
        return this.needsFlatten;
    }

    public void setNeedsFlatten(boolean needsFlatten)
    {
        this.needsFlatten = needsFlatten;
    }

    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }

    public boolean isCompleted()
    {
        return this.completed;
    }

    public String getImagePath()
    {
        return this.imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public Bitmap getFlattenBitmap()
    {
        return this.flattenBitmap;
    }

    public void recycleTarget()
    {
        switch(this.type)
        {
            case 1:
                PenDrawView penView = (PenDrawView)this.target;
                penView.reuse();
                break;
        }
    }

    public void setListener(FlattenCallback2 listener)
    {
        this.listener = listener;
    }

    public FlattenCallback2 getListener()
    {
        return this.listener;
    }
}
