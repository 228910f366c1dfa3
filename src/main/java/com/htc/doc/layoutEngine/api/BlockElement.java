/*
 * A positioned block in the layout, with get and set for position, polygon shape and binding data,
 * plus its order, owner and bounding box. Dragging is split into begin, move-to-area and end
 * calls.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface BlockElement extends Identifiable {
	
	String type();
	Pair2<Integer> position() throws JSONException;
	void position(Pair2<Integer> xy);
	void dragBegin();
	/**
	 * The target is named by an area service id, not by coordinates.
	 */
	void dragTo(String destinationAreaServiceId);
	void dragEnd();
	void adjustOrder();

	void polygon(Pair2<Double>[] relativePoints);
	JSONObject bindingData() throws JSONException;
	String owner() throws JSONException;

	int order() throws JSONException;
	/**
	 * Returns integer edges and sizes in a BoxValues holder.
	 */
	BoxValues<Integer> tranBoundingBox() throws JSONException;
	
	void bindingData(JSONObject data);

	void remove(boolean flag);
	
}
