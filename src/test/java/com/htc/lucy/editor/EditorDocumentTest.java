package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.htc.doc.layoutEngine.api.Document2;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The editor's side of the engine: EditorHelper makes the Document on host.html, loads a note
 * into it, types, inserts an image block and saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class EditorDocumentTest {

    final String[] loaded = new String[1];

    EditorHelper open(JSONObject data) {
        Context context = RuntimeEnvironment.getApplication();
        EditorWebView view = new EditorWebView(context);
        Document2 document = EditorHelper.createDocument(context, view);
        loaded[0] = null;
        EditorHelper helper = new EditorHelper(data, view, "BlankTemplate0",
                "file:///android_asset/templates/Blank0/BlankTemplate0.js", new EditorCallback() {
                    @Override public void onContentLoaded(String result) { loaded[0] = result; }
                    @Override public void onScaleChanged(float x, float y) { }
                    @Override public void onTemplateReady() { }
                    @Override public void onPlaybackStarted() { }
                    @Override public void onPlaybackStopped() { }
                }, context, document);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void typedNoteWithImageIsFoundAfterReload() throws Exception {
        EditorHelper helper = open(null);
        assertEquals("", loaded[0]);
        helper.insertText("Dinner at eight");
        String image = helper.insertImageBlock2("image", "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/a_thumb.jpg", 400, 300, null,
                true, new WebViewState(1f, 540, 960, 0, 0));
        assertNotNull(image);
        assertTrue(helper.isModified());
        JSONObject saved = helper.saveDocument();

        EditorHelper reopened = open(saved);
        assertEquals("", loaded[0]);
        assertTrue(reopened.getTextContent().contains("Dinner at eight"));
        assertEquals(1, reopened.getImageBlockCount(false));
        assertFalse(reopened.isEmpty());
    }

    @Test
    public void emptyNoteReloadsEmpty() throws Exception {
        EditorHelper helper = open(null);
        assertTrue(helper.isEmpty());
        EditorHelper reopened = open(helper.saveDocument());
        assertEquals("", loaded[0]);
        assertTrue(reopened.isEmpty());
        assertEquals("", reopened.getTextContent());
    }
}
