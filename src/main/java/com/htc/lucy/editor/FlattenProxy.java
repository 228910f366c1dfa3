/*
 * Runs each flatten request through numbered states in onStateChanged. onPrepare allocates a png
 * path, going to state -1 on failure and to state 0 otherwise. State 0 caches the bitmap under
 * that file URL, which raises state 1 to point the media block at the file and queue a waiter, and
 * then starts saving the bitmap. The waiter's message gives state 2 and the finished save gives
 * state 3; each sets a flag that state 4 checks. Once both flags are set, or on failure, the cache
 * entry is dropped and tryFlatten2 is called, with a true result firing the listener's onDone.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.util.Logger2;

import java.net.URL;

class FlattenProxy implements FlattenCallback2
{
	ThreadExecutor executor;
	/**
	 * FlattenHandler is built here, so its messages run on the looper of the thread that
	 * constructs the proxy.
	 */
	private Handler handler;
	final FlattenManager manager;

	FlattenProxy(FlattenManager manager)
	{
		this.manager = manager;
		this.executor = new ThreadExecutor();
		this.handler = new FlattenHandler(this);
	}

	public void startFlatten(FlattenRequest request)
	{
		// Requests that need no flatten skip saving and go straight to the manager's flushItem.
		if(request.getNeedsFlatten()) {
			new SaveImageTask(this.manager, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{null});
			return;
		}

		this.manager.flushItem(request);
	}

	@Override
	public void onPrepare(FlattenRequest request)
	{
		String path = this.manager.dataModel.allocateResource("png");

		if(path == null) {
			onStateChanged(request, -1);
			Logger2.logInfo("ProxyMgr", "Flatten: allocate resource failed, path == null");

			return;
		}

		Logger2.logInfo("ProxyMgr", "Flatten:_path" + path);
		request.setImagePath(path);
		Logger2.logInfo("ProxyMgr", "Flatten:ReadyToFlatten");
		onStateChanged(request, 0);
	}

	public void insertImage(FlattenRequest request)
	{
		EditorImage image = new EditorImage(request.getFlattenBitmap(), false);
		// The cache key is the same file URL that loadUrl sets on the block and removeImage later
		// removes.
		this.manager.controller.putCacheEntry("file://" + request.getImagePath(), image);
		Logger2.logInfo("ProxyMgr", "Flatten:InsertImageInMemory");
		onStateChanged(request, 1);
	}

	public void loadUrl(FlattenRequest request)
	{
		try {
			MediaBlock block = (MediaBlock)request.getBlockElement();
			block.url(new URL("file://" + request.getImagePath()));
			block.orgUrl(new URL("file://" + request.getImagePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		FlattenWaiter waiter = new FlattenWaiter(request, this.handler, 0);
		this.executor.execute(waiter);
	}

	public void removeImage(FlattenRequest request)
	{
		this.manager.controller.removeCacheEntry("file://" + request.getImagePath());
	}

	@Override
	public void onStateChanged(FlattenRequest request, int state)
	{
		boolean flag = false;
		switch(state) {
		case 0: {
			insertImage(request);
			startFlatten(request);
			break;
		}
		case 1: {
			loadUrl(request);
			break;
		}
		case 2: {
			request.webviewInserted = true;
			// a block hidden while the pen layer still showed its strokes is shown now
			if (request.getBlockElement() != null) {
				((MediaBlock) request.getBlockElement()).hiddenOverlap(false);
			}
			checkProxyType(request);
			// Re-enters the completion check directly; the request completes only if the image
			// file is also ready.
			onStateChanged(request, 4);
			break;
		}
		case 3: {
			request.imageReady = true;
			onStateChanged(request, 4);
			break;
		}
		case 4: {
			// Both flags are needed, so whichever of states 2 and 3 arrives last finishes the
			// request.
			if(request.webviewInserted && request.imageReady) {
				request.setCompleted(true);
				removeImage(request);
				flag = this.manager.tryFlatten2();
				if(flag) {
					this.manager.listener.onDone();
				}
				Logger2.logInfo("ProxyMgr", "Flatten:FlattenCompleted():" + flag);
			}
			break;
		}
		case -1: {
			request.setCompleted(true);
			removeImage(request);
			flag = this.manager.tryFlatten2();
			if(flag) {
				this.manager.listener.onDone();
			}
			Logger2.logInfo("ProxyMgr", "Flatten:StartFlattenFailed, reset status" + flag);
			break;
		}
		}
	}

	private void checkProxyType(FlattenRequest request)
	{
		switch(request.type) {
		case 1: {
			PenDrawView penDrawView = (PenDrawView)request.getTarget();
			break;
		}
		default:
			Logger2.logInfo("ProxyMgr", "ERROR:Illegal ProxyType");
		}
	}
}
