/*
 * Region that holds block elements addressed by index. It can read its bounding boxes, collage
 * data, config and styles as JSON, and apply transforms, swap blocks, switch styles and fire named
 * events.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ContainerArea extends Area {
    /**
     * Applies a float box (left, top, width, height) to the element with the given id.
     */
    void applyTransform(String id, float left, float top, float width, float height);

    JSONObject getAreaBoundingBox() throws JSONException;

    /**
     * Used with getBlockElementCount to walk the area's elements by index.
     */
    LayoutElement getBlockElement(int index) throws JSONException;

    int getBlockElementCount() throws JSONException;

    JSONObject getCollageData() throws JSONException;

    JSONObject getContainerBoundingBox() throws JSONException;

    JSONObject getCurrentAreaConfig() throws JSONException;

    JSONArray getStyles() throws JSONException;

    boolean isBlockInArea(String blockId) throws JSONException;

    boolean isHightlightEnabled() throws JSONException;

    boolean isRemovable() throws JSONException;

    void loadAreaConfig(JSONObject config);

    void remove();

    void setStyle(int styleIndex);

    /**
     * Both blocks are named by index, the same indexing getBlockElement uses.
     */
    void swapBlocks(int fromIndex, int toIndex);

    void triggerEvent(String eventName);
}
