/*
 * Callback pair that receives a thumbnail either as a file path or as a Picture.
 */
package com.htc.lucy.util;

import android.graphics.Picture;

public interface ThumbnailListener {
	void onPathReady(String path);

	void onPictureReady(Picture picture);
}
