/*
 * Maps a resource name to an int id; PasteListener extends it.
 */
package com.htc.doc.layoutEngine.api;

public interface IdResolver {

	int resolveId(String resourceName);
	
}
