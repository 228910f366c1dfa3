/*
 * Static helpers that build short JavaScript snippets and run them in a WebView through
 * evaluateJavascript. They set the viewport scale, add a selection highlight color rule, and hook
 * paste so a native bridge decides whether it is allowed. A null WebView builds the script but
 * runs nothing, and script results are discarded.
 */
package com.htc.lucy.editor;

import android.webkit.WebView;

import java.util.Locale;

public class WebViewScripts {
    public static void setViewportScale(WebView webView, float scale) {
        String script = "(function() {\n" +
                "    var viewport = document.querySelector('meta[name=viewport]');\n" +
                String.format(Locale.US, "  viewport.setAttribute('content', 'width=540, initial-scale=%f, minimum-scale=%f, user-scalable=no');\n", scale, scale) +
                "})();";

        if (null != webView) {
            webView.evaluateJavascript(script, null);
        }
    }

    public static void setSelectionColor(WebView webView, int color, float alpha) {
        String script = "(function() {\n" +
                "    var ss = document.styleSheets[0];\n" +
                String.format(Locale.US,"  ss.insertRule('::selection { background: rgba(%d, %d, %d, %.1f); }', 0);\n", (color >> 16) & 0xFF, (color >> 8) & 0xFF, (color >> 0) & 0xFF, alpha) +
                "})();";

        if (null != webView) {
            webView.evaluateJavascript(script, null);
        }
    }

    public static void installPasteHook(WebView webView) {
        // On paste, the script finds the editable or text area that holds the selection and
        // measures its text length and the selected length. window.dataBridgeHelper.checkPaste
        // then decides; a false return from an onpaste handler blocks the paste, and without the
        // bridge the paste goes ahead. The script needs rangy, jQuery and the area helper objects
        // on the page.
        String script =
                "(function() {\n" +
                "    document.body.onpaste = function(e) {\n"+
                "        var selection = rangy.getSelection(); \n"+
                "        var range = selection.rangeCount? selection.getRangeAt(0): null; \n"+
                "        var areaId = AreaHelper.enumerateAreaBySelection(range, EditableAreaHelper.classOfEditablearea) ||\n"+
                "            \t        AreaHelper.enumerateAreaBySelection(range, TextAreaHelper.classOfTextarea);\n"+
                "        var area = $('#' + areaId); \n"+
                "        var content = area.find('.htc-editablearea-lineArea').text() || area.find('.htc-textarea-lineArea').text(); \n"+
                "        var selection_text_count = (null == range)?0: $(range.cloneContents()).text().length; \n"+
                "        if(window.dataBridgeHelper) return window.dataBridgeHelper.checkPaste(content.length, selection_text_count);\n" +
                "        return true;\n"+
                "    }\n"+
                "})();";

        if (null != webView) {
            webView.evaluateJavascript(script, null);
        }
    }
}
