/*
 * Web view client for EditorWebView. It filters scale changes into the view's scale field and
 * blocks url navigation while a callback is set. It cancels loads that hit SSL errors. It lets the
 * callback answer resource requests before the default handling.
 */
package com.htc.lucy.editor;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EditorWebViewClient extends WebViewClient {
  final EditorWebView editorView;
  public EditorWebViewClient(EditorWebView view) { editorView = view; }
  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    EditorDimens dimen = EditorDimens.peekInstance();
    // Accepts scales from densityScale up to densityScale times scaleRatio plus 0.1; with
    // densityScale 2 and scaleRatio 2, that range is 2 to 4.1. Other values leave scale unchanged
    // and are not forwarded.
    if (!(newScale >= dimen.densityScale && newScale <= dimen.densityScale * dimen.scaleRatio + 0.1)) {
      return;  
    }
    editorView.scale = newScale;
    if (editorView.clientCallback != null) {
      editorView.clientCallback.onScaleChanged(view, oldScale, newScale);
    }
  }
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true keeps the web view from loading the url itself.
    if (editorView.clientCallback == null) {
      return super.shouldOverrideUrlLoading(view, url);
    } else {
      return true;
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler,
      SslError error) {
    super.onReceivedSslError(view, handler, error);
    handler.cancel();
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    WebResourceResponse ret = null;
    if (editorView.clientCallback != null) {
      ret = editorView.clientCallback.shouldInterceptUrl(view, url);
      // A null answer from the callback falls back to the default request handling.
      if (ret == null) {
        ret = super.shouldInterceptRequest(view, url);
      }
    } else {
      ret = super.shouldInterceptRequest(view, url);
    }

    return ret;
  }
}
