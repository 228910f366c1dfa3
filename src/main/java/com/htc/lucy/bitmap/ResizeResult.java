/*
 * Mutable record of one resize: source path and size, output path and size, with both sizes
 * allocated up front.
 */
package com.htc.lucy.bitmap;

public class ResizeResult {

	public String sourcePath;
	public ImageSize sourceSize;
	public String targetPath;
	public ImageSize resultSize;
	
	public ResizeResult() {
		sourceSize = new ImageSize();
		resultSize = new ImageSize();
	}
	
}
