/*
 * Removes the overlap view from the host web view, restores a hardware layer on legacy Android,
 * and detaches the document's content-changed listener.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lucy.util.AppConfig;

class RemoveOverlapViewRunnable implements Runnable {
    final OverlapLayer layer;
    final EditorWebView hostView;
    final EditingItemView overlapView;

    RemoveOverlapViewRunnable(OverlapLayer overlaplayer,
                              EditorWebView editorwebview, EditingItemView editingitemview) {
        layer = overlaplayer;
        hostView = editorwebview;
        overlapView = editingitemview;
    }

    @Override
    public void run() {
        hostView.removeView(overlapView);
        if (AppConfig.isLegacyAndroid)
            hostView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A null document skips detaching the listener.
        if (layer._document != null)
            layer._document.setOnContentChangedListener(null);
    }
}
