/*
 * Builds a self-contained HTML package of a note inside a workspace folder, in two phases. In the
 * first phase, setListener posts a PictureCaptureRunnable; renderPreview then renders the page
 * picture and copies the bundled assets. scheduleRender then posts an HtmlExportRunnable to the
 * document's host view, and collectFiles copies the referenced files, writes index.html and
 * resources.js, and hands the accumulated outputItems to listener.onFinished. In the second phase,
 * export gives a list of items to a worker thread, and processNext takes them one at a time,
 * converting videos, archives and small images. It holds the resources.js item back until the
 * queue is empty, then inlineHtml writes the collected imageData into it. The shared canceled flag
 * is checked between steps, and once it is set, each notify path deletes outputItems and the
 * workspace.
 */
package com.htc.lucy.exporter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.htc.doc.layoutEngine.api.Document2;
import com.htc.doc.layoutEngine.paging.PictureRenderer;
import com.htc.lucy.R;
import com.htc.lucy.bitmap.BitmapResizer;
import com.htc.lucy.datamodel.ZipUtility;
import com.htc.lucy.publisher.DrivePublisher;
import com.htc.lucy.publisher.PublishEnvironment;
import com.htc.lucy.publisher.PublishUrls;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.transcode.FrameSequenceWriter;
import com.htc.lucy.util.FileUtils;
import com.htc.lucy.util.NoteUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlExporter implements Exporter{

    private static final String TAG = HtmlExporter.class.getSimpleName();
    private final Context context;

    WebView webView;
    /**
     * Output folder; every generated or copied file is written under it. The short constructor
     * stores its format string here, and getFormat returns it.
     */
    private String workspace;
    /**
     * Held in portrait orientation by the full constructor, so x is the narrower side.
     */
    private Point pageSize;
    /**
     * Lower bound for the render height in renderPreview.
     */
    private int scale;

    private final ArrayList<String> localPaths = new ArrayList<String>();
    private final ArrayList<String> generatedFiles = new ArrayList<String>();
    /**
     * Filled by collectFiles before writeIndexHtml runs, which reads it to point .mp4 references
     * at their .jpg thumbnails.
     */
    private final ArrayList<String> videoPaths = new ArrayList<String>();

    /**
     * Maps an image file name to a data URI. encodeSmallImage fills it, and inlineHtml serializes
     * it into resources.js, so every image must be processed before the resource item.
     */
    private final JSONObject imageData = new JSONObject();
    /**
     * Set when processNext meets the RESOURCE item, and passed to inlineHtml once the queue is
     * empty.
     */
    private ExportItem lastResource = null;
    /**
     * Volatile so that cancel, called from any thread, is seen by the worker and UI steps; some
     * readers also take the lock.
     */
    volatile boolean canceled = false;
    private final Object lock = new Object();

    private String archiveSource = "";
    private String title;
    private String originalTitle = "";
    private boolean withArchive;
    private PackageInfo packageInfo;
    private List<ExportItem> files;
    private ProgressListener listener;
    private ExportListener callback;

    /**
     * Everything the first phase produces; passed to onFinished and deleted by cleanupIfCanceled
     * after a cancel.
     */
    final ArrayList<ExportItem> outputItems = new ArrayList<ExportItem>();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the exporter must
     * be built on a thread with a Looper.
     */
    Handler handler = new Handler();
    /**
     * Only its size is read here, written to resources.js as screenShotsSize at the time
     * writeResourcesJs runs.
     */
    final ArrayList<String> screenshots = new ArrayList<String>();
    /**
     * copyResource shrinks any image wider than this; the full constructor raises it to the page
     * width when that is larger.
     */
    float maxWidth = 1080;

    /**
     * Bundled images that addBundledAssets copies from the layoutEngine/style/image assets into
     * the workspace under the same names.
     */
    private static final String[] assetNames = new String[]{
            "htc_logo_b0749cb0-19ee-11e3-8ffd-0800200c9a66.png",
            "topbar_b0749cb0-19ee-11e3-8ffd-0800200c9a66.png",
            "bkg_b0749cb0-19ee-11e3-8ffd-0800200c9a66.jpg",
            "scribble_blog_company.png"
    };
    /**
     * Its host view runs HtmlExportRunnable, so collectFiles work starts on that view's thread.
     */
    private Document2 layoutHost;
    /**
     * Passed as the priority of every ExportItem created here.
     */
    int priority;

    /**
     * Sets only context, workspace and packageInfo; the page, view, document and title fields stay
     * unset.
     */
    public HtmlExporter(Context context, String format) {
        this.context = context;
        workspace = format;
        if(TextUtils.isEmpty(format)){
            Log.e(TAG, "Empty workspace");
        }
        try {
            // versionName from this is inserted into index.html by writeIndexHtml.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public HtmlExporter(Context context, WebView webView, String workspace, Point contentSize,
                        int scale, Document2 adapter, String archiveSource, String realTitle,
                        String title, int sortOrder, boolean withArchive) {
        this.context = context;
        this.webView = webView;
        this.workspace = workspace;
        this.pageSize = contentSize;
        this.scale = scale;
        layoutHost = adapter;
        priority = sortOrder;
        this.title = title;
        this.originalTitle = realTitle;
        this.archiveSource = archiveSource;
        this.withArchive = withArchive;
        // Swaps the sides in place on the caller's Point; for example, 1920x1080 becomes
        // 1080x1920.
        if(pageSize.x > pageSize.y){
            int tmp = pageSize.y;
            pageSize.y = pageSize.x;
            pageSize.x = tmp;
        }
        // For example, a 1440-wide page lifts maxWidth from 1080 to 1440, while a 720-wide page
        // leaves it at 1080.
        if(maxWidth < pageSize.x){
            maxWidth = pageSize.x;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFormat() {
        return workspace;
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
        // the export starts shortly after the listener is set
        postNextStep();
    }

    @Override
    public void export(List<ExportItem> list, ExportListener listener) {
        // The ExportListener receives the second-phase events, separate from the ProgressListener
        // used by the first phase.
        this.callback = listener;
        startWorker(list);
        // If cancel came first, the first-phase outputs are deleted at once, although the worker
        // has already been started.
        cleanupIfCanceled();
    }

    @Override
    public void cancel() {
        // The flag is set without the lock; volatile makes it visible, and running steps stop at
        // their next check.
        canceled = true;
        cleanupIfCanceled();
    }

    private void notifyProgress(int progress){
        if(listener != null) {
            listener.onProgress(progress);
        }
    }
    /**
     * notifyFailure reports to the progress listener and notifyError to the export callback. Both
     * call cleanup, which deletes files only after a cancel.
     */
    void notifyFailure(Exception e){
        if(listener != null) {
            listener.onError(e);
        }
        cleanupIfCanceled();
    }
    private void notifyComplete(){
        if(callback != null) {
            callback.onComplete();
        }
        cleanupIfCanceled();
    }
    void notifyItemReady(ExportItem item){
        if(callback != null) {
            callback.onItemExported(item);
        }
    }
    void notifyError(Exception e){
        if(callback != null) {
            callback.onError(e);
        }
        cleanupIfCanceled();
    }

    private void startWorker(List<ExportItem> list){
        // The list is kept, not copied; processNext removes from it, so the caller's list is
        // consumed.
        files = list;
        new Thread(new ExportRunnable(this)).start();
    }

    /**
     * Each handler calls processNext again when it succeeds, so the queue is drained by recursion
     * on the calling thread, one level per item. downloadVideo returns without recursing and
     * leaves continuation to the JpegEncodeCallback it installs.
     */
    final void processNext() {
        boolean quit;
        synchronized (lock) {
            quit = canceled;
        }
        // A cancel ends the chain with an empty Exception sent to the export callback.
        if (true == quit) {
            notifyError(new Exception());
            return;
        }
        // A null or empty list goes straight to inlineHtml with whatever lastResource holds.
        if(files != null && files.size() > 0){
            ExportItem item = files.get(0);
            files.remove(0);
            if(item.type == ExportType.VIDEO){
                // create a jpg for the video
                downloadVideo(item);
            }else if(item.type == ExportType.ARCHIVE){
                // pack to archive
                packArchive(item);
            }else if(item.type == ExportType.IMAGE){
                // encode small images to base64
                encodeSmallImage(item);
            }else if(item.type == ExportType.RESOURCE){
                // resource.js should be processed last
                lastResource = item;
                // Nothing is reported for this item yet; inlineHtml reports it after filling in
                // the images.
                processNext();
            }else {
                // not handled, just pass to next step: the item goes on as it is
                Log.e("Lucy", "unhandled: " + item.path);
                notifyItemReady(item);
                processNext();
            }
        }else{
            // all steps are done.
            inlineHtml(lastResource);
        }
    }
    /**
     * Reads resources.js, replaces the placeholder with the JSON of imageData and overwrites the
     * file. For example, {"a.png":"data:image/png;base64,..."} turns the line into var images =
     * {...};. Success reports the item and then completion; any failure goes to notifyError.
     */
    private void inlineHtml(ExportItem item) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(item.path);
            BufferedReader buf = new BufferedReader(new InputStreamReader(fis));
            String readStr = "";
            StringBuilder builder = new StringBuilder();
            String finalText = "";
            while ((readStr = buf.readLine()) != null) {
                // Lines are rejoined with \n, so the file's original line endings become \n.
                builder.append(readStr).append("\n");
            }
            buf.close();
            finalText = builder.toString();
            finalText = finalText.replace("<%=images%>",imageData.toString());

            //overwrite the resource file
            if(writeTextFile(finalText, item.path)){
                //success

                item.encoded = true;
                notifyItemReady(item);
                notifyComplete();
            }else{
                // write error
                notifyError(new Exception());
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            notifyError(e1);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            notifyError(e);
            return;
        }
    }

    /**
     * The threshold is 25600 bytes. A 10,000-byte /w/a.png is stored in imageData under the key
     * a.png and marked not visible; a file at or above the threshold stays a separate visible
     * file. Two images with the same final path segment share one key, and the later one replaces
     * the earlier.
     */
    private void encodeSmallImage(ExportItem item) {
        File file = new File(item.path);
        if(file.length() < 25600){
            // use base 64 and add to js
            item.visible = false;
            // Returns "" when the file can't be read, which gives an empty payload.
            String encoded = fileToBase64(item.path);
            String[] parts = item.path.split("/");
            String name = parts[parts.length -1];
            try {
                // item.fileName supplies the MIME part of the data URI.
                imageData.put(name, "data:" + item.fileName + ";base64," + encoded);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyError(e);
                return;
            }
        }else{
            // keep the original file
            item.visible = true;
        }
        item.encoded = true;
        notifyItemReady(item);
        processNext();
    }
    private void downloadVideo(ExportItem item) {
        String source = item.path;
        // For example, /s/clip.mp4 gives <workspace>/clip.jpg, the same name writeIndexHtml
        // substitutes into the page.
        String target = new File(workspace, toThumbnailName(source)).getAbsolutePath();
        FrameSequenceWriter writer = new FrameSequenceWriter();
        writer.setCallback(new JpegEncodeCallback(this, item));
        writer.start(null, null, source, target);
    }
    /**
     * Zips the folder into archive.lucy beside it. The ARCHIVE item from collectFiles is
     * <workspace>/archiveContent, so the zip lands at <workspace>/archive.lucy, the name
     * resources.js refers to.
     */
    private void packArchive(ExportItem item) {
        String parent = FileUtils.getParentPath(item.path);
        File archiveFile = new File(parent, "archive.lucy");
        try {
            ZipUtility.zipFolder(new File(item.path), archiveFile);
            // The item now points at the zip instead of the folder, and fileName holds its MIME
            // type.
            item.path = archiveFile.getCanonicalPath();
            item.encoded =true;
            item.visible = true;
            item.fileName = NoteUtils.getMimeType(item.path);
            notifyItemReady(item);
            processNext();
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(e);
        }
    }

    private String toThumbnailName(String originalPath) {
        int index = originalPath.lastIndexOf(".");
        int slash = originalPath.lastIndexOf("/");
        String name = originalPath.substring(slash + 1, index).replace("file://","") + ".jpg";
        return name;
    }

    private void postNextStep(){
        // Runs on the constructing thread's Looper after 300 ms.
        handler.postDelayed(new PictureCaptureRunnable(this),300);
    }

    void renderPreview(final WebView webView, Picture picture) {
        if(webView == null || picture == null){
            notifyFailure(null);
            return;
        }
        final String workspace = this.workspace;
        Point contentSize = pageSize;

        // ScreenshotSaver receives the rendered output, with this exporter's workspace, picture
        // and page size.
        PictureRenderer render = new PictureRenderer();
        render.setListener(new ScreenshotSaver(this, workspace,picture, contentSize));
        render.setDecorator(new NoOpRenderListener(this));

        try {
            // The height scales with the picture's width over 540: a 1080-wide picture with
            // contentSize.y 1920 gives 2*1920 = 3840, a 270-wide one 960.
            int max = Math.max(contentSize.y, scale);
            max = (int) (picture.getWidth() / 540f * max);
            render.render(picture, contentSize.x,contentSize.y * 1,max);
            // Progress reaches 50 once the render call returns; 100 is reported only by
            // collectFiles.
            notifyProgress(50);
            addBundledAssets();
            scheduleRender();
            return;
        } catch (Exception e) {
            notifyFailure(e);
            return;
        }
    }

    /**
     * Copies each bundled image into the workspace and lists it as an IMAGE item. The item is
     * added even if the copy failed, because copyResource only logs errors.
     */
    private void addBundledAssets() {
        for(String name : assetNames){
            String source = "file:///android_asset/layoutEngine/style/image/" + name;
            String des = this.workspace + "/" + name;
            copyResource(source, name);
            ExportItem item = new ExportItem(des, ExportType.IMAGE, true , priority);
            outputItems.add(item);
        }

    }



    /**
     * Writes a 400x400 JPEG at quality 80 into the workspace and again into a sibling folder whose
     * name has .export replaced by .file_share. For example, /n/x.export gives
     * /n/x.file_share/open_graph_thumb.jpg. Only the first copy is added to outputItems, and a
     * null or zero-width bitmap writes nothing.
     */
    void saveThumbnail(Bitmap bitmap) {
        boolean quit;
        synchronized (lock) {
            quit = canceled;
        }
        if (quit) {
            cleanupIfCanceled();
            return;
        }

        //for open graph
        String workspace = this.workspace;
        File file = new File(workspace, "open_graph_thumb.jpg");
        Bitmap scaled = scaleBitmap(bitmap,400, 400);
        FileOutputStream out = null;
        if (scaled != null) {
            try {
                out = new FileOutputStream(file);
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                ExportItem item = new ExportItem(file.getAbsolutePath(),
                        ExportType.THUMBNAIL, true, priority);
                outputItems.add(item);

                    String sharePath = workspace.replace(".export", ".file_share");
                    File shareFile = new File(sharePath);
                    shareFile.mkdirs();
                    FileOutputStream outPut2 = new FileOutputStream(sharePath + "/open_graph_thumb.jpg");
                    scaled.compress(Bitmap.CompressFormat.JPEG, 80, outPut2);
                    // Recycled only after both writes, since the second compress still needs the
                    // pixels.
                    scaled.recycle();
                    outPut2.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posting to the host view runs HtmlExportRunnable on that view's thread rather than the
     * caller's.
     */
    private void scheduleRender() {
        if (canceled) {
            cleanupIfCanceled();
            return;
        }
        Document2 adapter = layoutHost;
        adapter.getHostView().post(new HtmlExportRunnable(this, adapter));
    }

    /**
     * contentFiles maps a source URL to its path relative to the workspace. handwritings and
     * audios go into resources.js unchanged, and size is passed through to onFinished.
     */
    final void collectFiles(String html, int size, JSONObject contentFiles, JSONArray handwritings, JSONArray audios) {
        boolean quit;
        synchronized (lock) {
            quit = canceled;
        }
        if (quit) {
            cleanupIfCanceled();
            return;
        }
        // The note folder is copied so packArchive can later zip it; sortOrder 10 places it after
        // the page files.
        if(withArchive){
            String workspaceSecondary = workspace + "/archiveContent";
            FileUtils.copyDirectory(archiveSource, workspaceSecondary);
            ExportItem item = new ExportItem(workspaceSecondary, ExportType.ARCHIVE, false
                    , priority);
            item.sortOrder = 10;
            outputItems.add(item);
        }

        boolean success = true;
        Iterator<String> iter = contentFiles.keys();
        outter: while(iter.hasNext()){
            String key = iter.next();
            Log.i("Lucy", "absolutePath = " + key);
            if(key == null || key.isEmpty()){
                continue;
            }
            try {
                // Remote files are not copied, but they remain listed in resources.js through
                // contentFiles.
                if(!TextUtils.isEmpty(key) && key.startsWith("http")){
                    continue;
                }

                String relativePath = contentFiles.getString(key);
                Log.i("Lucy", "relativePath = " + relativePath);
                // Videos are not copied. They are queued for thumbnail creation and remembered so
                // the page can reference their .jpg.
                if(isVideoName(key)){
                    videoPaths.add(key);
                    ExportItem item = new ExportItem(key, ExportType.VIDEO,false
                            , priority);
                    item.sortOrder = 8;
                    outputItems.add(item);
                }else {
                    // normal files
                    copyResource(key, relativePath);
                    localPaths.add(this.workspace + "/" + relativePath);
                    File resource = new File(workspace + "/" + relativePath);
                    // copyResource only logs failures, so this check keeps a file that failed to
                    // copy out of the output.
                    if (resource.exists()) {
                        long fileSize = resource.length();
                        if(isImageName(relativePath)) {
                            // Uses the same 25600-byte threshold that encodeSmallImage applies in
                            // the second phase.
                            boolean encode = fileSize >= 25600;
                            ExportItem item = new ExportItem(resource.getAbsolutePath(), ExportType.IMAGE, encode, priority);
                            outputItems.add(item);
                        }else {
                            ExportItem item = new ExportItem(resource.getAbsolutePath(), ExportType.OTHER, true, priority);
                            outputItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
                // A bad entry stops the loop and ends the phase with notifyFailure.
                break outter;
            }
        }
        if(success){
            // index.html is written after the loop because writeIndexHtml reads videoPaths.
            success = writeIndexHtml(html);
            ExportItem index = new ExportItem(this.workspace + "/index.html", ExportType.HTML, true
                    , priority ,"article.html");
            index.sortOrder = 7;
            outputItems.add(index);

            if(success){
                success = writeResourcesJs(contentFiles, handwritings, audios);
                ExportItem item = new ExportItem(this.workspace + "/resources.js",
                        ExportType.RESOURCE, false, priority);
                item.sortOrder = 8;
                outputItems.add(item);
                if(success){
                    notifyProgress(100);
                }
            }
        }

        // Failure is reported with a null exception. On success, onFinished receives the live
        // outputItems list.
        if(false == success){
            notifyFailure(null);
        }else if (listener != null) {
            listener.onFinished(outputItems, size);
        }
    }

    /**
     * Matches the extension case-insensitively, so a.JPG counts as an image.
     */
    private boolean isImageName(String relativePath) {
        return relativePath.toLowerCase(Locale.US).endsWith(".jpg") ||
                relativePath.toLowerCase(Locale.US).endsWith(".png") ||
                relativePath.toLowerCase(Locale.US).endsWith(".gif") ||
                relativePath.toLowerCase(Locale.US).endsWith(".jpeg") ||
                relativePath.toLowerCase(Locale.US).endsWith(".bmp");
    }

    /**
     * Fills the layoutEngine/index.html template from assets and writes it to the workspace. Each
     * replace changes every occurrence of its marker. Because the article is inserted before the
     * script marker is replaced, a script marker inside the article would also receive index.js.
     */
    private boolean writeIndexHtml(String article){
        FileWriter fw = null;
        boolean success = false;
        try {
            BufferedReader buf = new BufferedReader(
                    new InputStreamReader(this.context.getAssets().open("layoutEngine/index.html")));
            String readStr = "";
            StringBuilder builder = new StringBuilder();
            String finalText = "";

            while ((readStr = buf.readLine()) != null) {
                builder.append(readStr).append("\n");
            }

            if(title == null){
                title = "";
            }
            // & must be escaped first. Otherwise the &lt; and &gt; just produced would become
            // &amp;lt; and &amp;gt;. title is escaped in place, so a second call would escape it
            // again.
            title = title.replace("&","&amp;").replace("<","&lt;").replace(">", "&gt;");
            originalTitle = originalTitle.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

            // index.js is inlined into index.html
            BufferedReader jsReader = new BufferedReader(
                    new InputStreamReader(this.context.getAssets().open("layoutEngine/source/index.js")));
            readStr = "";
            StringBuilder jsBuilder = new StringBuilder();
            while ((readStr = jsReader.readLine()) != null) {
                jsBuilder.append(readStr).append("\n");
            }
            jsReader.close();
            String js = jsBuilder.toString();


            PublishEnvironment env = PublishEnvironment.valueOf(
                    LucyPreferences.getUploadOption(context));
            String hostName;
            String manageUrl;
            // The host and management links come from the Drive publisher or the default URLs, for
            // the environment stored in preferences.
            if(LucyPreferences.isUseGDrive(context)) {
                hostName = DrivePublisher.getHostName(env);
                manageUrl = DrivePublisher.getHomeUrl(env);
            }else{
                hostName = PublishUrls.getHost(env);
                manageUrl = PublishUrls.getAuthorizeUrl(env);
            }
            finalText = builder.toString().replace("<!--Export.HtmlTitle-->", title)
                    .replace("<!--Export.HtmlOriTitle-->", originalTitle)
                    .replace("<!--Export.AppVersion-->", packageInfo.versionName)
                    .replace("<!--Export.HostDomain-->", hostName)
                    .replace("<!--Export.ManageUrl-->", manageUrl)
                    .replace("<!--Export.LangCode-->", Locale.getDefault().toString())
                    .replace("<!--Export.ClickHere-->", context.getResources().getString(R.string.export_click_here))
                    .replace("<!--Export.toManageYourHTCNote-->", context.getResources().getString(R.string.export_manage_note))
                    .replace("<!--Export.terms-->", context.getResources().getString(R.string.export_terms))
                    .replace("<!--Export.privacy-->", context.getResources().getString(R.string.export_privacy))
                    .replace("<!--Export.copyright-->", context.getResources().getString(R.string.export_copyright))
                    .replace("<!--Export.HtmlContent-->", article)
                    .replace("<!--Export.Index.JS-->", js);


            File file = new File(workspace, "index.html");

            String content = finalText;
            // videos are referenced by their jpg thumbnails
            for(String path : videoPaths){
                String[] parts = path.split("/");
                String name = parts[parts.length - 1];
                if( path.toLowerCase(Locale.US).endsWith(".mp4")){
                    content = content.replace(name, name.replace(".mp4", ".jpg"));
                }
            }
            fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            success = true;
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }

        return success;
    }

    /**
     * Writes resources.js; the images placeholder is filled in later.
     */
    private boolean writeResourcesJs(JSONObject json , JSONArray handwritings,JSONArray audios){
        boolean success = false;
        FileWriter fw = null;
        try {

            File file = new File(workspace, "resources.js");
            StringBuilder builder = new StringBuilder();
            builder.append(String.format(Locale.US,
                    "var handwriting = %s;\n", handwritings.toString()));
            builder.append(String.format(Locale.US,
                    "var audios = %s;\n", audios.toString()));
            builder.append(String.format(Locale.US,
                    "var screenShotsSize = %d;\n", screenshots.size()));
            builder.append(String.format(Locale.US,
                    "var resources = %s;\n", json.toString()));
            if(withArchive) {
                builder.append(String.format(Locale.US,
                        "var archive = \"archive.lucy\";\n"));
            }
            builder.append(String.format(Locale.US,
                    "var images = <%%=images%%>;"));

            String content = builder.toString();
            fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            success = true;
            generatedFiles.add(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Lucy", "failed to generating resource js " + e.getMessage());
            success = false;
        }finally {
            if(fw != null)
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close reports false even after a complete write.
                    return false;
                }
        }
        return success;
    }

    /**
     * Compares the text after the last dot ignoring case; a path without a dot is compared whole.
     */
    private boolean isVideoName(String path) {
        String[] parts= path.split("\\.");
        return parts[parts.length -1].equalsIgnoreCase("mp4");
    }

    /**
     * write text to the given file path
     */
    private boolean writeTextFile(String content, String path){
        FileOutputStream fos = null;
        boolean success = false;

        try {
            fos = new FileOutputStream(path);
            fos.write(content.getBytes());
            fos.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
        }

        return success;
    }

    /**
     * Copies into the workspace under the relative name des. The source is either an android_asset
     * URL read through AssetManager, or a URL that must convert to a file path. Errors are logged,
     * not thrown.
     */
    public void copyResource(String source, String des){
        if(source == null || des == null){
            return;
        }
        InputStream is = null;
        FileOutputStream outputStream = null;
        FileOutputStream outputStream2 = null;
        try {
            if(source.contains("android_asset")){
                is = context.getAssets().open(source.replace("file:///android_asset/", ""));
            }else {
                URL url = new URL(source);
                File file = new File(url.toURI());
                is= new FileInputStream(file);
            }

            File dirFile = new File(this.workspace + "/");
            dirFile.mkdirs();
            outputStream = new FileOutputStream(this.workspace + "/" + des);

            byte[] b = new byte[1024];
            int count = 0;
            while ((count = is.read(b)) != -1){
                outputStream.write(b, 0, count);
            }
            outputStream.close();
            is.close();

            String path = this.workspace + "/" + des;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            boolean hasAlpha = path.toLowerCase(Locale.US).endsWith(".png")
                    || path.toLowerCase(Locale.US).endsWith(".gif");
            // Keeps the aspect ratio at quality 75: 2160x1440 with maxWidth 1080 gives a ratio of
            // 0.5 and 1080x720. outWidth is -1 when the file can't be decoded, so non-images skip
            // this branch.
            if(options.outWidth > maxWidth){
                float radio = maxWidth / options.outWidth;
                BitmapResizer.resizeImage(context, path, path, (int) maxWidth,
                        (int) (radio * options.outHeight), hasAlpha, 75);
            }else if(path.toLowerCase(Locale.US).endsWith(".jpg")){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap != null){
                    //recompress to reduce quality
                    outputStream2 = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream2);
                    outputStream2.close();
                }
            }

        } catch (IOException e) {
            Log.e("Lucy", "failed to generate relative resources");
        } catch (URISyntaxException e) {
            Log.e("Lucy", "failed to generate relative resources for invalid url");
        } catch (IllegalArgumentException e) {
            Log.e("Lucy", "failed to generate relative resources:" + e);
        } finally {
            if(null != is)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (null != outputStream)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (null != outputStream2)
                try {
                    outputStream2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The result always has the requested size. The source is scaled to the target width while
     * keeping its aspect ratio, and whatever falls outside the canvas is cut off: a 1080x1920
     * bitmap into 400x400 is drawn 400x711, so only its top 400 rows show.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int instrinsicWidth, int instrinsicHeight) {
        if (bitmap != null && bitmap.getWidth() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            final Bitmap scaled = Bitmap.createBitmap(instrinsicWidth, instrinsicHeight,
                    Bitmap.Config.RGB_565);

            final Canvas canvas = new Canvas(scaled);
            canvas.drawBitmap(
                    bitmap,
                    new Rect(0, 0, width, height),
                    new Rect(0, 0, instrinsicWidth, (int) (instrinsicWidth
                            / (float) width * height)), new Paint());

            return scaled;
        }else{
            return null;
        }
    }
    /**
     * Keeps the aspect ratio: 1080x1920 scaled to 540 gives 540x960.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int height = (int) (width / (float) w * h) ;

        Bitmap scaled = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(bitmap,new Rect(0, 0, w, h),new Rect(0, 0, width, height), new Paint());

        return scaled;

    }

    /**
     * Returns the whole file as one Base64 line (NO_WRAP) so it fits inside a single JSON string,
     * or "" on failure.
     */
    public static String fileToBase64(String path) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            fis.close();
            return Base64.encodeToString(buff, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if(fis != null)
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }
        return "";
    }

    @Override
    public boolean isCancelled(){
        Log.i("", "htmlExporter isCanceled hash = " + this.hashCode());
        return canceled;
    }


    /**
     * Called from several notify paths and cancel, so the deletion may run more than once.
     */
    private void cleanupIfCanceled() {
        if(canceled){
                deleteFiles(outputItems,workspace);
        }
    }

    /**
     * Deletes every item's path, then the whole source folder. A null list deletes nothing, not
     * even the folder.
     */
    public static void deleteFiles(List<ExportItem> items, String sourceFolder) {
        if(items != null){
            for(ExportItem item : items){
                boolean result = FileUtils.deleteExportFile(item.path);
                Log.i("Lucy", String.format("delete %s with result %s", item.path, result + ""));
            }
            if(sourceFolder != null && !sourceFolder.isEmpty()){
                FileUtils.deleteExportFile(sourceFolder);
            }
        }
    }
}
