/*
 * Robolectric tests that run the layout engine in a WebView backed by HtmlUnitWebViewShadow. Each
 * test opens a Document through open(), which associates a WebView on host.html, sets calendar and
 * locale values, loads a template script with optional saved content and idles the main looper
 * before returning. Most tests then edit the note, save it with saveDocument(), reopen that JSON
 * through open() and check what came back. evaluate() and tap() run script in the page to read or
 * drive its state directly.
 */
package com.htc.doc.layoutEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EditingCommander;
import com.htc.doc.layoutEngine.api.Media;
import com.htc.doc.layoutEngine.api.SelectionPosition;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The document engine run the way EditorHelper runs it: a Document associated with a WebView on
 * host.html, a template and the note's saved content handed over with loadDocument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlUnitWebViewShadow.class)
public class DocumentEngineTest {

    /**
     * Receives the metadata from the content-loaded listener. open() resets it to null, so an
     * empty-string value proves that the latest load's callback ran.
     */
    final String[] loaded = new String[1];

    /** EditorHelper.init2 and loadDocument, in their order. */
    Document open(JSONObject content) throws Exception {
        // The default document uses the blank template in the Blank0 folder.
        return open("Blank0", "BlankTemplate0", content);
    }

    Document open(String dir, String template, JSONObject content) throws Exception {
        Document document = new Document();
        document.setOnContentLoadedListener(metadata -> loaded[0] = metadata);
        document.associate(new WebView(RuntimeEnvironment.getApplication()),
                new URL("file:///android_asset/layoutEngine/host.html"));
        // These data bridge values are set before loadDocument, so they are in place when the
        // template is loaded.
        document.getDataBridgeHelper().set("CALENDAR_START_WEEKDAY", "1");
        document.getDataBridgeHelper().set("LANGUAGE", Locale.getDefault().getLanguage());
        document.getDataBridgeHelper().set("COUNTRY", Locale.getDefault().getCountry());
        // Cleared after associate and before the load, so only this load's own callback can set
        // it.
        loaded[0] = null;
        document.loadDocument(new URL("file:///android_asset/templates/" + dir + "/" + template + ".js"), template, content);
        // Idling the main looper runs the load's queued work before the Document is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return document;
    }

    @Test
    public void typedTextAndImageSurviveSaveAndReload() throws Exception {
        Document2 document = open(null);
        assertEquals("", loaded[0]);
        assertTrue(document.isLoaded());

        EditingCommander commander = document.getEditingCommander();
        commander.insertHTML("&nbsp;", true);
        commander.insertHTML("Shopping list", true);
        // The returned string is the block's id, which is looked up again in the reopened
        // document.
        String image = commander.insertImageBlockElement(new URL("file:///sdcard/a.jpg"), new URL("file:///sdcard/a_thumb.jpg"),
                300, 200, null, 1, 1, 0, true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image);
        assertTrue(document.isModified());
        assertFalse(document.isEmpty());
        JSONObject saved = document.saveDocument();

        // Reopening from the saved JSON checks that the text, the block type and its membership in
        // htc-editableArea all survive, and that a freshly loaded document is not modified.
        Document2 reopened = open(saved);
        assertEquals("", loaded[0]);
        assertTrue(reopened.stringify().contains("Shopping list"));
        assertEquals("ImageBlockElement", reopened.getAreaHelper().getBlockElement(image).type());
        assertTrue(Arrays.asList(reopened.getAreaHelper().getBlockElementIDs("htc-editableArea", null)).contains(image));
        assertFalse(reopened.isModified());
    }

    @Test
    public void emptyNoteStaysEmptyThroughSave() throws Exception {
        Document2 document = open(null);
        assertTrue(document.isEmpty());
        Document2 reopened = open(document.saveDocument());
        assertEquals("", loaded[0]);
        assertTrue(reopened.isEmpty());
        // An empty note saved and loaded back still gives empty text.
        assertEquals("", reopened.stringify());
    }

    @Test
    public void textTypedAtTheSelectionGoesIntoThatArea() throws Exception {
        Document2 document = open(null);
        document.getEditingCommander().insertHTML("body text", true);
        // Moving the selection to offset 0 of the title area sends the next insertHTML there, so
        // after the four characters of Trip the offset is 4 and the title text comes first.
        document.getSelectionHelper().setSelectionPosition("title", 0, null, 0);
        document.getEditingCommander().insertHTML("Trip", true);

        SelectionPosition position = document.getSelectionHelper().getSelectionPosition();
        assertEquals("title", position.endId);
        assertEquals(4, position.startOffset);
        assertEquals("Trip\nbody text", document.stringify());
    }

    @Test
    public void audioVideoAndAudioBoxKeepTheirMedia() throws Exception {
        Document2 document = open(null);
        EditingCommander commander = document.getEditingCommander();
        String audio = commander.insertAudioBlockElement(new URL("file:///sdcard/memo.3gp"), "memo", 65000, null,
                1.0, 1.0, 0, false, 0, 100, 100, false);
        String video = commander.insertZoeBlockElement(new URL("file:///sdcard/clip.mp4"), new URL("file:///sdcard/clip.jpg"),
                3000, null, 320, 240, 1, 1, 0, false, 0);
        // The audio box is set directly on the document rather than inserted as a block.
        document.getAudioBox().url(new URL("file:///sdcard/box.3gp"));
        document.getAudioBox().duration(5000);

        Document2 reopened = open(document.saveDocument());
        Media memo = (Media) reopened.getAreaHelper().getBlockElement(audio);
        assertEquals("memo", memo.title());
        // A duration of 65000 ms is 65 seconds, shown as 1:05.
        assertEquals("1:05", memo.durationText());
        assertEquals(new URL("file:///sdcard/clip.mp4"), ((ZoeBlockElement) reopened.getAreaHelper().getBlockElement(video)).videoUrl());
        assertEquals(new URL("file:///sdcard/box.3gp"), reopened.getAudioBox().url());
    }

    @Test
    public void collageTakesThePhotosThePickerGives() throws Exception {
        Document document = open("Photo-Blog", "PhotoBlogTemplate", null);
        // The listener answers the page's requestPhoto event asynchronously with two file URLs,
        // after checking that the request asked for the gallery option.
        document.setOnEventListener("photoPicker", "requestPhoto", (data, responder) -> {
            try {
                assertEquals("gallery", data.getJSONObject("data").getString("option"));
                responder.invokeAsync(new JSONObject().put("list", new JSONArray().put("file:///sdcard/p1.jpg").put("file:///sdcard/p2.jpg")));
            } catch (Exception e) {
                // Checked exceptions from the JSON calls are wrapped in a RuntimeException;
                // assertion errors are not Exceptions, so they pass through unchanged.
                throw new RuntimeException(e);
            }
        });
        ContainerArea collage = (ContainerArea) document.getAreaHelper().getArea("collage");
        // Triggering gallery on the collage raises requestPhoto; once the looper idles, the two
        // answered photos are block elements of the collage.
        collage.triggerEvent("gallery");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, collage.getBlockElementCount());

        Document2 reopened = open("Photo-Blog", "PhotoBlogTemplate", document.saveDocument());
        assertEquals(2, ((ContainerArea) reopened.getAreaHelper().getArea("collage")).getBlockElementCount());
    }

    @Test
    public void pictureWithApostropheInItsNameIsInserted() throws Exception {
        Document2 document = open(null);
        // A file name containing an apostrophe must still produce an image block.
        String image = document.getEditingCommander().insertImageBlockElement(new URL("file:///sdcard/Bob's.jpg"), null,
                100, 100, null, 1, 1, 0, true, 0);
        assertEquals("ImageBlockElement", document.getAreaHelper().getBlockElement(image).type());
    }

    @Test
    public void exportGivesTheNoteAsHtmlWithItsFiles() throws Exception {
        Document2 document = open(null);
        document.getEditingCommander().insertHTML("exported words", true);
        URL image = new URL("file:///sdcard/b.jpg");
        document.getEditingCommander().insertImageBlockElement(image, null, 100, 100, null, 1, 1, 0, true, 0);
        Object[] result = new Object[3];
        // Only html, resources and ticket are kept; the 7 passed as the last argument must come
        // back unchanged as the ticket.
        document.exportHtml((html, height, resources, handwriting, audio, ticket) -> {
            result[0] = html;
            result[1] = resources;
            result[2] = ticket;
        }, "file:///android_asset/layoutEngine", 7);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((String) result[0]).contains("exported words"));
        // The resources object maps each inserted URL to a file name, and the exported HTML must
        // contain that name.
        String file = ((JSONObject) result[1]).getString(image.toString());
        assertTrue(((String) result[0]).contains(file));
        assertEquals(7, result[2]);
    }

    @Test
    public void templatePropsComeFromTheTemplateScript() throws Exception {
        JSONObject card = open("Card0", "CardBirthdayTemplate", null).getTemplate().getProps();
        // Props come from each template's script: the birthday card turns audioBox on and
        // inlineImage off, and the blank template does the opposite.
        assertTrue(card.getBoolean("audioBox"));
        assertFalse(card.getBoolean("inlineImage"));
        JSONObject blank = open(null).getTemplate().getProps();
        assertFalse(blank.getBoolean("audioBox"));
        assertTrue(blank.getBoolean("inlineImage"));
    }

    @Test
    public void undoTakesBackTheLastEdit() throws Exception {
        Document2 document = open(null);
        document.getEditingCommander().insertHTML("oops", true);
        assertFalse(document.isEmpty());
        // Undo empties the document again, and redo restores exactly the typed text.
        document.getEditingCommander().undo();
        assertTrue(document.isEmpty());
        document.getEditingCommander().redo();
        assertEquals("oops", document.stringify());
    }

    @Test
    public void tappedAudioBlockAsksJavaToPlayAndShowsTheAnswer() throws Exception {
        Document document = open(null);
        URL memo = new URL("file:///sdcard/memo.3gp");
        String audio = document.getEditingCommander().insertAudioBlockElement(memo, "memo", 65000, null,
                1.0, 1.0, 0, false, 0, 100, 100, false);
        JSONObject[] request = new JSONObject[1];
        document.setOnEventListener("audioBlockElement", "requestPlay", (data, responder) -> {
            request[0] = data;
            try {
                responder.invokeAsync(new JSONObject().put("result", true));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The click raises requestPlay with the block id and its audio URL; answering true marks
        // the block with htc-playing.
        tap(document, audio);
        assertEquals(audio, request[0].getString("source"));
        assertEquals(memo.toString(), request[0].getString("audioSrc"));
        // evaluateJavascript reports results JSON-encoded, so a boolean comes back as the string
        // true or false.
        assertEquals("true", evaluate(document, "$('#" + audio + "').hasClass('htc-playing')"));

        // Sending updateCompletion from Java ends playback in the page, which removes htc-playing.
        document.sendEvent(audio, "audioBlockElement", "updateCompletion", new JSONObject().put("result", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", evaluate(document, "$('#" + audio + "').hasClass('htc-playing')"));
    }

    static String evaluate(Document document, String script) {
        // The result arrives through a callback; the one-element array lets the lambda store it,
        // and idling the looper ensures the callback has run before returning.
        String[] value = new String[1];
        document.getHostView().evaluateJavascript(script, result -> value[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** A finger on the element: the page gets a click. */
    static void tap(Document document, String id) {
        // The id is placed inside a quoted script literal, and the null callback discards the
        // result.
        document.getHostView().evaluateJavascript("document.getElementById('" + id + "').click()", null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
