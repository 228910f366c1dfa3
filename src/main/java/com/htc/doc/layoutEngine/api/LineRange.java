/*
 * Start and end indices paired with their line strings.
 */
package com.htc.doc.layoutEngine.api;

public class LineRange {
	
	public int startIndex;
	public int endIndex;
	public String[] lines;
	
	/**
	 * Stores the array reference as given, without copying it.
	 */
	public LineRange(int startIndex, int endIndex, String[] lines) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.lines = lines;
	}
	
}
