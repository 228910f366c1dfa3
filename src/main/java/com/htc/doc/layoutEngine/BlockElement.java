/*
 * Base for block-element wrappers. Each holds an element id and a bridge, and reaches the script
 * object through BlockElement.getObject('#id'). Getters block on _bridge.invoke and read fields of
 * the JSON reply. Setters and drag or remove commands go through invokeAsync and do not wait for
 * the script to finish. Position, order, polygon and bounding-box values are converted between
 * Pair2 or BoxValues and script objects.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.BoxValues;
import com.htc.doc.layoutEngine.api.Pair2;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BlockElement implements com.htc.doc.layoutEngine.api.BlockElement {
	protected String _id;
	protected Document.Bridge _bridge;
	
	BlockElement(String id, Document.Bridge bridge) {
		assert(id != null);
		assert(bridge != null);
		this._id = id;
		this._bridge = bridge;
	}
	
	@Override
	public String id() {
		return this._id;
	}

	@Override
	public String owner() throws JSONException {
		JSONObject owner = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').owner() }", this._id));
		return owner.getString("result"); 
	}
	
	@Override
	public JSONObject bindingData() throws JSONException {
		// The || {} fallback makes an element with no binding data return an empty object, so
		// getJSONObject does not throw.
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').bindingData() || {} }", this._id));
		return  result.getJSONObject("result");
	}

	@Override
	public void bindingData(JSONObject data) {
		// The data is serialized and quoted as a string literal, then parsed again by JSON.parse
		// on the script side.
		this._bridge.invokeAsync(String.format("{" +
				"\tBlockElement.getObject('#%s').bindingData(JSON.parse(%s));" +
				"}", this._id, JSONObject.quote(data.toString())));		
	}

	@Override
	public void remove(boolean keepTopElementOrder) {
		// The element is first removed from its owner area and then destroyed. keepTopElementOrder
		// is passed through to the area's removal.
		this._bridge.invokeAsync(String.format(Locale.US, "{" +
        		"\tvar element = BlockElement.getObject('#%s');" +
        		"\t$('#' + element.owner()).genericarea('removeBlockElement', element, %b);" +
        		"\telement.destory();" +
        		" }", this._id, keepTopElementOrder));
	}

	public boolean isFreeDrag() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').isFreeDrag() }", this._id));
		return result.getBoolean("result");
	}

	@Override
	public void dragTo(String id) {
		this._bridge.invokeAsync(String.format("{" +
				"\tBlockElement.getObject('#%s').dragTo($('#%s'));" +
				"}", this._id, id));		
	}

	@Override
	public void dragBegin() {
		this._bridge.invokeAsync(String.format("{" +
				"\tBlockElement.getObject('#%s').dragBegin();" +
				"}", this._id));		
	}

	@Override
	public void dragEnd() {
		this._bridge.invokeAsync(String.format("{" +
				"\tBlockElement.getObject('#%s').dragEnd();" +
				"}", this._id));			
	}

	public boolean disable() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').disable() }", this._id));
		return result.getBoolean("result");
	}

	public void disable(boolean value) {
		this._bridge.invokeAsync(String.format(Locale.US, "BlockElement.getObject('#%s').disable(%b);", this._id, value));
	}

	@Override
	public int order() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').order() }", this._id));
		return result.getInt("result");
	}
	
	public void order(int order) {
		this._bridge.invokeAsync(String.format(Locale.US, "BlockElement.getObject('#%s').order(%d);", this._id, order));
	}

	@Override
	public void adjustOrder() {
		// Elements holding BlockElement.ReserveOrder keep their order. Any other element is raised
		// to one above the global top element, for example to 8 when the top element's order is 7.
		this._bridge.invokeAsync(String.format("var element = BlockElement.getObject('#%s');" +
				"var order = element.order();" +
				"if(order != BlockElement.ReserveOrder) {" +
				"element.order(AreaHelper.getGlobalTopElement().order + 1);" +
				"}", this._id));		
	}

	/**
	 * Converts the area-relative position to document coordinates by adding the owner area's total
	 * offset. Example: (10, 20) in an area at left 100, top 50 gives (110, 70). With no owner, the
	 * raw position is returned.
	 */
	public Pair2<Integer> docPosition() throws JSONException {
		JSONObject position = this._bridge.invoke(String.format("(function() {" +
				"var element = BlockElement.getObject('#%s');" +
				"var position = element.position();" +
				"var owner = element.owner();" +
				"if(owner) {" +
				"var rect = $('#' + owner).genericarea('rect');" +
				"position.x += rect.total.left;" +
				"position.y += rect.total.top;" +
				"}" +
				"return position;" +
				"})()", this._id));
		
		final Pair2<Integer> point = new Pair2<Integer>();
		point.first = position.getInt("x");
		point.second = position.getInt("y");
		return point;
	}

	@Override
	public Pair2<Integer> position() throws JSONException {
		// Returns the element's own position, without the owner offset that docPosition adds.
		JSONObject position = this._bridge.invoke(String.format("BlockElement.getObject('#%s').position()", this._id));
		final Pair2<Integer> point = new Pair2<Integer>();
		point.first = position.getInt("x");
		point.second = position.getInt("y");
		return point;
	}
	
	@Override
	public void position(Pair2<Integer> pos) {
		this._bridge.invokeAsync(String.format(Locale.US, "BlockElement.getObject('#%s').position(%d, %d);", this._id, pos.first, pos.second));
	}

	public Pair2<Double>[] polygon() throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').polygon() }", this._id));
		JSONArray array = result.getJSONArray("result");
		
		@SuppressWarnings("unchecked")
		Pair2<Double>[] polygon = (Pair2<Double>[])java.lang.reflect.Array.newInstance(new Pair2<Double>().getClass(), array.length());
		 
		for(int i = 0; i < array.length(); ++i) {
			JSONObject position = array.getJSONObject(i);
			polygon[i] = new Pair2<Double>(position.getDouble("x"), position.getDouble("y"));
		}
		return polygon;
	}
	
	@Override
	public void polygon(Pair2<Double>[] pos) {
		StringBuilder str = new StringBuilder();
		str.append("BlockElement.getObject($('#");
		str.append(this._id);
		str.append("')).polygon([");
		for(Pair2<Double> p : pos)
			str.append("{ x:").append(String.format(Locale.US, "%.2f", p.first)).append(", y:").append(String.format(Locale.US, "%.2f", p.second)).append("},");
		str.append("])");
				
		this._bridge.invokeAsync(str.toString());		
	}

	@Override
	public BoxValues<Integer> tranBoundingBox() throws JSONException {
		// The script returns two corner points. Width and height are their differences, and right
		// and bottom are rebuilt in Java. Example: corners (10, 20) and (110, 70) give width 100,
		// height 50, right 110 and bottom 70.
		JSONObject result = this._bridge.invoke(String.format(" function() { " +
				"\tvar result = BlockElement.getObject('#%s').tranBoundingBox();" +
				"\treturn { left: result[0].x, top: result[0].y, width: result[1].x - result[0].x, height: result[1].y - result[0].y } }()", this._id));	
		BoxValues<Integer> rect = new BoxValues<Integer>();
		rect.left = result.getInt("left");
		rect.top = result.getInt("top");
		rect.width = result.getInt("width");
		rect.height = result.getInt("height");
		rect.right = rect.left + rect.width;
		rect.bottom = rect.top + rect.height;
		return rect;
	}

	@SuppressWarnings("unchecked")
	public Pair2<Double>[] tranPolygon() throws JSONException {
		// Parsed the same way as polygon, but from the element's tranPolygon() values.
		JSONObject result = this._bridge.invoke(String.format("{ result: BlockElement.getObject('#%s').tranPolygon() }", this._id));
		JSONArray array = result.getJSONArray("result");
		
		Pair2<Double>[] polygon = (Pair2<Double>[])java.lang.reflect.Array.newInstance(new Pair2<Double>().getClass(), array.length());
		 
		for(int i = 0; i < array.length(); ++i) {
			JSONObject position = array.getJSONObject(i);
			polygon[i] = new Pair2<Double>(position.getDouble("x"), position.getDouble("y"));
		}
		return polygon;	
	}

	public boolean pointInBoundingBox(Pair2<Integer> globalPos) throws JSONException  {
		// Locale.US keeps the %d coordinates in ASCII digits inside the script object literal.
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "{ result: BlockElement.getObject('#%s').pointInBoundingBox({x: %d, y: %d}) }", 
				this._id, globalPos.first, globalPos.second));
		return result.getBoolean("result");
	}

	public boolean pointInPolygon(Pair2<Integer> globalPos) throws JSONException  {
		// Same as pointInBoundingBox, but tested against the element's polygon.
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "{ result: BlockElement.getObject('#%s').pointInPolygon({x: %d, y: %d}) }", 
				this._id, globalPos.first, globalPos.second));
		return result.getBoolean("result");
	}	
}
