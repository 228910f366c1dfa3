/*
 * Overlappable media exposing title and duration text.
 */
package com.htc.doc.layoutEngine.api;

public interface Media extends Overlappable {
	
	String title() throws Exception;
	String durationText() throws Exception;
	
}
