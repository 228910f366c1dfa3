/*
 * Gives Area, AudioBox and BlockElement a string id through id().
 */
package com.htc.doc.layoutEngine.api;

public interface Identifiable {

	String id();
	
}
