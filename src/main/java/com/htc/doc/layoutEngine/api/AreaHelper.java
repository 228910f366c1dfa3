/*
 * Finds, hit-tests and highlights areas and block elements, either by service id or by an x/y
 * point with a types filter string. It also reads block element ids and counts, and switches line
 * editing. Most lookups are declared to throw.
 */
package com.htc.doc.layoutEngine.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface AreaHelper {
	
	Area getArea(String serviceId) throws Exception;
	String[] enumerateAreaByXY(int x, int y, String typesCsv);
	BlockElement getBlockElement(String serviceId) throws Exception;
	/**
	 * Returns a list, so one point can yield several HitResult pairs; the current left and top
	 * offsets are passed beside the point.
	 */
	List<HitResult> globalBoundingBoxTestAllElement(Pair2<Integer> xy, int left, int top) throws Exception;
	/**
	 * Returns at most one HitResult, filtered by the same kind of types string that
	 * enumerateAreaByXY takes.
	 */
	HitResult hitTestElement(Pair2<Integer> xy, int currentLeft, int currentTop, String typesCsv) throws Exception;

	void highlightAreaByXY(int x, int y, String typesCsv);
	void highlightArea(boolean enable, String serviceId);
	String[] getBlockElementIDs(String type, String serviceId) throws JSONException;
	JSONObject getBlockElementNumber(String type, String serviceId) throws JSONException;
	void disableLineEditing(boolean disable);

}
