/*
 * On completion, it acts as if the keyboard toolbar icon were clicked, then hides the keyboard.
 */
package com.htc.lucy.editor;

class ToolbarKeyboardListener implements CompletionListener {
    final LandingActivity activity;

    ToolbarKeyboardListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete()
    {
        activity.onClickToolBar(activity.mKeyIcon);
        activity.setKeyboardVisible(false);
    }
}
