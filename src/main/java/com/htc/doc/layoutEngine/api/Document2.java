/*
 * Document hosted in an Android WebView, covering loading, saving, modified and undo state,
 * export, presentation mode, locale and listeners. It also hands out helper objects for selection,
 * audio, editing, data bridge, template and areas. Template changes take a new base URL and report
 * success as a boolean.
 */
package com.htc.doc.layoutEngine.api;

import android.webkit.WebView;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public interface Document2 {
	
	WebView getHostView();

	boolean isLoaded();
	void unloadDocument();
	/**
	 * The base URL, raw content string and JSON metadata are all passed together.
	 */
	void loadDocument(URL baseUrl, String content, JSONObject meta);

	/**
	 * Binds the document to a WebView and URL, separately from loading content.
	 */
	void associate(WebView hostView, URL url);
	boolean isModified() throws Exception;
	boolean isEmpty() throws Exception;
	int contentHeight() throws Exception;
	JSONObject saveDocument() throws Exception;
	/**
	 * Returns the document as a String; saveDocument returns a JSONObject instead.
	 */
	String stringify() throws Exception;
	void cleanModified();
	void cleanUndoStack();
	
	/**
	 * The export result arrives through ExportCallback, not as a return value, tagged with ticketId.
	 */
	void exportHtml(ExportCallback callback, String baseUrl, int ticketId);

	void setLocalizator(Localizator localizator);
	void changeLocale();
	
	void setOnContentLoadedListener(ContentLoadedListener listener);
	void setOnContentChangedListener(ContentChangedListener listener);
	void setOnPasteListener(PasteListener listener);

	void startPresent();
	/**
	 * This overload starts after a delay in milliseconds, which the no-argument form lacks.
	 */
	void startPresent(int delayMs);
	void stopPresent();

	void disablePointer(boolean enabled);

	/**
	 * The valign int selects vertical alignment when scrolling to the layout object with that id.
	 */
	void scrollToLayoutObject(String id, int valign) throws Exception;
	
	SelectionHelper getSelectionHelper();
	AudioBox getAudioBox();
	EditingCommander getEditingCommander();
	DataBridgeHelper getDataBridgeHelper();
	Template getTemplate();
	
	AreaHelper getAreaHelper();

	String templateName();
	/**
	 * Declared to throw JSONException, and returns a boolean for whether the change succeeded.
	 */
	boolean changeTemplate(URL newBaseUrl, String newTemplateName) throws JSONException;

	int getScrollY() throws JSONException;
	
}
