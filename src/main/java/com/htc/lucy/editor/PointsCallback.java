/*
 * Single-method callback that receives an array of float points.
 */
package com.htc.lucy.editor;

interface PointsCallback {
	public void onPoints(float[] points);
}
