/*
 * Controls a collage area in a web page by building jQuery script strings that call the
 * collagearea plugin on the element whose id is this area's _id, and handing them to the inherited
 * bridge. Commands go through invokeAsync and read nothing back. Queries go through invoke and
 * read one named field from the returned JSON object, so each query script wraps its plugin call
 * in an object literal or in a function that returns a result object. getBlockElement turns a
 * returned id into a CollageBlockElement that shares this bridge. Numbers are formatted with
 * Locale.US so the generated script keeps a stable syntax.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.Document.Bridge;
import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.LayoutElement;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageArea extends Area implements ContainerArea {
    public CollageArea(String id, Bridge bridge)
    {
    	super(id, bridge);
    }
    /**
     * Looks up the block element with the given id through BlockElement.getObject, then asks that
     * element's owner area for its bounding box; the owner need not be this area, and this._id
     * plays no part. The script is an immediately invoked function, so it can return a result
     * object whose boundingBox field is read back.
     */
    public JSONObject getBoundingBox(final String id) throws JSONException
    {
    	StringBuilder sBoundingBoxBuilder=new StringBuilder();
		sBoundingBoxBuilder.append("(function(){");
		sBoundingBoxBuilder.append("\tvar element = BlockElement.getObject('#%s');");
		sBoundingBoxBuilder.append("\tvar result = {};");
		sBoundingBoxBuilder.append("\tresult.boundingBox = $('#' + element.owner()).collagearea('getBoundingBox', element.id());");
		sBoundingBoxBuilder.append(" \treturn result;})()");

    	JSONObject bounding = this._bridge.invoke(String.format(sBoundingBoxBuilder.toString(),id));
    	return  bounding.getJSONObject("boundingBox");
    }
    public void changeOrder(int index1, int index2) {
        
    }
    
    /**
     * Removes one child by position; for an area with id a1, remove(2) sends
     * "$('#a1').collagearea('removeItem', 2);".
     */
    public void remove(int index) {
        final StringBuilder sRemoveChildBuilder=new StringBuilder();   
        sRemoveChildBuilder.append("$('#%s').collagearea('removeItem', %d);");
        final String sRemoveChild=String.format(Locale.US, sRemoveChildBuilder.toString(), this._id, index);
        this._bridge.invokeAsync(sRemoveChild);
    }
    
    @Override
    public void applyTransform(final String type, float x, float y, float width, float height) {
        final StringBuilder sTransformBuilder=new StringBuilder();   
        // Each coordinate is rounded to one decimal with Locale.US, so the separator is a dot; x =
        // 12.345f is written as 12.3. A comma separator would split one value into two JS
        // arguments. type is quoted as a JS string.
        sTransformBuilder.append("$('#%s').collagearea('applyTransform', '%s', %.1f, %.1f, %.1f, %.1f);");
        final String sRemoveChild=String.format(Locale.US, sTransformBuilder.toString(), this._id, type, x, y, width, height);
        this._bridge.invokeAsync(sRemoveChild);
    }
    
    @Override
    public String type(){
        return "htc-collagearea";
    }
    
    
    /**
     * Maps an event name, ignoring case, to a plugin trigger: "camera" or "CAMERA" fires
     * triggerCameraEvent and "gallery" fires triggerGalleryEvent. Any other name returns without
     * touching the bridge. A null type throws NullPointerException at equalsIgnoreCase.
     */
    @Override
    public void triggerEvent(String type) {
        String jsonString = "";
        if(type.equalsIgnoreCase("camera")){
             jsonString=String.format(Locale.US, "$('#%s').collagearea('triggerCameraEvent')", this._id);
        }else if(type.equalsIgnoreCase("gallery")){
             jsonString=String.format(Locale.US, "$('#%s').collagearea('triggerGalleryEvent')",this._id);
        }else{
            return ;
        }
        this._bridge.invokeAsync(jsonString);
    }

    @Override
    public int getBlockElementCount() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        // Wrapping the plugin call in an object literal makes the evaluated script a JSON object
        // with a count field, which invoke hands back and getInt reads.
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("count: $('#%s').collagearea('getBlockElementCount')");
        jsonStringBuilder.append("}");
        final String elementCountsJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject elementCountsJsonObj=this._bridge.invoke(elementCountsJsonString);
        return elementCountsJsonObj.getInt("count");
    }

    @Override
    public LayoutElement getBlockElement(int iIndex) throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("id: $('#%s').collagearea('getBlockElementId', %d)");
        jsonStringBuilder.append("}");
        final String elementJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id, iIndex);
        JSONObject elementJsonObj=this._bridge.invoke(elementJsonString);
        final String id = elementJsonObj.getString("id");
        // Only the id is fetched here; each call builds a new element object, which queries the
        // page for its own geometry when asked.
        return new CollageBlockElement(id, this._bridge);
    }
    
    @Override
    public void swapBlocks(int indexA, int indexB)
    {
        final StringBuilder sJsonBuilder=new StringBuilder();
        sJsonBuilder.append("{");
        sJsonBuilder.append("count: $('#%s').collagearea('swapBlocks', %d, %d)");
        sJsonBuilder.append("}");
        final String sJson=String.format(Locale.US,sJsonBuilder.toString(),this._id, indexA, indexB);
        this._bridge.invokeAsync(sJson);
    }

    @Override
    public JSONArray getStyles() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("styles: $('#%s').collagearea('getStyles')");
        jsonStringBuilder.append("}");
        final String stylesJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject stylesJsonObj=this._bridge.invoke(stylesJsonString);
        JSONArray stylesJsonArray=stylesJsonObj.getJSONArray("styles");
        return stylesJsonArray;
    }

    @Override
    public void setStyle(int iIndex) {
        String stylesJsonString;
        // iIndex is written as a plain decimal number in the setStyle call.
        stylesJsonString=String.format(Locale.US, "{styles: $('#%s').collagearea('setStyle', %d)}", this._id, iIndex);
        this._bridge.invokeAsync(stylesJsonString);
    }
    
    /**
     * Removes the whole area through the plugin's removeArea, unlike remove(int), which removes
     * one child by position.
     */
    @Override
	public void remove() {
    	final StringBuilder sRemoveBuilder=new StringBuilder();   
    	sRemoveBuilder.append("$('#%s').collagearea('removeArea');");
    	final String sRemoveChild=String.format(Locale.US, sRemoveBuilder.toString(), this._id);
    	this._bridge.invokeAsync(sRemoveChild);
	}

    @Override
    public boolean isRemovable() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("removable: $('#%s').collagearea('isRemovable')");
        jsonStringBuilder.append("}");
        final String isRemovableJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject isRemovableJsonObj=this._bridge.invoke(isRemovableJsonString);
        return isRemovableJsonObj.getBoolean("removable");
       }
    
    @Override
    public JSONObject getCurrentAreaConfig() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("config: $('#%s').collagearea('serialize')");
        jsonStringBuilder.append("}");
        final String serializeJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject serializeJsonObj=this._bridge.invoke(serializeJsonString);
        // Returns the config field of the serialize result; loadAreaConfig sends such an object
        // back through unserialize.
        return serializeJsonObj.getJSONObject("config");
    }
    
    @Override
    public void loadAreaConfig(JSONObject config) {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("result: $('#%s').collagearea('unserialize', %s)");
        jsonStringBuilder.append("}");
        // config.toString() is inserted without quotes, so the script reads the JSON text as an
        // object-literal argument.
        final String loadAreaConfigJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id, config.toString());
        // Uses invoke rather than invokeAsync; the returned object is not read.
        this._bridge.invoke(loadAreaConfigJsonString);
    }

    @Override
    public void highlight(boolean highlighted) {
        final StringBuilder sHightlightBuilder=new StringBuilder();
        sHightlightBuilder.append("$('#%s').collagearea('highlight', %s);");
        // The flag is written as the bare JS literal true or false.
        final String sHightlightThisId=String.format(Locale.US, sHightlightBuilder.toString(), this._id, highlighted?"true":"false");
        this._bridge.invokeAsync(sHightlightThisId);
    }

    @Override
    public boolean isBlockInArea(String strId) throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("result: $('#%s').collagearea('blockInArea', '%s')");
        jsonStringBuilder.append("}");
        // strId is placed between single quotes, so blockInArea receives it as a JS string.
        final String isBlockInAreaJsonString=String.format(Locale.US,jsonStringBuilder.toString(),this._id, strId);
        JSONObject blockJsonObject=this._bridge.invoke(isBlockInAreaJsonString);
        return blockJsonObject.getBoolean("result");
    }

    /**
     * getContainerBoundingBox and getAreaBoundingBox share one shape, a function that returns
     * {boundingBox: ...} so the plugin result arrives under one key. They differ only in the
     * plugin method they name.
     */
    @Override
    public JSONObject getContainerBoundingBox() throws JSONException {
        StringBuilder sBoundingBoxBuilder=new StringBuilder();
        sBoundingBoxBuilder.append("(function(){");
        sBoundingBoxBuilder.append("\tvar result = {};");
        sBoundingBoxBuilder.append("\tresult.boundingBox = $('#%s').collagearea('getContainerBoundingBox');");
        sBoundingBoxBuilder.append(" \treturn result;})()");

        JSONObject bounding = this._bridge.invoke(String.format(sBoundingBoxBuilder.toString(),this._id));
        return  bounding.getJSONObject("boundingBox");
    }

    @Override
    public JSONObject getAreaBoundingBox() throws JSONException {
        StringBuilder sBoundingBoxBuilder=new StringBuilder();
        sBoundingBoxBuilder.append("(function(){");
        sBoundingBoxBuilder.append("\tvar result = {};");
        sBoundingBoxBuilder.append("\tresult.boundingBox = $('#%s').collagearea('getAreaBoundingBox');");
        sBoundingBoxBuilder.append(" \treturn result;})()");

        JSONObject bounding = this._bridge.invoke(String.format(sBoundingBoxBuilder.toString(),this._id));
        return  bounding.getJSONObject("boundingBox");
    }

    @Override
    public boolean isHightlightEnabled() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("result: $('#%s').collagearea('isHightlightEnabled')");
        jsonStringBuilder.append("}");
        final String isHightlightEnabledJson=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject jsonObject=this._bridge.invoke(isHightlightEnabledJson);
        return  jsonObject.getBoolean("result");
    }

    @Override
    public JSONObject getCollageData() throws JSONException {
        final StringBuilder jsonStringBuilder=new StringBuilder();
        jsonStringBuilder.append("{");
        jsonStringBuilder.append("result: $('#%s').collagearea('getCollageData')");
        jsonStringBuilder.append("}");
        final String isHightlightEnabledJson=String.format(Locale.US,jsonStringBuilder.toString(),this._id);
        JSONObject jsonObject=this._bridge.invoke(isHightlightEnabledJson);
        // The plugin's getCollageData result must be a JSON object; otherwise getJSONObject throws
        // JSONException.
        return  jsonObject.getJSONObject("result");
    }
    
}
