/*
 * Manages a pool of PenDrawView caches stacked over a PenLayer, keeping their scale and vertical
 * position in step with zoom and scroll, and swapping which cache is in use. onPrepare casts the
 * view group to PenLayer and calls updateCache with its scroll offset. updateCache either just
 * moves an empty in-use cache, or promotes the pool's first item, attaches it in front and sorts
 * the waiting caches into ones to restore and ones newly marked flattened. applyZoom and
 * scrollCaches each walk all three groups: waiting items, available items and the current item,
 * all cast to PenDrawView.
 */
package com.htc.lucy.editor;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lucy.pen.BrushType;
import com.htc.lucy.pen.CachedBitmap;
import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

public class PenCachePool<T> extends ObjectPool<T> {
    @Override
    public void onPrepare(ViewGroup vg) {
        if (vg != null) {
            try {
                // A view group that is not a PenLayer makes this cast throw, which is caught below
                // and logged with the real class name, so no cache update happens.
                PenLayer pl = (PenLayer) vg;
                if (pl != null) {
                    updateCache(vg, pl.getScrollOffset());
                }
            } catch (ClassCastException ce) {
                Logger2.logError("IPool", "Class is really: " + vg.getClass().getName());
                ce.printStackTrace();
            }
        }
    }

    @SuppressWarnings({
        "unchecked"
    })
    public void applyZoom(int state) {
        // Landscape pins the pivot to the top-left corner so scaling grows the view from its
        // origin; with scaleRatio 1.5, a point at y=100 lands at y=150.
        if (state == Configuration.ORIENTATION_LANDSCAPE) {
            EditorDimens ed = EditorDimens.peekInstance();
            PenDrawView pc;

            for (Iterator<T> i = waitingItems.iterator(); i.hasNext();) {
                pc = (PenDrawView) i.next();
                pc.setPivotX(0f);
                pc.setPivotY(0f);
                pc.setScaleX(ed.scaleRatio);
                pc.setScaleY(ed.scaleRatio);
            }

            for (Iterator<T> i = availableItems.iterator(); i.hasNext();) {
                pc = (PenDrawView) i.next();
                pc.setPivotX(0f);
                pc.setPivotY(0f);
                pc.setScaleX(ed.scaleRatio);
                pc.setScaleY(ed.scaleRatio);
            }

            PenDrawView inuse = (PenDrawView) currentItem;
            if (inuse != null) {
                inuse.setPivotX(0f);
                inuse.setPivotY(0f);
                inuse.setScaleX(ed.scaleRatio);
                inuse.setScaleY(ed.scaleRatio);
            }
        } else {
            // Any other state resets scale to 1 with a centre pivot; the halves use integer
            // division, so a width of 1081 gives a pivot of 540.
            PenDrawView pc;

            for (Iterator<T> i = waitingItems.iterator(); i.hasNext();) {
                pc = (PenDrawView) i.next();
                pc.setPivotX(pc.getWidth() / 2);
                pc.setPivotY(pc.getHeight() / 2);
                pc.setScaleX(1f);
                pc.setScaleY(1f);
            }

            for (Iterator<T> i = availableItems.iterator(); i.hasNext();) {
                pc = (PenDrawView) i.next();
                pc.setPivotX(pc.getWidth() / 2);
                pc.setPivotY(pc.getHeight() / 2);
                pc.setScaleX(1f);
                pc.setScaleY(1f);
            }

            PenDrawView inuse = (PenDrawView) currentItem;
            if (inuse != null) {
                inuse.setPivotX(inuse.getWidth() / 2);
                inuse.setPivotY(inuse.getHeight() / 2);
                inuse.setScaleX(1f);
                inuse.setScaleY(1f);
            }
        }
    }

    @SuppressWarnings({
        "unchecked"
    })
    public void scrollCaches(int offset, int territory) {
        // Each cache's stored scroll offset is converted by the orientation it reports before the
        // current offset is subtracted; with a stored offset of 200, scaleRatio 2 and offset 100,
        // portrait gives y=300, landscape gives y=0 and any other value gives y=100.
        EditorDimens ed = EditorDimens.peekInstance();

        for (Iterator<T> it = availableItems.iterator(); it.hasNext();) {
            PenDrawView pc = (PenDrawView) it.next();
            if (pc.checkFirstOrientationChanged() == Configuration.ORIENTATION_PORTRAIT) {
                float new_y = pc.getScrollOffset() * ed.scaleRatio;
                pc.setY(new_y - offset);

            } else if (pc.checkFirstOrientationChanged() == Configuration.ORIENTATION_LANDSCAPE) {
                float new_y = pc.getScrollOffset() / ed.scaleRatio;
                pc.setY(new_y - offset);

            } else {
                pc.setY(pc.getScrollOffset() - offset);
            }
            Logger2.logDebug("IPool", "IScrollHtcPenDrawView()_1:" + pc.getY() + "/" + pc.getScrollOffset()
                    + "/" + offset);

        }

        for (Iterator<T> it = waitingItems.iterator(); it.hasNext();) {
            PenDrawView pc = (PenDrawView) it.next();
            if (pc.checkFirstOrientationChanged() == Configuration.ORIENTATION_PORTRAIT) {
                float new_y = pc.getScrollOffset() * ed.scaleRatio;
                pc.setY(new_y - offset);

            } else if (pc.checkFirstOrientationChanged() == Configuration.ORIENTATION_LANDSCAPE) {
                float new_y = pc.getScrollOffset() / ed.scaleRatio;
                pc.setY(new_y - offset);

            } else {
                pc.setY(pc.getScrollOffset() - offset);
            }
            Logger2.logDebug("IPool", "IScrollHtcPenDrawView()_1:" + pc.getY() + "/" + pc.getScrollOffset()
                    + "/" + offset);
        }

        PenDrawView inuse = (PenDrawView) currentItem;
        if (inuse != null) {
            // The in-use cache is only repositioned when it holds content; otherwise its stored
            // offset is set to the current one, so at this same offset the unscaled branch would
            // place it at y=0.
            if (!inuse.isEmpty() && !inuse.isCurFrameEmpty()) {

                if (inuse.checkFirstOrientationChanged() == Configuration.ORIENTATION_PORTRAIT) {
                    float new_y = inuse.getScrollOffset() * ed.scaleRatio;
                    inuse.setY(new_y - offset);

                } else if (inuse.checkFirstOrientationChanged() == Configuration.ORIENTATION_LANDSCAPE) {
                    float new_y = inuse.getScrollOffset() / ed.scaleRatio;
                    inuse.setY(new_y - offset);
                } else {
                    inuse.setY(inuse.getScrollOffset() - offset);
                }
                Logger2.logDebug("IPool", "IScrollHtcPenDrawView()_2:" + inuse.getY() + "/"
                        + inuse.getScrollOffset() + "/" + offset);

            } else {
                Logger2.logDebug("IPool", "_inuse.isEmpty(), offset = " + offset);
                inuse.setScrollOffset(offset);
            }
        } else {
            Logger2.logWarn("IPool", "IScrollHtcPenDrawView:The in-use cache is NULL");
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<PenDrawView> updateCache(ViewGroup vg, int offset) {
        // Caches whose flattened bounds fit the view; used only to decide whether the new cache
        // must rebuild its bitmap, and not returned.
        ArrayList<PenDrawView> restore = new ArrayList<PenDrawView>();
        ArrayList<PenDrawView> newFlatten = new ArrayList<PenDrawView>();

        PenDrawView inuse = (PenDrawView) currentItem;
        // An empty in-use cache has nothing to move, so it is kept and only given the new offset,
        // with no swap.
        if (inuse != null && inuse.isEmpty()) {
            inuse.setScrollOffset(offset);

        } else {
            // A null first item means no cache is ready, so the wait path below runs instead of a
            // swap.
            PenDrawView pc = (PenDrawView) poolAccessor.getFirstItem();
            if (pc == null) {
                if (inuse != null) {

                    CachedBitmap cb = inuse.getFlattenData();
                    // Without flatten data the bounds cannot be checked, so the offset is stored
                    // and an empty list is returned early.
                    if (cb == null) {
                        Logger2.logWarn("IPool", "ERROR:IRefactorHtcPenDrawView:The flatten data of in-use cache is NULL");
                        inuse.setScrollOffset(offset);

                        return newFlatten;
                    }

                    // The cache is flattened when its bounds, shifted by the offset, leave the
                    // view; with top 50, bottom 900, offset 100 and height 1000, top becomes -50,
                    // so it is flattened, taken out of the pool and currentItem is cleared.
                    if (((cb.getBounds().top - offset) < 0 || (cb.getBounds().bottom - offset) > inuse.getHeight())
                            && !inuse.getFlatten()) {
                        inuse.setFlatten(true);
                        newFlatten.add(inuse);
                        poolAccessor.removeItem((T) inuse);
                        currentItem = null;
                    }

                    cb.releaseBitmap();
                }

                Logger2.logWarn("IPool", "Waiting........");
                Logger2.logWarn("IPool", "IRefactorHtcPenDrawView:The in-use cache is NULL");
                // The wait dialog is only shown while none exists, so repeated calls do not stack
                // dialogs.
                if (progressDialog == null) {
                    showWaitDialog(vg);
                }
            } else {
                if (inuse != null) {
                    // The new cache is given the old in-use cache before that one is deactivated
                    // and removed; region and boundary drawing are then enabled only when the new
                    // cache's brush is the eraser.
                    pc.duplicateProp(inuse);
                    if (pc.getPenProperty().getType() == BrushType.ERASER) {
                        pc.isDrawRegion(true);
                        pc.isDrawBoundary(true);
                    } else {
                        pc.isDrawRegion(false);
                        pc.isDrawBoundary(false);
                    }
                    inuse.setActivate(false);
                    poolAccessor.removeItem((T) inuse);
                }
                pc.setScrollOffset(offset);
                pc.setVisibility(View.VISIBLE);
                pc.bringToFront();
                // Adding only when the id is not found keeps the new cache from being attached to
                // the group twice.
                if (vg.findViewById(pc.getId()) == null) {
                    vg.addView(pc);
                }

                Logger2.logWarn("IPool", "Check Cache Pool:" + waitingItems);
                for (Iterator<T> it = waitingItems.iterator(); it.hasNext();) {

                    PenDrawView cache = (PenDrawView) it.next();

                    CachedBitmap cb = cache.getFlattenData();
                    if (cb == null) {
                        continue;
                    }

                    // A waiting cache is kept when its shifted bounds lie fully within 0 to its
                    // height or it is already flattened; top 300, bottom 700 with offset 100 gives
                    // 200 to 600, which fits. Only unflattened fitting caches are queued to
                    // restore and detached; the rest are marked flattened.
                    if ((((cb.getBounds().top - offset) >= 0 && (cb.getBounds().bottom - offset) <= cache
                            .getHeight())) || cache.getFlatten()) {
                        if (!cache.getFlatten()) {
                            restore.add(cache);

                            if (vg.findViewById(cache.getId()) != null) {
                                vg.removeView(cache);
                            }
                        }
                    } else {
                        cache.setFlatten(true);
                        newFlatten.add(cache);
                    }
                    cb.releaseBitmap();
                }

                // Restored caches need the new cache's bitmap, sized to the group, to be rebuilt
                // and redrawn.
                if (!restore.isEmpty()) {
                    pc.prepareCacheBitmap(vg.getWidth(), vg.getHeight());
                    pc.invalidate();
                }
            }
        }
        // Holds only the caches marked flattened during this call, and is empty when none were;
        // onPrepare ignores it.
        return newFlatten;
    }
}
