/*
 * Mutable width and height pair, starting at zero; BitmapResizer writes -1 on failure.
 */
package com.htc.lucy.bitmap;

public class ImageSize {
	public int width;
	public int height;
	
	public ImageSize() {
		width = 0;
		height = 0;
	}
}
