/*
 * Works out how many block elements to lay out and their bounding box, then posts both to the
 * owner in a CollageLayoutTask. Values come from the JSON when one is given, otherwise from the
 * owner's area. Blocks load only when none are loaded yet.
 */
package com.htc.lucy.editor;

import org.json.JSONException;
import org.json.JSONObject;

class BlockCountTask implements Runnable {

	final CollageEditLayout owner;

	final JSONObject json;

	BlockCountTask(CollageEditLayout owner, JSONObject json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void run() {
		JSONObject boundingBox = null;
		int count = 0;
		try {
			if (json != null) {
				try {
					boundingBox = json.getJSONObject("areaBoundingBox");
					count = json.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
					count = 0;
				}
			} else {
				count = this.owner.area.getBlockElementCount();
			}

			// A failed getJSONObject leaves the box null, so the area's box is used and the count
			// stays 0.
			if (boundingBox == null) {
				boundingBox = this.owner.area.getAreaBoundingBox();
			}
			if (this.owner.blockElements == null)
				this.owner.loadBlocks(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.owner.post(new CollageLayoutTask(this, boundingBox, count));
	}

}
