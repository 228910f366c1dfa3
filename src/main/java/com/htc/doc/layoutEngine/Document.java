/*
 * Connects a WebView page running a JavaScript layout engine to a Java document API, sending
 * scripts into the page and turning page events back into Java callbacks. associate loads the
 * page, and associateImpl installs the bridge, data-helper and localizator interfaces and
 * registers the init, loaded and contentChanged listeners. When the page reports init, a
 * capture-phase notify handler is installed that forwards page events to Bridge.sendEvent.
 * loadDocument leaves its inputs in DataBridgeHelper and starts window.loadContext, either at once
 * or later from the init listener. Bridge.invoke gives blocking calls with a JSON result, while
 * invokeAsync fires and forgets. Many queries need _loaded, which only the page's loaded event
 * sets, and dissociate clears all of this state.
 */
package com.htc.doc.layoutEngine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.htc.doc.layoutEngine.api.AsyncResponder;
import com.htc.doc.layoutEngine.api.ContentChangedListener;
import com.htc.doc.layoutEngine.api.ContentLoadedListener;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.doc.layoutEngine.api.EventListener;
import com.htc.doc.layoutEngine.api.ExportCallback;
import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.api.LineRange;
import com.htc.doc.layoutEngine.api.Localizator;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.PasteListener;
import com.htc.doc.layoutEngine.api.Tag;
import com.htc.doc.layoutEngine.paging.Logger2;
import com.htc.lucy.util.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document implements Document2 , EventBridge {

    /**
     * Paste limit of 30000 characters, compared in checkPaste against the clip length plus the
     * text left after the selection is replaced. Example: 29000 existing, 1000 selected and a
     * 2000-character clip gives 2000 + 28000 = 30000, which is allowed; a 2001-character clip is
     * rejected.
     */
    static int MAX_CONTENT_LIMIT = 30* 1000;

    /**
     * checkPaste calls onPaste on this listener without a null check, so it must be set before the
     * page asks for a paste check while the clipboard holds a clip.
     */
    PasteListener _OnPasteListener;

    @Override
    public void setOnPasteListener(PasteListener onPasteListener) {
        _OnPasteListener = onPasteListener;
    }

    /**
     * Receives the event's source type, its name and the raw JSON text that the page passed to
     * bridge.sendEvent.
     */
    static interface OnBridgeListener {
        void OnEvent(String sourceType, String eventName, String eventData);
    }

    /**
     * Read at call time by the localizator interface that associateImpl exposes to the page; while
     * null, its lookups return null and isRTL returns false.
     */
    Localizator _localizator = null;

    // bridge object to talk with javascript
    static class Bridge {

        // event class [ sourceType, eventName ]
        class Event {
            /**
             * Listeners registered through this constructor are always delivered on the Document's
             * handler thread.
             */
            public Event(OnBridgeListener listener) {
                _listener = listener;
                _uiThreadCallback = true;
            }

            /**
             * The final value of _uiThreadCallback is createThread: true posts delivery to the
             * handler, and false runs the listener directly on the thread that called sendEvent.
             */
            public Event(OnBridgeListener listener, boolean createThread) {
                _listener = listener;
                _uiThreadCallback = true;
                _uiThreadCallback = createThread;

            }

            public OnBridgeListener _listener;
            public boolean _uiThreadCallback;
        }

        // statistics flag
        final static boolean _statistics = true;

        /**
         * Keys have the form "eventName@sourceType", for example "loaded@document". Every access
         * locks the map because registration and the JavaScript-interface calls from the page can
         * come from different threads.
         */
        private HashMap<String, Event> _eventMap;

        final Document document;
        /**
         * A fresh latch is made for each invoke; the wrapped script counts it down through
         * didCompile as soon as its try block starts running.
         */
        private CountDownLatch compileLatch;
        /**
         * Counted down by setResult only when the ticket matches, so invoke knows the result for
         * its own call has arrived.
         */
        private CountDownLatch finishLatch;
        private String _result;
        /**
         * Random per-call id that lets setResult drop answers from an earlier call that timed out;
         * volatile because setResult reads it on the page's calling thread.
         */
        private volatile int _ticket;

        /**
         * These counters feed the log line that invoke writes every 50 calls; latencies are kept
         * in nanoseconds.
         */
        private long _invokeCount;    // _invokeCount for statistics
        private long _maxLatency;    // max latency for invokeJSImpl
        private long _totalLatency;    // total latency for invokeJSImpl
        private long _pTotalLatency;     // total P^2 for invokeJSImpl
        private Semaphore _waitResult;
        private Random _random;        // random number for ticket
        /**
         * Set when an invoke on a worker thread times out before the script starts; the next
         * invoke on the main thread logs a warning and clears it.
         */
        private boolean compileFlag;

        /**
         * Lock that serializes invoke calls, so the latches, ticket and result belong to one call
         * at a time; dissociate also takes it, so teardown waits for a call already in progress.
         */
        final Object _transaction; // for complete transaction

        Bridge(Document doc) {
            document = doc;
            _waitResult = new Semaphore(0, true);
            _random = new Random();
            _eventMap = new HashMap<String, Event>();

            // statistics initialization
            _invokeCount = 0;
            _maxLatency = 0;
            _totalLatency = 0;
            _pTotalLatency = 0;
            // end statistics

            compileFlag = false;
            _transaction = new Object();
        }

        /**
         * A null listener removes the registration, and a non-null one replaces any earlier
         * listener for the same sourceType and eventName pair.
         */
        @SuppressWarnings("resource")
        void setOnBridgeListener(String sourceType, String eventName, OnBridgeListener listener) {
            synchronized (_eventMap) {
                if (listener == null)
                    _eventMap.remove(eventName + "@" + sourceType);
                else
                    _eventMap.put(eventName + "@" + sourceType, new Event(listener));
            }
        }

        @SuppressWarnings("resource")
        void setOnBridgeListener(String sourceType, String eventName, OnBridgeListener listener, boolean createThread) {
            synchronized (_eventMap) {
                if (listener == null)
                    _eventMap.remove(eventName + "@" + sourceType);
                else
                    _eventMap.put(eventName + "@" + sourceType, new Event(listener, createThread));
            }
        }

        /**
         * Used by the notify handler that addEventHandler installs, to decide whether an event is
         * stopped in the page and forwarded to Java.
         */
        @SuppressWarnings({"resource", "unused"})
        @JavascriptInterface
        public boolean hasHandler(String sourceType, String eventName) {
            synchronized (_eventMap) {
                return _eventMap.containsKey(eventName + "@" + sourceType);
            }
        }

        /**
         * Looks up the listener, then reads the handler under the Document lock because dissociate
         * sets it to null. An event is dropped when no listener is registered, or when UI-thread
         * delivery is asked for but the handler is already null.
         */
        @SuppressWarnings("resource")
        @JavascriptInterface
        public void sendEvent(String sourceType, String eventName, String jsonString) {
            Event event;
            synchronized (_eventMap) {
                event = _eventMap.get(eventName + "@" + sourceType);
            }
            Handler handler = null;
            synchronized (document) {
                handler = document._handler;
            }

            final OnBridgeListener listener = (event == null ? null : event._listener);
            if (listener != null) {
                if (event._uiThreadCallback == false) {
                    listener.OnEvent(sourceType, eventName, jsonString);
                } else if (null != handler) {
                    // will be called in ui thread
                    final String fsourceType = sourceType;
                    final String feventName = eventName;
                    final String fjsonString = jsonString;
                    handler.post(new Runnable() {
                        public void run() {
                            listener.OnEvent(fsourceType, feventName, fjsonString);
                        }
                    });
                }
            }
        }

        /**
         * Called as the first statement of invoke's wrapper, which tells the waiting invoke that
         * the script got past compilation and began to run.
         */
        @SuppressWarnings("resource")
        @JavascriptInterface
        public void didCompile() {
            compileLatch.countDown();
        }

        /**
         * A ticket that does not match belongs to a call that has already given up, or has already
         * been answered, so its result is ignored.
         */
        @SuppressWarnings("resource")
        @JavascriptInterface
        public void setResult(int ticket, String result) {
            if (ticket != _ticket) return;
            _result = result;
            finishLatch.countDown();
        }

        /**
         * Fire-and-forget: the script is run as a block inside an immediately invoked function,
         * with no ticket, no result and no wait.
         */
        public void invokeAsync(String script) {
            invokeJSImpl("(function() {" + "\t" + "{" + script + "}" + "})()");
        }

        /**
         * 500 * 1000 * 1000 nanoseconds, which is 500 ms.
         */
        final static long LONG_LATENCY = 500 * 1000 * 1000;

        @SneakyThrows
        public JSONObject invoke(String script) {
            int ticket = _random.nextInt();
            // The script is placed to the right of "var result =", so it must be an expression;
            // object literals such as "{ result: x }" work here because they are parsed in
            // expression position.
            String code =
                    "(function() { " +
                            "\t" + "try {" +
                            "\t\t" + "bridge.didCompile();" +
                            "\t\t" + "var result = " + script + "; " +
                            "\t\t" + "if(bridge) bridge.setResult(" + ticket + ", JSON.stringify(result)); " +
                            "\t\t" + "else console.error('bridge does not exist');" +
                            "\t" + "} catch(e){" +
                            "\t\t" + "console.error(e);" +
                            "\t\t" + "if(bridge) bridge.setResult(" + ticket + ", null);" +
                            "\t" + "}})()";


            String result;
            // complete the transaction before next one is comming
            synchronized (_transaction) {
                // Calls made before the page's init event, or after dissociate, fail at once
                // instead of waiting on a page that will not answer.
                if (!document._inited) {
                    throw new Exception("[Bridge.invoke] document is dissociated");
                }

                long latency = (_statistics) ? System.nanoTime() : 0;
                compileLatch = new CountDownLatch(1);
                finishLatch = new CountDownLatch(1);
                _result = null;
                _ticket = ticket;
                // A worker-thread call timed out earlier, and a main-thread call is now starting:
                // the stack is logged, the flag is cleared, and the assert fires only when
                // assertions are enabled.
                if (compileFlag && Looper.getMainLooper().equals(Looper.myLooper())) {
                    try {
                        throw new Exception("compileFlag flag");
                    } catch (Exception e) {
                        Logger2.warn("layoutEngine", "last one get exception, " + Log.getStackTraceString(e));
                    }
                    compileFlag = false;
                    assert (false) : script;
                }
                invokeJSImpl(code);
                try {
                    // The main thread waits at most 2 seconds for the script to start and worker
                    // threads wait 5 seconds; only a worker-thread timeout sets compileFlag.
                    if (Looper.getMainLooper().equals(Looper.myLooper())) {   // is in UI thread
                        if (!compileLatch.await(2, TimeUnit.SECONDS)) {
                            assert (false) : script;
                            throw new Exception("did not compiled in main thread");
                        }
                    } else if (!compileLatch.await(5, TimeUnit.SECONDS)) {
                        compileFlag = true;
                        throw new Exception("did not compiled in work thread");
                    }
                } catch (InterruptedException e) {
                    Logger2.error("layoutEngine", "[Bridge.invoke] timed out waiting for JS");
                    assert (false) : script;
                    throw new Exception("timed out waiting for JS");
                }
                try {
                    // The boolean that await returns is ignored; after a 5-second timeout _result
                    // is still null, so the null check below throws. The ticket is then reset, so
                    // a late setResult for this call is dropped.
                    finishLatch.await(5, TimeUnit.SECONDS);
                    result = _result;
                    _result = null;
                    _ticket = 0;
                } catch (InterruptedException e) {
                    Logger2.error("layoutEngine", "[Bridge.invoke] Timed out waiting for JS response");
                    assert (false) : script;
                    throw new RuntimeException("Timed out waiting for JS response");
                }

                // The standard deviation comes from E[x²] − E[x]². Example: latencies of 1 ms and
                // 3 ms give a mean of 2 ms, E[x²] of 5 ms², a variance of 1 ms² and an sd of 1 ms,
                // which is logged as 2 ms for 2sd.
                if (_statistics) {
                    latency = System.nanoTime() - latency;
                    if (_maxLatency < latency) {
                        _maxLatency = latency;
                    }
                    _invokeCount++;
                    _totalLatency += latency;
                    _pTotalLatency += latency * latency;

                    if ((_invokeCount % 50) == 0) {
                        long expectation = _totalLatency / _invokeCount;
                        double sd = Math.sqrt((double) _pTotalLatency / _invokeCount
                                - expectation * expectation);
                        Logger2.info("layoutEngine", String.format(Locale.US, "[Bridge.invoke] statistics: count %d, avg latency %d ms, 2sd %f ms, max latency %d ms",
                                _invokeCount, (_totalLatency / _invokeCount / 1000 / 1000), 2 * sd / 1000 / 1000, _maxLatency / 1000 / 1000));
                    }
                }
            }
            // Runs outside the lock. Both a null result and a non-object result end as "return
            // result is invalid": for example, a script returning 5 gives "5", which JSONObject
            // rejects. Because of this, callers wrap values as "{ result: ... }".
            try {
                if (result == null) {
                    throw new Exception("[Bridge.invoke] return result is null");
                }
                return new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("[Bridge.invoke] return result is invalid");
            }
        }

        /**
         * Non-blocking variant: evaluateJavascript hands the script's value to callback. The lock
         * is held only for the _inited check and the dispatch.
         */
        public void invokeCallback(String script, ValueCallback<String> callback) throws Exception {
            String code =
                    "(function() { " +
                            "\t" + "var result = " + script + "; " +
                            "\t" + "return result;" +
                            "})()";
            synchronized (_transaction) {
                if (!document._inited) {
                    throw new Exception("[Bridge.invokeCallback] document is dissociated");
                }
                invokeJSImpl(code, callback);
            }
        }

        /**
         * Unlike the one-argument overload, this one does not post to the handler, so
         * evaluateJavascript runs on whatever thread calls it.
         */
        public void invokeJSImpl(String script, ValueCallback<String> callback) {
            document._webView.evaluateJavascript(script, callback);
        }

        /**
         * On the main looper the script is evaluated directly; from any other thread it is posted
         * to the Document's handler.
         */
        public void invokeJSImpl(final String script) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {   // is in UI thread
                document._webView.evaluateJavascript(script, null);
            } else {
                document._handler.post(new Runnable() {
                    @Override
                    public void run() {
                        document._webView.evaluateJavascript(script, null);
                    }
                });
            }
        }

    }

    // dynamic variable bridge
    public class DataBridgeHelper implements com.htc.doc.layoutEngine.api.DataBridgeHelper {
        /**
         * String key-value store shared between Java and the page under the name
         * "dataBridgeHelper". Its methods are synchronized because the page calls them on a
         * different thread from Java code such as loadDocument.
         */
        final Document document;
        private final HashMap<String, String> _map;

        public DataBridgeHelper(Document doc) {
            document = doc;
            _map = new HashMap<String, String>();
        }

        @Override
        @SuppressWarnings("unused")
        @JavascriptInterface
        public synchronized void set(String name, String value) {
            // Null values are stored as they are; loadDocument stores a null "content" when it has
            // no document object.
            _map.put(name, value);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public synchronized String get(String name) {
            // Returns null for a missing key; the init listener reads "ready" through this method.
            return _map.get(name);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public synchronized void clear() {
            _map.clear();
        }

        /**
         * Returns true to let the page carry out the paste itself. It returns false when the clip
         * is over the limit, or when Java has taken over the paste by passing it to the paste
         * listener or by inserting the HTML itself.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        //   when text paste
        public boolean checkPaste(int exist_text_length, int selection_length) {
            ClipboardManager cm = (ClipboardManager)
                    document._webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first clip item is checked. HTML is measured when it is present, plain text
            // otherwise, and the listener's onPaste is told before any check.
            if (cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                ClipData clipData = cm.getPrimaryClip();

                String htmlstring = clipData.getItemAt(0).getHtmlText();
                CharSequence text = clipData.getItemAt(0).getText();

                boolean isOverrange = false;

                document._OnPasteListener.onPaste();

                // For HTML the markup length is counted, tags included. Example: 25000 existing,
                // 5000 selected and a 12000-character HTML clip gives 12000 + 20000 = 32000, which
                // is over the limit.
                if (null != htmlstring) {
                    int clip_length = htmlstring.length();

                    if (0 < clip_length) {
                        if (clip_length > MAX_CONTENT_LIMIT) {
                            isOverrange = true;
                        } else if (clip_length + (exist_text_length - selection_length) > MAX_CONTENT_LIMIT) {
                            isOverrange = true;
                        }
                    }
                } else if(null != text){
                    int clip_length = text.length();

                    if (0 < clip_length) {
                        if (clip_length > MAX_CONTENT_LIMIT) {
                            isOverrange = true;
                        } else if (clip_length + (exist_text_length - selection_length) > MAX_CONTENT_LIMIT) {
                            isOverrange = true;
                        }
                    }
                }

                // Over the limit: a toast shows the message that resolveId finds for the key, the
                // undo stack is cleaned, and the paste is refused.
                if(isOverrange){
                    Toast.makeText(document._webView.getContext(), document._OnPasteListener.resolveId("textarea_limit_msg"), Toast.LENGTH_SHORT).show();
                    document.cleanUndoStack();
                    return false;
                }else if(null == htmlstring){
                    return true;
                }else{
                    org.jsoup.nodes.Document jsoupDoc = org.jsoup.Jsoup.parse(htmlstring);
                    if (jsoupDoc != null) {
                        ArrayList<android.net.Uri> arrayImage = new ArrayList<android.net.Uri>();
                        boolean isHandwriting = false;
                        org.jsoup.select.Elements imageElements = jsoupDoc.select("img[src]");
                        if (null != imageElements) {
                            for (org.jsoup.nodes.Element element : imageElements) {
                                // Handwriting images keep their place, with every background-color
                                // declaration removed from their style. Example: "width:10px;
                                // background-color:red" splits into "width:10px" and "
                                // background-color:red", so newStyle becomes "width:10px;".
                                if (element.hasClass("htc-handwriting-element")) {
                                    String targetStyle = "background-color:";
                                    String style = element.attr("style");
                                    if (!TextUtils.isEmpty(style) && style.contains("background-color")) {
                                        style = style.trim();
                                        String[] styles = style.split(";");
                                        String newStyle = "";
                                        for (String s : styles) {
                                            if (!s.contains(targetStyle))
                                                newStyle +=  s + ";";
                                        }
                                        element.attr("style",newStyle);
                                        isHandwriting = true;
                                    }
                                } else {
                                    String src = element.attr("src");
                                    if (src != null && src.startsWith("file://")) {
                                        android.net.Uri uri = android.net.Uri.parse(element.attr("src"));
                                        arrayImage.add(uri);
                                        element.remove();
                                    }
                                }
                            }
                        }
                        // File images take priority: the listener gets the Uris and the rest of
                        // the body HTML. Pretty-printing is turned off so jsoup adds no extra
                        // whitespace to that markup.
                        if (arrayImage.size() > 0) {
                            jsoupDoc.outputSettings().prettyPrint(false);
                            document._OnPasteListener.onPasteUris(arrayImage, jsoupDoc.body().html());
                            return false;
                        } else if (isHandwriting == true) {
                            try {
                                jsoupDoc.outputSettings().prettyPrint(false);
                                document.getEditingCommander().insertHTML(jsoupDoc.body().html(), true);
                                return false;
                            }catch (Exception e){
                                e.printStackTrace();
                                return false;
                            }

                        }
                    }
                }

            }
            // Reached when there is no clip, or when HTML has neither file images nor handwriting;
            // the page then pastes normally.
            return true;
        }
    }

    // handle load html from outside
    WebView _webView;

    // handle bridge events
    Bridge _bridge;

    // dynamic value
    DataBridgeHelper _dataBridgeHelper;

    // flag to indicate whether this object is binding with webview
    boolean _inited;

    // flag to indicate whether the content is loaded or not
    boolean _loaded;

    /**
     * Set by loadDocument and used only to log how many milliseconds pass before
     * window.loadContext is started.
     */
    long _loadDocumentTime;

    // template name
    private String _templateName;
    /**
     * Rebuilt by loadDocument and by changeTemplate, and stays null until one of them runs.
     */
    private com.htc.doc.layoutEngine.api.Template _template;

    // Call in UI thread;
    Handler _handler;

    // listener when content is loaded
    ContentLoadedListener _onContentLoadedListener;

    // listener when content is changed
    ContentChangedListener _onContentChangedListener;

    // listener when new language pack is loaded
    Tag _onLanguageLoadedListener;

    /**
     * These three helpers share the current Bridge; associateImpl creates them and dissociate sets
     * them to null.
     */
    private EditingCommander _editingCommander;
    private AreaHelper _editableAreaHelper;
    private SelectionHelper _selectionHelper;

    /**
     * Same setup as the URL overload, but the page is given as an HTML string loaded against
     * lBaseUrl.
     */
    public void associate(WebView webView, String lBaseUrl, String dataStr){
        Logger2.debug("layoutEngine", "[Document.associate] associate with WebView for loading data");
        synchronized (this){
            associateImpl(webView);
            _webView.loadDataWithBaseURL(lBaseUrl, dataStr, "text/html", "utf8", "");
        }
    }

    // associate with web view
    @Override
    public void associate(WebView webView, URL templateUrl) {
        // Loads the template through loadHTML, which reads asset URLs into a string itself, and
        // then clears the WebView cache with disk files included.
        Logger2.debug("layoutEngine", "[Document.associate] associate with WebView");
        synchronized (this){
            associateImpl(webView);
            loadHTML(templateUrl.toString());
            _webView.clearCache(true);
        }
    }

    // deassociate with web view.
    public void dissociate() {
        // The Document lock is taken first, then the bridge's transaction lock, so an invoke
        // already running finishes before the bridge is torn down. Afterwards _loaded is false, so
        // guarded methods throw "document is not loaded", while others reach the null _bridge.
        Logger2.debug("layoutEngine", "[Document.dissociate] dissociate with WebView");
        synchronized (this){
            assert (_webView != null);
            synchronized (_bridge._transaction) {
                setOnEventListener("document", "exportHtml", null);

                _bridge.setOnBridgeListener("context", "init", null);
                _bridge.setOnBridgeListener("document", "loaded", null);

                _webView.removeJavascriptInterface("bridge");
                _webView.removeJavascriptInterface("dataBridgeHelper");
                _webView.freeMemory();
                _editingCommander = null;
                _editableAreaHelper = null;
                _selectionHelper = null;
                _bridge = null;
                _webView = null;
                _handler = null;
                _inited = false;
                _loaded = false;
            }
        }
    }

    /**
     * Each call builds a new Bridge and new helpers. The init listener covers both orders of
     * setup: if loadDocument already set "ready", init starts loadContext; otherwise loadDocument
     * starts it once _inited is true.
     */
    private void associateImpl(WebView webView){
        Logger2.debug("layoutEngine", "[Document.associate] associate with WebView (implementaion)");

        assert (webView != null);
        synchronized (this){
            // init elements
            _webView = webView;
            // new Handler() binds to the calling thread's Looper, so associate must run on a
            // looper thread, and UI-thread listeners are later delivered on that thread.
            _handler = new Handler();
            _bridge = new Bridge(this);
            _webView.addJavascriptInterface(_bridge, "bridge");

            _bridge.setOnBridgeListener("context", "init", new OnBridgeListener() {
                public void OnEvent(String sourceType, String eventName, String data) {
                    Logger2.debug("layoutEngine", "[Context.event] context init");
                    _inited = true;

                    addEventHandler();

                    String ready = _dataBridgeHelper.get("ready");
                    if (ready != null && ready.equals("true")) {
                        // load context time
                        Logger2.debug("layoutEngine", "load document time " + (System.nanoTime() - _loadDocumentTime) / 1000 / 1000 + "ms");
                        _bridge.invokeAsync("window.loadContext()");
                    }
                }
            });

            // Only this event sets _loaded, so guarded methods fail until the page reports the
            // loaded document. The payload is passed to the content-loaded listener unchanged.
            _bridge.setOnBridgeListener("document", "loaded", new OnBridgeListener() {
                public void OnEvent(String sourceType, String eventName, String data) {
                    Logger2.debug("layoutEngine", "[Document.event] document loaded");
                    _loaded = true;
                    if(_onContentLoadedListener != null) _onContentLoadedListener.onLoaded(data);
                }
            });

            _bridge.setOnBridgeListener("document", "contentChanged", new OnBridgeListener() {
                public void OnEvent(String sourceType, String eventName, String data) {
                    Logger2.debug("layoutEngine", "[Document.event] document content change");
                    if(_onContentChangedListener != null) _onContentChangedListener.onChanged();
                }
            });

            _dataBridgeHelper = new DataBridgeHelper(this);
            _webView.addJavascriptInterface(_dataBridgeHelper, "dataBridgeHelper");

            // Every method reads _localizator when the page calls it, so setLocalizator can be
            // called before or after association.
            _webView.addJavascriptInterface(new Localizator() {

                @Override
                @JavascriptInterface
                public String lookup(String key) {
                    if (_localizator != null) {
                        return _localizator.lookup(key);
                    }
                    return null;
                }

                @Override
                @JavascriptInterface
                public String localizeDate(long timestamp) {
                    if (_localizator != null) {
                        return _localizator.localizeDate(timestamp);
                    }
                    return null;
                }

                @Override
                @JavascriptInterface
                public String getThemeColor() {
                    if (_localizator != null) {
                        return _localizator.getThemeColor();
                    }
                    return null;
                }

                @Override
                @JavascriptInterface
                public boolean isRTL() {
                    if (_localizator != null) {
                        return _localizator.isRTL();
                    }
                    return false;
                }

                @JavascriptInterface
                public boolean isSupportZoePlay(){
                    return AppConfig.supportsZoePlay;
                }
            }, "localizator");

            // EditingCommander receives the AreaHelper as well as the bridge; AreaHelper is reset
            // by loadDocument and unloadDocument.
            _editableAreaHelper = new AreaHelper(_bridge);
            _editingCommander = new EditingCommander(_bridge, _editableAreaHelper);
            _selectionHelper = new SelectionHelper(_bridge);

            // Registers the exportHtml listener; dissociate removes it again.
            registerHtmlExportEvent();
        }
    }

    /**
     * Installs a capture-phase "notify" listener on #contentHost. Events with a Java handler are
     * stopped and forwarded as JSON. A callback function is first stored under a random global
     * name, so setOnEventListener can reply to it and then delete it. The script uses jQuery, so
     * it runs only after the init event.
     */
    final void addEventHandler() {
        Logger2.debug("layoutEngine", "[Document.addEventHandler] add event handler to WebView");
        // all event will be sent to bridge, and this script will forward event to each other
        _bridge.invokeJSImpl(""  +
                        "(function() { " +
                        "$('#contentHost')[0].addEventListener('notify', function(event) {" +
                        "\tif(bridge && bridge.hasHandler(event.data.sourceType, event.data.eventName)) {" +
                        "\t\tevent.stopImmediatePropagation();" +
                        "\t\tif(event.data.callback) {" +
                        "\t\t\tvar func = 'callback' + Math.floor(Math.random()*0xffffffff);" +
                        "\t\t\twindow[func] = event.data.callback;" +
                        "\t\t\tevent.data.callback = func;" +
                        "\t\t}" +
                        "\t\tbridge.sendEvent(event.data.sourceType, event.data.eventName, JSON.stringify(event.data));" +
                        "\t}" +
                        "}, true); console.log('[Document.event] add notify event handler'); })()"

        );
    }

    private void loadHTML(String url){
        try
        {
            if (url.startsWith("file:///android_asset/")) {
                String fileName = url.replace("file:///android_asset/", "");
                AssetManager am = this._webView.getContext().getResources().getAssets();
                InputStream stream = am.open(fileName);
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                stream.close();
                String data = new String(buffer);

                String[] spliturl = url.split("/");
                String baseUrl = url.replace(spliturl[spliturl.length - 1],"");
                this._webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
            } else {
                _webView.loadUrl(url);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empty in this class; cut, changeTemplate, unloadDocument and an over-limit paste call it.
     */
    @Override
    public void cleanUndoStack() {
    }

    /**
     * Requires association, since _dataBridgeHelper, _editableAreaHelper and _bridge are used, and
     * a non-null templateName, since toString is called on it. _loaded stays false until the
     * page's loaded event arrives.
     */
    @Override
    public void loadDocument(URL templatePath, String templateName, JSONObject freeLayoutDocumentObj) {
        Logger2.debug("layoutEngine", "[Document.loadDocument] load document");
        _loadDocumentTime = System.nanoTime();

        _dataBridgeHelper.set("templatePath", templatePath.toString());
        _dataBridgeHelper.set("templateName", templateName.toString());
        if (freeLayoutDocumentObj != null) {
            _dataBridgeHelper.set("content", freeLayoutDocumentObj.toString());
        } else
            _dataBridgeHelper.set("content", null);

        _dataBridgeHelper.set("ready", "true");

        if (_inited) {
            // load context time
            Logger2.debug("layoutEngine", "load document time " + (System.nanoTime() - _loadDocumentTime) / 1000 / 1000 + "ms");
            _bridge.invokeAsync("window.loadContext()");
        } else {
            Logger2.info("layoutEngine", "ignore to load document because there is not inited.");
        }

        _editableAreaHelper.reset();

        _templateName = templateName;
        _loaded = false;

        _template = new Template(this._bridge, this._templateName);
    }

    /**
     * Destroys the page-side document asynchronously; _loaded is not cleared here.
     */
    @Override
    public void unloadDocument() {
        Logger2.debug("layoutEngine", "[Document.unloadDocument] unload document");
        _bridge.invokeAsync("{" +
                "if(window.context.document) {" +
                "window.context.document.destroy();" +
                "window.context.document = null;" +
                "}}"
        );
        _editableAreaHelper.reset();
        _templateName = null;
        cleanUndoStack();
    }

    /**
     * Returns the serialize() value directly, so that value must be a JSON object for invoke to
     * accept it.
     */
    @Override
    public JSONObject saveDocument() throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");

        Logger2.debug("layoutEngine", "[Document.saveDocument] save document");
        return _bridge.invoke(("window.context.document.serialize()"));
    }

    // change template
    @Override
    public boolean changeTemplate(URL newTemplatePath, String templateName) throws JSONException {
        // The script is a function expression that is called at once and returns { result: true };
        // both arguments are quoted through jsString. _template is rebuilt even when the result is
        // false, using the previous template name.
        cleanUndoStack();
        JSONObject response = _bridge.invoke(String.format("function() { " +
                "window.context.document.changeTemplate(%s, %s); " +
                "return { result: true }; }()", jsString(String.valueOf(newTemplatePath)), jsString(templateName)));
        boolean result = response.getBoolean("result");
        if (result) {
            // change template succeeded
            _templateName = templateName;
        }
        _template = new Template(this._bridge, this._templateName);
        return result;
    }

    /**
     * Returns null after dissociate.
     */
    @Override
    public WebView getHostView() {
        return _webView;
    }

    /**
     * The string is wrapped as { result: ... } because invoke only accepts a JSON object.
     */
    @Override
    public String stringify() throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject response = _bridge.invoke(("{ result: window.context.document.stringify() }"));
        return response.getString("result");
    }

    /**
     * Locale.US keeps the formatted y in ASCII digits whatever the default locale is.
     */
    public JSONObject cut(int y) throws Exception{
        if (!_loaded) throw new Exception("document is not loaded");
        cleanUndoStack();
        return _bridge.invoke(String.format(Locale.US, "window.context.document.cut(%d)", y));
    }

    /**
     * The page maps elements to their ids before returning, so only strings come back; they are
     * copied in order into the LineRange with top and bottom.
     */
    public LineRange cuttablePoint(int y) throws Exception{
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject responseObj = _bridge.invoke(String.format(Locale.US,
                "(function() { " +
                        "\t" + "var result = window.context.document.cuttablePoint(%d);" +
                        "\t" + "result.elements = $.map(result.elements, function(element) {" +
                        "\t\t" + "return element.id();" +
                        "\t" + "});" +
                        "\t" + "return result; })()", y));
        JSONArray elementJSONArray = responseObj.getJSONArray("elements");
        String[] elementsArray = new String[elementJSONArray.length()];

        for (int i = 0; i < elementJSONArray.length(); i++){
            elementsArray[i] = elementJSONArray.getString(i);
        }
        return new LineRange(responseObj.getInt("top"), responseObj.getInt("bottom"), elementsArray);
    }

    @Override
    public String templateName() {
        return _templateName;
    }

    /**
     * %b writes the JavaScript literal true or false.
     */
    @Override
    public void disablePointer(boolean disable) {
        _bridge.invokeAsync(String.format(Locale.US,
                "window.context.document.disablePointer(%b)", disable));
    }

    @Override
    public boolean isLoaded() {
        return _loaded;
    }

    @Override
    public boolean isModified() throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject responseObj = _bridge.invoke("{ result: window.context.document.isModified() }");
        return responseObj.getBoolean("result");
    }

    /**
     * Fire-and-forget, with no _loaded check.
     */
    @Override
    public void cleanModified() {
        _bridge.invokeAsync(String.format(
                "window.context.document.cleanModified()"));
    }

    @Override
    public boolean isEmpty() throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject responseObj = _bridge.invoke("{ result: window.context.document.isEmpty() }");
        return responseObj.getBoolean("result");
    }

    @Override
    public void changeLocale() {
        _bridge.invokeAsync("window.context.document.changeLocale()");
    }

    @Override
    public void setLocalizator(Localizator localizator) {
        this._localizator = localizator;
    }

    /**
     * Uses the WebView's current width and content height as the hit-test area.
     */
    public int getShareHeight() throws Exception{
        return getShareHeight(getHostView().getWidth() , getHostView().getContentHeight() );
    }
    
    /**
     * The result is the largest of the last text node's bottom and each hit element's bottom plus
     * 30. Example: a text bottom of 800 and elements ending at 700 and 790 give 730 and 820, so
     * the result is 820.
     */
    public int getShareHeight(int width, int height) throws Exception{

        long ts_getContentHeight = System.currentTimeMillis();
        int shareHeight = 0;
        int bottom = 0;
        int cutMinHeight = getLastTextNotdeBottom();
        shareHeight = cutMinHeight;
        List<HitResult>  resultList = getAreaHelper().globalBoundingBoxTestAllElement(new Pair2<Integer>(0, 0), width, height);
        for(HitResult hitResult : resultList){
            bottom = hitResult.element.tranBoundingBox().bottom;
            bottom += 30;
            if(bottom > shareHeight)
                shareHeight = bottom;
        }

        Logger2.verbose("layoutEngine", "getShareHight() = " + shareHeight + " ,time = " + (System.currentTimeMillis() - ts_getContentHeight));

        return shareHeight;
    }

    public void contentHeight(int height)throws Exception{
        if (!_loaded) throw new Exception("document is not loaded");
        _bridge.invokeAsync(String.format(Locale.US, "window.context.document.contentHeight(%d)", height));
    }

     /**
      * Passes the first child node of the page body to the page's function and reads an integer
      * result.
      */
     public int getLastTextNotdeBottom() throws Exception{
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject responseObj = _bridge.invoke("{ result: window.context.document.getLastTextNotdeBottom(document.body.childNodes[0]) }");
        return responseObj.getInt("result");
    }

    @Override
    public int contentHeight() throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");
        JSONObject responseObj = _bridge.invoke("{ result: window.context.document.contentHeight() }");
        return responseObj.getInt("result");
    }

    /**
     * Fire-and-forget: if no element has the id, the script fails in the page and nothing is
     * reported back to Java.
     */
    @Override
    public void scrollToLayoutObject(String layoutObjectId, int OffsetFromTop) throws Exception {
        if (!_loaded) throw new Exception("document is not loaded");
        _bridge.invokeAsync(String.format(Locale.US,
                "$('body').scrollTop( $('#' + %s).offset().top + %d);",
                jsString(layoutObjectId), OffsetFromTop)
        );
    }

    /**
     * The width is truncated to an int. When the page value is undefined, JSON.stringify drops the
     * key, "result" is missing, and 0 is returned.
     */
    public int getContentWidth() throws JSONException {
        JSONObject object = this._bridge.invoke("{ result: document.body.getBoundingClientRect().width }");
        int contentWidth = 0;
        if (object.has("result")) {
            contentWidth = (int) object.getDouble("result");
        }
        return contentWidth;
    }

    /**
     * Returns -1 when the page gives no result.
     */
    @Override
    public int getScrollY () throws JSONException{
        JSONObject object = this._bridge.invoke("{ result: window.scrollY }");
        int scrollY = -1;
        if (object.has("result")){
            scrollY = (int) object.getDouble("result");
        }
        return scrollY;
    }

    @Override
    public void setOnContentLoadedListener(ContentLoadedListener listener) {
        _onContentLoadedListener = listener;
    }

    @Override
    public void setOnContentChangedListener(ContentChangedListener listener) {
        _onContentChangedListener = listener;
    }

    public void setOnLanguageLoadedListener(Tag tag) {
        _onLanguageLoadedListener = tag;
    }

    /**
     * Adds sourceType and eventName to the caller's own data object. The JSON text is placed as an
     * object literal on a bubbling, non-cancelable "update" event, which is then dispatched on the
     * element with id sourceId.
     */
    @Override
    public void sendEvent(String sourceId, String sourceType, String eventName, JSONObject data) throws JSONException {
        data.put("sourceType", sourceType);
        data.put("eventName", eventName);

        StringBuilder sb = new StringBuilder();
        sb.append("var customEvent = document.createEvent('Event');");
        sb.append("customEvent.initEvent('update', true, false);");
        sb.append("customEvent.data =").append(data.toString()).append(";");
        sb.append("$('#' + ").append(jsString(sourceId)).append(")[0].dispatchEvent(customEvent);");
        _bridge.invokeAsync(sb.toString());
    }

    /**
     * Wraps the listener for UI-thread delivery. When the payload carries a callback, which is the
     * global name set by the notify handler, that key is removed and an AsyncResponder is given
     * that calls the function with the response and then deletes it. Invalid JSON is printed and
     * the event dropped; a null listener unregisters.
     */
    @Override
    public void setOnEventListener(String sourceType, String eventName, final EventListener listener) {
        if (listener != null) {
            _bridge.setOnBridgeListener(sourceType, eventName, new OnBridgeListener() {
                public void OnEvent(String sourceType, String eventName, String data) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        AsyncResponder response = null;
                        if(jsonData.has("callback")){
                            final String callback = jsonData.getString("callback");
                            jsonData.remove("callback");
                            response = new AsyncResponder() {
                                String func = callback;
                                @Override
                                public void invokeAsync(JSONObject response) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("window[").append(jsString(func)).append("](").append(response.toString()).append(");");
                                    sb.append("delete window[").append(jsString(func)).append("];");
                                    _bridge.invokeAsync(sb.toString());
                                }
                            };
                        }
                        listener.onEvent(jsonData, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            _bridge.setOnBridgeListener(sourceType, eventName, null);
        }
    }

    @Override
    public com.htc.doc.layoutEngine.api.DataBridgeHelper getDataBridgeHelper() {
        return _dataBridgeHelper;
    }

    @Override
    public com.htc.doc.layoutEngine.api.EditingCommander getEditingCommander() {
        return _editingCommander;
    }

    @Override
    public com.htc.doc.layoutEngine.api.AreaHelper getAreaHelper() {
        return _editableAreaHelper;
    }

    @Override
    public com.htc.doc.layoutEngine.api.SelectionHelper getSelectionHelper() {
        return _selectionHelper;
    }

    /**
     * Holds one pending export; a second exportHtml before the first reply replaces it.
     */
    ExportCallback _exportCallback = null;

    /**
     * Produces a double-quoted, escaped JavaScript string literal; null becomes the string "null"
     * through String.valueOf.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The request is sent first and the callback is stored afterwards; the reply arrives later
     * through the exportHtml event.
     */
    @Override
    public void exportHtml(ExportCallback callback, String altImageMapJson, int altImageTicketId) {
        _bridge.invokeAsync(String.format(Locale.US,
                "window.context.document.exportHtml(%s, %d)",
                jsString(altImageMapJson), altImageTicketId));
        this._exportCallback = callback;
    }

    /**
     * Expects parameters.result with html, contentHeight, resources, handwriting, audio and
     * ticketId. Delivery is posted to a Handler on the current thread. The callback is cleared
     * only after a successful call; a missing key prints the error and leaves the callback in
     * place.
     */
    private void registerHtmlExportEvent() {
        setOnEventListener("document", "exportHtml", new EventListener() {
            @Override
            public void onEvent(JSONObject parameters, AsyncResponder responder) {
                try {
                    final JSONObject result = parameters.getJSONObject("result");
                    if(_exportCallback != null ) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    _exportCallback.onExport(result.getString("html"), result.getInt("contentHeight"),
                                            result.getJSONObject("resources"), result.getJSONArray("handwriting"),
                                            result.getJSONArray("audio"), result.getInt("ticketId"));
                                    _exportCallback = null;
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void startPresent() {
        this._bridge.invokeAsync(String.format("window.context.document.startPresent()"));
    }

    /**
     * The delay runs in the page through setTimeout, so the Java call returns at once.
     */
    @Override
    public void startPresent(int delayMs) {
        this._bridge.invokeAsync(String.format(Locale.US,
                "setTimeout(function() {" +
                        " window.context.document.startPresent(); " +
                        "}, %d)", delayMs));
    }

    @Override
    public void stopPresent() {
        this._bridge.invokeAsync(String.format("window.context.document.stopPresent()"));
    }

    /**
     * Calls a global showFPS function in the page without waiting for a result.
     */
    public void showFPS() {
        this._bridge.invokeAsync(String.format("showFPS()"));
    }

    @Override
    public com.htc.doc.layoutEngine.api.Template getTemplate() {
        return _template;
    }

    /**
     * Each call returns a new AudioBox bound to the "audiobox" id and the current bridge.
     */
    @Override
    public com.htc.doc.layoutEngine.api.AudioBox getAudioBox() {
        return new AudioBox("audiobox", this._bridge);
    }
}
