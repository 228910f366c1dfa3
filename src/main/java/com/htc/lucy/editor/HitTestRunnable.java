/*
 * Runs on a worker thread to find an element at a document point and sends the outcome on. A
 * free-draw image hit goes to EraserSelectRunnable on the activity's handler. A miss or any
 * exception goes to a UI-thread runnable that answers the listener.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.doc.layoutEngine.api.Pair2;

class HitTestRunnable implements Runnable {
	final HitTestCallback2 owner;
	final int x;
	final int y;
	final EraseModeListener callback;
	/**
	 * A two-slot array indexed by EditResult ordinals, created all false by HitTestCallback2 and
	 * later given to doFlatten.
	 */
	final boolean[] flags;

	HitTestRunnable(HitTestCallback2 owner, int x, int y, EraseModeListener callback,
			boolean[] flags) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.callback = callback;
		this.flags = flags;
	}

	@Override
	public void run() {
		boolean newlyAdded = false;
		try {
			HitResult hr = owner.activity.mHelper.document.getAreaHelper().hitTestElement(
					new Pair2<Integer>(Integer.valueOf(x), Integer.valueOf(y)), 50, 50,
					"htc-floatingArea");
			
			// Only image block elements that report themselves as free-draw objects count as a
			// hit; a null result is a miss.
			if (hr != null && hr.element.type().equals("ImageBlockElement")) {
				MediaBlock mb = (MediaBlock) hr.element;
				if (mb.isFreeDrawObject()) {
					newlyAdded = true;
				}
			}
			if (newlyAdded) {
				owner.activity.mHandler.post(new EraserSelectRunnable(this, hr));
			} else {			
				owner.activity.runOnUiThread(new HitTestMissRunnable(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed cast or a null element, ends here and still
			// answers the listener.
			owner.activity.runOnUiThread(new HitTestErrorRunnable(this));
		}
	}
}
