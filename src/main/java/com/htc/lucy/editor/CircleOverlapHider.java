/*
 * Runs 200 ms after CircleShapeClickListener starts circle editing and hides the overlap block
 * only if editing is still on then. A toggle-off within that delay therefore leaves the block
 * visible.
 */
package com.htc.lucy.editor;

import android.view.View;

class CircleOverlapHider implements Runnable {
    
    final CircleShapeClickListener owner;
    
    CircleOverlapHider(CircleShapeClickListener owner_) {
        owner = owner_;
    }

    @Override
    public void run() {
    	if (owner.layer._context != null && owner.layer._context.shapeState != null) {
	        if (owner.layer._context.shapeState.editing && owner.layer._overlapBlock != null) {
	            owner.layer._overlapBlock.setVisibility(View.INVISIBLE);
	        }
    	}

    }
}
