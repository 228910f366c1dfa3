/*
 * Writes a request's flatten bitmap to its allocated image path on a background thread, then
 * reports state 3 to the request's listener on the UI thread.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.htc.lucy.util.Logger2;

import java.lang.ref.WeakReference;

class SaveImageTask extends AsyncTask
{
	FlattenCallback2 callback;
	final FlattenManager manager;
	WeakReference<FlattenRequest> requestRef;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return saveBitmap((Bitmap[])params);
	}

	@Override
	protected void onPostExecute(Object param)
	{
		onFileReady((String)param);
	}

	public SaveImageTask(FlattenManager manager, FlattenRequest request)
	{
		this.requestRef = null;
		this.callback = null;
		this.manager = manager;
		this.requestRef = new WeakReference(request);
		Logger2.logInfo("ProxyMgr", "Flatten:SaveImageFileAsyncTask()");
	}

	protected String saveBitmap(Bitmap[] bitmaps)
	{
		// The bitmap array passed to execute is ignored; the path and bitmap both come from the
		// request.
		String path = this.requestRef.get().getImagePath();
		Bitmap bitmap = this.requestRef.get().getFlattenBitmap();
		return EditorHelper.saveBitmap(path, bitmap);
	}

	protected void onFileReady(String path)
	{
		// State 3 is reported whatever path saveBitmap returned, marking the image ready.
		this.requestRef.get().getListener().onStateChanged(this.requestRef.get(), 3);
		Logger2.logInfo("ProxyMgr", "Flatten:ImageFileReady");
	}
}
