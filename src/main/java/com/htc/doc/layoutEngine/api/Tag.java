/*
 * Marker interface with no members.
 */
package com.htc.doc.layoutEngine.api;

public interface Tag {
	
}
