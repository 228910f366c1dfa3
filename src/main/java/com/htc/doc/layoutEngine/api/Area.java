/*
 * Contract for a layout region that has a string id, a type string, a bounding rectangle,
 * highlighting and point hit testing.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;

public interface Area extends Identifiable {

	String type();
	void refresh(boolean force);
	void highlight(boolean highlighted);
	LayoutRect rect() throws JSONException;
	String hitTest(Pair2<Integer> xy) throws JSONException;
	
}
