/*
 * Represents one layout area on the page, found by its element id, and answers each query by
 * sending a JavaScript snippet through the Document.Bridge. Calls that need an answer use invoke,
 * which returns a JSONObject that is read back into Java values. Highlighting and removal use
 * invokeAsync and return nothing. The id and bridge set in the constructor are the only state, and
 * every snippet puts the id into a '#id' selector.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.Pair2;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */abstract class Area implements com.htc.doc.layoutEngine.api.Area {
	/**
	 * The null checks are assertions, so they only run when the JVM has assertions enabled.
	 */
	Area(String id, Document.Bridge bridge) {
		assert id != null;
		assert bridge != null;
		_id = id;
		_bridge = bridge;
	}

	/** 获取该区域的唯一标识。
	 * @return 标识 
	 */
	@Override
	public String id() {
		return _id;
	}

	/**通过ID获取其DOM详情。
	 * @return 区域信息
	 * @throws JSONException
	 */
	@Override
	public LayoutRect rect() throws JSONException {
		// Only the "total" rectangle from the script's answer is used.
		JSONObject rect = _bridge.invoke(String.format("$('#%s').genericarea('rect')", _id)).getJSONObject("total");
		LayoutRect ret = new LayoutRect();
		ret.outerBox = new BoxValues<Integer>();
		ret.outerBox.left = rect.getInt("left");
		ret.outerBox.top = rect.getInt("top");
		ret.outerBox.width = rect.getInt("width");
		ret.outerBox.height = rect.getInt("height");
		// Right and bottom are derived, not read; for example, left 10 and width 100 give right
		// 110.
		ret.outerBox.right = ret.outerBox.left + ret.outerBox.width;
		ret.outerBox.bottom = ret.outerBox.top + ret.outerBox.height;
		return ret;
	}

	/** 高亮该对象。
	 * @param isHightlight 是否高亮
	 */
	@Override
	public void highlight(boolean isHightlight) {
		_bridge.invokeAsync(String.format(Locale.US, "$('#%s').genericarea('highlight', %b);", _id, isHightlight));
	}
	
	/** 获取该区域内块元素的ID。
	 * @return 块元素ID，区域为空时为null
	 * @throws JSONException
	 */
	public String[] getBlockElement() throws JSONException {
		// The id array is wrapped in an object under the key "id" because invoke returns a
		// JSONObject.
		JSONObject json = _bridge.invoke(String.format("{ id: $('#%s').genericarea('getBlockElement').map(function(index, element){"
									+ "\treturn element.id();" 
									+ "}).toArray()" 
								+ "}", _id));
		JSONArray array = json.getJSONArray("id");
		String[] result = null;
		// An empty array returns null rather than a zero-length array, so callers must check for
		// null.
		if( array.length() > 0 ) {
			result = new String[array.length()];
			for( int i = 0; i < array.length(); ++i ) {
				result[i] = array.getString(i);
			}
		}
		return result;
	}
		
	/** 按纵向位置获取该区域内块元素的ID。
	 * @return 块元素ID，无结果时为null
	 * @throws JSONException
	 */
	public String[] getBlockElementByVertical(int offset, boolean goright) throws JSONException {
		// Locale.US keeps the %d offset in ASCII digits inside the script.
		JSONObject json = _bridge.invoke(String.format(Locale.US,
				"{ id: $('#%s').genericarea('getBlockElementByVertical', %d, %b)"
				+ ".map(function(index, element){"
				+ "\treturn element.id();" 
				+ "}).toArray()" 
			+ "}", _id, offset, goright));
		
		JSONArray array = json.getJSONArray("id");
		String[] result = null;
		if( array.length() > 0 ) {
			result = new String[array.length()];
			for( int i = 0; i < array.length(); ++i ) {
				result[i] = array.getString(i);
			}
		}
		
		return result;
	}

	/** 此区域内坐标的命中测试。
	 * @param coord  坐标
	 * @return 命中元素的ID，未命中时为null
	 * @throws JSONException 
	 */
	@Override
	public String hitTest(Pair2<Integer> coord) throws JSONException {
		// The script returns an empty object when nothing is hit, so has("result") is false and
		// the method returns null.
		JSONObject result = _bridge.invoke(String.format(Locale.US, "(function(){ "
					+ "\tvar result = $('#%s').genericarea('hitTest', {x: %d, y: %d});"
					+ "\treturn result.element? { result: result.element.id() }: {}; "
					+ " })()", 
				_id, coord.first, coord.second));

		return result.has("result")? result.getString("result"): null;
	}

	public void removeBlockElement(String id, boolean finalResult) {
		// The element object is looked up before it is removed from the area with the finalResult
		// flag, and only then destroyed.
		_bridge.invokeAsync(String.format(Locale.US, 
				"{"
					+ "\tvar element = BlockElement.getObject('#%s');"
					+ "\t$('#%s').genericarea('removeBlockElement', element, %b);"
					+ "\telement.destory();"
				+ "}", id, _id, finalResult));
	}

	/**
	 * This class does nothing on refresh.
	 */
	@Override
	public void refresh(boolean finalResult) {
	}

	public boolean isEmpty() throws JSONException {
		// getBoolean throws JSONException if the script's result is missing or not a boolean.
		JSONObject result = _bridge.invoke( String.format("{ result: $('#%s').genericarea('isEmpty') }", _id));
		return result.getBoolean("result");
	}

	protected String _id;
	protected Document.Bridge _bridge;
}
