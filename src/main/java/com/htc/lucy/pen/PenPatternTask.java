package com.htc.lucy.pen;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class PenPatternTask extends AsyncTask<Void, Void, Boolean>
{
    final HtcStrokePreview owner;
    private WeakReference<HtcStrokePreview> previewRef = null;
    
	public PenPatternTask(HtcStrokePreview owner, HtcStrokePreview strokePreviewInft)
	{
		this.owner = owner;
		this.previewRef = new WeakReference<HtcStrokePreview>(strokePreviewInft);
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Returns false if any failure occurs, including the weakly held preview already being
		// collected; the failure is printed.
		try
		{
			this.previewRef.get().initPenPattern();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		onResult(result);
	}
	
	/**
	 * Hook for subclasses, called on the UI thread with the background result; does nothing here.
	 */
	protected void onResult(Boolean analysisOK)
	{
	}
}
