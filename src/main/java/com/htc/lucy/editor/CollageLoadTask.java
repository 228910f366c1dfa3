/*
 * Loads collage block data off the UI thread, then lays out the block views for a new scale. The
 * background step records the selected area's rectangle and publishes one progress update. It then
 * polls until the UI-thread step has scrolled the editor to that rectangle, reads the collage data
 * and loads blocks or the container box. The post-execute step rescales each block's first child
 * by the ratio of target to old editor scale and stores the target scale on the editor.
 */
package com.htc.lucy.editor;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.htc.doc.layoutEngine.api.LayoutElement;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class CollageLoadTask extends AsyncTask
{
	final CollageEditLayout editor;
	/**
	 * Set on the UI thread by applyCollageUi; the background step waits for it before reading
	 * collage data.
	 */
	private boolean uiUpdated = false;
	private float targetScale;
	private LayoutRect selectionRect = null;

	public CollageLoadTask(CollageEditLayout editor, float targetScale)
	{
		this.editor = editor;
		this.targetScale = targetScale;
	}

	protected JSONObject loadCollageData(Void[] params)
	{
		JSONObject collageData = null;
		try {
			this.selectionRect = this.editor.area.rect();

			publishProgress(new Void[0]);

			// Polls every 10 ms, because publishProgress only queues the update and the scroll may
			// not have run yet.
			while(!this.uiUpdated) {
				Thread.sleep(10L);
			}

			Thread.sleep(50L);
			collageData = this.editor.getCollageData();
			if(collageData != null) {
				if(AppConfig.debugMode) {
					Logger2.logDebug("Lucy", "Collage Data:" + collageData);
				}

				// With data, blocks are loaded from its count and the container box is taken from
				// it; without data, the editor loads the container box itself.
				this.editor.loadBlocks(collageData.getInt("count"));
				this.editor.containerBox = collageData.getJSONObject("containerBoundingBox");
			} else {
				this.editor.loadContainerBoundingBox();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return collageData;
	}

	protected void applyCollageUi(Void[] params) {
		// The guard makes only the first progress update scroll the editor.
		if(!this.uiUpdated) {
			this.editor.notifyBlockScroll(this.selectionRect);
			this.uiUpdated = true;
		}
	}

	protected void applyCollageLayout(JSONObject collageData)
	{
		// Ratio of new to old scale, taken before editor.scale is overwritten; e.g. target 1.5
		// over old 1.0 gives 1.5, so a child at x 10 with width 101 moves to x 15 with width 151.
		float viewScale = this.targetScale / this.editor.scale;
		if(AppConfig.debugMode) {
			Logger2.logDebug("Lucy", "New webview scale:" + this.targetScale);
			Logger2.logDebug("Lucy", "original webview Scale:" + this.editor.scale);
			Logger2.logDebug("Lucy", "Java view scale:" + viewScale);
		}

		this.editor.scale = this.targetScale;
		// Stays null when there is no data or the key is missing, and is still passed to
		// showAreaHighlight.
		JSONObject boundingBox = null;
		if(collageData != null) {
			try {
				boundingBox = collageData.getJSONObject("areaBoundingBox");
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		this.editor.showAreaHighlight(false, boundingBox);
		Iterator<LinearLayout> itr = this.editor.blockLayouts.iterator();
		while(itr.hasNext()) {
			LinearLayout blockLayout = itr.next();
			blockLayout.setBackgroundColor(Color.argb(255, 220, 220, 220));
			int index = (Integer)blockLayout.getTag();
			LayoutElement ele = null;
			// Elements come from the cached list when it exists, else they are fetched from the
			// area by the block's tag index.
			if(this.editor.blockElements != null) {
				ele = this.editor.blockElements.get(index);
			} else {
				try {
					ele = this.editor.area.getBlockElement(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//Block rectangle in java layer
			Rect rect = this.editor.getBlockRect(ele);
			if(rect != null) {
				blockLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));

				View child = blockLayout.getChildAt(0);
				int left =  (int)(child.getX() * viewScale);
				int top =  (int)(child.getY() * viewScale);
				int width =  (int)(child.getWidth() * viewScale);
				int height =  (int)(child.getHeight() * viewScale);
				if(AppConfig.debugMode) {
					Logger2.logDebug("Lucy", "Collage scaled posision left:" + left);
					Logger2.logDebug("Lucy", "Collage scaled posision top:" + top);
					Logger2.logDebug("Lucy", "Collage scaled width:" + width);
					Logger2.logDebug("Lucy", "Collage scaled height:" + height);
				}

				// Child 0's size and position are scaled by viewScale and truncated to whole pixels.
				child.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				child.setX(left);
				child.setY(top);
			}
		}

		this.editor.invalidate();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCollageData((Void[])params);
	}

	@Override
	protected void onPostExecute(Object param) {
		applyCollageLayout((JSONObject)param);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		applyCollageUi((Void[])values);
	}
}
