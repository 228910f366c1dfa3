/*
 * Receives the rendered writing bitmap, null for a lone dot, and each stroke's end point.
 */
package com.htc.lucy.pen;

import android.graphics.Bitmap;

public interface OnWritingListener 
{
	void onBitmapReady(Bitmap bitmap);
	void onStrokeEnd(int x, int y);
}
