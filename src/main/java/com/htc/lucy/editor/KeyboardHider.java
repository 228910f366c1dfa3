/*
 * Hides the soft keyboard from the editor web view's window as soon as a picker is shown; it does
 * nothing if the helper has no web view or no context was given.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.htc.doc.layoutEngine.dialog.PickerShownCallback;

class KeyboardHider implements PickerShownCallback {
    final Context context;
    final EditorHelper helper;

    KeyboardHider(EditorHelper owner, Context ctx) {
        helper = owner;
        context = ctx;
    }

    @Override
    public void onPickerShown() {
        if (helper.webView != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(helper.webView.getWindowToken(), 0);
        }
    }
}
