/*
 * Hooks that EditorWebViewClient calls for accepted scale changes and for resource requests; a
 * null response means default loading.
 */
package com.htc.lucy.editor;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewCallback {
  void onScaleChanged(WebView view, float oldScale, float newScale);
  WebResourceResponse shouldInterceptUrl(WebView view, String url);
}
