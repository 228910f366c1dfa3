package com.htc.lib1.dialog;

/**
* Callback for the user's answer to the agreement dialog.
* 
*/
public interface ResultCallback {
	/**
     * Called after user clicks a button.
     * 
     * @param result
     *            which button is clicked: 1 for yes, 0 for no.
     */
    public void onResult(int result);
}
