/*
 * Serves cached editor images to the web view and passes scale changes on to the host callback.
 * EditorWebViewClient calls it for intercepted requests and accepted scale changes.
 */
package com.htc.lucy.editor;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;

class EditorWebCallback implements WebViewCallback {
    final EditorHelper helper;
    EditorWebCallback(EditorHelper owner) { helper = owner; }
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
      if (helper.hostCallback != null) {
        helper.hostCallback.onScaleChanged(oldScale, newScale);
      }
    }

    @Override
    public WebResourceResponse shouldInterceptUrl(WebView view, String url) {
      // onPrepare fires on each intercepted request, but onComplete fires only when a cached
      // bitmap is served.
      if (helper.statusListener != null)
        helper.statusListener.onPrepare();
      EditorImage ei = helper.getCacheEntry(url);
      WebResourceResponse response = null;
      if (ei != null && ei.bitmap != null) {
        InputStream data = helper.bitmapToStream(ei);
        response = new WebResourceResponse("image/png", "binary", data);
        if (helper.statusListener != null)
          helper.statusListener.onComplete();
      }
      // A null response makes EditorWebViewClient fall back to its default loading.
      return response;
    }
}
