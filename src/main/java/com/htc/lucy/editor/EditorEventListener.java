/*
 * Adapts the layout engine's picker lifecycle to the editor. Opening ends the web view's text
 * selection mode, showing turns off input during pen writing, closing turns it back on, and hiding
 * hides the keyboard. The activity calls apply only when the context is a LandingActivity.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.dialog.PickerController;

class EditorEventListener implements PickerController {

    final EditorHelper helper;

    EditorEventListener(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void open() {
        if (helper.webView != null) {
            helper.webView.finishActionMode();
        }
    }

    @Override
    public void close() {
        if (helper.context != null && helper.context instanceof LandingActivity) {
            ((LandingActivity) helper.context).setInputEnabledInPenWriting(true);
        }
    }

    @Override
    public void show() {
        if (helper.context != null && helper.context instanceof LandingActivity) {
            ((LandingActivity) helper.context).setInputEnabledInPenWriting(false);
        }
    }

    @Override
    public void hide() {
        if (helper.context != null && helper.context instanceof LandingActivity) {
            ((LandingActivity) helper.context).setKeyboardVisible(false);
        }
    }

    @Override
    public int resolveId(String key) {
        // Keys resolve through the helper's lookupAppValue, as in KeyboardHandler and
        // LocalizedStringBridge.
        return helper.lookupAppValue(key);
    }
}
