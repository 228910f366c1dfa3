/*
 * Serves as the base for block elements that can be scaled, rotated and moved. Scale and angle are
 * read with a blocking invoke, and every change is sent with invokeAsync. The three transform
 * forms differ only in how the stacking order is chosen: given by the caller, kept from the
 * element, or raised above the page's top element.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.Transformable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TransformBlockElement extends BlockElement implements Transformable {
	TransformBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	public Pair2<Double> scale() throws JSONException {

		// There is no "result" wrapper because the page's scale() returns an object with width and
		// height directly.
		String script = String.format("BlockElement.getObject('#%s').scale()", _id);
		JSONObject obj = _bridge.invoke(script);
		Pair2<Double> pair = new Pair2<>();
		pair.first = obj.getDouble("width");
		pair.second = obj.getDouble("height");
		return pair;
	}

	@Override public void scale(Pair2<Double> value) {
		// Locale.US keeps a decimal point in %f, which prints six decimals: 1.5 becomes 1.500000,
		// and finer fractions are rounded.
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').scale(%f, %f);", _id, value.first, value.second);
		_bridge.invokeAsync(script);
	}

	public double rotateAngle() throws JSONException {
		String script = String.format("{ result: BlockElement.getObject('#%s').angle() }", _id);
		JSONObject obj = _bridge.invoke(script);
		return obj.getDouble("result");
	}

	@Override public void rotateAngle(double value) {
		String script = String.format(Locale.US, "BlockElement.getObject('#%s').angle(%f);", _id, value);
		_bridge.invokeAsync(script);
	}

	@Override
	public void transform(double rotate, double scaleX, double scaleY, int offsetX, int offsetY, int order) {
		String format = "BlockElement.getObject('#%s').transform(%f, %f, %f, %d, %d, %d);";
		_bridge.invokeAsync(String.format(Locale.US, format, _id, rotate, scaleX, scaleY, offsetX, offsetY, order));
	}

	@Override
	public void transform(double rotate, double scaleX, double scaleY, int offsetX, int offsetY) {
		// The script reads the element's current order in the same call, so the order stays as it
		// was.
		String format = "var element = BlockElement.getObject('#%s');" +
				"element.transform(%f, %f, %f, %d, %d, element.order());";
		_bridge.invokeAsync(String.format(Locale.US, format, _id, rotate, scaleX, scaleY, offsetX, offsetY));
	}

	@Override
	public void transformWithAdjustOrder(double rotate, double scaleX, double scaleY, int offsetX, int offsetY) {
		// An element holding BlockElement.ReserveOrder keeps that order. Any other element gets
		// the global top element's order plus one, so a top order of 7 gives 8.
		String format = "{var element = BlockElement.getObject('#%s');" +
				"var order = element.order();" +
				"element.transform(%f, %f, %f, %d, %d, " +
				"order == BlockElement.ReserveOrder? order: AreaHelper.getGlobalTopElement().order + 1);}";
		_bridge.invokeAsync(String.format(Locale.US, format, _id, rotate, scaleX, scaleY, offsetX, offsetY));
	}
}
