/*
 * Wraps a layout-engine document shown in an editor web view and connects it to the host. The
 * constructors call init2, which binds listeners, event handlers, the audio player and the dialog
 * binders, and release later unregisters them and nulls the document, after which many methods do
 * nothing. Insert, selection and measurement methods convert between screen pixels and document
 * units: screen values are divided by the web view scale on the way in and multiplied by it on the
 * way out. The helper also keeps a synchronized bitmap cache, cached image and zoe block counts,
 * and a single-thread executor for recorder tasks. EXIF helpers turn a photo's date and GPS tags
 * into JSON for image insertion.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.doc.layoutEngine.Document;
import com.htc.doc.layoutEngine.api.AreaHelper;
import com.htc.doc.layoutEngine.api.AudioBox;
import com.htc.doc.layoutEngine.api.BlockElement;
import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.api.EditingCommander;
import com.htc.doc.layoutEngine.api.EventBridge;
import com.htc.doc.layoutEngine.api.LayoutRect;
import com.htc.doc.layoutEngine.api.LinkElement;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.ReflowArea;
import com.htc.doc.layoutEngine.api.SelectionHelper;
import com.htc.doc.layoutEngine.api.SelectionPosition;
import com.htc.doc.layoutEngine.api.Template;
import com.htc.doc.layoutEngine.audio.AudioPlayer;
import com.htc.doc.layoutEngine.dialog.DateTimePickerHandler;
import com.htc.doc.layoutEngine.dialog.DialogEventBinder;
import com.htc.doc.layoutEngine.dialog.IconPickerHandler;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.audio.AudioCallback;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.LoadCallback;

import htc.note.lib.HtcCamFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state for one document and its view. Most fields are package-visible and the helper
 * passes itself to the handler objects it creates in init2, so those objects can read and change
 * this state.
 */
public class EditorHelper {

    /** Host page URL in the asset directory. */
    private URL hostUrl = null;
    private final URL baseUrl = null;
    private final String baseUri = null;

    /**
     * The path of the shared picture folder.
     */
    public static final String PICTURE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/";

    static String scratchPath = "";

    /**
     * Matches the EXIF DateTime layout and uses the default locale. SimpleDateFormat is not
     * thread-safe and this instance is static, so formatExifDate calls must not overlap across
     * threads or helpers.
     */
    static final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * Output pattern used by formatExifDate for the "date" field in buildImageJson.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Maps a block's source id to its cached image. Every method here that touches the map
     * synchronizes on the map itself, so other threads must lock it the same way.
     */
    private final HashMap<String, EditorImage> bitmapCache = new HashMap<String, EditorImage>();

    /**
     * Created once per helper; init2 registers it on the document and release clears it again.
     */
    private final com.htc.doc.layoutEngine.api.ContentLoadedListener contentLoadedListener = new ContentLoadedListener(this);

    ReflowArea editableArea = null;
    ReflowArea selectedArea = null;

    String currentPath = null;
    Overlappable templateHelper = null;

    Document2 document = null;
    EditorWebView webView = null;

    /**
     * Created in init2 for the current document, stopped before any new recording or playback, and
     * released and nulled in release.
     */
    private AudioPlayer blockController = null;

    /**
     * The three fields below are built in init2 from the document; if init2 runs again, the old
     * instance's listeners are removed before it is replaced.
     */
    private DateTimePickerHandler imageController = null;
    private IconPickerHandler zoeController = null;
    private DialogEventBinder insertController = null;

    /**
     * Id of the record block set by recordAudio; startRecording uses it when no id is given.
     */
    String recordId = null;
    URL audioUrl = null;

    Vibrator vibrator;

    LoadCallback statusListener;
    EditorCallback hostCallback;
    AudioCallback audioRecorder = null;
    String recordPath = null;

    /**
     * Raised by one on each playAudio or recordAudio call and never lowered here.
     */
    private int audioRecordCount = 0;
    /**
     * Only written through setZoeRecordCount.
     */
    private int zoeRecordCount = 0;

    int pendingCount = 0;

    long lastUpdateTime;

    Context context = null;
    AudioManager audioManager = null;
    EditorListener callbackHandler = null;

    /**
     * Null means the count has not been read from the document yet. loadBlockElementCounts or the
     * getters fill it, and the increment methods start from zero when it is still null.
     */
    private Integer zoeBlockCount = null;
    private Integer imageBlockCount = null;

    private final long delayMillis = 1500;

    /**
     * A single thread runs queued tasks one at a time in submission order. release shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    int blockTypeNum = FontMetric.NUM.ordinal();
    /**
     * Three slots indexed by FontMetric ordinals (size, width, line height). getFontMetrics and
     * readFontMetrics overwrite them and return this same array.
     */
    int fontMetric[] = new int[] {
        0, 0, 0
    };

    /**
     * Capability flags consulted by the isSupporting and hasInsertableArea getters only once the
     * document is loaded. Before that those getters return fixed defaults instead.
     */
    boolean audioBoxSupported = false;
    boolean inlineImageSupported = true;
    boolean inlineAudioSupported = true;

    boolean insertableAreaSupported = false;

    /**
     * Minus one means no saved position. getSavedCursorPosition returns it only once the document
     * is loaded.
     */
    int savedCursorPosition = -1;
    /**
     * Kept in unscaled document units; getTemplateWidth multiplies it by the current view scale.
     */
    int templateWidth = 0;

    /**
     * Constructor for the editor helper.
     * 
     * @param editor - view of the host.
     * @param context - the context of the host.
     * @param document - an existing document, or null to create a new one.
     */
    public EditorHelper(EditorWebView editor, Context context, Document2 document) {

        // This form loads no content and leaves hostCallback null, so content and callback come
        // from a later updateDocument call.
        init2(editor, context, document);
    }

    /**
     * Constructor for the editor helper.
     * 
     * @param data - json data of the document.
     * @param editor - view of the host.
     * @param callback - callback to the host to notify some state change.
     * @param context - the context of the host.
     */
    public EditorHelper(JSONObject data, EditorWebView editor, String baseUri, String contentUrl, EditorCallback callback,
            Context context, Document2 document) {

        hostCallback = callback;
        init2(editor, context, document);
        // Loading runs after init2 because it needs the document and its bridge set up there.
        loadDocument(contentUrl, baseUri, data);
    }

    /**
     * Release the editor helper.
     */
    public void release() {
        // Assertions are usually disabled at run time. Call release only once: it nulls the
        // controllers and the document, so a second call fails on the first dereference.
        assert document != null;

        statusListener = null;

        // The filter and playback listener are cleared before the player is released, so it holds
        // no references back into this helper.
        blockController.setSourceFilter(null);
        blockController.setPlaybackListener(null);
        blockController.release();
        blockController = null;

        imageController.unregisterListeners();
        imageController = null;

        zoeController.unregisterListener();
        zoeController = null;

        insertController.unbindEvents();
        insertController = null;

        document.setOnContentLoadedListener(null);
        document.setLocalizator(null);

        // Clears all five event hooks: the three set in init2 and the two that recordAudio adds.
        EventBridge eb = (EventBridge)document;
        eb.setOnEventListener("zoeBlockElement", "requestPresent", null);
        eb.setOnEventListener("textArea", "reachMaxHeight", null);
        eb.setOnEventListener("audioBlockElement", "requestLongPress", null);
        eb.setOnEventListener("audioRecordBlockElement", "getDuration", null);
        eb.setOnEventListener("audioRecordBlockElement", "requestStop", null);
        // With the document null, the methods that guard on it return their default results.
        document = null;

        webView.setWebViewClientCallback(null);
        webView = null;

        // Already queued recorder tasks still run, but executeTask or startRecording after this
        // point makes the executor reject the new task.
        executor.shutdown();
    }

    /**
     * Builds a document already associated with the bundled host page, so it can be passed to a
     * constructor. init2 skips the association step for any document it receives.
     */
    public static Document2 createDocument(Context context, EditorWebView view) {
        Document2 doc = new Document();

        URL hostUrl = null;
        try {
            hostUrl = new URL("file:///android_asset/layoutEngine/host.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Log.i("Lucy", "[HtcEditorHelper] begin associate");
        doc.associate(view, hostUrl);

        return doc;
    }

    /**
     * Wires one document to this helper. Association with the host page only happens when no
     * document was passed in, so a passed document is expected to be associated already, as
     * createDocument does.
     */
    void init2(EditorWebView editor, Context context, Document2 doc) {
        Log.i("Lucy", "[HtcEditorHelper init]");

        try {
            hostUrl = new URL("file:///android_asset/layoutEngine/host.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i("HtcEditorHelper", "init():ERROR" + e.toString());
        }

        this.context = context;
        webView = editor;

        // A null argument gets a fresh document, which is associated further down.
        if (doc == null) {
            Log.i("Lucy", "create new document");
            document = new Document();
        } else {
            document = doc;
        }

        // Both the content listener and the localizer are set before association and before any
        // load call.
        document.setOnContentLoadedListener(contentLoadedListener);
        document.setLocalizator(new LocalizedStringBridge(this, context));

        Log.i("Lucy", "[HtcEditorHelper] begin associate");
        if (doc == null) {
            document.associate(editor, hostUrl);
        }
        bindWebViewClient();
        Log.i("Lucy", "[HtcEditorHelper] end associate");

        // Reads the calendar_start_weekday system setting, using 1 when it is absent, and hands it
        // to the page as a string under CALENDAR_START_WEEKDAY.
        Integer startWeekDay = Settings.System.getInt(context.getContentResolver(), "calendar_start_weekday", 1);
        document.getDataBridgeHelper().set("CALENDAR_START_WEEKDAY", startWeekDay.toString());

        // On a first call these controller fields are still null, so these checks only matter when
        // init2 runs again on the same helper.
        if (null != blockController) {
            blockController.release();
        }
        blockController = new AudioPlayer(context, document);

        if (null != imageController) {
            imageController.unregisterListeners();
        }
        imageController = new DateTimePickerHandler(context, document);
        imageController.setListener(new KeyboardHider(this, context));

        if (null != zoeController) {
            zoeController.unregisterListener();
        }

        // The keyboard handler built here is given to the icon picker, while the date-time picker
        // gets its own keyboard-hiding listener.
        KeyboardHandler keyboard = new KeyboardHandler(this, context);
        zoeController = new IconPickerHandler(context, document, keyboard);

        if (null != insertController) {
            insertController.unbindEvents();
        }

        EditorEventListener listener = new EditorEventListener(this);
        insertController = new DialogEventBinder(context, document, listener);

        // Only three event hooks are registered here. The getDuration and requestStop hooks are
        // added by recordAudio.
        blockController.setSourceFilter(new EditorEmptyCheck(this));
        EventBridge eb = (EventBridge)document;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        blockController.setPlaybackListener(new EditorStateListener(this));
        eb.setOnEventListener("zoeBlockElement", "requestPresent", new EmptyEventHandler(this));
        eb.setOnEventListener("textArea", "reachMaxHeight", new TextLimitHandler(this, context));
        eb.setOnEventListener("audioBlockElement", "requestLongPress", new BlockRemoveHandler(this));

        Log.i("Lucy", "[HtcEditorHelper] begin loadDocument");
        // Language and country codes go to the page; updateLocale sends them again before every
        // load.
        document.getDataBridgeHelper().set("LANGUAGE", Locale.getDefault().getLanguage());
        document.getDataBridgeHelper().set("COUNTRY", Locale.getDefault().getCountry());

        Log.i("Lucy", "[HtcEditorHelper] end loadDocument");
    }

    public void updateLocale() {
        Document2 doc = document;
        if (null != doc) {
            Locale.getDefault().getLanguage();
            doc.getDataBridgeHelper().set("LANGUAGE", Locale.getDefault().getLanguage());
            doc.getDataBridgeHelper().set("COUNTRY", Locale.getDefault().getCountry());
        }
    }

    /**
     * Encodes the cached bitmap into an in-memory stream. Inline images become JPEG at quality
     * 100, which drops alpha. Other images are first copied to ARGB_8888 and written as PNG, which
     * keeps transparency; the copy is recycled and the source bitmap is left as it was. The result
     * is null if an IOException occurs.
     */
    InputStream bitmapToStream(EditorImage image) {
        ByteArrayInputStream result = null;
        try {
            Bitmap bitmap = image.bitmap;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (image.inline) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                Bitmap tmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                tmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                tmp.recycle();
            }
            result = new ByteArrayInputStream(out.toByteArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void bindWebViewClient() {
        webView.setWebViewClientCallback(new EditorWebCallback(this));
    }

    /**
     * Saving runs between reading and restoring the selection, so the caller's cursor ends where
     * it was. If the save throws, null is returned but the restore still runs.
     */
    public JSONObject saveDocument() {
        JSONObject result = null;
        SelectionPosition position = null;
        try {
            position = document.getSelectionHelper().getSelectionPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            result = document.saveDocument();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "saveDocument fail content = null");
            assert false;
        }

        if (null != position) {
            try {
                document.getSelectionHelper().setSelectionPosition(position.containerId, position.startOffset,
                        position.startId, position.endOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the document's stringify output, or null when the document is missing or the call
     * throws.
     */
    public String getTextContent() {
        String content = null;
        try {
            content = document.stringify();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "Error in get text content" + e);
        }
        return content;
    }

    /**
     * An invalid url string is logged and nothing loads. The locale values are refreshed first so
     * the page sees the current language.
     */
    private void loadDocument(String url, String baseUri, JSONObject data) {
        Document2 doc = document;
        if (null != doc) {
            try {
                updateLocale();
                doc.loadDocument(new URL(url), baseUri, data);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "update():ERROR" + e.toString());
            }
        }
    }

    /**
     * Same load path as loadDocument. The host callback is only replaced when a document exists.
     */
    public void updateDocument(String url, String baseUri, JSONObject data, EditorCallback callback) {
        Document2 doc = document;
        if (null != doc) {
            try {
                updateLocale();
                doc.loadDocument(new URL(url), baseUri, data);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "update():ERROR" + e.toString());
            }

            hostCallback = callback;
        }
    }

    public String insertHandWriting(final String path, int w, int h) {
        String result = null;
        Document2 doc = document;
        if (null != doc) {
            EditingCommander commander = doc.getEditingCommander();
            try {
                doc.getSelectionHelper().setSelectionToInsertableArea();
                result = commander.insertHandWriting(new URL("file://" + path), w, h, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Width of the area's outer box in screen pixels. For example, left 20 and right 340 at scale
     * 1.5 gives (340 − 20) × 1.5 = 480. Returns -1 when there is no document or the lookup throws.
     */
    public int getContentWidth(String containerTag) {
        int result = -1;
        Document2 doc = document;
        if (null != doc) {
            AreaHelper helper = doc.getAreaHelper();
            try {
                LayoutRect box = helper.getArea(containerTag).rect();
                if (AppConfig.debugMode) {
                    Log.d("Lucy",
                            "get content width " + (box.outerBox.right - box.outerBox.left) + ", scale:"
                            + webView.getCurrentScale());
                }
                result = (int)((box.outerBox.right - box.outerBox.left) * webView.getCurrentScale());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Return the scaled width of template.
     */
    public int getTemplateWidth() {
        // Returns 0 when no document or template exists. Otherwise, for example, templateWidth 320
        // at scale 2.0 gives 640.
        if (document == null || document.getTemplate() == null) {
            return 0;
        }

        int result = (int)(templateWidth * webView.getCurrentScale());
        return result;
    }

    /**
     * Midpoint of the outer box, scaled to screen pixels. For example, left 20 and right 340 at
     * scale 1.5 gives (360 × 1.5) / 2 = 270. Returns -1 on failure.
     */
    public int getAreaCenterX(String containerTag) {
        int result = -1;
        Document2 doc = document;
        if (null != doc) {
            AreaHelper helper = doc.getAreaHelper();
            try {
                LayoutRect box = ((ReflowArea)helper.getArea(containerTag)).rect();
                result = (int)((box.outerBox.right + box.outerBox.left) * webView.getCurrentScale() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A non-breaking space goes in first as a separator. The text is HTML-escaped before newlines
     * become br tags, so the inserted tags stay intact: "a<b\nc" becomes "a&lt;b<br>c".
     */
    public void insertText(String text) {
        Document2 doc = document;
        if (null != doc) {
            EditingCommander commander = doc.getEditingCommander();
            try {
                commander.insertHTML("&nbsp;", true);
                commander.insertHTML(TextUtils.htmlEncode(text).replace("\n", "<br>"), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert a link given as "name\nurl" into the template.
     */
    public void insertLink(String content) {
        // Only the first two lines are used, the first as the link text and the second as the
        // href; extra lines are ignored. With fewer than two lines, only the space gets inserted.
        // For example, "A\nB" inserts <a href="B" target="_blank">A</a> followed by a line break.
        Document2 doc = document;
        if (null != doc) {
            EditingCommander commander = doc.getEditingCommander();
            try {
                commander.insertHTML("&nbsp;", true);
                String[] splits = content.split("\n");
                if (splits.length >= 2) {
                    String url = TextUtils.htmlEncode(splits[1]);
                    String linkName = TextUtils.htmlEncode(splits[0]);
                    String html = String.format("<a href=\"%s\" target=\"_blank\">%s</a>", url, linkName);
                    commander.insertHTML(html, true);
                    commander.insertLineBreak(1, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert Image.
     * 
     * @param path
     *            The path of the image which is inserted.
     */
    public void insertImage(String type, String path, WebViewState state) {
        if (null == document) {
            return;
        }
        if (TextUtils.isEmpty(path) || null == state) {
            return;
        }

        // inJustDecodeBounds reads only the image size without allocating pixels. If the file
        // cannot be decoded, outWidth and outHeight stay at -1.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        float scale = state.scale;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When inline images are unsupported, the block is placed absolutely at the centre of the
        // visible screen. For example, a 1080×1920 view scrolled by 500 gives x 540 and y 960 +
        // 500 = 1460.
        if (isSupportingInlineImage() == false) {
            int x = state.width / 2;
            int y = state.height / 2 + state.scrollY;
            insertImageBlockAt(path, path, path, options.outWidth, options.outHeight, x, y, null, true, state);
        } else {
            Document2 doc = document;
            if (null != doc) {
                EditingCommander commander = doc.getEditingCommander();
                try {
                    commander.insertHTML("&nbsp;", true);
                    // Dividing by the scale keeps the image at its pixel size on screen: a
                    // 1200-pixel-wide photo at scale 2 becomes 600 document units wide.
                    String id = commander.insertImageBlockElement(new URL("file://" + path), new URL("file://" + path),
                            (int)(options.outWidth / scale), (int)(options.outHeight / scale), null, 1, 1, 0, true, 0);
                    commander.insertLineBreakAccordingToBlockElement(id, true);
                    // The negative offset is half the view height in document units, which places
                    // the new block near mid-screen. For example, height 1920 at scale 2 gives
                    // -480.
                    doc.scrollToLayoutObject(id, -(int)(state.height / state.scale / 2));
                    // Counted only after every document call above has succeeded, because an
                    // exception skips this line.
                    incrementImageBlockCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Places a bitmap block absolutely at screen point (x, y), divided by the scale. The bitmap's
     * own width and height are passed without scaling. A null path gives null source URLs. This
     * method does not change the image block count.
     */
    public String insertBitmapImage(Bitmap bitmap, int x, int y, String path, WebViewState state) {
        String result = null;
        Document2 doc = document;
        if (null == doc) {
            return result;
        }

        float scale = state.scale;
        EditingCommander commander = doc.getEditingCommander();
        try {
            URL urlPath;
            if (null == path) {
                urlPath = null;
            } else {
                urlPath = new URL("file://" + path);
            }
            result = commander.insertImageBlockElement(urlPath, urlPath, bitmap.getWidth(), bitmap.getHeight(), null, 1, 1, 0, true, 0,
                    (int)(x / scale), (int)(y / scale), true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Insert ImageBlock
     * 
     * @param originPath
     *            The File path for storing Bitmap content.
     * @param thumbPath
     *            The File path for storing Thumb content.
     * @param w
     *            The actual width of bitmap.
     * @param h
     *            The actual height of bitmap.
     * @param hcf
     *            The camera frame giving the block shape.
     * @param keepAspectRatio
     *            Whether the aspect ratio is kept.
     * @param state
     *            The state of web view.
     */
    public String insertImageBlock2(String type, String originPath, String thumbPath, int w, int h, HtcCamFrame hcf,
            boolean keepAspectRatio, WebViewState state) {
        // Works like insertImage, but the caller supplies the sizes and optional camera frame. The
        // frame's shape is computed from the scale and the pixel size, and keepAspectRatio is
        // passed to the inline insert.
        String result = null;
        if (isSupportingInlineImage() == false) {
            int x = state.width / 2;
            int y = state.height / 2 + state.scrollY;
            result = insertImageBlockAt(type, originPath, thumbPath, w, h, x, y, hcf, true, state);
        } else {
            Document2 doc = document;
            if (null != doc) {
                float scale = state.scale;
                Pair2[] shape = null;
                if (null != hcf) {
                    // Without a frame, the shape stays null.
                    shape = hcf.getShapeData(scale, w, h);
                }

                EditingCommander commander = doc.getEditingCommander();
                try {
                    commander.insertHTML("&nbsp;", true);
                    result = commander.insertImageBlockElement(new URL("file://" + originPath), new URL("file://" + thumbPath),
                            (int)(w / scale), (int)(h / scale), shape, 1, 1, 0, keepAspectRatio, 0);
                    commander.insertLineBreakAccordingToBlockElement(result, true);
                    doc.scrollToLayoutObject(result, -(int)(state.height / state.scale / 2));
                    incrementImageBlockCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * When absolute is false, the block is framed by a leading space and a following line break
     * like an inline block. When true, it goes at (x, y) divided by the scale with neither. Both
     * modes scroll to the block and update the zoe count.
     */
    public String insertZoeBlockAt(String type, String originPath, String thumbPath, int w, int h, int x, int y,
            boolean keepAspectRatio, boolean absolute, WebViewState state) {
        String result = null;

        Document2 doc = document;
        if (null == doc) {
            return result;
        }

        float scale = state.scale;
        EditingCommander commander = doc.getEditingCommander();
        try {
            if (!absolute) {
                commander.insertHTML("&nbsp;", true);
            }
            result = commander.insertZoeBlockElement(new URL("file://" + originPath), new URL("file://" + thumbPath), 3000, null,
                    (int)(w / scale), (int)(h / scale), 1, 1, 0, keepAspectRatio, 0, (int)(x / scale), (int)(y / scale),
                    absolute);
            if (!absolute) {
                commander.insertLineBreakAccordingToBlockElement(result, true);
            }
            doc.scrollToLayoutObject(result, -(int)(state.height / state.scale / 2));
            incrementZoeBlockCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses between absolute placement at the screen centre and inline insertion at the
     * selection, using the same isSupportingInlineImage test as the image inserts.
     */
    public String insertZoeBlock(String type, String originPath, String thumbPath, int w, int h, boolean keepAspectRatio,
            WebViewState state) {
        String result = null;

        if (isSupportingInlineImage() == false) {
            int x = state.width / 2;
            int y = state.height / 2 + state.scrollY;
            result = insertZoeBlockAt(type, originPath, thumbPath, w, h, x, y, keepAspectRatio, true, state);
        } else {
            float scale = state.scale;
            Document2 doc = document;
            if (null != doc) {
                EditingCommander commander = doc.getEditingCommander();
                try {
                    commander.insertHTML("&nbsp;", true);
                    result = commander.insertZoeBlockElement(new URL("file://" + originPath), new URL("file://" + thumbPath),
                            3000, null, (int)(w / scale), (int)(h / scale), 1, 1, 0, keepAspectRatio, 0);
                    commander.insertLineBreakAccordingToBlockElement(result, true);
                    doc.scrollToLayoutObject(result, -(int)(state.height / state.scale / 2));
                    incrementZoeBlockCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The size and position are divided by the scale, and W and H are truncated to int. The camera
     * shape uses the unscaled pixel size truncated to int. The inline-slot aspect flag is fixed to
     * false, and keepAspectRatio goes in the slot after the coordinates.
     */
    public String insertImageBlockAt(String type, String originPath, String thumbPath, float w, float h, float x, float y,
            HtcCamFrame hcf, boolean keepAspectRatio, WebViewState state) {
        String result = null;

        Document2 doc = document;
        if (null != doc) {
            EditingCommander commander = doc.getEditingCommander();
            try {
                float scale = state.scale;
                double W = w / scale;
                double H = h / scale;
                Pair2[] shape = null;
                if (null != hcf) {
                    shape = hcf.getShapeData(scale, (int)w, (int)h);
                }
                result = commander.insertImageBlockElement(new URL("file://" + originPath), new URL("file://" + thumbPath),
                        (int)W, (int)H, shape, 1, 1, 0, false, 0, (int)(x / scale), (int)(y / scale), keepAspectRatio, false);
                incrementImageBlockCount();
                Log.i("HtcEditorHelper", "insertImageBlock():" + W + "/" + H + "/" + result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "insertImageBlock()ERROR:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same absolute insert as insertImageBlockAt, but with no source or thumbnail URL, so the
     * block is created with no image file.
     */
    public String insertFloatImageBlock(float w, float h, float x, float y, HtcCamFrame hcf, boolean keepAspectRatio,
            WebViewState state) {
        String result = null;

        Document2 doc = document;
        if (null != doc) {
            EditingCommander commander = doc.getEditingCommander();
            try {
                float scale = state.scale;
                double W = w / scale;
                double H = h / scale;
                Pair2[] shape = null;
                if (null != hcf) {
                    shape = hcf.getShapeData(scale, (int)w, (int)h);
                }
                result = commander.insertImageBlockElement(null, null, (int)W, (int)H, shape, 1, 1, 0, false, 0,
                        (int)(x / scale), (int)(y / scale), keepAspectRatio, false);
                incrementImageBlockCount();
                Log.i("HtcEditorHelper", "insertImageBlock():" + W + "/" + H + "/" + result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "insertImageBlock()ERROR:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Remove a block element and refresh the area that owns it.
     * 
     * @param id
     *            Block element id.
     * @param visible
     *            Flag passed to the element's remove call.
     */
    public void setImageVisibility2(String id, boolean visible) {
        // The owning area id is read before the element is removed and is then used to refresh
        // that area. The image count is decremented only if every step succeeds.
        Document2 doc = document;
        if (null != doc && !TextUtils.isEmpty(id)) {
            AreaHelper helper = doc.getAreaHelper();
            try {
                BlockElement element = helper.getBlockElement(id);
                String area = element.owner();
                element.remove(visible);
                helper.getArea(area).refresh(true);
                decrementImageBlockCount();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "setImageVisibility()ERROR:" + e.getMessage());
            }
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100 and closes the stream even if compress fails. The
     * path is returned whether or not the write succeeded, so the result does not show failure.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        Log.i("HtcEditorHelper", "saveImage():" + bitmap.getWidth() + "/" + bitmap.getHeight());
        File mediaFile = new File(path);
        try {
            OutputStream stream = new FileOutputStream(mediaFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("HtcEditorHelper", "getBitmap():FileNotFoundException=" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("HtcEditorHelper", "getBitmap():IOException=" + e.toString());
        }

        if (AppConfig.debugMode) {
            Log.i("HtcEditorHelper", "saveImage():" + mediaFile.getPath());
        }

        return mediaFile.getPath();
    }

    /**
     * Scroll position of the selection converted to screen pixels, or -1 on failure.
     */
    public int getScrollPosition() {
        int result = -1;
        Document2 doc = document;
        if (null != doc) {
            SelectionHelper helper = doc.getSelectionHelper();
            float scale = webView.getCurrentScale();
            try {
                result = (int)(helper.getSelectionScrollPosition() * scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The point is converted to screen pixels in place on the returned pair. If the helper returns
     * null, the NullPointerException is caught and null is returned.
     */
    public Pair2<Integer> getTouchPosition() {
        Pair2<Integer> pair = null;
        Document2 doc = document;
        if (null != doc) {
            SelectionHelper helper = doc.getSelectionHelper();
            float scale = webView.getCurrentScale();
            try {
                pair = helper.getSelectionPoint();
                pair.first = (int)(pair.first * scale);
                pair.second = (int)(pair.second * scale);
                Log.i("HtcEditorHelper", "getTouchPos():" + pair.first + "/" + pair.second);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("HtcEditorHelper", "getTouchPos()ERROR:" + e.toString());
            }
        }
        return pair;
    }

    /**
     * Set selection to insertable area.
     * 
     * @return The id of insertable area.
     **/
    public String selectInsertableArea() {
        // Returns null when there is no document, the document is not loaded, or moving the
        // selection failed; in that last case getAreaId sees a null position.
        String insertableArea = null;
        SelectionPosition position = null;

        Document2 doc = document;
        if (null == doc) {
            Log.i("Lucy", "setSelectionToInsertableArea mDoc == null");
        } else if (!doc.isLoaded()) {
            Log.i("Lucy", "setSelectionToInsertableArea mDoc.isLoaded() == false");
        } else {
            SelectionHelper helper = doc.getSelectionHelper();

            try {
                helper.setSelectionToInsertableArea();
                position = helper.getSelectionPosition();
            } catch (Exception e) {
                Log.i("Lucy", "setSelectionToInsertableArea: " + e);
                e.printStackTrace();
            }

            insertableArea = getAreaId(position);
        }

        return insertableArea;
    }

    /**
     * Get area id.
     * 
     * @param position
     *            Selection position.
     * @return Area id.
     **/
    public String getAreaId(SelectionPosition position) {
        // The area holding the end of the selection is treated as the area id.
        String areaId = null;
        if (null == position || null == position.endId) {
            Log.e("Lucy", "setSelectionToInsertableArea p = null");
        } else {
            areaId = position.endId;
        }

        return areaId;
    }

    /**
     * Get cursor position, id, x, y.
     * 
     * @return Current cursor position.
     */
    public String getCursorPositionDetail() {
        // If the selection has no end area, it is first moved to the insertable area. The result
        // has the form containerId@startOffset@x@y with screen-pixel coordinates, for example
        // "c1@5@120@340". It is null if the position or the touch point is missing.
        String result = null;

        Document2 doc = document;
        if (null != doc && doc.isLoaded()) {
            SelectionHelper helper = doc.getSelectionHelper();

            SelectionPosition position = null;
            try {
                position = helper.getSelectionPosition();
                if (position.endId == null) {
                    helper.setSelectionToInsertableArea();
                    position = helper.getSelectionPosition();
                }
            } catch (Exception e) {
                Log.e("Lucy", "cannot get position detail: " + e);
                e.printStackTrace();
            }

            Pair2<Integer> touchPoint = getTouchPosition();
            if (null != position && null != touchPoint) {
                result = position.containerId + "@" + position.startOffset + "@" + touchPoint.first + "@"
                        + touchPoint.second;
            }
        }

        return result;
    }

    /**
     * Restore cursor position.
     * 
     * @param detail
     *            Cursor position string, format is
     *            "containerId@startOffset@first@second" of the touch point.
     * @return The second value of the touch point, or -1.
     */
    public int setCursorPositionDetail(String detail) {
        // Restores only the container and offset; the third field is not read. For "c1@5@120@340"
        // the selection moves to offset 5 in c1 and 340 is returned. With fewer than four fields,
        // the selection may already have moved before the parse fails, and -1 is returned.
        Log.i("Lucy", "setCursorPositionDetail begin");
        int xValue = -1;
        Document2 doc = document;
        if (null == doc) {
            return xValue;
        }

        if (null == detail) {
            Log.e("Lucy", "no current position");
        } else {
            String[] s = detail.split("@");
            SelectionHelper helper = doc.getSelectionHelper();
            try {
                helper.setSelectionPosition(s[0], Integer.parseInt(s[1]), null, 0);
                Log.i("Lucy", "setCursorPositionDetail end");
                xValue = Integer.parseInt(s[3]);
            } catch (NumberFormatException e) {
                Log.i("Lucy", "setCursorPositionDetail end exception");
                e.printStackTrace();
            } catch (Exception e) {
                Log.i("Lucy", "setCursorPositionDetail end exception");
                e.printStackTrace();
            }
        }
        return xValue;
    }

    /**
     * Returns false when there is no document or the query throws.
     */
    public boolean isModified() {
        boolean result = false;
        Document2 doc = document;
        if (null != doc) {
            try {
                result = doc.isModified();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns false on error as well; the exception is swallowed without logging.
     */
    public boolean isEmpty() {
        boolean result = false;
        Document2 doc = document;
        if (null != doc) {
            try {
                result = doc.isEmpty();
            } catch (Exception e) {

            }
        }
        return result;
    }

    public void setStatusListener(LoadCallback listener) {
        statusListener = listener;
    }

    /**
     * Get the cache entry.
     * 
     * @param sourceId
     *            Block's source id.
     * @return The EditorImage object.
     **/
    final EditorImage getCacheEntry(String sourceId) {
        // Returns the cached object itself, not a copy, so changes made through it are seen by
        // every other user of the cache.
        EditorImage image = null;
        synchronized (bitmapCache) {
            if (bitmapCache.containsKey(sourceId)) {
                image = bitmapCache.get(sourceId);
            }
        }
        return image;
    }

    /**
     * Get a copy of the cached bitmap.
     *
     * @param sourceId
     *            Block's source id.
     * @return Bitmap object.
     */
    public Bitmap getCachedBitmap(String sourceId) {
        // Copies the pixels into a new bitmap of the same size and config, so the caller owns the
        // copy and later recycling by removeCacheEntry does not affect it. Returns null for a
        // missing entry, a null bitmap, or a zero size.
        Bitmap bitmap = null;
        synchronized (bitmapCache) {
            if (bitmapCache.containsKey(sourceId)) {
                EditorImage image = bitmapCache.get(sourceId);
                if (null != image && null != image.bitmap && image.bitmap.getWidth() > 0 && image.bitmap.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(image.bitmap.getWidth(), image.bitmap.getHeight(), image.bitmap.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(image.bitmap, 0, 0, new Paint());
                }
            }
        }
        return bitmap;
    }

    /**
     * Add a bitmap into the cache.
     * 
     * @param sourceId
     *            Block's source id.
     * @param option
     *            The EditorImage object.
     **/
    public void putCacheEntry(String sourceId, EditorImage option) {
        // Replacing an existing entry does not recycle the old entry's bitmap.
        synchronized (bitmapCache) {
            bitmapCache.put(sourceId, option);
        }
    }

    /**
     * Remove an EditorImage from the bitmap cache.
     * 
     * @param sourceId
     *            Block's source id.
     **/
    public void removeCacheEntry(String sourceId) {
        // The bitmap is recycled unless the entry is still marked as loading; a loading entry is
        // only dropped from the map.
        synchronized (bitmapCache) {
            if (bitmapCache.containsKey(sourceId)) {
                EditorImage option = bitmapCache.get(sourceId);
                bitmapCache.remove(sourceId);
                if (!option.loading) {
                    option.bitmap.recycle();
                }
            }
        }
    }

    /**
     * Get size of bitmap cache.
     **/
    public int getCacheSize() {
        synchronized (bitmapCache) {
            return bitmapCache.size();
        }
    }

    /**
     * Restore selection position.
     * 
     * @param position
     *            Selection position.
     **/
    public void restoreSelectionPosition(SelectionPosition position) {
        // There is no null check here. A null document or position throws inside the try and is
        // only logged.
        try {
            document.getSelectionHelper().setSelectionPosition(position.containerId, position.startOffset, position.startId,
                    position.endOffset);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "restore exception:" + e);
        }
    }

    public void cleanModified() {
        Document2 doc = document;
        if (null != doc) {
            // Resets the document's modified flag, so isModified reports false until the next
            // edit.
            doc.cleanModified();
        }
    }

    /**
     * Turns "yyyy:MM:dd HH:mm:ss" into "yyyy-MM-dd". Input that fails to parse is returned
     * unchanged.
     */
    private String formatExifDate(String exifDateTimeText) {
        String result = exifDateTimeText;
        try {
            Date d = exifDateFormat.parse(exifDateTimeText);
            result = dateFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Convert image information to JSON object.
     * 
     * @param uri
     *            The url of image.
     * @param path
     *            The file system path where the image store.
     * @return image information in JSON object.
     */
    public JSONObject buildImageJson(String uri, String path, String videoPath, int width, int height, String placeName) {
        // The same uri goes under both "path" and "url". The EXIF tags are read from the file
        // path. The "cood" and "date" values come from the helpers below, and "video" is added
        // only when a video path is given.
        JSONObject json = new JSONObject();
        try {
            json.put("path", uri);
            json.put("url", uri);
            json.put("place", placeName);
            json.put("cood", getGpsCoordinateText(path));
            json.put("date", formatExifDate(getExifDateTime(path)));
            json.put("width", width);
            json.put("height", height);

            if (videoPath != null) {
                json.put("video", videoPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Parses an EXIF rational triple of degrees, minutes and seconds. For example,
     * "37/1,46/1,3000/100" gives 37 + 46/60 + 30/3600 = 37.775. The result passes through float,
     * so only about seven significant digits remain. Malformed text throws an unchecked exception
     * that the IOException handlers in the callers do not catch.
     */
    private double parseGpsCoordinate(String value) {
        String[] parts = value.split(",", 3);
        String[] fraction = parts[0].split("/", 2);
        Double degree = Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]);
        fraction = parts[1].split("/", 2);
        Double minutes = Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]);
        fraction = parts[2].split("/", 2);
        Double seconds = Double.valueOf(fraction[0]) / Double.valueOf(fraction[1]);
        double result = degree + minutes / 60 + seconds / 3600;
        return new Float(result).floatValue();
    }

    /**
     * Negates the value when the reference letter matches negativeRef, ignoring case. A null ref
     * leaves it positive, because equalsIgnoreCase(null) is false.
     */
    private double applyGpsRef(double coordinate, String ref, String negativeRef) {
        return negativeRef.equalsIgnoreCase(ref) ? -coordinate : coordinate;
    }

    /**
     * Get place name from a file.
     * 
     * @param path
     *            The system path of the file.
     * @return Exif place name of file.
     */
    final String getPlaceName(String path) {
        // Returns an empty result when either coordinate tag is missing, no address is found, or
        // the address has no locality. Geocoder lookups can block on the network, so this should
        // run off the UI thread.
        String result = "";
        try {
            ExifInterface exif = new ExifInterface(path);
            String value = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (null == value) {
                return result;
            }
            double longitude = applyGpsRef(parseGpsCoordinate(value),
                    exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF), "W");

            value = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            if (null == value) {
                return result;
            }
            double latitude = applyGpsRef(parseGpsCoordinate(value),
                    exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF), "S");

            Geocoder coder = new Geocoder(context, Locale.getDefault());
            // Only one result is requested, and its locality becomes the place name.
            List<Address> addresses = coder.getFromLocation(latitude, longitude, 1);
            if (null == addresses || addresses.size() <= 0) {
                return result;
            }

            Address address = addresses.get(0);
            if (null == address) {
                return result;
            }

            result = address.getLocality();
            if (result == null) {
                result = "";
            }

            if (AppConfig.debugMode) {
                Log.i("Lucy", result);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get GPS coordinate.
     * 
     * @param path
     *            The system path of the file.
     * @return Exif GPS coordinate text of file.
     */
    private String getGpsCoordinateText(String path) {
        // Latitude comes first, with five decimals in the default locale. For example, 37.775 and
        // -122.4194 give "37.77500,-122.41940". If either tag is missing, an empty result is
        // returned.
        String result = "";
        try {
            ExifInterface exif = new ExifInterface(path);
            String value = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (null == value) {
                return result;
            }

            double longitude = applyGpsRef(parseGpsCoordinate(value),
                    exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF), "W");
            value = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            if (null == value) {
                return result;
            }

            double latitude = applyGpsRef(parseGpsCoordinate(value),
                    exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF), "S");
            result = String.format("%.5f,%.5f", latitude, longitude);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get Exif date time.
     * 
     * @param path
     *            The system path of the file.
     * @return Exif date time of file.
     */
    private String getExifDateTime(String path) {
        // Raw EXIF DateTime string, or empty when the tag is absent or the file cannot be read.
        String result = "";
        try {
            ExifInterface exif = new ExifInterface(path);
            String value = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (null != value) {
                result = value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the capability getters below, this one returns false before the document has loaded.
     */
    public boolean hasInsertableArea() {
        boolean result = false;

        Document2 doc = document;
        if (null != doc) {
            if (!doc.isLoaded()) {
                Log.i("Lucy", "hasInsertableArea mDoc.isLoaded() == false");
            } else {
                result = insertableAreaSupported;
            }
        }

        return result;
    }

    /**
     * Returns true before the document has loaded or when there is none, and the stored flag after
     * that.
     */
    public boolean isSupportingAudioBox() {
        boolean result = true;

        Document2 doc = document;
        if (null != doc) {
            if (!doc.isLoaded()) {
                Log.i("Lucy", "isSupportingAudioBox mDoc.isLoaded() == false");
            } else {
                result = audioBoxSupported;
            }
        }

        return result;
    }

    /**
     * The insert methods branch on this getter, and the block counters only change while it is
     * true.
     */
    public boolean isSupportingInlineImage() {
        boolean result = true;

        Document2 doc = document;
        if (null != doc) {
            if (!doc.isLoaded()) {
                Log.i("Lucy", "isSupportingInlineImage mDoc.isLoaded() == false");
            } else {
                result = inlineImageSupported;
            }
        }

        return result;
    }

    /**
     * Same default-true rule before load as the other capability getters.
     */
    public boolean isSupportingInlineAudio() {
        boolean result = true;

        Document2 doc = document;
        if (null != doc) {
            if (!doc.isLoaded()) {
                Log.i("Lucy", "isSupportingInlineAudio mDoc.isLoaded() == false");
            } else {
                result = inlineAudioSupported;
            }
        }

        return result;
    }

    /**
     * Returns -1 unless a loaded document exists.
     */
    public int getSavedCursorPosition() {
        int result = -1;

        Document2 doc = document;
        if (null != doc && doc.isLoaded()) {
            result = savedCursorPosition;
        }

        return result;
    }

    /**
     * Load the template properties on a background thread.
     */
    public void initTemplateProps(boolean notify) {
        // In debug mode, a missing or unloaded document raises an exception; otherwise the call is
        // silently skipped. Each call starts a new thread rather than using the executor.
        Document2 doc = document;
        if (null == doc || !doc.isLoaded()) {
            if (AppConfig.debugMode) {
                throw new RuntimeException("initTemplateProps mDoc not load");
            }

            return;
        }

        Template template = document.getTemplate();

        // The loader gets this helper, the template and the notify flag, and runs apart from the
        // caller's thread.
        Thread t = new Thread(new TemplatePropsLoader(this, template, notify));
        t.start();
    }

    /**
     * Get the number of image block and zoe block.
     */
    public void loadBlockElementCounts() {
        // A single query fills both cached counts from the editable area. Missing keys count as
        // zero, and a failure leaves the previous values in place.
        try {
            AreaHelper helper = document.getAreaHelper();
            // The script keeps an element when it has no binding data or its stick value is not
            // true.
            String filter = "function(element) { var data = element.bindingData(); return !data || data['stick'] != true; }";
            JSONObject object = helper.getBlockElementNumber("htc-editableArea", filter);

            imageBlockCount = object.has("ImageBlockElement") ? object.getInt("ImageBlockElement") : 0;
            zoeBlockCount = object.has("ZoeBlockElement") ? object.getInt("ZoeBlockElement") : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get number of ImageBlockElement.
     * 
     * @param cache
     *            True if using cache, false if not using cache.
     * @return Number of ImageBlockElement.
     */
    public int getImageBlockCount(boolean cache) {
        // When cache is true and a count is known, the cached value is returned; otherwise the
        // document is queried and the cache refreshed. A failed query returns 0 and leaves the
        // cache unchanged.
        int count = 0;

        if (null != imageBlockCount && cache) {
            count = imageBlockCount;
        } else {
            try {
                // Filter out the stick image block
                String filter = "function(element) { var data = element.bindingData(); return !data || data['stick'] != true; }";
                AreaHelper helper = document.getAreaHelper();
                JSONObject object = helper.getBlockElementNumber("htc-editableArea", filter);
                imageBlockCount = object.has("ImageBlockElement") ? object.getInt("ImageBlockElement") : 0;
                count = imageBlockCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Get number of ZoeBlockElement.
     * 
     * @param cache
     *            True if use cache, false if not use cache.
     * @return Number of ZoeBlockElement.
     */
    public int getZoeBlockCount(boolean cache) {
        // Same caching rule as getImageBlockCount, but the query passes no filter.
        int count = 0;
        if (null != zoeBlockCount && cache) {
            count = zoeBlockCount;
        } else {
            try {
                AreaHelper helper = document.getAreaHelper();
                JSONObject object = helper.getBlockElementNumber("htc-editableArea", null);
                zoeBlockCount = object.has("ZoeBlockElement") ? object.getInt("ZoeBlockElement") : 0;
                count = zoeBlockCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * A null count starts at zero. It only grows while inline images are supported, so absolute
     * inserts in a loaded document without inline support leave it unchanged.
     */
    private void incrementImageBlockCount() {
        if (null == imageBlockCount) {
            imageBlockCount = 0;
        }

        if (true == isSupportingInlineImage()) {
            imageBlockCount += 1;
        }
    }

    private void incrementZoeBlockCount() {
        if (null == zoeBlockCount) {
            zoeBlockCount = 0;
        }

        if (true == isSupportingInlineImage()) {
            zoeBlockCount += 1;
        }
    }

    /**
     * Does nothing while the count is still unknown or inline images are unsupported.
     */
    public void decrementImageBlockCount() {
        if (null != imageBlockCount && true == isSupportingInlineImage()) {
            imageBlockCount -= 1;
        }
    }

    public void decrementZoeBlockCount() {
        if (null != zoeBlockCount && true == isSupportingInlineImage()) {
            zoeBlockCount -= 1;
        }
    }

    /**
     * Assertions are normally off at run time, so a key that is not found can return -1 here.
     */
    public int lookupAppValue(String key) {
        int result = LucyApplication.getResIdByKey(key);
        assert -1 != result;
        return result;
    }

    /**
     * Set the zoe record count.
     * 
     * @param count
     *            The zoe record count.
     */
    public void setZoeRecordCount(int count) {
        zoeRecordCount = count;
    }

    public int getAudioRecordCount() {
        return audioRecordCount;
    }

    /**
     * Get the zoe record count.
     * 
     * @return The zoe record count.
     */
    public int getZoeRecordCount() {
        return zoeRecordCount;
    }

    /**
     * Close the recorder for the current record id.
     */
    public void startRecording(boolean notify) {
        // Uses the id stored by recordAudio, which is null if no recording was started on this
        // helper.
        startRecordingWithId(notify, recordId);
    }

    public void startRecordingWithId(boolean notify, String id) {
        // notify and id are passed as the task's parameters. The single-thread executor makes this
        // wait behind any earlier recorder task.
        new RecorderStopTask(this).executeOnExecutor(executor, notify, id);
    }

    public void executeTask(AsyncTask task) {
        if (null != task) {
            // Runs the task with a null parameter array on the same executor, after any queued
            // recorder tasks.
            task.executeOnExecutor(executor, null);
        }
    }

    /**
     * The dialog cannot be cancelled. Yes hands the block id to the remove listener, and No only
     * closes it. As with any dialog, the context must be able to show one and the call must be on
     * the UI thread.
     */
    public void showAudioBrokenDialog(String id) {
        new AlertDialogBuilder(context).setTitle(R.string.dialog_tm_audio_broken_title)
                .setMessage(R.string.dialog_tm_audio_broken_msg)
                .setPositiveButton(R.string.dialog_button_yes, new RemoveBlockClickListener(this, id))
                .setNegativeButton(R.string.dialog_button_no, null).setCancelable(false).create().show();
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Returns false when the audio box is unsupported or the url query throws.
     */
    public boolean hasAudioUrl() {
        boolean result = false;
        Document2 doc = document;
        if (null != doc && isSupportingAudioBox()) {
            AudioBox audioBox = doc.getAudioBox();
            try {
                if (null != audioBox.url()) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reports the audio box's play mode, or false when it is unsupported or unavailable.
     */
    public boolean isAudioPlaying() {
        boolean result = false;

        Document2 doc = document;
        if (null != doc && isSupportingAudioBox()) {
            AudioBox audioBox = doc.getAudioBox();
            try {
                result = audioBox.isPlayMode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Stores the url, recorder and path for later handlers, stops block playback, and runs the
     * record task on a new thread. Nothing is stored when there is no document.
     */
    public void playAudio(URL url, String path, AudioCallback recorder) {
        Document2 doc = document;
        if (null != doc) {
            EventBridge eb = (EventBridge)doc;
            audioUrl = url;
            audioRecorder = recorder;
            recordPath = path;
            audioRecordCount += 1;
            if (null != blockController) {
                blockController.stop();
            }

            Thread backend = new Thread(new AudioRecordTask(this, doc, eb, url, recorder));
            backend.start();
        }
    }

    /**
     * The url, recorder and id are stored and block playback stops even without a document, in
     * which case the id is simply returned.
     */
    public String recordAudio(URL url, String id, AudioCallback recorder) {
        String result = null;

        audioUrl = url;
        audioRecorder = recorder;
        recordId = id;
        audioRecordCount += 1;
        if (null != blockController) {
            blockController.stop();
        }

        Document2 doc = document;
        if (null == doc) {
            result = recordId;
        } else {
            EventBridge eb = (EventBridge)doc;
            try {
                // Sends an updateRecord event with an empty payload to the block with this id.
                eb.sendEvent(recordId, "audioRecordBlockElement", "updateRecord", new JSONObject());
                // Without an audio box, the block is looked up as a link element and its title
                // changes to the recording message.
                if (!isSupportingAudioBox()) {
                    AreaHelper helper = doc.getAreaHelper();
                    LinkElement element = (LinkElement)helper.getBlockElement(id);
                    element.title(context.getResources().getString(R.string.recording_msg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These two hooks are replaced on every call and cleared by release.
            eb.setOnEventListener("audioRecordBlockElement", "getDuration", new GetDurationHandler(this));
            eb.setOnEventListener("audioRecordBlockElement", "requestStop", new StopRecordingHandler(this));

            result = recordId;
        }

        return result;
    }

    /**
     * Returns null when there is no document or the query throws.
     */
    public SelectionPosition getSelectionPosition2() {
        SelectionPosition pos = null;
        Document2 doc = document;
        if (null != doc) {
            SelectionHelper selection = doc.getSelectionHelper();
            try {
                pos = selection.getSelectionPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pos;
    }

    /** True while a text cursor stands in an area of the document. */
    public boolean isEditMode() {
        SelectionPosition pos = getSelectionPosition2();
        return pos != null && pos.endId != null;
    }

    public boolean isLandscape() {
        return context != null && context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * readFontMetrics has its own fallback, so this catch only runs when reading the selection
     * throws. It then stores size 16, width 4 and line height 32. The shared array is returned, so
     * callers see later updates.
     */
    public int[] getFontMetrics() {
        try {
            SelectionPosition position = document.getSelectionHelper().getSelectionPosition();
            fontMetric = readFontMetrics(position);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HtcHelper", "getFontSize()ERROR:" + e.toString());
            fontMetric[FontMetric.FONTSIZE.ordinal()] = 16;
            fontMetric[FontMetric.FONTWIDTH.ordinal()] = 4;
            fontMetric[FontMetric.LINEHEIGHT.ordinal()] = 32;
        }
        return fontMetric;
    }

    /**
     * Copies depth, columns and rows from the area's rect into the size, width and line-height
     * slots. Any failure stores the same fallback values, 16, 4 and 32.
     */
    public int[] readFontMetrics(SelectionPosition position) {
        try {
            String endId = position.endId;
            AreaHelper helper = document.getAreaHelper();
            LayoutRect box = helper.getArea(endId).rect();
            fontMetric[FontMetric.FONTSIZE.ordinal()] = box.depth;
            fontMetric[FontMetric.FONTWIDTH.ordinal()] = box.columns;
            fontMetric[FontMetric.LINEHEIGHT.ordinal()] = box.rows;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HtcHelper", "getFontSize()ERROR:" + e.toString());
            fontMetric[FontMetric.FONTSIZE.ordinal()] = 16;
            fontMetric[FontMetric.FONTWIDTH.ordinal()] = 4;
            fontMetric[FontMetric.LINEHEIGHT.ordinal()] = 32;
        }
        return fontMetric;
    }

    public AudioPlayer getBlockController() {
        return blockController;
    }

    /**
     * Passes the locale change to the document, unlike updateLocale, which only writes the
     * language and country values.
     */
    public void changeLocale() {
        Document2 doc = document;
        if (null == doc) {
            return;
        }

        doc.changeLocale();
    }
}
