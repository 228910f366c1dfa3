/*
 * Overlap state of an element. Position, scale and box are created at construction, so they are
 * non-null on a new instance, while the strings start null.
 */
package com.htc.doc.layoutEngine.api;

public class OverlapInfo {
	
	public Pair2<Integer> position = new Pair2<Integer>();
	public Pair2<Double> scaleFactor = new Pair2<Double>();
	public int order;
	public String ownerId;
	public String ownerType;
	public BoxValues<Integer> box = new BoxValues<Integer>();
	public int offsetX;
	public int offsetY;
	public double ratio;
	
}
