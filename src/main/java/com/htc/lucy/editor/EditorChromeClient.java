package com.htc.lucy.editor;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.htc.lucy.util.Logger2;

/**
 * Chrome client of the editor page: passes the page script's console output to the app log.
 */
public class EditorChromeClient extends WebChromeClient {
  final EditorWebView editorView;
  public EditorChromeClient(EditorWebView view) { editorView = view; }
  @Override
  public boolean onConsoleMessage(ConsoleMessage message) {
    Logger2.logDebug("Lucy", "[editor] " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
    return true;
  }
}
