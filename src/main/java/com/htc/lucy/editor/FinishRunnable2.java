/*
 * Finishes the activity; ApplyTemplateRunnable posts it when the current note is null.
 */
package com.htc.lucy.editor;

class FinishRunnable2 implements Runnable {
	final ApplyTemplateRunnable outer;
	
    FinishRunnable2(final ApplyTemplateRunnable outer) {
        this.outer = outer;
    }

    @Override 
    public void run() {
    	outer.activity.finish();
    }
}
