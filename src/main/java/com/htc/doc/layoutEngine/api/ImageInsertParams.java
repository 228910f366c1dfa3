/*
 * Public holder of image insertion settings: source and mask URLs, position, polygon, angle,
 * scale, and row, column, padding, cost and group fields. Ints read zero until set.
 */
package com.htc.doc.layoutEngine.api;

import java.net.URL;

public class ImageInsertParams {
	
	public URL sourceUrl;
	public URL maskUrl;
	public int x;
	public int y;
	public Pair2<Double>[] polygon;
	public double angle;
	public double scaleX;
	public double scaleY;
	public int rows;
	public int columns;
	public int padding;
	public int rankingCost;
	public int columnSpan;
	public int groupID;
	
}
