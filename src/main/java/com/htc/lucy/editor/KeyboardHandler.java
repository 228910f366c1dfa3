/*
 * Icon picker callback that hides the soft keyboard from the editor web view's window when an icon
 * is chosen, and resolves keys through the helper's lookupAppValue.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.htc.doc.layoutEngine.dialog.IconPickerCallback;

class KeyboardHandler implements IconPickerCallback {
    final Context context;
    final EditorHelper helper;

    KeyboardHandler(EditorHelper owner, Context ctx) {
        helper = owner;
        context = ctx;
    }

    @Override
    public void onIconSelected() {
        // Both the web view and the context are needed, for the window token and for the input
        // method service.
        if (helper.webView != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(helper.webView.getWindowToken(), 0);
        }
    }

    @Override
    public int resolveId(String key) {
        return helper.lookupAppValue(key);
    }
}
