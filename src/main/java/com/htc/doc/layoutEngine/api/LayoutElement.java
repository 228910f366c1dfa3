/*
 * Overlappable element whose bounding box and transform are read back as JSON.
 */
package com.htc.doc.layoutEngine.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface LayoutElement extends Overlappable {

    JSONObject getBoundingBox() throws JSONException;

    JSONObject getTransform() throws JSONException;
}
