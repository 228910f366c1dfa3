/*
 * Deploys a site template to a publishing service and finds the site's index.db URL, site id and
 * link. deploySite runs startDeploy on a new thread, which first fetches site info with a version
 * check. A matching cloud version ends with onDeployed and no upload. A version mismatch
 * re-uploads the template without index.db, and most other load failures upload it in full.
 * Uploads copy the template assets into a local directory, turn each file into a PublishItem2, and
 * hand them to the ItemPublisher session. An expired-token response leads to re-authentication and
 * a rerun. cancel() stops the session, deletes the local copy and resets shared state under lock,
 * which also guards the callback.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HtcSharePublisher implements SiteDeployer {
    
    static final String TAG = HtcSharePublisher.class.getSimpleName();
    
    private final Context context;
    /**
     * Runs prepare, per-item upload and re-authentication; cancel() cancels it and then sets it to
     * null.
     */
    ItemPublisher session;
    private final AssetManager assets;
    private final String localVersion;
    /**
     * Guards cancelled, callback and the state reset in cancel(). Callbacks are null-checked and
     * invoked while holding it, so cancel() cannot clear callback between the check and the call.
     */
    final Object lock = new Object();
    /**
     * Set only by cancel() and never cleared in this class, so after a cancel every network fetch
     * in deploy() stops at its first checkCancelled().
     */
    boolean cancelled = false;
    /**
     * Files found in the local template copy. They are passed to session.prepare and then
     * published one by one, and cancel() clears them.
     */
    final ArrayList<PublishItem2> items = new ArrayList<PublishItem2>();
    
    /**
     * Sent as the AuthKey header on the site-info request; replaced by the refreshed token after a
     * successful re-authentication in startDeploy.
     */
    String authKey;
    
    /**
     * Filled by deploy(). It is created lazily there, replaced with a fresh instance by
     * startDeploy and nulled by cancel().
     */
    SiteDeployResult siteInfo;
    SiteDeployCallback callback;
    private String assetPath;
    /**
     * Local working directory under the app files directory. It is wiped and refilled on each
     * asset copy and deleted by cancel().
     */
    private final String rootDir = ResourceManager.getFilesDirPath() + "/SiteTemplate";

    /**
     * Milliseconds slept between site-info attempts, reported through onDeployed and reset to zero
     * by cancel().
     */
    long backoffTotal = 0;
    /**
     * Milliseconds from the start of deploy() to a successful fetch, accumulated across calls.
     */
    long totalTime = 0;
    
    private final ConnectivityManager connectivityManager;
    
    /**
     * Default endpoints; setEnvironment replaces both, passing them through ShareServiceHost.
     */
    private String baseUrl = "https://api.publisher.example";
    private String scribbleHost = "pages.publisher.example";

    /**
     * Gets the connectivity service, creates the item session with the account and token, and
     * reads the installed app version. That version is later compared with the version stored on
     * the server.
     */
    public HtcSharePublisher(Context context, String account, String authKey) {

        this.context = context;
        this.authKey = authKey;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.session = new ItemPublisher(context, account, authKey, true);
        this.assets = context.getAssets();

        // Falls back to "unknown" when the package lookup fails; that text then never equals a
        // real cloud version unless the server holds the same text.
        String ver = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ver = "unknown";
            e.printStackTrace();
        }

        localVersion = ver;
        
    }
    /**
     * Reports offline when there is no active network or it is not connected; deploy() uses this
     * to count failures that happen without a network.
     */
    private boolean isOffline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.isConnected() == false) {
            return true;
        }
        return false;
    }
    /**
     * Cancellation surfaces as a plain PublishException, which deploy() rethrows at once instead
     * of retrying.
     */
    private void checkCancelled() throws PublishException {
        synchronized(lock) {
            if (cancelled) {
                throw new PublishException();
            }
        }
    }

    /**
     * loadOnly true skips the preference cache, so this always goes to the server and always
     * checks the version.
     */
    public SiteDeployResult loadSiteInfo() throws PublishUploadException, PublishException,
            PublishFormatException, PublishCancelledException {
        return deploy(true, true);
    }

    /**
     * With loadOnly false, returns values cached in preferences when all three are present.
     * Otherwise it fetches from the server with up to three attempts. The four publish exception
     * types end the loop at once; any other exception is retried after a back-off sleep.
     */
    @Override
    public SiteDeployResult deploy(boolean loadOnly, boolean checkVersion) throws PublishUploadException,
            PublishException, PublishFormatException, PublishCancelledException {

        Logger2.logInfo(TAG, "start load site info");
        long start = System.currentTimeMillis();
        // The existing result object is reused, so fields from an earlier call stay until
        // overwritten.
        if (siteInfo == null) {
            siteInfo = new SiteDeployResult();
        }

        if (loadOnly == false) {
            siteInfo.indexDbPath = LucyPreferences.getPublishIndexDb(LucyApplication.getAppContext());
            siteInfo.siteId = LucyPreferences.getPublishSiteId(LucyApplication.getAppContext());
            siteInfo.siteLink = LucyPreferences.getPublishSiteLink(LucyApplication.getAppContext());
            // The empty branch is deliberate: if any cached value is missing, control falls
            // through to the network fetch below.
            if (TextUtils.isEmpty(siteInfo.indexDbPath) || TextUtils.isEmpty(siteInfo.siteId)
                    || TextUtils.isEmpty(siteInfo.siteLink)) {
            } else {
                return siteInfo;
            }
        }
        HttpPost postRequest;
        // Counts failures that happened while offline, independent of the attempt index.
        int empty = 0;
        for (int i = 0; i < 3; i++) {
            try {

                checkCancelled();

                postRequest = new HttpPost(baseUrl + "/HtcShare/Root/Get/");
                // The token is read from the field on every attempt, so a token replaced after
                // re-authentication is used on the next run.
                postRequest.addHeader("AuthKey", authKey);
                JSONObject jsonData = new JSONObject("{'sname': 'lucy'}");
                postRequest.setEntity(new StringEntity(jsonData.toString()));

                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpConnectionParams.setTcpNoDelay(defaultHttpClient.getParams(), true);
                // 3 * 60 * 1000 = 180000 ms, a three-minute limit for both connecting and each
                // socket read.
                HttpConnectionParams.setConnectionTimeout(defaultHttpClient.getParams(), 3 * 60 * 1000);
                HttpConnectionParams.setSoTimeout(defaultHttpClient.getParams(), 3 * 60 * 1000);
                HttpResponse httpResponse = defaultHttpClient.execute(postRequest);

                int resultCode = httpResponse.getStatusLine().getStatusCode();

                // The body is read and parsed before the status is checked, so a non-JSON body
                // throws JSONException and is retried by the generic catch.
                String payload = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonResult = new JSONObject(payload);

                // 200 builds the site paths, optionally checks the version and saves the result.
                // The other statuses are mapped to publish exceptions in the else branch.
                if (resultCode == 200) {

                    String hashcode = jsonResult.getString("root");
                    String path = jsonResult.getString("path");

                    // A trailing slash is stripped first, so path "site/abc/" gives siteId
                    // "site/abc" and an index URL ending "/site/abc/index.db", the same as for
                    // "site/abc".
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                        siteInfo.indexDbPath = "http://" + scribbleHost + "/" + path + "/index.db";
                    } else {
                        siteInfo.indexDbPath = "http://" + scribbleHost + "/" + path + "/index.db";
                    }
                    siteInfo.siteId = path;
                    siteInfo.siteLink = "http://" + scribbleHost + "/" +  path;
                    // The "root" field holds escaped JSON text; it is unescaped and parsed for
                    // "version". An empty root throws PublishCancelledException and a different
                    // version throws PublishFormatException. In both cases siteInfo's fields are
                    // already set but not saved to preferences.
                    if (checkVersion) {
                        if (TextUtils.isEmpty(hashcode)) {
                            Logger2.logInfo(TAG, "cloud version is empty, local ver:" + localVersion);
                            throw new PublishCancelledException();
                        } else {
                            hashcode = StringEscapeUtils.unescapeEcmaScript(hashcode);
                            JSONObject rootInfo = new JSONObject(hashcode);
                            String cloudVer = rootInfo.getString("version");
                            Logger2.logInfo(TAG, "cloud ver:" + cloudVer + ", local:" + localVersion);
                            if (localVersion.equals(cloudVer)) {
                            } else {
                                throw new PublishFormatException();
                            }
                        }
                    }
                    // start is taken before the loop, so totalTime also includes back-off sleeps
                    // from earlier failed attempts.
                    long end = System.currentTimeMillis();
                    totalTime += end - start;
                    // Saving all three lets a later deploy(false, …) return from preferences
                    // without a network call.
                    LucyPreferences.setPublishIndexDb(LucyApplication.getAppContext(), siteInfo.indexDbPath);
                    LucyPreferences.setPublishSiteId(LucyApplication.getAppContext(), siteInfo.siteId);
                    LucyPreferences.setPublishSiteLink(LucyApplication.getAppContext(), siteInfo.siteLink);
                    return siteInfo;
                } else {
                    Logger2.logWarn(TAG, "access " + baseUrl + "/HtcShare/Root/Get/ result code:" + resultCode);
                    Logger2.logWarn(TAG, "payload" + payload);
                    // A 400 whose body code is 200 becomes PublishUploadException, which
                    // startDeploy answers by re-authenticating. Any other 400 is a fatal
                    // PublishException. Every other non-200 status is PublishCancelledException,
                    // which startDeploy's generic catch turns into a first-time deploy.
                    if (resultCode == 400) {
                        int code = jsonResult.optInt("code");
                        if (code == 200) {// token expired
                            throw new PublishUploadException();
                        }
                        throw new PublishException();
                    } else {
                        throw new PublishCancelledException();
                    }
                }

            } catch (PublishUploadException tee) {
                // These four catches come before the generic one so that publish exceptions escape
                // the retry loop unchanged.
                throw tee;
            } catch (PublishException pe) {
                throw pe;
            } catch (PublishFormatException pfe) {
                throw pfe;
            } catch (PublishCancelledException pce) {
                throw pce;
            } catch (Exception e) {
                Logger2.logWarn(TAG, "fetch site info get exception !!");
                e.printStackTrace();
                // Failures while offline are counted; after two, the fetch stops with a
                // PublishException.
                if (isOffline()) {
                    empty++;
                }
                if (empty == 2 || i == 3) {
                    throw new PublishException(); // just stop
                }
            }
            // The wait is 1000 * (2^(i/2) + random value in [0,1)) ms. For example, i=0 gives
            // 1000–2000, i=1 about 1414–2414 and i=2 2000–3000. It also runs after the third
            // attempt, just before the final throw.
            double exp = ((double)i) / 2;

            try {
                long waitingTime = (long)(1000 * (Math.pow(2, exp) + Math.random()));
                // Added to backoffTotal before sleeping; an interrupted sleep is ignored and the
                // next attempt starts.
                backoffTotal += waitingTime;
                Logger2.logWarn(TAG, "Back-off fetch site info waiting time " + waitingTime + "ms");
                Thread.sleep(waitingTime);
            } catch (InterruptedException e) {
            }

        }

        // No attempt succeeded.
        throw new PublishException();

    }

    /**
     * Test and Development select the same development hosts. Unlisted values fall back to
     * production.
     */
    @Override
    public void setEnvironment(PublishEnvironment env) {
        switch (env) {
        case Production:
            baseUrl = "https://api.publisher.example";
            scribbleHost = "pages.publisher.example";
            break;
        case Staging:
            baseUrl = "https://api-stage.publisher.example";
            scribbleHost = "pages-stage.publisher.example";
            break;
        case Test:
            baseUrl = "https://api-dev.publisher.example";
            scribbleHost = "pages-dev.publisher.example";
            break;
        case Development:
            baseUrl = "https://api-dev.publisher.example";
            scribbleHost = "pages-dev.publisher.example";
            break;
        default:
            baseUrl = "https://api.publisher.example";
            scribbleHost = "pages.publisher.example";
            break;
        }
        // The chosen defaults go through ShareServiceHost, which gives the final API URL and pages
        // host.
        baseUrl = ShareServiceHost.apiUrl(baseUrl);
        scribbleHost = ShareServiceHost.pagesHost(scribbleHost);
        // The session gets the same environment. After cancel() the session is null, so only this
        // object's hosts change.
        if (session != null) {
            session.setEnvironment(env);
        }
        Logger2.logWarn(TAG, "end point:" + baseUrl + ", host:" + scribbleHost);
    }

    /**
     * Stores the asset path and callback before starting the worker, because startDeploy and
     * collectItems read them from the fields.
     */
    @Override
    public void deploySite(final String parent, final String title, String assetPath, SiteDeployCallback callback) {

        this.assetPath = assetPath;
        this.callback = callback;
        Logger2.logInfo(TAG, "site deploy, title:" + title + " ,parent:" + parent + " ,asset path:" + assetPath);
        // startDeploy runs on a new thread, so this returns at once and every outcome arrives
        // through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startDeploy(title, parent);
            }
        }).start();
    }

    /**
     * Tries loadSiteInfo first and only uploads when that does not succeed. Its catches split the
     * failures into fatal errors, re-authentication, root update and first-time deploy.
     */
    private void startDeploy(final String title, final String parent) {
        try {

            // A fresh result each run, so deploy() fills a new object instead of reusing values
            // from an earlier deploy.
            siteInfo = new SiteDeployResult();

            boolean rootUpdate = false;
            try {
                loadSiteInfo(); // always reload site info
                // Reached only when the cloud version matches: progress jumps to 100 and
                // onDeployed reports the timings without uploading anything.
                synchronized (lock) {
                    if (callback != null) {
                        callback.onProgress(100);
                        callback.onDeployed(siteInfo, totalTime, backoffTotal);
                    }
                }
                return;
            } catch (PublishException e) {
                // PublishException, including a cancellation, and PublishUploadException go to the
                // outer handlers.
                throw e;
            } catch (PublishUploadException e) {
                throw e;
            } catch (PublishFormatException pfe) {
                // A version mismatch means only the root files are re-uploaded.
                Logger2.logWarn(TAG, "blog root update needed!");
                rootUpdate = true;
            } catch (Exception e) {
                // Any other load failure, including PublishCancelledException for an empty root or
                // an unexpected status, leads to a first-time deploy.
                Logger2.logWarn(TAG, "error occurs, load site info failed");
                e.printStackTrace();
                rootUpdate = false;
            }

            // onStart is sent only when an upload is about to begin, never on the early onDeployed
            // path.
            synchronized (lock) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            if (rootUpdate) {
                Logger2.logInfo(TAG, "update root files");
                updateBlogRoot();
            } else {
                Logger2.logInfo(TAG, "start first time deploy");
                createBlogRoot(title, parent);
            }

        } catch (PublishException pe) {
            // A fatal error is reported once and then everything is torn down through cancel().
            pe.printStackTrace();
            synchronized (lock) {
                if (callback != null) {
                    callback.onError(pe);
                }
            }
            cancel();
        } catch (PublishUploadException te) {// resign and retry loadsiteInfo
            Logger2.logWarn(TAG, "[load siteinfo]resign permission needed");
            // Re-authenticates through the session. On success the new token replaces authKey and
            // startDeploy reruns on a new thread, starting again with loadSiteInfo. On failure the
            // error is reported and cancel() runs.
            session.start(context, new PrepareResultListener() {
                @Override
                public void onResult(PreprocessResult result) {
                    if (result.status != PreprocessStatus.OK) {
                        Logger2.logError(TAG, "[load siteinfo]resign permission fail");
                        if (result.error != null) {
                            result.error.printStackTrace();
                        }
                        synchronized (lock) {
                            if (callback != null) {
                                callback.onError(result.error);
                            }
                        }
                        cancel();
                    } else {
                        AuthResult authResult = (AuthResult)result;
                        authKey = authResult.authToken;
                        Logger2.logWarn(TAG, "[load siteinfo] update token, site deploy again");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startDeploy(title, parent);
                            }
                        }).start();
                    }
                }
            });

        } catch (Exception e) {
            // Any other exception from the upload path is reported, then state is torn down.
            e.printStackTrace();
            synchronized (lock) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
            cancel();
        }
    }

    /**
     * Passing false leaves index.db out of the uploaded files.
     */
    private void updateBlogRoot() {
        Logger2.logInfo(TAG, "update blog root");
        processItems(false);
    }

    /**
     * Passing true uploads every template file, including index.db; title and parent are only
     * logged here.
     */
    private void createBlogRoot(String title, String parent) {
        Logger2.logInfo(TAG, "create blog root, title:" + title + " ,parent:" + parent);
        processItems(true);
    }
    /**
     * Deletes depth-first so each directory is already empty when its own delete runs. listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It leaves both streams open; the caller
     * closes them.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        final byte[] buff = new byte[1024];
        int n = 0;
        while ((n = input.read(buff)) != -1) {
            output.write(buff, 0, n);
        }
    }

    /**
     * Rebuilds rootDir from the asset directory at path, one file per entry directly under it,
     * with no subfolders.
     */
    private void copyAssets(String path) {

        // The old tree is deleted first so files from an earlier template do not remain; mkdir
        // creates only this last directory level.
        final File localRoot = new File(rootDir);
        if (localRoot.exists()) {
            deleteTree(localRoot);
            localRoot.mkdir();
        } else {
            localRoot.mkdir();
        }

        String[] list = null;
        try {
            list = assets.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset listing failed, the directory stays empty, and collectItems later finds no
        // files.
        if (list == null) {
            return;
        }

        // An entry that fails to open or copy is logged and skipped, so it may leave a partial
        // file behind. Both streams are closed in finally whether or not the copy worked.
        for (String file : list) {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = assets.open(path + "/" + file);
                File dst = new File(localRoot, file);
                output = new FileOutputStream(dst);
                copyStream(input, output);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Copies the assets, then turns each regular file in rootDir into a PublishItem2 with a MIME
     * type taken from its name. Subdirectories are skipped.
     */
    private void collectItems(boolean isFirstTime) {
        Logger2.logDebug(TAG, "asset path:" + assetPath);
        copyAssets(assetPath);
        final File root = new File(rootDir);
        File[] files = root.listFiles();

        if (files == null) {
            return;
        }
        for (File f : files) {
            boolean add = false;
            // On an update, index.db is excluded, so only the other template files are
            // re-uploaded.
            if (isFirstTime) {
                add = !f.isDirectory();
            } else {
                add = !f.isDirectory() && !f.getName().equals("index.db");
            }
            if (add) {
                // siteInfo.siteId must already be set by deploy(); every item gets the same site
                // id.
                PublishItem2 item = new PublishItem2(f.getPath(), f.getName(),
                        NoteUtils.getMimeType(f.getName()), siteInfo.siteId);
                // Disabled items make PublishTask add a "Cache-Control: no-cache" field and a
                // matching policy condition.
                item.enabled = false;
                items.add(item);
            }
        }
    }

    /**
     * Collects the files, builds one target, then prepares and publishes. If prepare needs
     * re-authentication, RootDeployCallback takes over with the same target and count.
     */
    private void processItems(boolean isFirstTime) {

        Logger2.logInfo(TAG, "start process items");
        collectItems(isFirstTime);

        final PublishTarget target = new PublishTarget();
        // The folder id is the current time in milliseconds as a decimal string, e.g.
        // 1234567890123 becomes "1234567890123".
        target.folderId = String.format("%d", System.currentTimeMillis());

        final int count = items.size();

        try {// prepare

            // With no files to publish, TaskAbortException aborts before anything is sent to the
            // session.
            if (count == 0) {
                throw new TaskAbortException(this);
            }

            // prepare must run before any item is published; both use the same target and item
            // list.
            session.prepare(target, items);
            publishItems(count, target);

        } catch (PublishUploadException tee) {
            Logger2.logWarn(TAG, "[root deploy]resign needed");
            // Only prepare can raise this here, because publishItems catches its own exceptions.
            session.start(context, new RootDeployCallback(this, target, count));

        } catch (Exception e) {
            // Other failures, including the abort for an empty list, are reported once and
            // followed by cancel().
            e.printStackTrace();

            synchronized (lock) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
            cancel();
        }
    }

    /**
     * Queues every item on the session, each with its own PublishItemCallback that shares the
     * total count and target.
     */
    void publishItems(int count, final PublishTarget target) {
        for (PublishItem2 item : items) {
            try {
                session.publishItem(item, new PublishItemCallback(this, count, target));
            } catch (Exception e) {
                // The first item that cannot be queued reports the error, cancels everything and
                // stops the loop, so later items are never queued.
                Logger2.logError(TAG, "error when publish, stop!");
                callback.onError(e);
                e.printStackTrace();
                cancel();
                break;
            }
        }
    }

    /**
     * Cancels the session, deletes the local template copy, then resets shared state under lock.
     * cancelled stays true afterwards.
     */
    @Override
    public void cancel() {
        // A failure in the session's cancel is only logged, so the file cleanup and state reset
        // still run.
        try {
            if (session != null) {
                session.cancel();
            }
            session = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dst = new File(rootDir);
        if (dst.exists()) {
            deleteTree(dst);
        }
        // These resets happen together under lock, so a callback invocation that holds the lock
        // sees either the old state or the cleared state, never a mix.
        synchronized (lock) {
            cancelled = true;
            siteInfo = null;
            assetPath = null;
            items.clear();
            callback = null;
            backoffTotal = 0;
            totalTime = 0;
        }
    }

}
