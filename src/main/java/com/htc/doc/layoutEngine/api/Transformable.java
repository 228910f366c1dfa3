/*
 * Block element that can be scaled, rotated and fully transformed. The transform variants differ
 * in whether order is adjusted afterwards or an order hint is given.
 */
package com.htc.doc.layoutEngine.api;

public interface Transformable extends BlockElement {

	void scale(Pair2<Double> ratio);
	void rotateAngle(double scaleTo);
	void transform(double scaleX, double scaleY, double rotateAngle, int width, int height);
	/**
	 * Same arguments as the five-argument transform; the name marks an order adjustment.
	 */
	void transformWithAdjustOrder(double scaleX, double scaleY, double rotateAngle, int width, int height);
	/**
	 * Adds a layoutOrderHint to the five-argument transform.
	 */
	void transform(double scaleX, double scaleY, double rotateAngle, int width, int height, int layoutOrderHint);
}
