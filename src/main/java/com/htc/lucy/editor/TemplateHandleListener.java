/*
 * Receives the outcome of template selection and finishes the activity when it failed; a
 * successful result needs no further action here.
 */
package com.htc.lucy.editor;

import android.util.Log;

class TemplateHandleListener implements SaveResultListener {

    final TemplateSelectionCallback parent;
    
    TemplateHandleListener(TemplateSelectionCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public void onResult(boolean success) {
        if ( !success) {
            Log.e("Lucy", "handleTemplateSelection: error in handleTemplate selection");
            this.parent.activity.finish();
        }
    }
    
}
