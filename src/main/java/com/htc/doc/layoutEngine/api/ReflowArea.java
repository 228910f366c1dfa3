/*
 * Area that can measure its content and block reflow.
 */
package com.htc.doc.layoutEngine.api;

public interface ReflowArea extends Area {

	void measureContentArea();
	
	void blockAreaReflow(boolean blockReflow);
	
}
