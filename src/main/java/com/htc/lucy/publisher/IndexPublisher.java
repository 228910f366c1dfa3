/*
 * Keeps an in-memory post index, inherited from ArticleIndex, in step with a JSON index published
 * at a URL, using the HTTP ETag header as a version check. setToken takes the URL and reloads a
 * local cache file that holds the etag and the index, and fetchPosts can refetch the index and
 * replace it when the server's ETag differs. publishPost adds the entry, then publishIndex
 * re-reads the server ETag, writes index.db and the cache, and hands the file to the ItemPublisher
 * for upload. An ETag mismatch makes publishPost refetch and try again, for up to three rounds.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the post index in sync with the published 'index.db' and publishes changes to it.
 */
public class IndexPublisher extends ArticleIndex {

    static final String TAG2 = IndexPublisher.class.getSimpleName();

    /**
     * Package-visible so IndexUploadListener and PreprocessRetryTask can reach it after an upload
     * or a repeated prepare.
     */
    final ItemPublisher preprocessor; // prepares and uploads the index file
    private String indexUrl; // URL of the published index
    /**
     * Replaced after each fetch of a changed index and stored in the cache file; publishIndex only
     * goes ahead while the server's ETag equals it.
     */
    private String etag = ""; // etag of the locally known index

    private final ConnectivityManager connectivityManager;
    private final Random random; // used to generate new post IDs

    /**
     * Constructor.
     * @param context Android application context
     * @param uid
     * @param token
     */
    public IndexPublisher(Context context, String uid, String token) {
        // context is declared in ArticleIndex; PreprocessCallback and PreprocessRetryTask later
        // cast it to PublishService.
        this.context = context;
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        random = new Random();
        preprocessor = new ItemPublisher(context, uid, token, true);
    }

    /**
     * Checks if network is unavailable.
     * Assumes the caller already has the permission 'android.permission.ACCESS_NETWORK_STATE'.
     * @return true if there is no connected network, otherwise, false
     */
    private boolean isOffline() {
        NetworkInfo ns = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all, which counts as offline just
        // like a network that is known but not connected.
        return ns == null || !ns.isConnected();
    }

    @Override
    public void setToken(String token) {
        assert(token != null);
        clearIndex();
        // The token is used as the index URL that fetchIndex and verifyPublishedEtag request.
        indexUrl = token;
        if (indexUrl != null)
            loadIndexFromCache();
    }

    @Override
    public void setEnvironment(PublishEnvironment environment) {
        preprocessor.setEnvironment(environment);
    }

    /**
     * Loads the cached index JSON from the index directory.
     */
    private void loadIndexFromCache() {
        FileInputStream fis = null;
        try {
            // The cache is a JSON object with an "etag" string and a "root" object, as
            // saveIndexCache writes it; read and parse failures are only printed, so a missing
            // cache file just means nothing is loaded.
            File file = getCacheFile();
            fis = new FileInputStream(file);
            byte[] data = new byte[(int)file.length()];
            fis.read(data);
            String str = new String(data, "UTF-8");
            JSONObject jroot = new JSONObject(str);
            etag = jroot.getString("etag");
            loadFromJson(jroot.getJSONObject("root"));
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File getCacheFile() {
        // The cache (index.dbcache) and the upload copy (index.db) both live in the directory
        // returned by getIndexDir.
        String path = String.format("%s/index.dbcache", getIndexDir());
        File file = new File(path);
        return file;
    }

    private File getIndexDbFile() {
        String path = String.format("%s/index.db", getIndexDir());
        File file = new File(path);
        return file;
    }
    
    /**
     * Unlike saveIndexCache, write failures here are rethrown as RuntimeException, so publishIndex
     * stops before it updates the cache or uploads.
     */
    private void writeIndexDb(JSONObject indexJson) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(getIndexDbFile());
            fw.write(indexJson.toString());
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the index JSON together with its etag as a cache in the index directory.
     */
    private void saveIndexCache(JSONObject root) {
        Writer writer = null;
        try
        {
            File dstf = new File(getIndexDir());
            if (!dstf.exists())
                dstf.mkdir(); // ensure the dir is created before file to write
            JSONObject jroot = new JSONObject();
            // The stored etag is the field's current value, so callers must set etag first, as
            // fetchIndex does.
            jroot.put("etag", etag);
            // A null root falls back to toJson; both callers pass the JSON they have just loaded
            // or built.
            if (root != null)
                jroot.put("root", root);
            else
                jroot.put("root", toJson());
            // Written as UTF-8, matching the decoding in loadIndexFromCache.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getCacheFile()), "UTF-8"));
            writer.write(jroot.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Fetches the index from the server and loads it into memory when its etag changed,
     * retrying with back-off on errors.
     */
    private void fetchIndex() {
        if (indexUrl != null) {
            int try_count = 0;
            int retry_count = 0;
            // Up to ten attempts: a 404 ends the fetch by rethrowing PublishCancelledException to
            // the caller, while other failures, including any non-200 status, back off and retry.
            while (try_count < 10) {
                HttpGet request= new HttpGet(indexUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(request);
                    if(response.getStatusLine().getStatusCode() == 404){
                        throw new PublishCancelledException();
                    }
                    else if(response.getStatusLine().getStatusCode() != 200){
                        throw new ServerErrorException();
                    }
                    Log.i(TAG2, "local index etag: '"+etag+"'");
                    HeaderIterator hi = response.headerIterator("ETag");
                    String cloud_etag;
                    if (hi.hasNext())
                        cloud_etag = ((Header) hi.next()).getValue();
                    else
                        cloud_etag = "";
                    Log.i(TAG2, "cloud index etag: '"+cloud_etag+"'");
                    // The body is only downloaded and parsed when the ETag differs; an equal ETag
                    // leaves the in-memory index untouched.
                    if (!cloud_etag.equals(etag)) {
                        String str = EntityUtils.toString(response.getEntity(), "UTF-8");
                        JSONObject jroot = new JSONObject(str);
                        loadFromJson(jroot);
                        // Set only after loadFromJson succeeds and before saveIndexCache, which
                        // writes this new value next to the JSON.
                        etag = cloud_etag;
                        saveIndexCache(jroot);
                        if(context != null){
                            Intent intent = new Intent("com.htc.lucy.ACTION_PUBLISH_CACHE_SYNC_DONE");
                            context.sendBroadcast(intent);
                        }
                    }
                    // Reached whether or not the index changed; an exception here is handled like
                    // a fetch failure and retried.
                    waitForThumbnails();
                    break;
                } catch (PublishCancelledException e) {
                    throw e;
                } catch (Exception e) {
                    Log.w(TAG2, "fetch index.db get exception !!");
                    e.printStackTrace();
                    // Only failures while no network is connected count toward the limit of three;
                    // failures while connected only use up tries.
                    if (isOffline())
                        retry_count++;
                    if(retry_count == 3 || try_count == 10){
                        break;
                    }else{
                        // The wait is 2^(try_count/2) seconds plus up to one random second: try 0
                        // waits 1 to 2 s, try 4 waits 4 to 5 s, and try 9 waits about 22.6 to 23.6
                        // s.
                        double x = (((double)try_count)/2);
                        long bt = (long) ((Math.pow(2.0, x) + Math.random())* 1000);
                        Log.w(TAG2, "Back-off fetch 'index.json' waiting time " + bt + "ms");
                        try {
                            // An interrupted sleep just ends the wait early, and the next attempt
                            // follows.
                            Thread.sleep(bt);
                        } catch (InterruptedException e1) {
                        } 
                    }
                    try_count++;
                } finally {
                    // Each attempt creates its own client, so its connection manager is shut down
                    // on every exit from the attempt, including break and rethrow.
                    client.getConnectionManager().shutdown();
                }
            }
        }
    }
    
    /**
     * On PublishUploadException, which the log reads as an expired token, a new authorization
     * starts with a PreprocessCallback that later repeats prepare and the upload; the exception
     * still propagates, so the immediate upload is skipped.
     */
    private void runPreprocess(PublishTarget target, List<PublishItem2> files) throws PublishUploadException {
        try {
            preprocessor.prepare(target, files);
        } catch (PublishUploadException e) {
            Log.w(TAG2, "Run preprocess fail, token expire try to resign permission !!");
            preprocessor.start(context, new PreprocessCallback(this, target, files));
            throw e;
        }
    }
    
    /**
     * Start, error and completion are reported to IndexUploadListener, which sets the target on
     * the preprocessor when done.
     */
    void uploadFile(PublishTarget target, PublishItem2 item) {
        preprocessor.publishItem(item, new IndexUploadListener(this, target));
    }

    /**
     * Only a mismatch escapes to the caller: a 404 means no index is published yet, and after
     * three failed tries the method also returns normally, so in both cases publishing goes ahead.
     */
    private void verifyPublishedEtag() throws EtagMismatchException {
        if (indexUrl != null) {
            int try_count = 0;
            int retry_count = 0;
            for(; try_count < 3; try_count++)
            {
                HttpGet request= new HttpGet(indexUrl);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(request);
                    if(response.getStatusLine().getStatusCode() == 404){
                        throw new PublishCancelledException();
                    }
                    else if(response.getStatusLine().getStatusCode() != 200){
                        throw new ServerErrorException();
                    }
                    Log.i(TAG2, "[etag_verifier]publish index expected etag: '"+etag+"'");
                    HeaderIterator hi = response.headerIterator("ETag");
                    String cloud_etag;
                    if (hi.hasNext())
                        cloud_etag = ((Header) hi.next()).getValue();
                    else
                        cloud_etag = "";
                    Log.i(TAG2, "[etag_verifier]publish index cloud etag: '"+cloud_etag+"'");
                    if (!cloud_etag.equals(etag)) {
                        throw new EtagMismatchException();
                    }
                    break;
                } catch (EtagMismatchException e) {
                    throw e;
                } catch (PublishCancelledException e) {
                    // the index file is missing on the server
                    Log.e(TAG2, "[etag_verifier]Index Miss");
                    break;
                } catch (Exception e) {
                    Log.w(TAG2, "[etag_verifier] fetch index.db get exception !!");
                    e.printStackTrace();
                    if (isOffline())
                        retry_count++;
                    if(retry_count == 3 || try_count == 10){
                        break;
                    }else{
                        // Same back-off as fetchIndex; with three tries the waits run from 1 to 2
                        // s after the first failure up to 2 to 3 s after the third.
                        double x = (((double)try_count)/2);
                        long bt = (long) ((Math.pow(2.0, x) + Math.random())* 1000);
                        Log.w(TAG2, "[etag_verifier]Back-off fetch 'index.json' waiting time " + bt + "ms");
                        try {
                            Thread.sleep(bt);
                        } catch (InterruptedException e1) {
                        } 
                    }
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }
    }
    
    /**
     * Writes the current index to 'index.db' and the local cache, then uploads it.
     *
     * @throws EtagMismatchException
     *             The published index changed since it was last fetched.
     * @throws JSONException
     */
    private void publishIndex() throws EtagMismatchException, JSONException {
        // Built once, so the same snapshot goes to index.db, the cache and the upload.
        JSONObject jroot = toJson();
        
        try {
            verifyPublishedEtag();
        } catch (EtagMismatchException te) {
            Log.e(TAG2, "publish index got exception, condition not match");
            throw te;
        }
        
        // Written only after the ETag check passes, so a mismatch leaves both local files
        // unchanged.
        writeIndexDb(jroot); // copy index json to 'index.db'
        saveIndexCache(jroot); // save local cache to 'index.dbcache'

        List<PublishItem2> fps = new ArrayList<PublishItem2>(1);
        fps.add(new PublishItem2(getIndexDbFile().getAbsolutePath(), "index.db", "application/json", null));
        fps.get(0).enabled = false;

        // upload index
        PublishTarget bt = new PublishTarget();
        bt.folderId = String.format("%d", System.currentTimeMillis());
        try {
            runPreprocess(bt, fps);
            uploadFile(bt, fps.get(0));
        } catch (Exception e) {
            // Preparation and upload failures are only printed, so publishIndex returns normally
            // and publishPost still reports the post ID.
            e.printStackTrace();
        }
    }

    @Override
    public List<PostEntry> fetchPosts(boolean cacheOnly) {
        // With cacheOnly set, the list holds whatever setToken loaded or an earlier fetch brought
        // in; a 404 during the fetch surfaces here as PublishCancelledException.
        if (!cacheOnly)
            fetchIndex();
        return articleList;
    }

    /**
     * Adds a blogger post.
     * @param entry
     * @return post ID
     * @throws PublishNetworkException if the index could not be published after all retries
     * @throws JSONException if the index cannot be converted to JSON
     */
    @Override
    public String publishPost(PostEntry entry) throws PublishNetworkException, JSONException {
        // A null postId means an ID is chosen here; a given postId replaces any entry under that
        // key.
        boolean deduce_post_id = entry.postId == null;
        String ret = null;
        // Up to three rounds; after each ETag mismatch the server index is refetched and the entry
        // is put in again before the next publish.
        for (int i = 0; i < 3; i++) {
            try {
                if (deduce_post_id) {
                    // find a proper id
                    String pid = null;
                    // A post with the same title gives its ID, so a repeated title overwrites that
                    // post instead of adding a new one; the first match in the map's iteration
                    // order wins.
                    if (entry.title != null)
                        for (PostEntry p : articles.values()) {
                            if (p != null && p.title != null &&
                                    p.title.equals(entry.title)) {
                                pid = p.postId;
                                break;
                            }
                        }
                    if (pid != null) {
                        entry.postId = pid;
                        articles.put(pid, entry);
                    } else {
                        // Random hex IDs are drawn again until one is not already in articles; for
                        // example nextInt() of 255 gives "ff", and a negative value gives eight
                        // hex digits.
                        do {
                            pid = String.format("%x", random.nextInt());
                        } while (articles.containsKey(pid));
                        entry.postId = pid;
                        articles.put(pid, entry);
                    }
                } else {
                    articles.put(entry.postId, entry);
                }
                publishIndex();
                ret = entry.postId;
                // Only reached after publishIndex has passed the ETag check.
                startThumbnailDownload(entry);
                break;
            } catch (EtagMismatchException e) {
                Log.w(TAG2, "Merge 'index.json' retry");
                e.printStackTrace();
                fetchIndex();
            }
        }
        // Three mismatches in a row leave ret null, which surfaces as PublishNetworkException.
        if (ret == null)
            throw new PublishNetworkException();
        return ret;
    }

}
