/*
 * Wraps a script-side layout engine reached through a Document.Bridge, so Java callers can query
 * areas and block elements. Each method builds a script string, runs it with _bridge.invoke and
 * reads the JSON reply, or fires it with invokeAsync when no reply is needed. Replies become id
 * arrays, HitResult objects, or Area and BlockElement wrappers that keep the same bridge. One
 * id-to-type cache is shared by areas and block elements. With it, getArea and getBlockElement ask
 * the script for a type only the first time an id is seen. The hit tests fill the cache before
 * they call getArea, and reset empties it.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.api.Pair2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AreaHelper implements com.htc.doc.layoutEngine.api.AreaHelper {
	/**
	 * Holds both area ids and block-element ids, mapped to the type string that picks their
	 * wrapper class. Entries stay until reset is called.
	 */
	private final HashMap<String, String> _idTypeMap = new HashMap<String, String>();
	private final Document.Bridge _bridge;
	
	AreaHelper(Document.Bridge bridge) { 
		assert(bridge != null);
		this._bridge = bridge;
	}
	
	void reset() {
		this._idTypeMap.clear();
	}
	
	/**
	 * Returns null, not an empty array, when the script reports no ids.
	 */
	public String[] enumerateArea(String itemId) throws JSONException {
		JSONObject result = this._bridge.invoke(String.format("{ id: AreaHelper.enumerateArea('%s') }", itemId));

		JSONArray ids = result.getJSONArray("id");
		
		String[] idList = null;
		if(ids.length() > 0) {
			idList = new String[ids.length()];
			for (int i = 0; i < ids.length(); i++) {
				idList[i] =ids.getString(i);
			}
		}			
		return idList;			
	}
	
	@Override
	public String[] enumerateAreaByXY(int docX, int docY, String type) {
		// Locale.US keeps the %d coordinates in ASCII digits, so the script can parse them on any
		// device locale.
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "{ id: AreaHelper.enumerateAreaByXY(%d, %d, '%s') }", docX, docY, type));

		try {
			JSONArray ids = result.getJSONArray("id");
			
			String[] idList = null;
			if(ids.length() > 0) {
				idList = new String[ids.length()];
				for (int i = 0; i < ids.length(); i++) {
					idList[i] =ids.getString(i);
				}
			}			
			return idList;			
		} catch (JSONException e) {
			// The interface method declares no checked exception, so the JSONException is rethrown
			// unchanged through sneakyThrow. sneakyThrow never returns; the outer throw only
			// satisfies the compiler's flow check.
			throw AreaHelper.<RuntimeException>sneakyThrow(e);
		}				
	}
	
	/**
	 * Matching is exact and case sensitive; "htc-collagearea" is all lower case while the other
	 * types are camel case. Any other type string yields null, not an exception.
	 */
	private Area getAreaImpl(String id, String type) {
		if(id == null) throw  new IllegalArgumentException();
		
		if(type.equals("htc-floatingArea")) return new FloatingArea(id, this._bridge); 
		else if(type.equals("htc-editableArea"))  return new EditableArea(id, this._bridge);
		else if(type.equals("htc-textArea"))  return new TextArea(id, this._bridge);
		else if(type.equals("htc-collagearea"))  return new CollageArea(id, this._bridge);
		return null;	
	}
	
	@Override
	public Area getArea(String id) throws Exception {
		if(id == null) throw  new IllegalArgumentException();
		// A cache hit skips the script round trip. A miss asks the genericarea widget for the type
		// and stores it for the next call.
		String type = this._idTypeMap.get(id);		
		
		if(type == null) {
			JSONObject typeObj = this._bridge.invoke(String.format("{ type: $('#%s').genericarea('type') }", id));
			// A null reply from the bridge becomes a checked Exception instead of a null Area.
			if(typeObj == null) throw new Exception("[AreaHelper.genericarea] id is not valid");
			
			type = typeObj.getString("type");
			this._idTypeMap.put(id, type);
		}
		
		return this.getAreaImpl(id, type);	
	}
		
	/**
	 * The script returns an empty object when nothing is hit. That case, and an area whose type no
	 * wrapper matches, both give null.
	 */
	public HitResult boundingBoxTestElement(Pair2<Integer> docPoint, int screenWidth, int screenHeight, String blockElementType) throws Exception {
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "(function(){ \t" +
			"var result = AreaHelper.boundingBoxTestElement(%d, %d, %d, %d, '%s');\t" +
			"if(result.element) return { result: result.element.id(), type: result.element.type(), area: result.area };\t" +
			"else return {}; })()",
				docPoint.first, docPoint.second, screenWidth, screenHeight, blockElementType));
		
		if(result.has("result")) {
			final HitResult hit = new HitResult();
			// Stores the caller's blockElementType as this area's type before getArea runs, so
			// getArea takes that string from the cache and sends no type query.
			this._idTypeMap.put(result.getString("area"), blockElementType);
			hit.area = this.getArea(result.getString("area"));
			if(hit.area != null)
				hit.element = this.getBlockElementImpl(result.getString("result"), result.getString("type"), hit.area.type());	
			else
				return null;
			return hit;
		}
		else
			return null;		
	}
	
	@Override
	public HitResult hitTestElement(Pair2<Integer> docPoint, int screenWidth, int screenHeight, String blockElementType) throws Exception {
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "(function(){ \t" +
			"var result = AreaHelper.hitTestElement(%d, %d, %d, %d, '%s');\t" +
			"if(result.element) return { result: result.element.id(), type: result.element.type(), area: result.area };\t" +
			"else return {}; })()",
				docPoint.first, docPoint.second, screenWidth, screenHeight, blockElementType));

		if(result.has("result")) {
			final HitResult hit = new HitResult();
			this._idTypeMap.put(result.getString("area"), blockElementType);
			hit.area = this.getArea(result.getString("area"));
			
			if(hit.area != null)
				hit.element = this.getBlockElementImpl(result.getString("result"), result.getString("type"), hit.area.type());			
			else
				return null;
			return hit;
		}
		else
			return null;
	}
	
	@Override
	public List<HitResult> globalBoundingBoxTestAllElement(Pair2<Integer> docPoint, int screenWidth, int screenHeight) throws Exception {
		final ArrayList<HitResult> list = new ArrayList<HitResult>();
		JSONObject result = this._bridge.invoke(String.format(Locale.US, "(function(){ " +
			"       console.log('1');\t" +
			"var tmp = AreaHelper.globalBoundingBoxTestElement(%d, %d, %d, %d, true);" +
			"       console.log('2');\t" +
			"var allResult = [];\t" +
			"$(tmp).each(function(index, result) { \t\t" +
			"allResult.push({ result: result.element.id(), type: result.element.type(), area: result.area, areaType: result.areaType }); \t" +
			"});\t\t" +
			"return { result: allResult }; })()",
				docPoint.first, docPoint.second, screenWidth, screenHeight));
		
		if(result.has("result")) {
			JSONArray r = result.getJSONArray("result");
			for(int i = 0; i < r.length(); ++i) {
				JSONObject obj = r.getJSONObject(i);
				final HitResult hit = new HitResult();
				// Each entry carries its own areaType, so the cache is filled per entry rather
				// than from a caller argument.
				this._idTypeMap.put(obj.getString("area"), obj.getString("areaType"));
				hit.area = this.getArea(obj.getString("area"));
				
				// Unlike the single hit tests, an entry whose area type matches no wrapper is
				// still added, with area and element both left null.
				if(hit.area != null)
					hit.element = this.getBlockElementImpl(obj.getString("result"), obj.getString("type"), hit.area.type());		
			
				list.add(hit);
			}
		}
		// Empty when the reply has no result array.
		return list;
	}
	
	/**
	 * The collage checks come first, so image and Zoe elements inside a collage area become
	 * CollageBlockElement. Otherwise the element type alone decides. Unmatched types give
	 * UnknownBlockElement, so the result is never null.
	 */
	private com.htc.doc.layoutEngine.api.BlockElement getBlockElementImpl(String blockElementId, String type, String textType) {
		if(blockElementId == null) throw  new IllegalArgumentException();			
		
		if(type.equals("ImageBlockElement") && textType.equals("htc-collagearea")) return new CollageBlockElement(blockElementId, this._bridge); 
		if(type.equals("ZoeBlockElement") && textType.equals("htc-collagearea")) return new CollageBlockElement(blockElementId, this._bridge); 
		if(type.equals("ImageBlockElement")) return new ImageBlockElement(blockElementId, this._bridge); 
		if(type.equals("ZoeBlockElement")) return new ZoeBlockElement(blockElementId, this._bridge); 
		if(type.equals("AudioBlockElement")) return new AudioBlockElement(blockElementId, this._bridge);
		// The script type name "AudioRecordBlockElement" maps to the AudioRecorderBlockElement
		// class.
		if(type.equals("AudioRecordBlockElement")) return new AudioRecorderBlockElement(blockElementId, this._bridge);	
		if(type.equals("TextBlockElement")) return new TextBlockElement(blockElementId, this._bridge);				
		return new UnknownBlockElement(blockElementId, this._bridge);	
	}
	
	/**
	 * Lets other package classes prime the cache so later lookups skip the script query.
	 */
	void insertIDTypeMap(String id, String type) {
		this._idTypeMap.put(id, type);
	}
	
	@Override
	public com.htc.doc.layoutEngine.api.BlockElement getBlockElement(String blockElementId) throws Exception {
		if(blockElementId == null) throw  new IllegalArgumentException();
		
		String type = this._idTypeMap.get(blockElementId);		
	
		if(type == null) {
			JSONObject typeObj = this._bridge.invoke(String.format("{ type: BlockElement.getObject('#%s').type() }", blockElementId));
			if(typeObj == null) throw new Exception("[AreaHelper.getBlockElement] id is not valid");
			
			type = typeObj.getString("type");
			this._idTypeMap.put(blockElementId, type);
		}
		
		// Passes an empty area type, so lookups by id never produce CollageBlockElement.
		return this.getBlockElementImpl(blockElementId, type, "");	
	}	
	
	@Override
	public void highlightArea(boolean enable, String name) {
		// name is used twice: as the class selector and as the argument passed to the widget.
		this._bridge.invokeAsync(String.format(Locale.US, "$('.%s').genericarea('highlight', %b, '%s');", name, enable, name));	
	}
	
	@Override
	public void highlightAreaByXY(int docX, int docY, String name) {
		// The first area found at the point is highlighted and every other area of that class is
		// un-highlighted. If none is found, all areas of that class are un-highlighted.
		this._bridge.invokeAsync(String.format(Locale.US, "{  var areas = AreaHelper.enumerateAreaByXY(%d, %d, '%s'); if(areas.length > 0) { \t$('#' + areas[0] ).genericarea('highlight', true);  \t$('.%s:not(#' + areas[0] + ')').genericarea('highlight', false);  } else $('.%s').genericarea('highlight', false); }" , docX, docY, name, name, name));	
	}
	
	@Override
	public void disableLineEditing(boolean disable) {
		// Also sets every input element's disabled attribute to 'disabled' when disabling, and
		// passes null when enabling.
		this._bridge.invokeAsync(String.format(Locale.US, "{  $('.' +  EditableAreaHelper.classOfEditablearea).editablearea('disableLineArea', %b); $('.' +  TextAreaHelper.classOfTextarea).textarea('disableLineArea', %b); $('input').attr('disabled', %s)}", 
				disable, disable, disable? "'disabled'" : "null"));	
	}	
	
	@Override
	public JSONObject getBlockElementNumber(String areaType, String type) throws JSONException  {
		// Only "htc-editableArea" selects editable areas; any other value, null excluded, selects
		// floating areas.
		String className = areaType.equals("htc-editableArea")? "EditableAreaHelper.classOfEditablearea" :"FloatingAreaHelper.classOfFloatingarea";
		// type is inserted as raw script, not as a quoted string. It must be JavaScript function
		// source that takes an element and returns truthy to count it. Null counts every element.
		String func = type == null? "function(element) { return true }" : type;
		
		JSONObject result = this._bridge.invoke(String.format("(function(){ var result = {};" +
				"var filter = %s;" +
				"$('.' + %s).each(function(index, area) {" +
				"$(area).genericarea('getBlockElement').each(function(element) {" +
				"if(filter(element)) result[element.type()] = result[element.type()]? ++result[element.type()]: 1;});" +
				"}); return { result: result }; })()", func, className));
		
		// Maps element type to count. Example: two images and one text element give
		// {ImageBlockElement: 2, TextBlockElement: 1}. The first of each type is set to 1 and each
		// later one is pre-incremented.
		return  result.has("result")? result.getJSONObject("result") : null;
	}
	
	@Override
	public String[] getBlockElementIDs(String areaType, String type) throws JSONException  {
		String className = areaType.equals("htc-editableArea")? "EditableAreaHelper.classOfEditablearea" :"FloatingAreaHelper.classOfFloatingarea";
		String func = type == null? "function(element) { return true }" : type;
		
		JSONObject result = this._bridge.invoke(String.format("(function(){ var result = [];" +
				"var selector = %s;" +
				"$('.' + %s).each(function(index, area) {" +
				"$(area).genericarea('getBlockElement').each(function(element) {" +
				"if(selector(element)) result.push(element.id());});" +
				"}); return { result: result }; })()", func, className));
				
		if(result.has("result")) {
			JSONArray idArray = result.getJSONArray("result");
			if(idArray.length() > 0) {
				String[] ids = new String[idArray.length()];
				for(int i = 0; i < idArray.length(); ++i) {
					ids[i] = idArray.getString(i);
				}
				
				return ids;
			}
		}
		
		// Returns null both when no ids match and when the reply has no result.
		return null;
	}	

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
