/*
 * Selects the collage block whose id is stored as the touched view's Integer tag; untagged views
 * are ignored, and returning false leaves the event unconsumed.
 */
package com.htc.lucy.editor;

import android.view.MotionEvent;
import android.view.View;

class TagTouchListener implements View.OnTouchListener {

    final CollageEditLayout owner;
    
    TagTouchListener(CollageEditLayout owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Object tag = v.getTag();
        if(tag != null)
        {
            final int blockId = (int) (Integer) tag;
            this.owner.selectBlock(blockId, event);
        }

        return false;
    }
    
}
