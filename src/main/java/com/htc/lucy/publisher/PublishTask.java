/*
 * Background task that publishes one PublishItem2 per execution. Folder items get a local
 * timestamp key. File items are POSTed as a multipart form to a storage bucket, with a base64
 * policy and a server-issued signature. Failures are retried up to ten times, sleeping between
 * attempts according to a back-off level shared in the session under session.lock; a successful
 * upload resets that level to zero. Start, success and failure are reported to the listener, and
 * timings are added to the session's totals.
 */
package com.htc.lucy.publisher;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.htc.lucy.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*package*/ class PublishTask extends AsyncTask<PublishItem2, Void, Boolean> {

    final ItemPublisher session;

    /**
     * Most recent failure; it is passed to onItemError when the task gives up.
     */
    private Exception lastException = null;
    /**
     * Sum of this task's back-off sleeps, reported to the listener and added to
     * session.waitingTime on success.
     */
    private long backoffTime = 0;
    private final ItemPublishListener listener;

    @Override
    protected Boolean doInBackground(PublishItem2... items) {
        return publish(items);
    }

    public PublishTask(ItemPublisher session, ItemPublishListener listener) {
        this.session = session;
        this.listener = listener;
    }

    /**
     * Makes no network call: the key is the current time in milliseconds as a decimal string, once
     * the cancellation check passes.
     */
    private PublishResult createFolder(PublishItem2 item, int retry) throws Exception {

        session.throwIfCancelled();

        PublishResult result = new PublishResult(this, String.format("%d", System.currentTimeMillis()));

        return result;

    }
    /**
     * Sends the file as an S3 browser-form POST. The item must be a PublishItem whose
     * response carries "bucket", "path" and "uinfo", and "uinfo" must carry "keyid", "expire" and
     * "sessions". A missing field throws JSONException, which publish() treats as a retryable
     * failure.
     */
    private PublishResult uploadFile(PublishItem2 item, int retry) throws Exception {

        session.throwIfCancelled();

        // sourcePath names the local file, whose length bounds the policy and is reported by
        // FileUploadPart.
        final File file = new File(item.sourcePath);

        final JSONObject response = ((PublishItem) item).response;
        final JSONObject user = response.getJSONObject("uinfo");

        // The upload URL comes from the bucket name given in the prepare response.
        final String url = ShareServiceHost.storageUrl(response.getString("bucket"));
        final HttpPost postRequest = new HttpPost(url);

        final MultipartEntity entity = new MultipartEntity();

        // The object key is the server path plus the item name, e.g. "site/abc" and "index.html"
        // give "site/abc/index.html".
        final String key = response.getString("path") + "/" + item.name;
        entity.addPart("key", new StringBody(key));
        entity.addPart("acl", new StringBody("public-read"));
        entity.addPart("AWSAccessKeyId", new StringBody(user.getString("keyid")));
        entity.addPart("Content-Type", new StringBody(item.mimeType));

        // Each condition repeats a form field sent above, so the policy describes exactly this
        // request.
        final String bucketSpec = "{\"bucket\":\"" + response.getString("bucket") + "\"}";
        final String keySpec = "[\"eq\",\"$key\",\"" + key + "\"]";
        // Allows any size from 0 up to the file's current length, e.g. a 2048-byte file gives
        // [\"content-length-range\",0,2048].
        final String lengthSpec = "[\"content-length-range\",0," + file.length() + "]";
        final String contentTypeSpec = "[\"eq\",\"$Content-Type\",\"" + item.mimeType + "\"]";

        String conditions =
            "[" + bucketSpec + "," + keySpec + "," + lengthSpec + ",{\"acl\":\"public-read\"}," + contentTypeSpec;

        // The field and its policy condition are added as a pair, and only for items marked not
        // enabled.
        if (item.enabled == false) {
            entity.addPart("Cache-Control", new StringBody("no-cache"));
            conditions += ",[\"eq\",\"$Cache-Control\",\"no-cache\"]";
        }

        conditions += "]";

        // The expire value is read as a number and rendered with ItemPublisher.utcFormat.
        final String expiration =
            "\"expiration\":\"" + ItemPublisher.utcFormat.format(user.getLong("expire")) + "\",";

        final String policyDocument = "{" + expiration + "\"conditions\":" + conditions + "}";
        // NO_WRAP yields a single-line base64 string with no line breaks inside the form field.
        final String policy = Base64.encodeToString(policyDocument.getBytes("UTF-8"), Base64.NO_WRAP);
        entity.addPart("Policy", new StringBody(policy));

        String signature = null;

        // The first session entry whose fname equals the item name supplies the signature; names
        // must match exactly.
        JSONArray links = user.getJSONArray("sessions");
        for (int i = 0; i < links.length(); i++) {
            JSONObject obj = links.getJSONObject(i);
            if (obj.getString("fname").equals(item.name)) {
                signature = obj.getString("signature");
                break;
            }
        }

        // A missing signature is a plain Exception, so publish() retries it like a network
        // failure.
        if (signature == null) {
            throw new Exception("HtcShareItemPublisher file signature not found");
        }

        entity.addPart("Signature", new StringBody(signature));

        final FileInputStream stream = new FileInputStream(file);
        entity.addPart("file", new FileUploadPart(this, stream, item.mimeType, item.name, file));

        entity.addPart("submit", new StringBody("Upload to Amazon S3"));

        postRequest.setEntity(entity);

        final DefaultHttpClient httpClient = new DefaultHttpClient();

        final HttpParams params = httpClient.getParams();
        HttpConnectionParams.setTcpNoDelay(params, true);
        // 512 * 1024 = 524288-byte socket buffer for the upload.
        HttpConnectionParams.setSocketBufferSize(params, 512 * 1024);

        // File transfer.
        final HttpResponse httpResponse = httpClient.execute(postRequest);

        // The file stream is closed only after execute returns.
        stream.close();

        final int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Only 204 counts as success. Any other status carries its body into the exception message
        // and is retried by publish().
        if (statusCode != 204) {
            String responseText = EntityUtils.toString(httpResponse.getEntity());
            throw new Exception(
                String.format("HtcShareItemPublisher Error: %d Message: %s", statusCode, responseText));
        }

        // Just to make sure that the response body has been consumed
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
            httpEntity.consumeContent();
        }

        final PublishResult result = new PublishResult(this, key);

        // A success resets the shared level, so the next failure in any task starts again from the
        // shortest wait.
        synchronized (session.lock) {
            session.backoffLevel = 0;
        }

        return result;

    }

    /**
     * Uploads the first item, retrying with back-off on failure.
     * @param items The items to publish; only the first one is used.
     */
    protected Boolean publish(PublishItem2... items) {

        // Any items after the first are ignored.
        PublishItem2 item = items[0];

        if (AppConfig.debugMode) {
            Log.i(ItemPublisher.logTag + "[PublishTask]", "Upload file '" + item.name + "'");
        } else {
            Log.i(ItemPublisher.logTag + "[PublishTask]", "Upload file");
        }

        long start = System.currentTimeMillis();

        // onItemStarted fires before the cancellation check, so a cancelled item still gets a
        // start event followed by onItemError.
        if (listener != null) {
            listener.onItemStarted(item);
        }

        try {

            session.throwIfCancelled();

            int empty = 0;

            // Attempt indices run from 0 to 9, at most ten tries.
            for (int i = 0; i < 10; i++) {

                try {

                    final PublishResult result;

                    // The "application/folder" MIME type selects the local folder path; every
                    // other type is uploaded.
                    if (item.mimeType.equals("application/folder")) {
                        result = createFolder(item, i);
                    } else {
                        result = uploadFile(item, i);
                    }

                    final long end = System.currentTimeMillis();
                    final long publishTime = end - start;

                    // The session totals accumulate across all tasks sharing that session.
                    session.waitingTime += backoffTime;
                    session.uploadTime += publishTime;

                    if (AppConfig.debugMode) {
                        Log.i(ItemPublisher.logTag + "[PublishTask]", "Upload file '" + item.name + "' done");
                    } else {
                        Log.i(ItemPublisher.logTag + "[PublishTask]", "Upload file done");
                    }

                    if (listener != null) {
                        listener.onItemDone(item, result.getKey(), publishTime, backoffTime);
                    }

                    return true;

                } catch (PublishException ex) {
                    // PublishException is not retried: it goes to the outer catch, which records
                    // it and reports the failure.
                    throw ex;
                } catch (Exception ex) {

                    if (AppConfig.debugMode) {
                        Log.w(ItemPublisher.logTag + "[PublishTask]", "Upload file " + item.name + "' get exception !!");
                    }

                    ex.printStackTrace();

                    lastException = ex;

                    // Only failures that happen while offline are counted here, separately from
                    // the attempt index.
                    if (session.isOffline()) {
                        empty++;
                    }

                    // Just stop and quit if attempt exceeds 10 times.
                    if (empty == 3 || i == 10) {
                        break;
                    }

                }

                try {

                    long waitingTime = 0;

                    // The shared level rises by one per failure up to 10. The wait is 1000 *
                    // (2^(level/2) + random value in [0,1)) ms, e.g. level 1 gives about 1414–2414
                    // and level 10 gives 32000–33000. Failures in other tasks also raise it.
                    synchronized (session.lock) {

                        if (session.backoffLevel < 10) {
                            session.backoffLevel++;
                        }

                        waitingTime =
                            (long)(1000 * (Math.pow(2, (double)session.backoffLevel / 2) + Math.random()));

                    }

                    // The sleep also follows the last failed attempt before the loop ends. An
                    // interrupted sleep is ignored and the next attempt starts.
                    backoffTime += waitingTime;

                    Log.w(ItemPublisher.logTag + "[PublishTask]", "Back-off '" + item.name + "' waiting time " + waitingTime + "ms");

                    Thread.sleep(waitingTime);

                } catch (InterruptedException e) {
                    // do nothing.
                }

            }

        } catch (Exception e) {
            // Records a failure raised outside the retry body, such as the initial cancellation
            // check.
            lastException = e;
        }

        // Reached after all attempts fail, after the offline limit, or after a PublishException.
        if (listener != null) {
            listener.onItemError(item, lastException);
        }

        if (AppConfig.debugMode) {
            Log.w(ItemPublisher.logTag + "[PublishTask]", "Upload file fail !! '" + item.name + "'");
        }

        return false;

    }

}
