/*
 * Drives the text selection inside the page through the bridge. It reads the selection range,
 * caret point and scroll position, and it sets, moves, clears or scrolls to the selection. Reads
 * block on invoke and parse the JSON reply. Every setter fires invokeAsync and returns true
 * without seeing the page's outcome. The only state is the bridge handed in at construction.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.SelectionPosition;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class SelectionHelper implements com.htc.doc.layoutEngine.api.SelectionHelper {

	private final Document.Bridge _bridge;

	SelectionHelper(Document.Bridge bridge) {
		// This check runs only when assertions are enabled. Otherwise a null bridge fails on the
		// first call.
		assert bridge != null;
		_bridge = bridge;
	}

	@Override public SelectionPosition getSelectionPosition() throws JSONException {

		// The callback handed to the page returns the first truthy result: it enumerates editable
		// areas for the range first, then text areas.
		String script = "SelectionHelper.getSelectionPosition(function(range){"
				+ "\treturn AreaHelper.enumerateAreaBySelection(range, EditableAreaHelper.classOfEditablearea) ||"
				+ "           AreaHelper.enumerateAreaBySelection(range, TextAreaHelper.classOfTextarea);})";

		JSONObject obj = _bridge.invoke(script);

		SelectionPosition ret = new SelectionPosition();
		ret.containerId = obj.getString("startPath");
		ret.startOffset = obj.getInt("startOffset");
		ret.startId = obj.getString("endPath");
		ret.endOffset = obj.getInt("endOffset");
		// "extra" is optional. When it is absent, endId keeps its default value.
		if (obj.has("extra")) {
			ret.endId = obj.getString("extra");
		}
		return ret;
	}

	@Override public boolean setSelectionPosition(String areaId, int startOffset, String endId, int endOffset) {
		// A null areaId or a start offset of -1 is rejected with IllegalArgumentException before
		// any script is sent.
		if (areaId == null || startOffset == -1) {
			throw new IllegalArgumentException();
		}

		String script;
		// Without endId the two-argument page call is sent and endOffset is not used.
		if (endId == null) {
			script = String.format(Locale.US, "SelectionHelper.setSelectionPosition('%s', %d);",
					areaId, startOffset);
		} else {
			script = String.format(Locale.US, "SelectionHelper.setSelectionPosition('%s', %d, '%s', %d);",
					areaId, startOffset, endId, endOffset);
		}
		_bridge.invokeAsync(script);
		return true;
	}

	@Override public boolean setSelectionToInsertableArea() {
		_bridge.invokeAsync("SelectionHelper.setSelectionToInsertableArea()");
		return true;
	}

	@Override public Pair2<Integer> getSelectionPoint() throws JSONException {
		// The page call already returns an object with x and y, so no "result" wrapper is needed.
		JSONObject obj = _bridge.invoke("SelectionHelper.getSelectionPoint()");
		Pair2<Integer> ret = new Pair2<>();
		ret.first = obj.getInt("x");
		ret.second = obj.getInt("y");
		return ret;
	}

	@Override public int getSelectionScrollPosition() throws JSONException {
		// The integer is wrapped under "result" because the bridge's reply is read as a JSON
		// object.
		JSONObject obj = _bridge.invoke("{ result: SelectionHelper.getSelectionScrollPosition() }");
		return obj.getInt("result");
	}

	public boolean setSelectionPoint(int x, int y) {
		String script = String.format(Locale.US, "SelectionHelper.setSelectionPoint(%d, %d);", x, y);
		_bridge.invokeAsync(script);
		return true;
	}

	public boolean setSelectionPoint(int startX, int startY, int endX, int endY) {
		String script = String.format(Locale.US, "SelectionHelper.setSelectionPoint(%d, %d, %d, %d);", startX, startY, endX, endY);
		_bridge.invokeAsync(script);
		return true;
	}

	public boolean moveSelection(int x, boolean toCharBound) {
		String script = String.format(Locale.US, "SelectionHelper.moveSelection(%d, %b);", x, toCharBound);
		_bridge.invokeAsync(script);
		return true;
	}

	public boolean removeSelection() {
		_bridge.invokeAsync("SelectionHelper.removeSelection();");
		return true;
	}

	@Override public boolean removeSelectionRange() {
		_bridge.invokeAsync("SelectionHelper.removeSelectionRange();");
		return true;
	}

	@Override public boolean scrollToSelection() {
		_bridge.invokeAsync("SelectionHelper.scrollToSelection();");
		return true;
	}
}
