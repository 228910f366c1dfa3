/*
 * Holds the area and block element found by a hit test; both start null.
 */
package com.htc.doc.layoutEngine.api;

public class HitResult {
	
	public Area area;
	public BlockElement element;
	
}
