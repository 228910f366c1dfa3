/*
 * Area type that adds no members of its own.
 */
package com.htc.doc.layoutEngine.api;

public interface ReadonlyArea extends Area {
	
}
