package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.lucy.pen.PenDrawView;
import com.htc.lucy.util.Logger2;

import java.net.URL;

/**
 * Moves one FlattenRequest through numbered states: -1 failed, 0 path ready, 1 image cached, 2
 * webview inserted, 3 file saved, 4 completion check.
 */
class FlattenProxy implements FlattenCallback2
{
	ThreadExecutor executor;
	private Handler handler;
	final FlattenManager manager;

	FlattenProxy(FlattenManager p0)
	{
		this.manager = p0;
		this.executor = new ThreadExecutor();
		this.handler = new FlattenHandler(this);
	}

	/**
	 * With needsFlatten set, the bitmap is written to disk off the main thread. The null array
	 * entry is ignored because the task reads path and bitmap from the request.
	 */
	public void startFlatten(FlattenRequest p0)
	{
		if(p0.getNeedsFlatten()) {
			new SaveImageTask(this.manager, p0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{null});
			return;
		}

		this.manager.flushItem(p0);
	}

	@Override
	public void onPrepare(FlattenRequest p0)
	{
		String localString = this.manager.dataModel.allocateResource("png");

		// A null path fails the request through state -1 before anything is cached or scheduled.
		if(localString == null) {
			onStateChanged(p0, -1);
			Logger2.logInfo("ProxyMgr", "Flatten: allocate resource failed, path == null");

			return;
		}

		Logger2.logInfo("ProxyMgr", "Flatten:_path" + localString);
		p0.setImagePath(localString);
		Logger2.logInfo("ProxyMgr", "Flatten:ReadyToFlatten");
		onStateChanged(p0, 0);
	}

	public void insertImage(FlattenRequest p0)
	{
		EditorImage localEditorImage = new EditorImage(p0.getFlattenBitmap(), false);
		this.manager.controller.putCacheEntry("file://" + p0.getImagePath(), localEditorImage);
		Logger2.logInfo("ProxyMgr", "Flatten:InsertImageInMemory");
		onStateChanged(p0, 1);
	}

	public void loadUrl(FlattenRequest p0)
	{
		// A bad URL or block type is only printed, and the webview wait is still scheduled.
		try {
			MediaBlock localMediaBlock = (MediaBlock)p0.getBlockElement();
			localMediaBlock.url(new URL("file://" + p0.getImagePath()));
			localMediaBlock.orgUrl(new URL("file://" + p0.getImagePath()));
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}

		FlattenWaiter localFlattenWaiter = new FlattenWaiter(p0, this.handler, 0);
		this.executor.execute(localFlattenWaiter);
	}

	public void removeImage(FlattenRequest p0)
	{
		this.manager.controller.removeCacheEntry("file://" + p0.getImagePath());
	}

	@Override
	public void onStateChanged(FlattenRequest p0, int p1)
	{
		boolean flag = false;
		switch(p1) {
		case 0: {
			// insertImage reaches state 1 synchronously, so loadUrl runs before the file save
			// starts.
			insertImage(p0);
			startFlatten(p0);
			break;
		}
		case 1: {
			loadUrl(p0);
			break;
		}
		case 2: {
			p0.webviewInserted = true;
			// a block hidden while the pen layer still showed its strokes is shown now
			if (p0.getBlockElement() != null) {
				((MediaBlock) p0.getBlockElement()).hiddenOverlap(false);
			}
			checkProxyType(p0);
			onStateChanged(p0, 4);
			break;
		}
		case 3: {
			p0.imageReady = true;
			onStateChanged(p0, 4);
			break;
		}
		case 4: {
			// States 2 and 3 may arrive in either order, and only the second of them completes the
			// request.
			if(p0.webviewInserted && p0.imageReady) {
				p0.setCompleted(true);
				removeImage(p0);
				flag = this.manager.tryFlatten2();
				if(flag) {
					this.manager.listener.onDone();
				}
				Logger2.logInfo("ProxyMgr", "Flatten:FlattenCompleted():" + flag);
			}
			break;
		}
		case -1: {
			// A failure still marks the request complete, drops the cached image and calls
			// tryFlatten2, as a success does.
			p0.setCompleted(true);
			removeImage(p0);
			flag = this.manager.tryFlatten2();
			if(flag) {
				this.manager.listener.onDone();
			}
			Logger2.logInfo("ProxyMgr", "Flatten:StartFlattenFailed, reset status" + flag);
			break;
		}
		}
	}

	private void checkProxyType(FlattenRequest p0)
	{
		switch(p0.type) {
		case 1: {
			PenDrawView localPenDrawView = (PenDrawView)p0.getTarget();
			break;
		}
		default:
			Logger2.logInfo("ProxyMgr", "ERROR:Illegal ProxyType");
		}
	}
}
