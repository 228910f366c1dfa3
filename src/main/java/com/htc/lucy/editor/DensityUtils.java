/*
 * Sizes and loads resources against the device's stable density instead of the current
 * configuration density on API levels above 23, and leaves them unchanged on older ones.
 */
package com.htc.lucy.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

public class DensityUtils {
	
	@TargetApi(Build.VERSION_CODES.N)
	private static int toStableDensity(Context cxt, int originValue) {
		// Multiplies before dividing to keep precision: 100 px at densityDpi 480 with a stable
		// density of 420 gives 42000 / 480 = 87.
		if (Build.VERSION.SDK_INT > 23)
			return originValue * DisplayMetrics.DENSITY_DEVICE_STABLE / cxt.getResources().getConfiguration().densityDpi;
		else
			return originValue;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static Drawable getDensityDrawable(Context cxt, int resId) {
		if (Build.VERSION.SDK_INT > 23)
			return cxt.getResources().getDrawableForDensity(resId, DisplayMetrics.DENSITY_DEVICE_STABLE);
		else
			return cxt.getResources().getDrawable(resId);


	}
	
	public static int getDrawableWidth(Context cxt, int id) {
		// Returns -1 when no drawable is obtained; getDrawableHeight does the same.
		int ret = -1;
		Drawable d = getDensityDrawable(cxt, id);
		if (d != null)
			ret = d.getIntrinsicWidth();
		return ret;
	}
	
	public static int getDrawableHeight(Context cxt, int id) {
		int ret = -1;
		Drawable d = getDensityDrawable(cxt, id);
		if (d != null)
			ret = d.getIntrinsicHeight();
		return ret;
	}
	
	public static int getScaledDimension(Context cxt, int id) {
		return toStableDensity(cxt, cxt.getResources().getDimensionPixelSize(id));
	}
	
}
