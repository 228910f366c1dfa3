/*
 * Final UI step of a template change: redraws the background, dismisses the shared progress dialog
 * and nulls its reference, then has the helper re-initialize template properties with false.
 */
package com.htc.lucy.editor;

class ApplyTemplateDoneRunnable implements Runnable {
	final ApplyTemplateRunnable outer;

    ApplyTemplateDoneRunnable(final ApplyTemplateRunnable outer
            ) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        
        outer.activity.setBackground();
        if (outer.activity._progressDialog != null) {
            outer.activity._progressDialog.dismiss();
            outer.activity._progressDialog = null;
        }
        
        outer.activity.mHelper.initTemplateProps(false);
    }
}
