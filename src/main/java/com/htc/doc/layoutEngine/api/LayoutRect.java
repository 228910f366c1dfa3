/*
 * Layout rectangle with outer and inner boxes plus column, row and depth counts.
 */
package com.htc.doc.layoutEngine.api;

public class LayoutRect {
	
	public BoxValues<Integer> outerBox;
	public BoxValues<Integer> innerBox;
	public int columns;
	public int rows;
	public int depth;
	
}
