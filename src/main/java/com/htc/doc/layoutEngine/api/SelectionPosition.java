/*
 * Selection ids and offsets; both offsets start at -1 until set.
 */
package com.htc.doc.layoutEngine.api;

public class SelectionPosition {
	
	public String startId;
	public String endId;
	public String containerId;
	public int startOffset = -1;
	public int endOffset = -1;
	
}
