package com.htc.lucy.editor;

import android.util.Log;

import com.htc.doc.layoutEngine.api.OnContentLoadedListener;

/**
 * Forwards each content-loaded node id to the host; dropped when no host callback is set.
 */
class ContentLoadedListener implements OnContentLoadedListener {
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
