/*
 * Turns a pen view's cached drawing into an image block in the editor document, and tracks the
 * follow-up work in an ordered queue. insertObject2 crops the view's flatten data with scaleRect
 * and inserts the crop through EditorHelper. It then wraps the result in a FlattenRequest whose
 * listener is the shared FlattenProxy, enqueues it and notifies that listener. tryFlatten2 later
 * releases finished requests from the front of the queue. flushItem writes a request's bitmap to
 * its image path and reports back through the request's listener.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import com.htc.lucy.datamodel.Note;
import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.pen.CachedBitmap;
import com.htc.lucy.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FlattenManager {
    /**
     * Sentinel that insertObject2 returns in place of an object name when the insert cannot be
     * made, so callers compare the result against it.
     */
    public static String flattenErrorCode = "FLATTEN_DATA_INCORRECT";
    EditorHelper controller = null;
    Note dataModel = null;
    /**
     * Requests in insertion order; tryFlatten2 only ever removes from the front, so requests are
     * released in the order they were added.
     */
    List<FlattenRequest> queue = new ArrayList<FlattenRequest>();
    /**
     * A single listener instance, built with this manager, is attached to every request that
     * insertObject2 creates.
     */
    FlattenCallback2 callback = new FlattenProxy(this);
    Callback listener = null;
    
    
    public FlattenManager(Note data, EditorHelper con) {
        dataModel = data;
        controller = con;
    }


    /**
      * Inserts the flattened content of the view as an image object and queues a flatten request for it.
      * @return the name of the inserted object, or {@link #flattenErrorCode} on failure
      */
    public String insertObject2(PenDrawView view, boolean needsFlatten, boolean isLive, boolean endOfPenMode, int yOffset) {
        String objectName = "";
        // Any missing link from controller to area helper aborts before the view's flatten data is
        // read.
        if (controller == null || controller.document == null || controller.document.getAreaHelper() == null) {
            Logger2.logInfo("ProxyMgr", "mHelper get null." + view.getId());
            objectName = flattenErrorCode;
        } else {
            com.htc.doc.layoutEngine.api.AreaHelper helper = controller.document.getAreaHelper();
            CachedBitmap data = view.getFlattenData();
            if (data == null) {
                Logger2.logInfo("ProxyMgr", "insertObject()_data=null." + view.getId());
                objectName = flattenErrorCode;
            } else {
                Rect cacheRect = new Rect(0, 0, view.getCacheBitmap().getWidth(), view.getCacheBitmap().getHeight());
                // The flatten bounds are multiplied by the view's cache scale to map them into the
                // cache bitmap, then clipped to that bitmap, so the crop below stays inside it.
                Rect rect = scaleRect(data.getBounds(), cacheRect, view.getCacheScale(), view.getContext());
                // Bitmap.createBitmap cannot take an empty region, so the insert stops here and
                // returns the sentinel.
                if (rect.isEmpty()) {
                    Logger2.logInfo("ProxyMgr", "insertObject()_rect empty." + view.getId());
                    return flattenErrorCode;
                }
                EditorDimens scaleInfo = EditorDimens.peekInstance();
                float ratio = 1;
                // Only a landscape view scales the insert position; in portrait the ratio stays 1.
                if(view.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                    ratio = scaleInfo.scaleRatio;
                Bitmap snapshotBitmap = Bitmap.createBitmap(data.getBitmap(), rect.left, rect.top, rect.width(), rect.height());
                EditorWebView wv = controller.webView;
                WebViewState coords = WebViewState.snapshot(wv);
                // The position is the center of the unscaled flatten bounds times the landscape
                // ratio, with y moved down by yOffset and the view's out-of-bound shift. For
                // example, bounds (0,0,200,100) with ratio 1, yOffset 30 and shift 0 give (100,
                // 80).
                objectName = controller.insertBitmapImage(
                    snapshotBitmap, (int) (data.getBounds().centerX() * ratio), 
                    (int) (data.getBounds().centerY() * ratio + yOffset + view.getOutOfBoundShift()), null, coords);
                view.setFlattenBitmap(snapshotBitmap);
                
                com.htc.doc.layoutEngine.api.MediaBlock img = null;
                // A failed lookup or cast is only logged; the request below is still built and
                // queued with img as it stands at that point.
                try {
                    img = (com.htc.doc.layoutEngine.api.MediaBlock) helper.getBlockElement(objectName);
                    if(isLive)
                        view.setVisibility(View.INVISIBLE);
                    if(endOfPenMode)
                        img.hiddenOverlap(true);
                } catch(Exception ex) {
                    ex.printStackTrace();
                    Logger2.logInfo("ProxyMgr", "ERROR:insertObject-getBlockElement()");
                }
                view.endActions();
                // The fourth argument is 0 when this insert ends pen mode and 1000 otherwise.
                FlattenRequest request = new FlattenRequest(view, objectName, img, endOfPenMode ? 0 : 1000);
                request.setNeedsFlatten(needsFlatten);
                request.setListener(callback);
                // The request is queued before its listener is first notified, and the flatten
                // data is released only after both steps.
                enqueue(request);
                request.notifyListener();
                data.releaseBitmap();
            }
        }
        
        return objectName;
    }

    public void enqueue(FlattenRequest request) {
        queue.add(request);
    }

    /**
     * Releases finished requests strictly from the front. The first unfinished one stops the scan
     * and returns false, leaving it and everything after it queued even if later ones are done.
     * For example, [done, done, pending, done] recycles two requests and returns false with
     * [pending, done] left. An empty queue returns true.
     */
    public boolean tryFlatten2() {
        boolean isCompleted = true;
        Logger2.logWarn("ProxyMgr", "Flatten:tryFlatten()_mQueue=" + queue);
        synchronized(queue) {
            for(int i = 0; i < queue.size(); i++) {
                FlattenRequest request = queue.get(i);
                isCompleted &= request.isCompleted();
                if(isCompleted) {
                    request.recycleTarget();
                    queue.remove(request);
                    Logger2.logWarn("ProxyMgr", "Flatten:tryFlatten()_mQueue(Y)=" + i + "/" + request);
                    // the next request has moved into this index
                    i--;
                } else {
                    Logger2.logWarn("ProxyMgr", "Flatten:tryFlatten()_mQueue(N)=" + i + "/" + request);
                    return isCompleted;
                }
            }
        }
        Logger2.logWarn("ProxyMgr", "Flatten:tryFlatten()_mQueue_END=" + queue);
        return isCompleted;
    }
    
    public boolean isQueueEmpty() {
        return queue.isEmpty();
    }
    
    /**
     * Writes the request's flatten bitmap to its image path, then reports the request to its own
     * listener with state 3.
     */
    public void flushItem(FlattenRequest request) {
        WeakReference<FlattenRequest> requestRef = new WeakReference<FlattenRequest>(request);
        EditorHelper.saveBitmap(requestRef.get().getImagePath(), requestRef.get().getFlattenBitmap());
        requestRef.get().getListener().onStateChanged(requestRef.get(), 3);
    }
    
    public void setListener(Callback listener) {
        this.listener = listener;
    }
    
    // Scales the bounds by the ratio and clips them to the original rect.
    private Rect scaleRect(Rect Curr, Rect Orig, float ratio, Context context) {
        Rect result = new Rect();
        // Each edge is truncated after scaling. For example, bounds (10,20,110,220) at ratio 0.5
        // give (5,10,55,110), which a 40x80 cache rect clips to (5,10,40,80).
        result.left = (int) (Curr.left * ratio);
        result.top = (int) (Curr.top * ratio);
        result.right = (int) (Curr.right * ratio);
        result.bottom = (int) (Curr.bottom * ratio);
        if (result.width() <= 0 || result.width() > Orig.width()) Toast.makeText(context, "ERROR:insertObject()_Width", 100);
        if (result.height() <= 0 || result.height() > Orig.height()) Toast.makeText(context, "ERROR:insertObject()_Height", 100);

        // If there is no overlap, the scaled rect is emptied.
        if (!result.intersect(Orig)) result.setEmpty();
        return result;
    }
}
