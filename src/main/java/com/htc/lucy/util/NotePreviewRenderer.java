/*
 * Renders a note through the layout engine's Document into an invisible WebView and reports the
 * outcome to a ThumbnailListener. loadNoteById loads the note from the database with a NoteCipher,
 * then loadNote builds the WebView on first use, binds the Document to the bundled host page and
 * loads the note's template with its exported data. When the engine reports the content loaded,
 * NoteContentLoadedListener either passes a path on or starts ContentCheckTask polls through
 * scheduleContentCheck. The retryCount, firstCheckDone and stopped fields are the state those
 * polls share with this class. setListener and setContainer should come before loading, since the
 * container only gets a WebView created after it is set.
 */
package com.htc.lucy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.htc.doc.layoutEngine.Document;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.editor.WebViewScripts;
import com.htc.lucy.template.TemplateRepository;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Render Notes for preview or share images.
 *
 */
public class NotePreviewRenderer {
	static String logTag = "Lucy";
	private static float initialScale = (2.0f/3.0f);
	final Context context;
	private Note note = null;
	ThumbnailListener listener;
	private Document document = null;
	WebView webView;
	private TemplateRepository templateLoader = null;
	LucyDBManager dataSource;
	private final Handler handler;
	private ViewGroup container;
	/**
	 * Constructs a NotePreviewRenderer for rendering notes.
	 * @param ctx    the context
	 * @param datasource the dataSource for load Notes.
	 */
	public NotePreviewRenderer(Context ctx, LucyDBManager datasource) {
		this.context = ctx;
		this.dataSource = datasource;
		this.templateLoader = new TemplateRepository(context);
		// The Handler binds to the constructing thread's Looper and every content check is posted
		// to it, so the renderer must be built on a thread that has a Looper, such as the main
		// thread.
		this.handler = new Handler();
	}
	/**
	 * Sets the listener for result callback.
	 *
	 */
	public void setListener(ThumbnailListener listener){
		this.listener = listener;
	}
	/**
	 * Sets the webView container.
	 *
	 */
	public void setContainer(ViewGroup container){
		this.container = container;
	}
	/**
	 * Creates webView with the associated container.
	 *
	 * */
	@SuppressLint("SetJavaScriptEnabled")
	protected WebView createWebView() {
		// JavaScript is enabled for the layout engine's host page, and the view is made invisible
		// with a white background. It is added to the container only if one was set before this
		// call.
		this.webView = new WebView(this.context);
		this.webView.getSettings().setJavaScriptEnabled(true);
	    this.webView.getSettings().setDefaultTextEncodingName("utf-8");
	    this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    this.webView.getSettings().setEnableSmoothTransition(true);
	    this.webView.getSettings().setLoadWithOverviewMode(true);
	    this.webView.getSettings().setUseWideViewPort(true);
	    this.webView.getSettings().setSupportZoom(true);
	    this.webView.getSettings().setBuiltInZoomControls(true);
	    this.webView.getSettings().setDisplayZoomControls(false);
	    WebViewScripts.setViewportScale(this.webView, initialScale);
	    this.webView.setWebChromeClient(new PreviewChromeClient(this));
	    this.webView.setVisibility(View.INVISIBLE);
	    this.webView.setBackgroundColor(Color.WHITE);
	    if(container!=null) {
	    	container.addView(this.webView);
	    }

		return this.webView;
	}
	/**
	 * Failed checks since the last success, which resets this count to 0 in ContentCheckTask.
	 */
	int retryCount = 0;
	boolean firstCheckDone = false;
	boolean stopped = false;

	final void scheduleContentCheck(){
		// Each call posts one new check to run 150 ms later, and a check that is not yet done
		// posts the next one through this method.
		handler.postDelayed(new ContentCheckTask(this), 150);
	}
	/**
	 * stop the webView loading immediately
	 *
	 * */
    public void stop() {
    	// Setting the flag first makes checks already queued exit without reporting, so after stop
    	// the polls give the listener no further result.
    	stopped = true;
    	if(webView!=null) {
    		webView.stopLoading();
    	}
    	if(listener!=null) listener.onPictureReady((Picture)null);
    }
	/**
	 * Any failure, including a missing note or a failed load2, is printed and the listener is
	 * given null.
	 */
	public void loadNoteById(int id) {
		try {
			// The same readable database supplies both the note row and the cipher's keys.
			NoteCipher cipher = new NoteCipher(dataSource.getReadableDb());
			Note note = NoteNavigator.loadNote(id,dataSource.getReadableDb());
			if(note==null) {
				throw new Exception("No such note");
			}
			// load2 receives the cipher, and a false result is turned into an exception so every
			// failure reaches the catch below.
			boolean loaded = note.load2(cipher);
			if(!loaded)
				throw new Exception("Load Note Fails");
			loadNote(note);
		} catch (Exception e) {
			e.printStackTrace();
			if(listener!=null) listener.onPictureReady((Picture)null);
		}
	}
	/**
	 * Render note to webView.
	 *
	 */
	public void loadNote(Note note) {
		// Exceptions here are printed but, unlike in loadNoteById, not reported to the listener.
		try {
			this.note = note;
			if(webView==null) {
				webView = createWebView();
			}
			// The Document is reused across loads; on later loads it is dissociated first and then
			// bound again to the current WebView and host page.
			if(document==null) {
				document = new Document();
				document.associate(webView, new URL("file:///android_asset/layoutEngine/host.html"));
			}
			else {
				document.dissociate();
				document.associate(webView, new URL("file:///android_asset/layoutEngine/host.html"));
			}
			JSONObject data = note.getExportProperties("document");
			String templateName = note.getTemplate();
			// A note with no template falls back to the first name in
			// TemplateRepository.templateNames.
			if(templateName==null) templateName = TemplateRepository.templateNames[0];
		    URL templateUrl = new URL(this.templateLoader.getTemplatePath(templateName));
			// The default locale's language and country reach the page through the data bridge
			// before loadDocument runs.
			document.getDataBridgeHelper().set("LANGUAGE", java.util.Locale.getDefault().getLanguage());
			document.getDataBridgeHelper().set("COUNTRY", java.util.Locale.getDefault().getCountry());
			// A new content-loaded listener and localizer are attached on each load, before
			// loadDocument starts.
			document.setOnContentLoadedListener(new NoteContentLoadedListener(this));
			document.setLocalizator(new LocalizerBridge(this));
			document.loadDocument(templateUrl,templateName,data);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return the webView associated.
	 *
	 */
	public WebView getWebView(){
		return this.webView;
	}
	/**
	 * @return the document associated.
	 *
	 */
	public Document getDocument(){
		return this.document;
	}
	/**
	 * @return the note associated.
	 *
	 */
	public Note getNote() {
		return note;
	}
	/**
	 * Destroys the webView associated.
	 *
	 */
	public void destroyWebView(boolean cleanCache) {
		// The view is removed from its container, optionally asked to free memory, then destroyed;
		// resetting the field to null lets the next loadNote build a new one.
		if(webView!=null) {
			if(container!=null) {
				container.removeView(webView);
			}
			if(cleanCache) webView.freeMemory();
			webView.destroy();
			webView = null;
		}
	}

}
