package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.htc.lucy.util.Logger2;

import java.lang.ref.WeakReference;

/**
 * Writes a request's bitmap to its image path in the background, then reports state 3 on the main
 * thread.
 */
class SaveImageTask extends AsyncTask
{
	FlattenCallback2 callback;
	final FlattenManager manager;
	/**
	 * The request is held weakly and fetched again in each step.
	 */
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

	public SaveImageTask(FlattenManager p0, FlattenRequest p1)
	{
		this.requestRef = null;
		this.callback = null;
		this.manager = p0;
		this.requestRef = new WeakReference(p1);
		Logger2.logInfo("ProxyMgr", "Flatten:SaveImageFileAsyncTask()");
	}

	protected String saveBitmap(Bitmap[] Bitmaps)
	{
		String localString = ((FlattenRequest)this.requestRef.get()).getImagePath();
		Bitmap localBitmap = ((FlattenRequest)this.requestRef.get()).getFlattenBitmap();
		return EditorHelper.saveBitmap(localString, localBitmap);
	}

	protected void onFileReady(String p0)
	{
		((FlattenRequest)this.requestRef.get()).getListener().onStateChanged((FlattenRequest)this.requestRef.get(), 3);
		Logger2.logInfo("ProxyMgr", "Flatten:ImageFileReady");
	}
}
