/*
 * Gets a sticker's contour points in the background and passes them to the callback on the UI
 * thread. Points exist only in mode 1: the contour already held for the shape index is used, and
 * otherwise the sticker image is decoded from resources and its points are extracted. Other modes
 * and failed decodes give null, which is still passed on.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

class StickerShapeTask 
	extends AsyncTask<Integer, Void, float[]> 
{
	final LandingActivity activity;
	private final PointsCallback callback;

	@Override
	protected float[] doInBackground(Integer... params) 
	{
		return computeShape(params);
	}

	@Override
	protected void onPostExecute(float[] result)
	{
		applyShape(result);
	}

	public StickerShapeTask(LandingActivity activity, PointsCallback callback) 
	{
		this.activity = activity;
		this.callback = callback;
	}

	protected float[] computeShape(Integer... params) 
	{
		int shapeIndex = params[0];
		float[] shape = null;
		if(1 ==  activity.mStickerImageShape.getMode())
		{
			shape = activity.mStickerImageShape.getContourPoints(shapeIndex);
			if (shape == null) 
			{
				// Not cached yet, compute from the sticker bitmap
				Bitmap original = BitmapFactory.decodeResource(
						activity.getResources(), 
						activity.mStickerImageShape.getImageResId(shapeIndex));
				if (original != null) 
				{
					shape = activity.mStickerImageShape.extractShapePoints(original);
				}
			}	
		}
		return shape;
	}

	protected void applyShape(float[] points) {
		if (callback != null) {
			callback.onPoints(points);
		}
	}
}
