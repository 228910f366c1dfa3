/*
 * Image block type; it adds no members to MediaBlock.
 */
package com.htc.doc.layoutEngine.api;

public interface ImageElement extends MediaBlock {
	
}
