/*
 * Reads the selection point, position and scroll offset, and moves, removes or scrolls to the
 * selection. Setters report success as a boolean.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;

public interface SelectionHelper {

	 Pair2<Integer> getSelectionPoint() throws JSONException;
	 SelectionPosition getSelectionPosition() throws JSONException;
	 int getSelectionScrollPosition() throws JSONException;
	 /**
	  * Each end is given as a service id plus an offset.
	  */
	 boolean setSelectionPosition(String startServiceId, int startOffset, String endServiceId, int endOffset);
	 boolean setSelectionToInsertableArea();
	 boolean removeSelectionRange();
	 boolean scrollToSelection();
	
}
