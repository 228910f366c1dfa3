/*
 * Finds an insertion point and starts the recorder in the background, then updates the toolbar on
 * the UI thread. With no touch position, finishCursor shows an invalid-cursor toast and clicks the
 * last toolbar view again. When the recorder started, it moves the toolbar to anchorView; when the
 * recorder failed, hasError leaves the toolbar unchanged.
 */
package com.htc.lucy.editor;

import android.os.AsyncTask;
import android.view.View;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lucy.R;

class InsertCursorTask 
	extends AsyncTask<Void, Void, Pair2<Integer>> 
{

	final LandingActivity activity;
	private boolean hasError = false;
	private View anchorView;

	@Override
	protected Pair2<Integer> doInBackground(Void... unused) 
	{
		return computeCursor(unused);
	}

	@Override
	protected void onPostExecute(Pair2<Integer> data) 
	{
		finishCursor(data);
	}

	InsertCursorTask(LandingActivity activity, View anchorView) 
	{
		this.activity = activity;
		this.anchorView = anchorView;
	}

	protected Pair2<Integer> computeCursor(Void... unused) 
	{
		Pair2<Integer> cursorData = null;
		if (activity.isBtnRecPressed)
		{
			// A recording is already underway; a cancelled AsyncTask skips onPostExecute, so the
			// toolbar is not touched.
			cancel(true);
		}
		else 
		{
			if(activity.mHelper != null)
			{
				activity.mHelper.selectInsertableArea();
				cursorData = activity.mHelper.getTouchPosition();
				if(cursorData != null)
				{
					if(0 == activity.startRecorder())
					{
						activity.isBtnRecPressed = true;
					}
					else
					{
						hasError = true;
					}
				}
			}
			
		}
		return cursorData;
	}

	protected void finishCursor(Pair2<Integer> data) 
	{
		if (!activity.isFinishing()) 
		{
			if (data == null) 
			{
				activity.showToast(activity.getResources().getString(
						R.string.landing_invalid_cursor));
				activity.onClickToolBar(activity.mLastView);
			}
			else 
			{
				if (!hasError)
				{
					activity.updateToolBar(anchorView);
				}

			}
		}
	}
}
