/*
 * Maps an index through a settable table, wrapping the index by the table's length.
 */
package com.htc.lib1.cc.view.tab;

class IndexMapping implements IndexMapper {

	private int[] indexes;
	
	@Override
	public final int mapIndex(int index) {
		return indexes[index % indexes.length];
	}

	void setIndexes(int... indexes) {
		this.indexes = indexes;
	}
	
}
