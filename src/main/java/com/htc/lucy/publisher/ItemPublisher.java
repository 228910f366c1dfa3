/*
 * Publishes items to a share service over HTTP, using an account token obtained through
 * AccountManager. start invalidates the current token and fetches a fresh one. prepare then
 * registers the item list with the server, and setTarget acknowledges the result, in root-update
 * or share form depending on the constructor flag. Single uploads go through a priority queue and
 * run on a four-thread pool. A slot counter allows at most four to run at once, and
 * ItemTaskListener returns a slot and dispatches the next task whenever one ends. The registration
 * and acknowledge calls retry with a jittered exponential back-off whose level is shared across
 * threads under lock; cancel stops both the queue and the retries.
 */
package com.htc.lucy.publisher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ItemPublisher implements ItemPublisher2
{
  final static String logTag = ItemPublisher.class.getSimpleName();

  /**
   * Held around the queue, the stopped flag, slot use in dispatchNext and the shared back-off
   * level.
   */
  final Object lock = new Object();
  /**
   * Only cancel sets this, and nothing clears it, so a cancelled publisher rejects all later work.
   */
  private boolean stopped = false;

  /** semaphore for available execute slots. */
  int availableSlots = 4;

  /**
   * Tasks waiting for a free slot; the head is the smallest task by QueuedTask2's priority
   * comparison.
   */
  private final PriorityQueue<QueuedTask2> taskQueue = new PriorityQueue<QueuedTask2>();

  /**
   * Used as-is until setEnvironment runs, which replaces it with ShareServiceHost.apiUrl's form of
   * the chosen host.
   */
  private String baseUrl = "https://share.htc.com";

  private final ConnectivityManager connectivityManager;

  //params for network back-off
  int backoffLevel = 0;
  long waitingTime = 0;
  long uploadTime = 0;
  /**
   * Static, so every constructor overwrites it. If the package lookup fails, it keeps the previous
   * value, which is null on first use.
   */
  private static String appVersion;

  /**
   * Sent as the AuthKey header on every request; TokenRefreshListener replaces it after start.
   */
  String authKey;
  /**
   * Has four threads, matching the starting slot count, so each dispatched task gets a thread at
   * once.
   */
  public ExecutorService executor;

  /**
   * Formats timestamps with milliseconds and a literal Z.
   */
  static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

  static
  {
    // Pinning the zone to UTC makes the literal Z in the pattern true.
    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private final boolean rootMode;
  private final String accountName;

  /**
   * rootMode picks root-update endpoints over share endpoints for prepare and setTarget.
   */
  public ItemPublisher(Context context, String accountName, String authToken, boolean root)
  {
    rootMode = root;
    this.accountName = accountName;
    authKey = authToken;
    executor = Executors.newFixedThreadPool(4);
    this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A failed lookup only logs, and the publisher is still built.
    try
    {
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      appVersion = pi.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Token request without UI. It uses the first account of the fixed account type, asks for the
   * "default" token type, and delivers the answer later through AuthTokenCallback.
   */
  public static void requestAuthToken(Context context, String accountType, final ResultCallback callback)
  {
    final AuthResult result = new AuthResult();
    try
    {
      AccountManager am = AccountManager.get(context);
      Account[] accounts = am.getAccountsByType("com.htc.cs");

      // Only the first account is used when several exist.
      if (accounts.length > 0)
      {
        result.accountName = accounts[0].name;
        // The true flag asks AccountManager to raise a notification if user approval is needed,
        // instead of failing silently.
        am.getAuthToken(accounts[0], "default", null, true, new AuthTokenCallback(result, callback), null);
      }
      else
      {
        // With no account, Fail with a null error is reported synchronously on the caller's
        // thread.
        result.status = PreprocessStatus.Fail;
        result.error = null;
        callback.onResult(result);
      }
    }
    catch (Exception ex)
    {
      // Errors thrown by the account manager calls themselves are reported synchronously as Fail
      // with the exception.
      ex.printStackTrace();
      result.status = PreprocessStatus.Fail;
      result.error = ex;
      callback.onResult(result);
    }
  }

  /**
   * Token request from an Activity. AccountManager can start any approval prompt from that
   * activity, and the answer arrives through ActivityTokenCallback.
   */
  public static void requestAuthToken(Activity activity, String accountType, final ResultCallback callback)
  {
    final AuthResult result = new AuthResult();
    try
    {
      AccountManager am = AccountManager.get(activity);
      Account[] accounts = am.getAccountsByType("com.htc.cs");

      if (accounts.length > 0)
      {
        result.accountName = accounts[0].name;
        am.getAuthToken(accounts[0], "default", null, activity, new ActivityTokenCallback(result, callback), null);
      }
      else
      {
        result.status = PreprocessStatus.Fail;
        result.error = null;
        callback.onResult(result);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      result.status = PreprocessStatus.Fail;
      result.error = ex;
      callback.onResult(result);
    }
  }

  @Override
  public void setEnvironment(PublishEnvironment e)
  {
    // Development and Test map to the same host. Production and any other value fall back to the
    // production host.
    switch (e)
    {
    case Development:
      baseUrl = "https://shoebox-dev.sense-cs.com";
      break;
    case Test:
      baseUrl = "https://shoebox-dev.sense-cs.com";
      break;
    case Staging:
      baseUrl = "https://shoebox.htctouch.com";
      break;
    case Production:
    default:
      baseUrl = "https://share.htc.com";
      break;
    }
    baseUrl = ShareServiceHost.apiUrl(baseUrl);
  }

  @Override
  public boolean isReady()
  {
    return false;
  }

  @Override
  public void start(Context context, PrepareResultListener listener)
  {
    AccountManager am = AccountManager.get(context);
    // Dropping the cached token first makes the following request fetch a new one rather than
    // return the old, possibly expired one.
    am.invalidateAuthToken("com.htc.cs", authKey);
    requestAuthToken(context, accountName, new TokenRefreshListener(this, listener));
  }

  /**
   * Mutates target and the items list in place and returns the same target. The PublishException
   * types it can throw must be unchecked, since no throws clause is declared.
   */
  @Override
  public PublishTarget prepare(PublishTarget target, List<PublishItem2> items)
  {
    if (rootMode)
      uploadRootUpdate(target, items);
    else
      uploadShare(target, items);
    return target;
  }

  /**
   * Registers every item with the root-update endpoint in one POST. On success it stores a version
   * note in folderUrl, stores the server's slink in folderName, and replaces each item with a
   * PublishItem that keeps the response.
   */
  private void uploadRootUpdate(PublishTarget target, List<PublishItem2> items)
  {
    int offlineCounts = 0;
    // Makes at most 10 attempts and stops early after 3 failures seen while offline. If the loop
    // ends without success, it throws PublishCancelledException and target and items are left
    // unchanged.
    for (int retryCounts = 0; retryCounts < 10; retryCounts++)
    {
      try
      {
        // Checked at the start of each attempt, so cancel stops the retries at the next attempt.
        throwIfCancelled();

        HttpPost request = new HttpPost(baseUrl + "/HtcShare/Root/Update/" + target.folderId + "/");
        String auth = authKey;

        request.addHeader("AuthKey", auth);
        // org.json accepts single quotes and unquoted keys, so this parses to an object with an
        // empty items array.
        JSONObject requestBody = new JSONObject("{'sname': 'lucy', 'permission': 2, items: []}");

        // A copy is needed because items is cleared before being refilled on success; rebuilding
        // from items itself would produce nothing.
        List<PublishItem2> resultItems = new ArrayList<PublishItem2>();

        for (PublishItem2 item : items)
        {
          File file = new File(item.sourcePath);
          JSONObject fbody = new JSONObject();
          fbody.put("mtype", "html");
          fbody.put("ctype", item.mimeType);
          fbody.put("fname", item.name);
          // A missing file yields length 0, so its size is sent as 0 rather than raising an error.
          fbody.put("size", file.length());
          // Disabled items are still listed but flagged no-cache; their enabled flag is copied
          // back onto the wrapper below.
          if (!item.enabled)
            fbody.put("cache","no-cache");
          requestBody.getJSONArray("items").put(fbody);

          resultItems.add(item);
        }
        Log.d(logTag, "request payload:" + requestBody.toString());
        StringEntity entity = new StringEntity(requestBody.toString(), "UTF-8");

        request.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setTcpNoDelay(client.getParams(), true);

        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();
        // The body is read before the connection manager is shut down, since the stream cannot be
        // read after shutdown.
        String responseText = EntityUtils.toString(response.getEntity());
        client.getConnectionManager().shutdown();
        if (code == 200)
        {
          JSONObject responseResult = new JSONObject(responseText);
          Log.i(logTag, "current root:" + responseResult.getString("root"));
          JSONObject note = new JSONObject();
          note.put("version", appVersion);
          // Escaping backslashes the quotes of the note's JSON (for example {"version":"X"}
          // becomes {\"version\":\"X\"}). This lets acknowledgeRoot embed it inside a JSON string
          // value.
          target.folderUrl = StringEscapeUtils.escapeEcmaScript(note.toString());
          target.folderName = responseResult.getString("slink");

          items.clear();
          for (PublishItem2 rItem : resultItems)
          {
            final PublishItem item = new PublishItem(this, rItem);
            item.enabled = rItem.enabled;
            item.response = responseResult;
            items.add(item);
          }

          synchronized (lock)
          {
            // A success resets the shared back-off level, which also shortens the waits of other
            // threads that are retrying.
            this.backoffLevel = 0;
          }
          return;
        }
        else if (code == 403)
        {
          // Quota, upload and auth failures are thrown, not retried, because the specific catches
          // below rethrow them before the generic catch.
          throw new PublishQuotaException();
        }
        else if (code == 400)
        {
          JSONObject message = new JSONObject(responseText);
          // A 400 whose body carries code 200 counts as an upload error; any other 400, including
          // one with no code, counts as an auth error.
          if (message.optInt("code") == 200)
            throw new PublishUploadException();
          else
            throw new PublishAuthException();
        }
        else
        {
          // Any other status becomes a plain Exception, which the generic catch turns into a
          // retry.
          throw new Exception(String.format("HtcShareItemPublisher Error: %d Message: %s", code, responseText));
        }
      }
      catch (PublishCancelledException e)
      {
        throw e;
      }
      catch (PublishQuotaException ex)
      {
        throw ex;
      }
      catch (PublishUploadException ex)
      {
        throw ex;
      }
      catch (PublishAuthException ex)
      {
        throw ex;
      }
      catch (Exception e)
      {
        Log.w(logTag, "Share request get exception !!");
        e.printStackTrace();

        // Only failures seen while the device is offline count here. Three of them end the loop
        // early, however many attempts remain.
        if (isOffline())
          offlineCounts++;

        if (offlineCounts == 3)
        {
          break;
        }

        if (retryCounts == 10)
        {
          break;
        }

        try
        {
          long t;
          synchronized (lock)
          {
            // The level is capped at 10 and shared through the lock, so failures on parallel
            // uploads raise it together.
            if (backoffLevel < 10)
              backoffLevel++;

            // Wait is (2^(level/2) + random) seconds, truncated to ms. Level 1 gives 1414 to 2413
            // ms, level 4 gives 4000 to 4999 ms, and the cap of 10 gives 32000 to 32999 ms.
            t = (long) ((Math.pow(2.0, ((double) backoffLevel) * 0.5) + Math.random()) * 1000.0);
          }
          Log.w(logTag, "Back-off 'Share request' waiting time " + t + "ms");
          // An interrupt, such as the one from cancel's shutdownNow, is swallowed. It ends the
          // wait early, and the next throwIfCancelled then stops the loop.
          Thread.sleep(t);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    // Running out of attempts or going offline too often is reported to the caller as
    // cancellation.
    throw new PublishCancelledException();
  }
  /**
   * Same request, status handling, retry and back-off rules as uploadRootUpdate, but against the
   * share endpoint. It has no no-cache flag, and on success it stores the server's sid in
   * folderUrl instead of a version note.
   */
  private void uploadShare(PublishTarget target, List<PublishItem2> items)
  {
    int offlineCounts = 0;
    for (int retryCounts = 0; retryCounts < 10; retryCounts++)
    {
      try
      {
        throwIfCancelled();

        HttpPost request = new HttpPost(baseUrl + "/HtcShare/Share/" + target.folderId + "/");
        String auth = authKey;

        request.addHeader("AuthKey", auth);
        JSONObject requestBody = new JSONObject("{'sname': 'lucy', 'permission': 2, items: []}");

        List<PublishItem2> resultItems = new ArrayList<PublishItem2>();

        for (PublishItem2 item : items)
        {
          File file = new File(item.sourcePath);
          JSONObject fbody = new JSONObject();
          fbody.put("mtype", "html");
          fbody.put("ctype", item.mimeType);
          fbody.put("fname", item.name);
          fbody.put("size", file.length());
          requestBody.getJSONArray("items").put(fbody);

          resultItems.add(item);
        }

        StringEntity entity = new StringEntity(requestBody.toString());

        request.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setTcpNoDelay(client.getParams(), true);

        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();
        String responseText = EntityUtils.toString(response.getEntity());
        if (code == 200)
        {
          JSONObject responseResult = new JSONObject(responseText);
          target.folderName = responseResult.getString("slink");
          // The sid kept here is what acknowledgeShare later sends back.
          target.folderUrl = responseResult.getString("sid");

          items.clear();
          for (PublishItem2 rItem : resultItems)
          {
            final PublishItem item = new PublishItem(this, rItem);
            item.response = responseResult;
            items.add(item);
          }

          synchronized (lock)
          {
            this.backoffLevel = 0;
          }
          return;
        }
        else if (code == 403)
        {
          throw new PublishQuotaException();
        }
        else if (code == 400)
        {
          JSONObject message = new JSONObject(responseText);
          if (message.optInt("code") == 200)
            throw new PublishUploadException();
          else
            throw new PublishAuthException();
        }
        else
        {
          throw new Exception(String.format("HtcShareItemPublisher Error: %d Message: %s", code, responseText));
        }
      }
      catch (PublishCancelledException e)
      {
        throw e;
      }
      catch (PublishQuotaException ex)
      {
        throw ex;
      }
      catch (PublishUploadException ex)
      {
        throw ex;
      }
      catch (PublishAuthException ex)
      {
        throw ex;
      }
      catch (Exception e)
      {
        Log.w(logTag, "Share request get exception !!");
        e.printStackTrace();

        if (isOffline())
          offlineCounts++;

        if (offlineCounts == 3)
        {
          break;
        }

        if (retryCounts == 10)
        {
          break;
        }

        try
        {
          long t;
          synchronized (lock)
          {
            if (backoffLevel < 10)
              backoffLevel++;

            t = (long) ((Math.pow(2.0, ((double) backoffLevel) * 0.5) + Math.random()) * 1000.0);
          }
          Log.w(logTag, "Back-off 'Share request' waiting time " + t + "ms");
          Thread.sleep(t);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    throw new PublishCancelledException();
  }

  /**
   * Must follow a successful prepare, because both acknowledge calls send target.folderUrl, which
   * prepare fills.
   */
  @Override
  public void setTarget(PublishTarget target)
  {
    if (rootMode)
      acknowledgeRoot(target);
    else
      acknowledgeShare(target);
  }

  /**
   * Confirms a root update by posting the escaped version note from uploadRootUpdate as the root
   * value. It retries and backs off like the upload methods, and running out of attempts also ends
   * in PublishCancelledException.
   */
  private void acknowledgeRoot(PublishTarget target)
  {
    int retryCounts = 0;
    int offlineCounts = 0;

    for (retryCounts = 0; retryCounts < 10; retryCounts++)
    {
      try
      {
        throwIfCancelled();

        HttpPost request = new HttpPost(baseUrl + "/HtcShare/Root/UpdateAck/" + target.folderId + "/");
        String auth = authKey;
        request.addHeader("AuthKey", auth);

        // The body is built by concatenation, so folderUrl must already be escaped for a JSON
        // string; uploadRootUpdate does this.
        StringEntity entity = new StringEntity("{\"root\":\"" + target.folderUrl + "\",\"sname\":\"lucy\"}");

        request.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setTcpNoDelay(client.getParams(), true);

        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();

        // Only failure bodies are parsed. On success the body is just consumed, because nothing in
        // it is used.
        if (code != 200)
        {
          String responseText = EntityUtils.toString(response.getEntity());
          if (code == 403)
          {
            // Unlike the upload methods, a 403 here is treated as an auth failure rather than a
            // quota failure.
            throw new PublishAuthException();
          }
          else if (code == 400)
          {
            JSONObject message = new JSONObject(responseText);
            if (message.optInt("code") == 200)
              throw new PublishUploadException();
            else
              throw new PublishAuthException();
          }
          else
          {
            throw new Exception(String.format("HtcShareItemPublisher Error: %d Message: %s", code, responseText));
          }
        }

        HttpEntity entity2 = response.getEntity();
        if (entity2 != null)
        {
          // Consuming the entity releases the connection, since this client is not shut down here.
          entity2.consumeContent();
        }

        synchronized (lock)
        {
          this.backoffLevel = 0;
        }

        return;
      }
      catch (PublishCancelledException e)
      {
        throw e;
      }
      catch (PublishUploadException ex)
      {
        throw ex;
      }
      catch (PublishAuthException ex)
      {
        throw ex;
      }
      catch (Exception e)
      {
        Log.w(logTag, "ShareAck get exception !!");
        e.printStackTrace();

        if (isOffline())
          offlineCounts++;

        if (offlineCounts == 3)
        {
          break;
        }

        if (retryCounts == 10)
        {
          break;
        }

        try
        {
          long t;

          synchronized (lock)
          {
            if (backoffLevel < 10)
              backoffLevel++;

            t = (long) ((Math.pow(2.0, ((double) backoffLevel) * 0.5) + Math.random()) * 1000.0);
          }
          Log.w(logTag, "Back-off 'ShareAck' waiting time " + t + "ms");
          Thread.sleep(t);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    throw new PublishCancelledException();
  }

  /**
   * Confirms a share by posting back the sid that uploadShare stored in folderUrl. It uses the
   * same status mapping, retry and back-off rules as acknowledgeRoot.
   */
  private void acknowledgeShare(PublishTarget target)
  {
    int retryCounts = 0;
    int offlineCounts = 0;

    for (retryCounts = 0; retryCounts < 10; retryCounts++)
    {
      try
      {
        throwIfCancelled();

        HttpPost request = new HttpPost(baseUrl + "/HtcShare/ShareAck/" + target.folderId + "/");
        String auth = authKey;
        request.addHeader("AuthKey", auth);

        StringEntity entity = new StringEntity("{\"sid\":\"" + target.folderUrl + "\",\"sname\":\"lucy\"}");

        request.setEntity(entity);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setTcpNoDelay(client.getParams(), true);

        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();

        if (code != 200)
        {
          String responseText = EntityUtils.toString(response.getEntity());
          if (code == 403)
          {
            throw new PublishAuthException();
          }
          else if (code == 400)
          {
            JSONObject message = new JSONObject(responseText);
            if (message.optInt("code") == 200)
              throw new PublishUploadException();
            else
              throw new PublishAuthException();
          }
          else
          {
            throw new Exception(String.format("HtcShareItemPublisher Error: %d Message: %s", code, responseText));
          }
        }

        HttpEntity entity2 = response.getEntity();
        if (entity2 != null)
        {
          entity2.consumeContent();
        }

        synchronized (lock)
        {
          this.backoffLevel = 0;
        }

        return;
      }
      catch (PublishCancelledException e)
      {
        throw e;
      }
      catch (PublishUploadException ex)
      {
        throw ex;
      }
      catch (PublishAuthException ex)
      {
        throw ex;
      }
      catch (Exception e)
      {
        Log.w(logTag, "ShareAck get exception !!");
        e.printStackTrace();

        if (isOffline())
          offlineCounts++;

        if (offlineCounts == 3)
        {
          break;
        }

        if (retryCounts == 10)
        {
          break;
        }

        try
        {
          long t;

          synchronized (lock)
          {
            if (backoffLevel < 10)
              backoffLevel++;

            t = (long) ((Math.pow(2.0, ((double) backoffLevel) * 0.5) + Math.random()) * 1000.0);
          }
          Log.w(logTag, "Back-off 'ShareAck' waiting time " + t + "ms");
          Thread.sleep(t);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    throw new PublishCancelledException();
  }

  /**
   * Queues the item and tries to start it right away; when no slot is free it waits until a
   * running task ends.
   */
  @Override
  public void publishItem(PublishItem2 item, ItemPublishListener callback)
  {
    synchronized (lock)
    {
      taskQueue.add(new QueuedTask2(item, callback));
      dispatchNext();
    }

  }

  /**
   * Starts at most one task per call, so each freed slot pulls exactly one queued task. The
   * stopped check keeps queued work from starting after cancel.
   */
  final void dispatchNext()
  {
    synchronized (lock)
    {
      if (!stopped && availableSlots > 0 && taskQueue.size() > 0)
      {
        QueuedTask2 task = taskQueue.remove();
        Log.i(logTag, String.format(Locale.US, "Execute task %s priority %d", task.file.sourcePath, task.file.priority));
        // ItemTaskListener wraps the caller's listener so the slot is returned and the next task
        // dispatched when this one ends.
        PublishTask asyncTask = new PublishTask(this, new ItemTaskListener(this, task));
        asyncTask.executeOnExecutor(executor, new PublishItem2[] { task.file });
        availableSlots--;
      }
    }
  }

  @Override
  public void cancel()
  {
    synchronized (lock)
    {
      // Clearing the queue drops waiting items without calling their listeners.
      stopped = true;
      taskQueue.clear();
      // shutdownNow interrupts running tasks; their retry loops then hit throwIfCancelled at the
      // next attempt.
      executor.shutdownNow();
      Log.i(logTag, String.format(Locale.US, "Publish finish, upload time %d ms, waiting time %d ms !!", uploadTime, waitingTime));
    }
  }

  /**
   * Throwing here lets cancel stop a retry loop at the next attempt instead of after all ten.
   */
  final void throwIfCancelled()
  {
    synchronized (lock)
    {
      if (stopped)
      {
        throw new PublishCancelledException();
      }
    }
  }

  final boolean isOffline()
  {
    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
    // No active network at all counts as offline, the same as a network that is not connected.
    if (netInfo == null || !netInfo.isConnected())
      return true;
    return false;
  }
}
