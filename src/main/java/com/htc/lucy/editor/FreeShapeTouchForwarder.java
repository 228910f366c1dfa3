/*
 * Watches touches while the current shape is "CustomFree" or "Default". When a drag that began
 * outside the frame moves into it, a copy of that move is re-sent as ACTION_DOWN to the image
 * editor's container, so the editor sees the start of a gesture. The layer's _touchDownInside flag
 * records whether the current gesture is already inside. Every event is consumed.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.IImageEditor;

class FreeShapeTouchForwarder implements View.OnTouchListener {
    
    final OverlapLayer layer;
    
    FreeShapeTouchForwarder(OverlapLayer layer_) {
        layer = layer_;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// With no image editor or no current shape, nothing is tracked.
    	HtcCamFrame frame = (IImageEditor)layer._imageEditor == null ? null : ((IImageEditor)layer._imageEditor).getCurrentShape();
    	if (frame!=null) {
	    	if (frame.getShapeName().equals("CustomFree") || frame.getShapeName().equals("Default")) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                layer._touchDownInside = layer.isPointInsideVF(event.getX(), event.getY());
		                break;
		            case MotionEvent.ACTION_MOVE:
		                // a drag entering the frame starts a new gesture in the editor
		                if (!layer._touchDownInside && layer.isPointInsideVF(event.getX(), event.getY())) {
		                    // Only a copy is retyped, dispatched and recycled, so the original
		                    // event stays unchanged. Setting _touchDownInside afterwards stops
		                    // later moves in the same gesture from sending another down.
		                    MotionEvent newEvent = MotionEvent.obtain(event);
		                    newEvent.setAction(MotionEvent.ACTION_DOWN);
		                    AbsoluteLayout container = (AbsoluteLayout)layer._imageEditor.getParent();
		                    container.dispatchTouchEvent(newEvent);
		                    newEvent.recycle();
		                    layer._touchDownInside = true;
		                }
		                break;
		            case MotionEvent.ACTION_UP:
		                // Reset at gesture end, so the next gesture starts from outside again.
		                layer._touchDownInside = false;
		                break;
		            default:
		                break;
		        }
	    	}
    	}
        return true;
    }
}
