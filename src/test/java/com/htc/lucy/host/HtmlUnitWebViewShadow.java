package com.htc.lucy.host;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.corejs.javascript.VarScope;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's browser engine. Robolectric's WebView runs no script, so this shadow
 * loads the page into HtmlUnit and runs its scripts there: file:///android_asset/ URLs are read
 * from the app's assets, the objects given to addJavascriptInterface appear as window properties
 * (only their @JavascriptInterface methods, called on the page's thread as on a device), and
 * evaluateJavascript hands its callback the script's value as JSON text, posted to the main
 * looper like Android does. Use it with @Config(shadows = HtmlUnitWebViewShadow.class).
 */
@Implements(WebView.class)
public class HtmlUnitWebViewShadow extends ShadowWebView {

    private static final String ASSETS = "/android_asset/";

    private final Map<String, Object> interfaces = Collections.synchronizedMap(new LinkedHashMap<>());
    private WebClient client;
    private HtmlPage page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        load(baseUrl == null ? "about:blank" : baseUrl, data.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        load(url, null);
    }

    /** The page's whole content in device pixels, as a device's capturePicture records it (thumbnails, print, share). */
    @Implementation
    protected android.graphics.Picture capturePicture() {
        android.graphics.Picture picture = new android.graphics.Picture();
        int width = realView.getWidth();
        android.graphics.Canvas canvas = picture.beginRecording(Math.max(1, width), Math.max(1, Math.round(getContentHeight() * scale(width))));
        canvas.drawColor(android.graphics.Color.WHITE);   // the engine paints the page on the view's default white
        realView.draw(canvas);
        picture.endRecording();
        return picture;
    }

    /** As the device's engine measures it: a WRAP_CONTENT view takes its parent's width and the page's content height. */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        reflector(WebViewReflector.class, realView).onMeasure(widthSpec, heightSpec);   // measures the views it holds
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(heightSpec)
                : contentPixels(width);
        ((WebView) realView).new PrivateAccess().setMeasuredDimension(width, height);
    }

    /** The device's engine hands the view its frame (Robolectric's keeps none, so the view stayed 0 x 0). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return ((WebView) realView).new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    /** The page's height in CSS pixels, at least the view's height at the page's scale. */
    @Implementation
    protected int getContentHeight() {
        int width = realView.getWidth();
        return Math.max(1, Math.round(Math.max(contentPixels(width), realView.getHeight()) / scale(width)));
    }

    // The page's height in device pixels at the view's width.
    private int contentPixels(int viewWidth) {
        return Math.round(page("document.body.scrollHeight") * scale(viewWidth));
    }

    // Device pixels per CSS pixel: the page's width fits the view's.
    private float scale(int viewWidth) {
        float width = page("document.body.getBoundingClientRect().width");
        return width > 0 && viewWidth > 0 ? viewWidth / width : 1;
    }

    // A size the page's script reads (HtmlUnit keeps the sizes it computed before the content inside changed).
    private float page(String script) {
        if (page == null) {
            return 0;
        }
        page.clearComputedStyles();
        return ((Number) page.executeJavaScript(script).getJavaScriptResult()).floatValue();
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String json = "null";
        if (page != null) {
            // Indirect eval runs the text as a script in the page's global scope and gives its
            // completion value, which is then written out as JSON.
            Object value = page.executeJavaScript("(function(s) { var v = (0, eval)(s); var j = JSON.stringify(v);"
                    + " return j === undefined ? 'null' : j; })(" + quote(script) + ")").getJavaScriptResult();
            if (value instanceof CharSequence) {
                json = value.toString();
            }
            client.waitForBackgroundJavaScriptStartingBefore(50);
            // the engine lays out again a view whose height follows a content that has grown or shrunk
            ViewGroup.LayoutParams params = realView.getLayoutParams();
            if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT && contentPixels(realView.getWidth()) != realView.getHeight()) {
                new Handler(Looper.getMainLooper()).post(realView::requestLayout);
            }
        }
        if (callback != null) {
            final String result = json;
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }

    /**
     * A key sent to the view (the editor's footer keys, a keyboard, an input method's text) goes to
     * the editable part of the page that holds the caret, as the device's engine passes it: keydown,
     * then for an edit beforeinput, the edit at the caret and input, and keyup.
     */
    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        if (page == null) {
            return false;
        }
        int code = event.getKeyCode();
        String key = code == KeyEvent.KEYCODE_DEL ? "Backspace" : code == KeyEvent.KEYCODE_ENTER ? "Enter"
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? "ArrowLeft" : code == KeyEvent.KEYCODE_DPAD_RIGHT ? "ArrowRight"
                : event.getCharacters() != null ? event.getCharacters() : String.valueOf((char) event.getUnicodeChar());
        page.executeJavaScript("(function(key, down) { var sel = window.getSelection(), r = sel.rangeCount ? sel.getRangeAt(0) : null;"
                + " var host = r && $(r.startContainer).closest('[contenteditable=true]')[0];"
                + " function fire(type) { var e = document.createEvent('Event'); e.initEvent(type, true, true); e.key = key; return host.dispatchEvent(e); }"
                + " if (!host) return; if (!down) return fire('keyup'); if (!fire('keydown')) return;"
                + " var t = r.startContainer, at = r.startOffset, edit = key.indexOf('Arrow') !== 0;"
                + " if (r.collapsed && t.nodeType === 1 && at > 0 && t.childNodes[at - 1].nodeType === 3) { t = t.childNodes[at - 1]; at = t.length; r.setStart(t, at); }"
                + " if (!edit) { if (t.nodeType === 3) r.setStart(t, Math.max(0, Math.min(t.length, at + (key === 'ArrowLeft' ? -1 : 1)))); }"
                + " else { fire('beforeinput');"
                + "  if (key === 'Backspace') { if (r.collapsed && at > 0) r.setStart(t, at - 1); r.deleteContents(); }"
                + "  else { r.deleteContents(); if (key !== 'Enter' && t.nodeType === 3) { t.insertData(at, key); r.setStart(t, at + key.length); }"
                + "   else { var n = key === 'Enter' ? document.createElement('br') : document.createTextNode(key); r.insertNode(n); r.setStartAfter(n); } } }"
                + " r.collapse(true); sel.removeAllRanges(); sel.addRange(r); if (edit) fire('input');"
                + " })(" + quote(key) + ", " + (event.getAction() != KeyEvent.ACTION_UP) + ")");
        client.waitForBackgroundJavaScriptStartingBefore(50);
        return true;
    }

    private void load(String url, byte[] data) {
        if (client == null) {
            client = new AssetWebClient(this::expose);
            client.getOptions().setThrowExceptionOnScriptError(false);
            client.getOptions().setThrowExceptionOnFailingStatusCode(false);
            client.getOptions().setCssEnabled(true);
            client.setJavaScriptErrorListener(new org.htmlunit.javascript.SilentJavaScriptErrorListener() {
                @Override
                public void scriptException(HtmlPage p, org.htmlunit.ScriptException e) {
                    System.err.println("[page] " + e.getMessage());
                }
            });
        }
        try {
            URL target = new URL(url);
            Page loaded;
            if (data != null) {
                WebResponseData body = new WebResponseData(data, 200, "OK",
                        Collections.singletonList(new NameValuePair("Content-Type", "text/html; charset=UTF-8")));
                loaded = client.loadWebResponseInto(new WebResponse(body, new WebRequest(target), 0), client.getCurrentWindow());
            } else {
                loaded = client.getPage(target);
            }
            page = loaded instanceof HtmlPage ? (HtmlPage) loaded : null;
            if (page != null) {
                // HtmlUnit puts a range that holds no text at Integer.MAX_VALUE; the device's engine gives it an empty box.
                // HtmlUnit puts a text node on its parent's first line; the device's engine puts it below the line breaks before it.
                page.executeJavaScript("(function(measure) { Range.prototype.getBoundingClientRect = function() {"
                        + " var r = measure.call(this), lines = 0, n = this.startContainer;"
                        + " if (r.top === 2147483647) return { top: 0, bottom: 0, left: 0, right: 0, width: 0, height: 0 };"
                        + " for (n = n.nodeType === 3 ? n.previousSibling : null; n; n = n.previousSibling) if (n.nodeName === 'BR') lines++;"
                        + " return lines ? { top: r.top + lines * r.height, bottom: r.bottom + lines * r.height, left: r.left, right: r.right,"
                        + " width: r.width, height: r.height } : r; };"
                        + " })(Range.prototype.getBoundingClientRect)");
            }
            client.waitForBackgroundJavaScriptStartingBefore(50);
        } catch (IOException e) {
            throw new RuntimeException("cannot load " + url, e);
        }
    }

    // Puts every added object on the page's window before its scripts run.
    private void expose(WebWindow target) {
        ScriptableObject window = target.getScriptableObject();
        synchronized (interfaces) {
            for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
                ScriptableObject.putProperty(window, entry.getKey(), wrap(entry.getValue(), window.getParentScope()));
            }
        }
    }

    private static Scriptable wrap(final Object target, VarScope scope) {
        NativeObject object = new NativeObject();
        object.setParentScope(scope);
        object.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (final Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            method.setAccessible(true);
            LambdaFunction function = new LambdaFunction(scope, method.getName(), method.getParameterCount(),
                    (Context cx, VarScope callScope, Object thisObj, Object[] args) -> {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(i < args.length ? args[i] : Undefined.instance, types[i]);
                    }
                    try {
                        Object result = method.invoke(target, values);
                        return result == null ? null : (result instanceof Character ? result.toString() : result);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw Context.throwAsScriptRuntimeEx(e.getCause());
                    }
                });
            object.put(method.getName(), object, function);
        }
        return object;
    }

    // JavaScript values to the Java parameter types the way the device's bridge converts them.
    private static Object convert(Object value, Class<?> type) {
        boolean missing = value == null || value instanceof Undefined;
        if (type == String.class) {
            return missing ? null : Context.toString(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return !missing && Context.toBoolean(value);
        }
        double number = missing ? 0 : Context.toNumber(value);
        if (type == int.class || type == Integer.class) {
            return (int) number;
        }
        if (type == long.class || type == Long.class) {
            return (long) number;
        }
        if (type == float.class || type == Float.class) {
            return (float) number;
        }
        if (type == double.class || type == Double.class) {
            return number;
        }
        return missing ? null : value;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Serves file:///android_asset/ from the app's assets, as the device's WebView does. */
    private static final class AssetWebClient extends WebClient {
        private final Consumer<WebWindow> onNewPage;

        AssetWebClient(Consumer<WebWindow> onNewPage) {
            super(BrowserVersion.CHROME);
            this.onNewPage = onNewPage;
        }

        // Called when a page gets its script scope, before any of its scripts run.
        @Override
        public void initialize(WebWindow window, Page page) {
            super.initialize(window, page);
            if (page instanceof HtmlPage) {
                onNewPage.accept(window);
            }
        }

        @Override
        public WebResponse loadWebResponse(WebRequest request) throws IOException {
            // file:/android_asset/x (as java.net.URL writes it) and file:///android_asset/x alike.
            URL url = request.getUrl();
            if (!"file".equals(url.getProtocol()) || !url.getPath().startsWith(ASSETS)) {
                return super.loadWebResponse(request);
            }
            String path = url.getPath().substring(ASSETS.length());
            byte[] bytes;
            int status = 200;
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bytes = out.toByteArray();
            } catch (IOException e) {
                bytes = new byte[0];
                status = 404;
            }
            WebResponseData data = new WebResponseData(bytes, status, status == 200 ? "OK" : "Not Found",
                    Collections.singletonList(new NameValuePair("Content-Type", contentType(path))));
            return new WebResponse(data, request, 0);
        }

        private static String contentType(String path) {
            if (path.endsWith(".js")) return "text/javascript";
            if (path.endsWith(".css")) return "text/css";
            if (path.endsWith(".png")) return "image/png";
            if (path.endsWith(".jpg")) return "image/jpeg";
            return "text/html; charset=UTF-8";
        }
    }

    /** WebView's own methods, past this shadow. */
    @ForType(WebView.class)
    interface WebViewReflector {
        @Direct
        void onMeasure(int widthSpec, int heightSpec);
    }
}
