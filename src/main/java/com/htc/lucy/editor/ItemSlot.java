/*
 * Pairs a row and column number with the owning CollageEditLayout.
 */
package com.htc.lucy.editor;

class ItemSlot {
	final CollageEditLayout parent; 
	int row = -1;
	int column = -1;
	public ItemSlot(CollageEditLayout owner, int rowNum, int columnNum) {
		parent = owner;
		row = rowNum;
		column = columnNum;
	}
}
