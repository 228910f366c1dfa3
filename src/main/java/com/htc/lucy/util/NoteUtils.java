/*
 * Static helpers for the notes app: copying, reading, writing and MD5-hashing files, building file
 * names from titles, formatting dates, decoding and rotating bitmaps, styling window and
 * status-bar backgrounds, checking and explaining runtime permissions, and building share, export,
 * settings and move-service intents. initBaseDir must run before tmpDir or notesDir are read,
 * because both strings are built from baseDir. The status-bar methods work as a pair:
 * setupStatusBarTint installs a two-layer window background whose first layer carries an id, and
 * updateStatusBarBackground later swaps that layer. updateStatusBarBackground therefore needs a
 * window that setupStatusBarTint has already prepared. formatDateShort reuses the one static date
 * field instead of allocating a new one.
 */
package com.htc.lucy.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lib1.calendar.helper.SenseDateFormatter;
import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lib1.cc.theme.text.TextCaseResolver;
import com.htc.lib1.cc.view.tab.TabStrip;
import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.move.MoveFileService;
import com.htc.lucy.permission.PermissionActivity;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.sense.SenseFeature;
import com.htc.customization.config.CustomizationManager;
import com.htc.customization.config.CustomizationReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NoteUtils {

    /**
     * Root for the two path strings below. It is null when the class loads, so their initialisers
     * produce paths beginning with the text null; they only hold real paths after initBaseDir
     * rebuilds them.
     */
    private static File baseDir = null;
    
    public static String tmpDir = baseDir + "//LucyNotes/TMP";
    
    public static String notesDir = baseDir + "//LucyNotes";
    
    private static float scaleRatio = 0.6666667F;

    /**
     * Must be called before tmpDir or notesDir are read. It resolves baseDir from ResourceManager
     * and rebuilds both strings, since their field initialisers ran once while baseDir was still
     * null. Calling it again recomputes both from the current files directory.
     */
    public static void initBaseDir() {
        baseDir = new File(ResourceManager.getFilesDirPath());
        tmpDir = baseDir + "//LucyNotes/TMP";
        notesDir = baseDir + "//LucyNotes";
    }

    /**
     * Reads the System customization reader and returns its support_china_sense_feature flag. The
     * result is false when no reader is available or the key is absent.
     */
    public static boolean supportsChinaSenseFeature() {
        boolean supportChinaSenseFeature = false;
        CustomizationReader systemConfig = new CustomizationManager().getReader("System", 1, true);
        if (systemConfig != null) {
            supportChinaSenseFeature = systemConfig.readBoolean("support_china_sense_feature", false);
        }
        return supportChinaSenseFeature;
    }

    /**
     * Decides whether Google-backed features are offered and saves the answer with
     * LucyPreferences.setUseGDrive. The region from the System customization reader picks the
     * path: region 3 gives false; any other value of 0 or above gives true. A missing reader or
     * region (both read as -1), or any other negative value, falls through to a live Play Services
     * check. A null context returns false without saving anything.
     */
    public static boolean checkGooglePlayAvailable(Context context) {
        boolean output = false;
        if (context != null) {
            CustomizationReader systemConfig = new CustomizationManager().getReader("System", 1, true);
            int region = systemConfig != null ? systemConfig.readInteger("region", -1) : -1;
            if (3 == region) {
                if (AppConfig.debugMode) {
                    Log.d("Lucy", "For china sku");
                }
            } else if (region > 0) {
                output = true;
            } else if (region == 0) {
                output = true;
            } else {
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (AppConfig.debugMode) {
                    Log.d("Lucy",
                            (new StringBuilder()).append("GooglePlayServicesUtil.isGooglePlayServicesAvailable: ").append(code)
                                    .toString());
                }
                // The live check gives true only when an account of type com.google exists and the
                // Play Services result code is 0 or 2; any other code leaves output false.
                if (LucyAccounts.hasAuthenticatorType(context, "com.google")
                        && (code == 0 || code == 2)) {
                    output = true;
                }
            }
            LucyPreferences.setUseGDrive(context, output);
        }
        return output;
    }

    /**
     * Scales the bounds in options so the longer side becomes reqSize, without ever enlarging;
     * only outWidth and outHeight are read. Example: 4000x3000 with reqSize 1000 gives scale 0.25
     * and returns (1000, 750). With reqSize 5000 the scale of 1.25 is clamped to 1, returning
     * (4000, 3000). The casts to int truncate, so 0.3 times 1001 = 300.3 becomes 300.
     */
    public static Pair2<Integer> computeScaledSize(android.graphics.BitmapFactory.Options options,
            int reqSize) {
        float larger = options.outWidth <= options.outHeight ? ((float) (options.outHeight)) : ((float) (options.outWidth));
        float scale = ((float) (reqSize)) / larger;
        if (scale > 1.0F) {
            scale = 1.0F;
        }
        return new Pair2<>(Integer.valueOf((int) (scale * (float) options.outWidth)), Integer
                .valueOf((int) (scale * (float) options.outHeight)));
    }

    /**
     * Decodes the full-size image behind src through the content resolver, with default decode
     * options. It logs and returns null for a null uri, a null stream or undecodable data. An
     * IOException (a missing file included) or an OutOfMemoryError also gives null, so callers
     * need only a null check.
     */
    public static Bitmap decodeImageFromUri(Context context, Uri src) {
        Bitmap bmp = null;
        InputStream is;
        if (src == null) {
            Log.w("Lucy", "genImageFromUri: get null uri");
        } else {
            try {
                is = context.getContentResolver().openInputStream(src);
                if (is == null) {
                    Log.w("Lucy", (new StringBuilder()).append("insertImage: get null input, src = ").append(src).toString());
                } else {
                    try {
                        bmp = BitmapFactory.decodeStream(is, null, null);
                    } finally {
                        is.close();
                    }
                    if (bmp == null) {
                        Log.w("Lucy", (new StringBuilder()).append("insertImage: get null bmp, src = ").append(src).toString());
                    }
                }
            } catch (IOException e) {
                bmp = null;
                Log.e("Lucy", "insertImage: io exception");
            } catch (OutOfMemoryError e) {
                bmp = null;
                Log.e("Lucy", "insertImage: oom exception");
            }
        }
        return bmp;
    }

    /**
     * Resolves a filesystem path for image or video content. Every branch calls
     * getContentDataPath, so in effect any type starting with image/ or video/ is resolved,
     * including the three exact image types tested first. Other types, or a null mimeType or uri,
     * return null.
     */
    public static String getPathForMimeType(Context context, String mimeType, Uri uri) {
        String ret = null;
        if (mimeType != null && uri != null) {
            if (mimeType.equals("image/jpeg") || mimeType.equals("image/png")
                    || mimeType.equals("image/gif")) {
                ret = getContentDataPath(context, uri);
            } else if (mimeType.startsWith("image/*")) {
                ret = getContentDataPath(context, uri);
            } else if (mimeType.startsWith("video/") || mimeType.startsWith("image/")) {
                ret = getContentDataPath(context, uri);
            }
        }
        return ret;
    }

    /**
     * Returns the value of the _data column for a content uri, the decoded path of a file uri, or
     * null for any other scheme. For content uris only the first cursor row is used. A
     * RemoteException or an unknown column is printed and yields null.
     */
    private static String getContentDataPath(Context context, Uri uri) {
        String path;
        ContentProviderClient contentProv;
        Cursor cur;
        path = null;
        String scheme;
        String colName[] = {
            "_data"
        };
        if (uri != null) {
            scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                // An unstable client keeps this process running if the providing process dies;
                // such a failure arrives as a RemoteException, caught below, and the finally block
                // releases the client on every path.
                contentProv = context.getContentResolver().acquireUnstableContentProviderClient(
                        uri);
                cur = null;
                try {
                    cur = contentProv.query(uri, colName, null, null, "");
                    if (cur != null && cur.moveToNext()) {
                        path = cur.getString(cur.getColumnIndexOrThrow("_data"));
                        // Closing here and clearing cur stops the finally block from closing it a
                        // second time; on the exception paths the finally block closes it instead.
                        cur.close();
                        cur = null;
                    }
                } catch (RemoteException re) {
                    re.printStackTrace();
                } catch (IllegalArgumentException ill) {
                    ill.printStackTrace();
                } finally {
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                    contentProv.release();
                }
            } else if ("file".equals(scheme)) {
                String realPath = getFilePathFromUri(uri);
                if (!TextUtils.isEmpty(realPath)) {
                    path = realPath;
                }
            } else {
                Log.w("Lucy", (new StringBuilder()).append("getAttachmentPath: scheme = ").append(scheme).toString());
            }
        }
        return path;
    }

    private static String getFilePathFromUri(Uri uri) {
        String path;
        String scheme;
        if (uri == null) {
            path = null;
        } else {
            scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                path = Uri.decode(uri.toString().substring(scheme.length() + 3));
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Copies src onto dest. A directory is walked recursively, with each child copied to dest plus
     * separator plus its name; anything else is handed to copyFile. A null src or dest, or a src
     * that doesn't exist, returns without copying. An empty directory yields only the created dest
     * directory. An IOException from copyFile propagates, and children already copied stay in
     * place.
     */
    public static void copyFileOrDirectory(File src, File dest) throws IOException {
        long start = 0L;
        if (src == null || !src.exists() || dest == null) {
            return;
        }

        // The start time is taken only in trace mode; each recursive call for a subdirectory logs
        // its own elapsed time.
        if (AppConfig.traceMode) {
            start = System.currentTimeMillis();
        }

        Log.d("Lucy",
                (new StringBuilder()).append("Copy file from: ").append(src.getPath())
                        .append(", To: ").append(dest.getPath()).toString());

        // Creates dest and any missing parents as directories when dest is absent, so directory
        // children have a folder to be written into.
        if (dest != null && !dest.exists()) {
            dest.mkdirs();
        }

        File[] files;
        // listFiles returns null for a non-directory or on an I/O error. In that case the else
        // branch hands src to copyFile, which copies only regular files and otherwise does
        // nothing.
        if (src.isDirectory() && (files = src.listFiles()) != null) {
            for (File file : files) {
                File child = new File((new StringBuilder()).append(dest.getAbsoluteFile())
                        .append(File.separator).append(file.getName()).toString());
                if (file.isDirectory()) {
                    copyFileOrDirectory(file, child);
                } else {
                    copyFile(file, child);
                }
            }

        } else {
            copyFile(src, dest);
        }

        if (AppConfig.traceMode) {
            long time = System.currentTimeMillis() - start;
            Log.d("Lucy", (new StringBuilder()).append("Copy file time: ").append(time).toString());
        }
    }

    /**
     * Copies one regular file byte for byte. Nothing happens unless src exists and is a file and
     * dest is non-null. An existing dest is deleted first; a missing dest has its parent
     * directories created. An IOException from opening, reading or writing propagates after every
     * stream is closed by the nested finally blocks.
     */
    public static void copyFile(File src, File dest) throws IOException {
        long start = 0L;
        // Buffer of 0x80000 bytes (512 KiB), also used as the buffer size of both buffered
        // streams.
        byte buf[] = new byte[0x80000];
        InputStream inputstream;
        OutputStream outputstream;
        if (src != null && src.exists() && src.isFile() && dest != null) {
            if (AppConfig.traceMode) {
                start = System.currentTimeMillis();
            }
            Log.d("Lucy",
                    (new StringBuilder()).append("Copy file from: ").append(src.getPath())
                            .append(", To: ").append(dest.getPath()).toString());
            File parent = dest.getParentFile();
            if (dest.exists()) {
                dest.delete();
                Log.d("Lucy",
                        (new StringBuilder()).append("[deleted] delete file = ")
                                .append(hideFullPath(dest.getAbsolutePath())).toString());
            } else if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            inputstream = new FileInputStream(src);
            try {
                InputStream bufferedinputstream = new BufferedInputStream(inputstream, buf.length);
                try {
                    outputstream = new FileOutputStream(dest);
                    try {
                        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(outputstream,
                                buf.length);
                        try {
                            int i;
                            while ((i = bufferedinputstream.read(buf)) != -1) {
                                bufferedoutputstream.write(buf, 0, i);
                            }
                        } finally {
                            // Closing the buffered output flushes its last bytes into
                            // outputstream, so it has to close before outputstream does; the
                            // finally blocks close the streams in the reverse of their opening
                            // order.
                            bufferedoutputstream.close();
                        }
                    } finally {
                        outputstream.close();
                    }
                } finally {
                    bufferedinputstream.close();
                }
            } finally {
                inputstream.close();
            }
            if (AppConfig.traceMode) {
                long end = System.currentTimeMillis();
                Log.d("Lucy",
                        (new StringBuilder()).append("Copy file time: ").append(end - start)
                                .toString());
            }
        }

    }

    /**
     * Passes a non-empty list of paths to a new CentralizedDeletingThread, built with a fresh
     * NoteUtils instance, and starts it. Returns true once the thread is started, without waiting
     * for it. A null or empty list starts nothing and returns false.
     */
    public static boolean runInBackground(List<String> deletedPath) {
        if (deletedPath != null && deletedPath.size() > 0) {
            (new CentralizedDeletingThread(new NoteUtils(), deletedPath)).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single Date reused by formatDateShort, which sets its time on every call; the epoch value
     * given here is overwritten before any use.
     */
    private static Date date = new Date(0L);

    /**
     * Formats millis as a date. SenseDateFormatter is initialised and asked for a single-instant
     * range (start and end both millis) with template 16. That text is used only when
     * SenseFeature.isDateFormatEnabled is true, and it is upper-cased when isSenseEnabled.
     * Otherwise the system short date format for the context's locale is returned, never
     * upper-cased.
     */
    public static String formatDateTime(Context context, long millis) {
        SenseDateFormatter.init(context);
        int templateID;
        String dateStr;
        templateID = 16;
        StringBuffer text;
        text = new StringBuffer(SenseDateFormatter.formatDateRange(context, millis, millis, templateID));

        if (SenseFeature.isDateFormatEnabled(context).booleanValue()) {
            if (isSenseEnabled(context)) {
                dateStr = text.toString().toUpperCase();
            } else {
                dateStr = text.toString();
            }
        } else {
            java.text.DateFormat formatter = DateFormat.getDateFormat(context);
            dateStr = formatter.format(new java.util.Date(millis));
        }

        return dateStr;
    }

    /**
     * Formats millis as an abbreviated month, the day without a leading zero, a comma and a
     * four-digit year, upper-cased when isSenseEnabled. The shared static date has its time set
     * first and is then formatted.
     */
    public static String formatDateShort(Context context, long millis) {
        date.setTime(millis);
        if (isSenseEnabled(context)) {
            return DateFormat.format("MMM d, yyyy", date).toString().toUpperCase();
        }
        return DateFormat.format("MMM d, yyyy", date).toString();
    }

    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Starts the activity com.htc.showme.ui.Search inside packageName, passing searchStr as
     * EXTRA_SUBJECT. If no such activity exists, the ActivityNotFoundException is logged and
     * swallowed, and the caller gets no return value to tell it failed.
     */
    public static void launchShowMe(Activity activity, String searchStr, String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        ComponentName cn = new ComponentName(packageName, "com.htc.showme.ui.Search");
        intent.setComponent(cn);
        intent.putExtra("android.intent.extra.SUBJECT", searchStr);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Log.e("Lucy", "launchShowMe: packageName not found");
        }
    }

    /**
     * Asks the package manager which activities resolve an explicit intent for that search
     * activity in a fixed package; an empty result means false. Unlike isPackageInstalled, this
     * requires that exact activity, not only the package.
     */
    public static boolean isTipsAppInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("android.intent.action.VIEW");
        final ComponentName cn = new ComponentName("com.htc.guide", "com.htc.showme.ui.Search");
        intent.setComponent(cn);
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (list.size() <= 0) {
            Log.d("Lucy", "Tips & Help application does not exist.");
            return false;
        }
        return true;
    }

    /**
     * Returns whether the theme resolver asks for upper-case text; the date formatters here use it
     * to decide whether to upper-case their output.
     */
    public static boolean isSenseEnabled(Context context) {
        return TextCaseResolver.useUpperCase(context);
    }

    /**
     * Picks a MIME type from substrings anywhere in the lower-cased url, not only from its ending;
     * the first match in the order below wins. Example: PHOTO.JPG?x=1 becomes photo.jpg?x=1 and
     * returns image/jpg. A name ending in index.db returns application/json, and anything
     * unmatched returns text/html. url must be non-null, since toLowerCase is called on it
     * directly.
     */
    public static String getMimeType(String url) {
        String type;
        url = url.toLowerCase();
        if (url.contains(".html")) {
            type = "text/html";
        } else if (url.contains(".jpg")) {
            type = "image/jpg";
        } else if (url.contains(".png")) {
            type = "image/png";
        } else if (url.contains(".m4a")) {
            type = "application/x-audio";
        } else if (url.contains(".mp4")) {
            type = "video/mp4";
        } else if (url.contains(".css")) {
            type = "text/css";
        } else if (url.contains(".js")) {
            type = "application/javascript";
        } else if (url.contains(".gif")) {
            type = "image/gif";
        } else if (url.contains(".svg")) {
            type = "image/svg+xml";
        } else if (url.contains(".lucy")) {
            type = "application/x-lucy";
        } else if (url.contains(".zip")) {
            type = "application/zip";
        } else if (url.contains(".appcache")) {
            type = "text/cache-manifest";
        } else if (url.contains("index.db")) {
            type = "application/json";
        } else {
            type = "text/html";
        }
        return type;
    }

    public static boolean isNoteLocal(NoteRecord note) {
        return note != null && note.getCount() == 2 && note.getOrder() == 0;
    }

    /**
     * Makes a title usable in a file name. A null or empty title is replaced by the default note
     * title string. The characters + / ~ ! @ # $ % ^ & * { } ? < > : | " and backslash are
     * removed, and every dot becomes an underscore. Example: Trip.Notes: v2? becomes Trip_Notes
     * v2.
     */
    public static String buildSafeTitle(Context context, String title) {
        String safeTitle;
        if (TextUtils.isEmpty(title)) {
            safeTitle = context.getString(R.string.note_default_title);
        } else {
            safeTitle = title;
        }
        safeTitle = safeTitle.replaceAll("[+/~!@#$%^&*{}?<>:|\"\\/\\\\]", "");
        // Dots are replaced after the removal pass, so the title adds no dots of its own to the
        // name that buildFileName puts together.
        safeTitle = safeTitle.replaceAll("\\.", "_");
        return safeTitle;
    }

    /**
     * Builds a name from the cleaned title, the current time in milliseconds, an optional part
     * number and extName. It then shortens the title so the name fits in 255 bytes in the platform
     * default charset. Only -1 means no part; any other value, 0 included, adds a _partN suffix.
     */
    public static String buildFileName(Context context, String title, String extName, int part) {
        long timeStamp = System.currentTimeMillis();
        String safeTitle = buildSafeTitle(context, title);
        String fileName;
        if (part == -1) {
            // title_stamp.extName
            fileName = String.format(Locale.US, "%s_%d.%s", safeTitle, timeStamp, extName);
        } else {
            // title_stamp_part3.extName
            fileName = String.format(Locale.US, "%s_%d_part%d.%s", safeTitle, timeStamp, part,
                    extName);
        }

        // Example of the trim: a 250-character ASCII title, a 13-digit stamp and the extension txt
        // give 250 + 1 + 13 + 1 + 3 = 268 bytes, which is 13 over. So 13 title characters are
        // dropped, leaving exactly 255. A multi-byte character counts all its bytes, so dropping
        // one 3-byte character can leave the name up to 2 bytes under 255.
        byte[] bytes = fileName.getBytes();
        if (bytes.length > 255) {
            int titleLength = safeTitle.length();
            int num = bytes.length - 255;
            // Drop trailing title characters until the name fits in 255 bytes
            while (num > 0) {
                int lastIndex = safeTitle.length() - 1;
                int strWidth = safeTitle.substring(lastIndex).getBytes().length;
                safeTitle = safeTitle.substring(0, lastIndex);
                num -= strWidth;
            }
            // The tail after the title (underscore, stamp, part suffix and extension) is
            // reattached by cutting titleLength characters, the length of the untrimmed title,
            // from the front of the old name.
            fileName = safeTitle + fileName.substring(titleLength, fileName.length());
        }
        return fileName;
    }

    /**
     * Vibrates for 50 ms; a null context or a missing vibrator service does nothing.
     */
    public static void vibrateDevice(Context context) {
        if (context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        }
    }

    /**
     * Reads the whole file at path into memory in 4 KiB chunks. Any IOException, a missing file
     * included, is printed and null is returned; an empty file returns an empty array. Both
     * streams are closed in the finally block whatever happens.
     */
    public static byte[] readFileBytes(String path) {
        byte[] bytesRet = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
            byte[] buf = new byte[4096];
            for (int read = 0; -1 != (read = fis.read(buf));) {
                baos.write(buf, 0, read);
            }
            bytesRet = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesRet;
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state. A missing
     * connectivity manager, a null info array, or no connected entry gives false after logging.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService("connectivity");
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i] != null
                            && info[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        } else {
            Log.w("Lucy", "couldn't get connectivity manager");
        }
        if (AppConfig.debugMode)
            Log.v("Lucy", "network is not available");
        return false;
    }

    /**
     * @param path file path
     * @return file md5
     */
    public static String getFileMd5(String path) {
        // An empty or null path skips hashing and returns null; otherwise the result comes from
        // computeMd5, which is also null when the file can't be read.
        File file = null;
        String hash = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        }
        if (file != null) {
            hash = computeMd5(file);
        }
        return hash;
    }

    /**
     * Streams the file through an MD5 digest in 1 MiB chunks, so large files need not fit in
     * memory. The 16-byte digest is returned as 32 lowercase hex characters. Any exception, such
     * as a missing file, is printed and null is returned, with the stream closed in the finally
     * block.
     */
    private static String computeMd5(File file) {
        String hash = null;
        byte[] bytes;
        int read;
        FileInputStream fis = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            bytes = new byte[1048576];
            read = 0;
            while ((read = fis.read(bytes)) != -1) {
                md.update(bytes, 0, read);
            }
            bytes = md.digest();
            hash = toHexString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return hash;
    }

    /**
     * Renders each byte as two lowercase hex digits. The mask turns a signed byte into 0 to 255,
     * so byte -1 becomes 255, written ff. Values under 16 get a leading 0 because
     * Integer.toHexString drops it, so 10 gives 0a rather than a.
     */
    private static final String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(64);
        for (byte b : bytes) {
            int n = b & 0xff;
            if (n < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(n));
        }
        String hs = new String(sb);
        return hs;
    }

    /**
     * Formats millis relative to now. Today gives the SenseDateFormatter text, with flags picked
     * by is24HourFormat, and yesterday gives the yesterday string resource. Other times are
     * checked in order: after the week threshold below they show a weekday abbreviation with a
     * dot; from the start of the current year they show month and day; anything older is MM/dd/yy.
     * The result is upper-cased when isSenseEnabled.
     */
    public static final String formatRelativeDate(Context context, long millis) {
        String sb;
        Time time = new Time();
        time.set(System.currentTimeMillis());
        CharSequence smartDate = null;
        CharSequence dateFormat = null;

        // Today and yesterday are matched by comparing yy/MM/dd strings in the default time zone,
        // so the test is by calendar day rather than a 24-hour window; yesterday is taken as now
        // minus one day.
        String todayStr = (String) DateFormat.format("yy/MM/dd", System.currentTimeMillis());
        String yestodayStr = (String) DateFormat.format("yy/MM/dd",
                System.currentTimeMillis() - 0x5265c00L); // a day in millis
        String targetStr = (String) DateFormat.format("yy/MM/dd", millis);
        int currentYear = time.year;
        int currentWeekday = time.weekDay;
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        int text_flags = is24HourFormat ? 129 : 1;
        Calendar cal = Calendar.getInstance();
        // Start of the current year in local time: month 0, day 1, midnight.
        cal.set(currentYear, 0, 1, 0, 0, 0);
        long yearStart = cal.getTimeInMillis();

        long today = 86400000L;
        // Whole days since the epoch, counted in UTC because this is a plain division by the day
        // length.
        long time2 = System.currentTimeMillis() / today; // current time in day

        String st = SenseDateFormatter.formatDateRange(context, millis, millis, text_flags);
        StringBuilder dateString = new StringBuilder((CharSequence) st);

        if (targetStr.equals(todayStr) || targetStr.equals(yestodayStr)) {
            if (targetStr.equals(todayStr)) {
                sb = dateString.toString();
                if (isSenseEnabled(context)) {
                    sb = sb.toUpperCase();
                }
                return sb;
            }
            smartDate = context.getString(R.string.yesterday_string);
        } else {
            // The threshold is the UTC midnight (time2 - weekDay + 1) days after the epoch, with
            // weekDay counting Sunday as 0. Example: on a Wednesday (weekDay 3) at day number D,
            // it is the start of day D - 2, the Monday. Any later time that is neither today nor
            // yesterday, a future one included, shows as a weekday.
            if (currentWeekday != -1 && (time2 - currentWeekday + 1) * today < millis) {
                SimpleDateFormat sdf = new SimpleDateFormat("EE.");
                Date date1 = new Date(millis);
                dateFormat = sdf.format(date1);
            } else if (millis >= yearStart) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM.dd");
                Date dateObj = new Date(millis);
                dateFormat = sdf.format(dateObj);
            } else {
                dateFormat = DateFormat.format("MM/dd/yy", millis);
            }
        }
        // Uses the yesterday string if set, else the short format chosen above, else the Sense
        // text built earlier; the today case has already returned.
        dateString = smartDate != null ? new StringBuilder(smartDate)
                : dateFormat != null ? new StringBuilder(dateFormat) : dateString;

        sb = dateString.toString();
        if (isSenseEnabled(context)) {
            sb = sb.toUpperCase();
        }

        return sb;
    }

    /**
     * Returns the bitmap held by a BitmapDrawable directly. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size, with bounds set to fill that bitmap. Null gives
     * null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static int getThemeSizeSmall(Context context) {
        return ThemeColorResolver.getThemeColor(context, 6);
    }

    public static int getThemeBackgroundColor(Context context) {
        return ThemeColorResolver.getThemeColor(context, 8);
    }

    public static int getThemeColorPrimary(Context context) {
        return ThemeColorResolver.getThemeColor(context, 1);
    }

    /**
     * Status-bar setup for ordinary screens: setupStatusBarTint with reader mode off.
     */
    public static void setupStatusBar(Window window) {
        NoteUtils.setupStatusBarTint(window, false);
    }

    /**
     * Lays the window out behind a transparent status bar and gives it a two-layer background.
     * Layer 0, tagged status_bar_bkg_layer, fills the window with the theme background colour and
     * shows through the status bar. Layer 1 is the app background inset from the top by the status
     * bar height, and it is black when isReader is true. It ends by calling
     * updateStatusBarBackground, which swaps layer 0. A null window, context or resources returns
     * early without changes.
     */
    public static void setupStatusBarTint(Window window, boolean isReader) {
        if (window == null) {
            return;
        }

        Context context = window.getContext();
        Resources res = null;
        if (context != null) {
            res = context.getResources();
            if (res == null) {
                return;
            }
        } else {
            return;
        }

        ViewGroup viewGroup;
        // Lets the window draw behind the system bars, which setStatusBarColor needs in order to
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API 21, so older versions take the branch below
        // instead.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Transparent view covering the status bar area at the top of the decor view
            viewGroup = (ViewGroup) window.getDecorView();
            if (viewGroup != null && window.getContext() != null) {
                View padView = new View(window.getContext());
                // The height comes from the platform's status_bar_height dimension, or 0 when that
                // resource is missing.
                int navHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, navHeight);
                params.gravity = Gravity.TOP;
                padView.setLayoutParams(params);
                padView.setBackgroundColor(Color.TRANSPARENT);
                viewGroup.addView(padView);
            }
        }

        int bgColor = getThemeBackgroundColor(context);
        // Both layers load the same resource, which must be a ColorDrawable for these casts to
        // succeed. mutate gives each its own state, so setColor on one changes neither the other
        // nor any other user of that resource.
        ColorDrawable appBackground = (ColorDrawable) res.getDrawable(R.drawable.common_app_bkg);
        ColorDrawable statusBarBackground = (ColorDrawable) res.getDrawable(R.drawable.common_app_bkg);
        appBackground.mutate();
        statusBarBackground.mutate();
        statusBarBackground.setColor(bgColor);
        LayerDrawable ld = new LayerDrawable(new Drawable[] {
                statusBarBackground, appBackground
        });
        // Layer 1 starts status_bar_height pixels down, using the app's own dimension rather than
        // the platform one used for the padding view, which leaves layer 0 visible in the strip
        // behind the status bar.
        ld.setLayerInset(1, 0, res.getDimensionPixelSize(R.dimen.android_status_bar_height), 0, 0);
        if (isReader) {
            appBackground.setColor(Color.BLACK);
        }
        window.setBackgroundDrawable(ld);
        // The id has to be on layer 0 before updateStatusBarBackground runs, since that method
        // finds the layer by this id.
        ld.setId(/* status bar */
                0, R.id.status_bar_bkg_layer);

        // Called last because it reads the window background set just above and casts it to
        // LayerDrawable.
        updateStatusBarBackground(window, context.getResources().getConfiguration().orientation);
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Replaces the status_bar_bkg_layer layer of the decor view background, which must be the
     * LayerDrawable installed by setupStatusBarTint; the context must be an Activity for the cast
     * below. When theme drawable 0 exists, full-window mode in any non-landscape orientation uses
     * it, with bitmaps pinned to the top. Otherwise a solid theme background colour is used. With
     * no theme drawable, the layer is left as it is.
     */
    public static void updateStatusBarBackground(Window window, int currentOrientation) {
        if (window == null) {
            return;
        }

        Context context = window.getContext();
        Resources res = null;
        if (context != null) {
            res = context.getResources();
            if (res == null) {
                return;
            }
        } else {
            return;
        }

        LayerDrawable ld = (LayerDrawable) window.getDecorView().getBackground();

        Drawable activityBg = ThemeColorResolver.getThemeDrawable(context, 0);
        if (activityBg != null) {
            if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE
                    && isFullWindowMode((Activity) context)) {
                if (activityBg instanceof BitmapDrawable) {
                    BitmapDrawable bmpDrawable = (BitmapDrawable) activityBg;
                    bmpDrawable.setGravity(Gravity.TOP);
                }
                ld.setDrawableByLayerId(R.id.status_bar_bkg_layer, activityBg);
            } else {
                ColorDrawable bkgDrawable = new ColorDrawable(getThemeBackgroundColor(context));
                ld.setDrawableByLayerId(R.id.status_bar_bkg_layer, bkgDrawable);
            }
        }
    }

    /**
     * Sets theme drawable 1 as the tab strip background only in portrait full-window mode;
     * otherwise the background is left untouched. The strip's context must be an Activity for the
     * cast.
     */
    public static void applyBackgroundForView(TabStrip tabStrip) {
        if (tabStrip == null) {
            return;
        }

        Context context = tabStrip.getContext();
        if (context == null) {
            return;
        }
        int currentOrientation = context.getResources().getConfiguration().orientation;

        Drawable activityBg = ThemeColorResolver.getThemeDrawable(context, 1);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT
                && isFullWindowMode((Activity) context)) {
            tabStrip.setBackground(activityBg);
        }
    }

    /**
     * Picks an activity background. A null activity or null resources gives black. Theme drawable
     * 2 is used in portrait full-window mode when the theme supplies one; every other case gets a
     * solid theme background colour.
     */
    public static Drawable getActivityBackground(Activity activity, int currentOrientation) {
        if (activity == null) {
            return new ColorDrawable(Color.BLACK);
        } else {
            final Resources target = activity.getResources();
            if (target == null) {
                return new ColorDrawable(Color.BLACK);
            }
        }

        Drawable defaultBg = new ColorDrawable(getThemeBackgroundColor(activity));

        Drawable activityBg = ThemeColorResolver.getThemeDrawable(activity, 2);
        if (activityBg != null) {
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT
                    && isFullWindowMode(activity)) {
                return activityBg;
            }
        }

        return defaultBg;
    }

    /*
     * True below API 24, or when the activity runs at the stable density
     * outside multi-window mode.
     */
    public static boolean isFullWindowMode(Activity activity) {
        // The version check comes first, so isInMultiWindowMode and DENSITY_DEVICE_STABLE, both
        // added in API 24, are never reached on older versions. On newer versions a densityDpi
        // different from the stable density counts as not full-window.
        if (android.os.Build.VERSION.SDK_INT<=23
                || (activity.getResources().getConfiguration().densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE
                && !activity.isInMultiWindowMode())) {
            return true;
        }

        return false;
    }

    /**
     * Returns a rotated, filtered copy and recycles src, so callers must use only the returned
     * bitmap afterwards. A null src or a degree of 0 returns src unchanged and unrecycled.
     * Example: a 400x300 bitmap rotated by 90 comes back as 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        Bitmap bitmap = null;
        if (src != null && degree != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(src, 0, 0, (int) src.getWidth(),
                    (int) src.getHeight(), matrix, true);
            src.recycle();
        } else {
            bitmap = src;
        }
        return bitmap;
    }

    public static void resetDecodeOptions(android.graphics.BitmapFactory.Options options) {
        // Options are left unchanged.
    }

    /**
     * True when the package manager knows packageName; NameNotFoundException means it isn't
     * installed. An empty name or a null context returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void openMarketPage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Lucy", "open market ap failed");
        }
    }

    public static Intent createShareImagesIntent() {
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
    }

    public static Intent createShareTextIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    /**
     * Builds a send intent for one exported file, or returns null when subject or filePath is
     * empty. The file is exposed as a content uri from the app's FileProvider authority, which
     * throws IllegalArgumentException for a file outside that provider's configured paths. The
     * read-grant flag lets the receiving app open the uri.
     */
    public static Intent createExportIntent(Context context, String filePath, String subject) {
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(filePath)) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND).setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "NOTE Export");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.htc.lucy.fileprovider", new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /*
     * Replaces the notes directory prefix of a path with a short marker.
     */
    public static String hideFullPath(String originalPath) {
        // Shortens a path for logs; the result always starts with a space, and an empty input
        // gives only that space. If the path contains the relative notes directory, base plus
        // separator plus relative dir is replaced by ...[0] when the path starts with the base,
        // otherwise the data directory is. Other paths have the base replaced by ...[1]. Example:
        // with base /n and relative dir r, /n/r/a.html becomes a space followed by ...[0]/a.html.
        // If a ResourceManager call throws, the single space is returned.
        if (TextUtils.isEmpty(originalPath)) {
            Log.e("Lucy", "hideFullPath, originalPath is empty");
            return " ";
        }

        String simplePath = " ";
        try {
            String RelativeDir = ResourceManager.getRelativeNotesDir();
            String baseDir = ResourceManager.getLucyNotesDir();
            if (originalPath.contains(RelativeDir)) {
                if (originalPath.startsWith(baseDir)) {
                    simplePath += originalPath.replace(baseDir + File.separator
                            + RelativeDir, "...[0]");
                } else {
                    simplePath += originalPath.replace(ResourceManager.getLucyNotesDataDir(), "...[0]");
                }
            } else {
                simplePath += originalPath.replace(baseDir, "...[1]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simplePath;
    }

    /**
     * Above API 19 the result is true, and below it false. On API 19 only the release strings 4.4
     * and 4.4.2 are rejected; any other release string on 19 counts as supported.
     */
    public static boolean isSupportedAndroidVersion() {
        boolean isSupported = true;
        if (Build.VERSION.SDK_INT <= 19) {
            if (Build.VERSION.SDK_INT == 19) {
                String version = Build.VERSION.RELEASE;
                boolean result = (version.equals("4.4") || version.equals("4.4.2"));
                isSupported = !result;
            } else {
                isSupported = false;
            }
        }
        return isSupported;
    }

    private final static String[] kitKatVersions = {
        "4.4", "4.4.1", "4.4.2"
    };

    /**
     * Runtime permission checks exist only from API 23, so older versions, a null context or a
     * null array count as granted. Otherwise every permission must be granted, and the first
     * denial returns false. An empty array also returns false, because hasPermission is only set
     * inside the loop.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23 || context == null || permissions == null) {
            return true;
        }

        boolean hasPermission = false;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * True only when the platform asks for a rationale for every permission; one false answer
     * returns false. An empty array, a null argument or an API level below 23 returns true.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23 || activity == null || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the platform permission request; the outcome arrives later in the activity's
     * onRequestPermissionsResult with requestCode. Below API 23, or with a null activity or array,
     * it logs and returns false without asking.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions,
            int requestCode) {
        if (Build.VERSION.SDK_INT < 23 || activity == null || permissions == null) {
            Log.e("Lucy", "Misuse requestPermissions in lower than API 23");
            return false;
        }
        activity.requestPermissions(permissions, requestCode);
        return true;
    }

    /**
     * Shows a non-cancelable dialog titled with the app name, with the multiple-permission main
     * text and one OK button wired to onClickListener. A null argument or an empty text resource
     * shows nothing.
     */
    public static void showMultiplePermissionDialog(Context context,
            DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String mainContent = context.getResources().getString(
                R.string.multiple_permission_main_dialog_content);
        if (TextUtils.isEmpty(mainContent)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(mainContent)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Formats the single-permission main text with a description chosen by permission. Both
     * storage permissions share one description; camera, record audio, phone state, read calendar
     * and get accounts each have their own. Any other permission leaves content null, and no
     * dialog appears.
     */
    public static void showSinglePermissionDialog(Context context, final String permission,
            DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String content = null;
        String mainContent = context.getResources().getString(
                R.string.single_permission_main_dialog_content);
        if (TextUtils.isEmpty(mainContent) || TextUtils.isEmpty(permission)) {
            return;
        }

        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                content = String.format(mainContent, context.getResources()
                        .getString(R.string.permission_storage_description));
                break;
            }

            case Manifest.permission.CAMERA:
                content = String.format(mainContent, context.getResources().getString(
                        R.string.permission_camera_description));
                break;

            case Manifest.permission.RECORD_AUDIO:
                content = String.format(mainContent, context.getResources().getString(
                        R.string.permission_voice_recording_description));
                break;

            case Manifest.permission.READ_PHONE_STATE:
                content = String.format(mainContent, context.getResources().getString(
                        R.string.permission_phone_description));
                break;

            case Manifest.permission.READ_CALENDAR:
                content = String.format(mainContent,
                        context.getResources().getString(R.string.permission_calendar_description));
                break;

            case Manifest.permission.GET_ACCOUNTS:
                content = String.format(mainContent,
                        context.getResources().getString(R.string.permission_contact_description));
                break;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(content)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Same dialog shape as showMultiplePermissionDialog, but with the multiple-permission first
     * sub text.
     */
    public static void showMultiplePermissionFirstDialog(Context context,
            DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String subContent = context.getResources().getString(
                R.string.multiple_permission_first_sub_dialog_content);
        if (TextUtils.isEmpty(subContent)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(subContent)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Same permission-to-description mapping as showSinglePermissionDialog, applied to the first
     * sub text; a permission outside that list shows nothing.
     */
    public static void showSinglePermissionFirstDialog(Context context, String permission,
            DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String content = null;
        String subContent = context.getResources().getString(
                R.string.single_permission_first_sub_dialog_content);
        if (TextUtils.isEmpty(subContent) || TextUtils.isEmpty(permission)) {
            return;
        }

        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                content = String.format(subContent, context.getResources()
                        .getString(R.string.permission_storage_description));
                break;
            }

            case Manifest.permission.CAMERA:
                content = String.format(subContent, context.getResources().getString(
                        R.string.permission_camera_description));
                break;

            case Manifest.permission.RECORD_AUDIO:
                content = String.format(subContent, context.getResources().getString(
                        R.string.permission_voice_recording_description));
                break;

            case Manifest.permission.READ_PHONE_STATE:
                content = String.format(subContent, context.getResources().getString(
                        R.string.permission_phone_description));
                break;

            case Manifest.permission.READ_CALENDAR:
                content = String.format(subContent,
                        context.getResources().getString(R.string.permission_calendar_description));
                break;

            case Manifest.permission.GET_ACCOUNTS:
                content = String.format(subContent,
                        context.getResources().getString(R.string.permission_contact_description));
                break;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(content)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * Formats the second sub text with the app name. The close button only dismisses, and the
     * settings button runs onClickListener. Unlike the earlier dialogs this one stays cancelable
     * with back, but touching outside does not close it.
     */
    public static void showMultiplePermissionSecondDialog(Context context,
            DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String subContent = String.format(context.getResources().getString(
                R.string.multiple_permission_second_sub_dialog_content), context.getResources()
                .getString(R.string.app_name));
        if (TextUtils.isEmpty(subContent)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(subContent)
                .setNeutralButton(R.string.va_close, null)
                .setPositiveButton(R.string.dialog_button_setting, onClickListener)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Shortcut with no neutral or cancel listener, so the close button just dismisses.
     */
    public static void showSinglePermissionSecondDialog(Context context, String permission,
            DialogInterface.OnClickListener onClickListener) {
        // show single permission dialog with neutral listener
        showSinglePermissionSecondDialogWithNeutral(context, permission, onClickListener, null);
    }

    public static void showSinglePermissionSecondDialogWithNeutral(Context context, String permission,
            DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onNeutralClickListener) {
        // show single permission dialog with cancel listener
        showSinglePermissionSecondDialogWithCancel(context, permission, onClickListener,
                onNeutralClickListener, null);
    }

    /**
     * Builds the text from the permission's group label, lower-cased, and the app name, so it
     * works for any permission the package manager can resolve rather than a fixed list. It
     * returns without a dialog when either text, the app name, the permission or the group label
     * is empty. The close button runs onNeutralClickListener and a back-press cancel runs
     * onCancelListener; either may be null.
     */
    public static void showSinglePermissionSecondDialogWithCancel(Context context, String permission,
            DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onNeutralClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        String content = null;
        String subContent = context.getResources().getString(
                R.string.single_permission_second_sub_dialog_content);
        String appName = context.getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(subContent) || TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(permission)) {
            return;
        }

        String permissionGroup = getPermissionGroupLabel(context, permission);
        if (TextUtils.isEmpty(permissionGroup)) {
            return;
        }

        content = String.format(subContent, permissionGroup.toLowerCase(), appName);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        new AlertDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(content)
                .setNeutralButton(R.string.va_close, onNeutralClickListener)
                .setPositiveButton(R.string.dialog_button_setting, onClickListener)
                .setOnCancelListener(onCancelListener)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Returns 0.166 of the display width in its natural orientation: the current width at rotation
     * 0 or 180, the current height at 90 or 270. Example: a 1080-pixel edge gives (int) 179.28 =
     * 179.
     */
    public static int getScaledDisplayEdge(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
        Rect rect = new Rect();
        dis.getRectSize(rect);

        int edge = dis.getRotation() == Surface.ROTATION_0 || dis.getRotation() == Surface.ROTATION_180
                ? rect.width() : rect.height();
        return (int) (edge * 0.166F);
    }

    /**
     * Looks up the label of the group that permission belongs to, through its PermissionInfo. An
     * unknown permission throws NameNotFoundException, which is printed, and null is returned.
     * Null also comes back for a null context, an empty permission, a missing package manager, or
     * a group with no label.
     */
    public static String getPermissionGroupLabel(Context context, String permission) {
        PermissionInfo permissionInfo = null;
        PermissionGroupInfo permissionGroupInfo = null;
        String permissionGroupName = null;
        if (context == null || TextUtils.isEmpty(permission)) {
            return permissionGroupName;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return permissionGroupName;
        }

        try {
            permissionInfo = pm.getPermissionInfo(permission, 0);
            permissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);
            if (permissionGroupInfo != null && permissionGroupInfo.loadLabel(pm) != null) {
                permissionGroupName = permissionGroupInfo.loadLabel(pm).toString();
            } else {
                Log.e("Lucy", "permission group name is empty");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionGroupName;
    }

    /**
     * Starts PermissionActivity with the permissions under the extra KEY_PERMISSION_ARRAY; null
     * arguments start nothing.
     */
    public static void startPermissionActivity(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PermissionActivity.class);
        intent.putExtra("KEY_PERMISSION_ARRAY", permissions);
        context.startActivity(intent);
    }

    /**
     * Opens the system app-details settings page for this app's own package;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static DialogInterface.OnClickListener createDismissListener(Context context) {
        return new DeleteConfirmListener(context);
    }

    /**
     * Reads the whole file as text through FileReader's default charset in 128K-character chunks.
     * An empty path or a missing file returns null. An IOException while reading propagates after
     * the reader is closed. The buffer is presized to the file length in bytes, cast to int.
     */
    public static String readFileAsString(String filePath) throws java.io.IOException {
        File file = null;
        char[] buffer = new char[131072];
        StringBuffer stringBuffer = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        } else {
            return null;
        }

        if (file == null || !file.exists()) {
            return null;
        }

        long length = file.length();
        if (AppConfig.traceMode) {
            Log.d("Lucy", (new StringBuilder()).append("readFileAsString buffer size: ")
                    .append(length).toString());
        }
        stringBuffer = new StringBuffer((int) length);
        FileReader fileReader = new FileReader(file);
        try {
            // When ready reports false, as for an empty file, nothing is read and an empty string
            // is returned.
            if (fileReader != null && fileReader.ready()) {
                int charsRead;
                while ((charsRead = fileReader.read(buffer, 0, 131072)) != -1) {
                    stringBuffer.append(buffer, 0, charsRead);
                }
            }
        } finally {
            fileReader.close();
        }

        return stringBuffer != null ? new String(stringBuffer) : null;
    }

    /**
     * Replaces dest with content, written through FileWriter in the default charset in
     * 128K-character chunks. Null or empty content, or a null dest, returns without touching the
     * file, so an existing file keeps its old text. An existing dest is deleted first; otherwise
     * its parent directories are created. Write errors propagate after writer and reader are
     * closed.
     */
    public static void writeStringToFile(String content, File dest) throws IOException {
        if (TextUtils.isEmpty(content) || dest == null) {
            return;
        }

        long start = 0;
        if (AppConfig.traceMode) {
            start = System.currentTimeMillis();
        }

        Log.d(
                "Lucy",
                (new StringBuilder()).append("Write content, content length ")
                .append(content.length()).append(", To: ")
                .append(hideFullPath(dest.getPath())).toString());

        File parent = dest.getParentFile();
        if (dest.exists()) {
            dest.delete();
        } else if (!parent.exists()) {
            parent.mkdirs();
        }

        FileWriter writer = new FileWriter(dest);
        StringReader stringReader = new StringReader(content);
        char[] buff = new char[131072];
        int len = -1;
        try {
            while ((len = stringReader.read(buff, 0, 131072)) != -1) {
                writer.write(buff, 0, len);
            }

            writer.flush();
        } finally {
            writer.close();
            stringReader.close();
        }

        if (AppConfig.traceMode) {
            long time = System.currentTimeMillis() - start;
            Log.d("Lucy", (new StringBuilder()).append("Write content to file time: ")
                    .append(time).toString());
        }
    }

    /**
     * Requests a move of all notes; the -1 id plays no part, because only the one-note action
     * reads an id.
     */
    public static void triggerMoveFullNote(Context context) {
        triggerMoveService(context, -1, "com.htc.intent.action.MOVE_FULL_NOTE");
    }

    /**
     * Starts MoveFileService with action, limited to this app's package. For the one-note action
     * the id is attached as NOTE_ID and must be positive, or nothing starts; other actions send no
     * id. A null context or an empty action also starts nothing.
     */
    public static void triggerMoveService(Context context, int noteId, String action) {
        Log.d("Lucy", (new StringBuilder()).append("triggerMoveOneNote, action = ").append(action)
                .toString());
        if (TextUtils.isEmpty(action) || context == null) {
            Log.e("Lucy", "triggerMoveOneNote, action is empty or context is null");
            return;
        }

        Intent intent = new Intent(context, MoveFileService.class);
        if (action.equals("com.htc.intent.action.MOVE_ONE_NOTE")) {
            if (noteId > 0) {
                intent.putExtra(
                        "NOTE_ID", noteId);
            } else {
                Log.e("Lucy", "triggerMoveOneNote, action is empty or context is null");
                return;
            }
        }

        intent.setAction(action);
        intent.setPackage("com.htc.lucy");
        // From API 26, background service starts go through startForegroundService, and the
        // service must then call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}
