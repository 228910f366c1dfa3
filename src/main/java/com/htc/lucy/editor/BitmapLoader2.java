/*
 * Interface with one method turning a path string into a Bitmap.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

public abstract interface BitmapLoader2
{
	public abstract Bitmap loadBitmap(String path);
}
