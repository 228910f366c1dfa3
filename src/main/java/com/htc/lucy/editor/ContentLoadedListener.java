/*
 * Logs when the layout engine reports loaded content and passes the node id on to the helper's
 * host callback, if one is set.
 */
package com.htc.lucy.editor;

import android.util.Log;


class ContentLoadedListener implements com.htc.doc.layoutEngine.api.ContentLoadedListener {
    final EditorHelper helper;

    ContentLoadedListener(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public void onLoaded(String nodeId) {
        Log.i("Lucy", "[HtcEditorHelper] onContentLoaded");
        if (helper.hostCallback != null) {
            helper.hostCallback.onContentLoaded(nodeId);
        }
    }
}
