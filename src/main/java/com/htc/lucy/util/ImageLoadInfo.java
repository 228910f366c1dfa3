/*
 * Mutable holder for image-loading parameters: a path, the requested width and height, and decode
 * options, all given to the constructor. Sample size and label are set later; until then they stay
 * 0 and null. Only path, sampleSize and label can be changed after construction.
 */
package com.htc.lucy.util;

import android.graphics.BitmapFactory;

public class ImageLoadInfo {
	private String path;
	private int width, height, sampleSize;
	private String label;
	private BitmapFactory.Options options;

	public ImageLoadInfo(String path, int width, int height, BitmapFactory.Options options) {
		this.path = path;
		this.width = width;
		this.height = height;
		this.options = options;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public int getSampleSize() {
		return this.sampleSize;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public BitmapFactory.Options getOptions() {
		return this.options;
	}
}
