/*
 * Starts printing through clickPrint; FlattenCompleteListener posts it to the UI thread once a
 * flatten finishes.
 */
package com.htc.lucy.editor;

class PrintStarter implements Runnable {
	final FlattenCompleteListener owner;
	PrintStarter(FlattenCompleteListener owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
    	owner.activity.clickPrint();
    }
}
