/*
 * Keeps a JSON article index as one file on Google Drive, mirrors it in a local cache file named
 * by the Drive file id, and publishes posts into it. setToken must come first: it sets the file id
 * and loads the cached copy with its etag. fetchRemoteIndex downloads the file only when Drive's
 * etag differs from the held one, and publishIndex uploads with an If-Match on that etag.
 * publishPost adds the post and publishes it; on an etag conflict it re-fetches and tries again.
 * Both network paths retry with exponential back-off.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.StringUtils;
import com.google.api.services.drive.Drive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.sync.cloud.DriveRootUrl;

public class GoogleDriveArticleIndexer extends ArticleIndex
{	
	private static final String TAG3 = GoogleDriveArticleIndexer.class.getSimpleName();

	/**
	 * Package-visible so DriveRequestInitializer3 can authorize each request; it is bound to the
	 * account chosen in the constructor.
	 */
	final GoogleAccountCredential credential;	
	private final ConnectivityManager connectivity;

	/**
	 * Drive file id of the index, set by setToken; also the name of the local cache file under
	 * getIndexDir().
	 */
	private String indexFileId;
	/**
	 * Etag of the index version held in memory; compared with Drive's etag to skip downloads, and
	 * sent as If-Match on upload.
	 */
	private String indexEtag = "";
	/**
	 * Becomes true only after an upload succeeds; publishPost reads it because publishIndex can
	 * give up without throwing.
	 */
	private boolean indexPublished;
	private final Random random;
	
	public GoogleDriveArticleIndexer(Context context, String account) {
    	this.context = context;
		
		LinkedList<String> scope = new LinkedList<String>();
		// Full Drive scope, needed to read and overwrite the index file by id.
		scope.add("https://www.googleapis.com/auth/drive");
		credential = GoogleAccountCredential.usingOAuth2(context, scope);
		credential.setSelectedAccountName(account);

		if (AppConfig.debugMode) {
			Logger.getLogger("com.google.api.client").setLevel(Level.ALL);
		}
		
		connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		random = new Random();
	}
	
	private Drive createDriveService() {
		// A new service is built for each attempt; the initializer adds the credential and the
		// 180-second timeouts to every request.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setRootUrl(DriveRootUrl.get()).setHttpRequestInitializer(new DriveRequestInitializer3(this))
				.build();
	}
	
	private boolean isNetworkUnavailable() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as unavailable; the retry loops
		// use this to give up early.
		return (info == null || !info.isConnected());
	}
	
	@Override
	public void setToken(String token) {
		assert token != null;

		clearIndex();

		indexFileId = token;
		
		if (indexFileId != null) {
			// Fills the index from the local cache so that cached fetchPosts calls work offline; a
			// missing or bad file is only logged.
			loadLocalIndex();
		}
	}
	
	/**
	 * Drive has one endpoint for every environment.
	 */
	@Override
	public void setEnvironment(PublishEnvironment env) {
	}
	
	private void loadLocalIndex() {
		FileInputStream inputStream = null;
		try {
			// Cache file layout, as written by saveLocalIndex: an object holding "etag" and
			// "root", where root is the index JSON.
			File srcFile = new File(getIndexDir() + "/" + indexFileId);
			inputStream = new FileInputStream(srcFile);
			byte[] buffer = new byte[(int)srcFile.length()];
			inputStream.read(buffer);
			
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			String contents = Charset.defaultCharset().decode(byteBuffer).toString();
			
			JSONObject result = new JSONObject(contents);
			String etag = result.getString("etag");

			loadFromJson(result.getJSONObject("root"));
			// The etag is taken only after the root loads, so a parse failure leaves the previous
			// etag in place.
			indexEtag = etag;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	private void saveLocalIndex(JSONObject root) {
		FileWriter fw = null;
		try {
			File directory = new File(getIndexDir());
			if (!directory.exists()) {
				// mkdir creates only the last level of the path, so the parent of getIndexDir()
				// must already exist.
				directory.mkdir();
			}
			
			JSONObject dump = new JSONObject();
			dump.put("etag", indexEtag);
			
			// Callers pass the fetched or already serialized JSON to avoid serializing again; null
			// falls back to the current in-memory index.
			if (root != null)
				dump.put("root", root);
			else
				dump.put("root", toJson());
			
			// Overwrites the cache file named by the Drive file id.
			fw = new FileWriter(getIndexDir() + "/" + indexFileId);
			
			String contents = dump.toString();
			fw.write(contents);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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
	
	private void fetchRemoteIndex() throws UserRecoverableAuthIOException, PublishCancelledException, JSONException {
		// No file id yet means there is nothing to fetch.
		if (indexFileId == null)
			return;

		// Back-off
		int backOffCount = 0;
		int connectionFailedCount = 0;
		// Up to 10 attempts; only JSON, cancellation and auth errors escape, and running out of
		// attempts returns quietly with the old index.
		while(backOffCount < 10) {
			StringWriter writer = null;
			BufferedReader br = null;
			try {
				Drive service = createDriveService();

				com.google.api.services.drive.model.File fileMetadata = service.files().get(indexFileId).setFields("downloadUrl,etag,labels/trashed").execute();
				if (fileMetadata.getLabels().getTrashed())  {
					// A trashed index file ends the fetch with PublishCancelledException, which is
					// not retried.
					throw new PublishCancelledException();
				}
				
				// The etag is unchanged, so the held copy is current and the download is skipped.
				if (fileMetadata.getEtag().equals(indexEtag)) {
					onIndexSynced();
					break;
				}

				// Downloads through the service's request factory so the same credential and
				// timeouts apply.
				HttpResponse resp =	service.getRequestFactory().buildGetRequest(new GenericUrl(fileMetadata.getDownloadUrl())).execute();
				if (resp.getStatusCode() != 200) {
					// A non-200 status falls into the generic catch below and is retried with
					// back-off.
					throw new HttpStatusException();
				}

				char[] buffer = new char[1024];
				int read;
				
				br = new BufferedReader(new InputStreamReader(resp.getContent(), "UTF-8"));
				writer = new StringWriter();
				while((read = br.read(buffer)) != -1) {
					writer.write(buffer, 0, read);
				}

				JSONObject result = new JSONObject(writer.toString());
				loadFromJson(result);
				// The etag is recorded only after the new content has parsed and loaded.
				indexEtag = fileMetadata.getEtag();

				Log.i(TAG3, "fetch index etag: '" + indexEtag + "'");

				//Save to local storage
				saveLocalIndex(result);
				
				//Notify articles updated.
				if (context != null) {
					// Sent only when new content was downloaded, not on the unchanged-etag path.
					Intent intent = new Intent("com.htc.lucy.ACTION_PUBLISH_CACHE_SYNC_DONE");
					context.sendBroadcast(intent);
				}
				
				onIndexSynced();
	        	break;				
	        } catch (JSONException e) {
        		// Rethrown so that a malformed index is not retried.
        		throw e;
	        } catch (PublishCancelledException e) {
	        	throw e;
	        } catch (UserRecoverableAuthIOException e) {
	        	throw e;
	        } catch (Exception e) {
	        	Log.w(TAG3, "fetch index.json get exception !!");
	        	e.printStackTrace();
	        	// Exact class match, reading the first error's reason; a deleted index
	        	// ("notFound") cancels instead of retrying.
	        	if (e.getClass().equals(GoogleJsonResponseException.class)) {
	        		GoogleJsonResponseException ex = (GoogleJsonResponseException)e;
	        		Log.w(TAG3, "GoogleJsonResponseException " + ex.getDetails());
	        		String reason =  ex.getDetails() != null ? ex.getDetails().getErrors().get(0).getReason() : null;
	        		if ("notFound".equals(reason)) {
	        			throw new PublishCancelledException();
	        		}
	        	}
	        	
	        	if (isNetworkUnavailable()) {
	        		// Counts only failures seen while offline; three of them end the loop before
	        		// the attempt limit.
	        		connectionFailedCount++;
	        	}
	        	
	        	// Exit conditions:
	        	// Connection failed (for 3 times) or backOffCount reach max value.
	        	if (connectionFailedCount == 3 || backOffCount == 10) {        		
	        		break;
	        	} else {
		        	// The wait is 2^(n/2) seconds plus up to 1 s of jitter: n=0 gives 1000-1999
		        	// ms, n=3 about 2828-3828 ms, n=9 about 22.6-23.6 s.
		        	double order = backOffCount / 2.0;
					double baseSec = Math.pow(2, order) + Math.random();
					long sec = (long) (baseSec * 1000);
					Log.w(TAG3, "Back-off fetch 'index.json' waiting time " + sec + "ms");
					try {
						Thread.sleep(sec);
					} catch(InterruptedException ie) { }
					backOffCount++;
				}
	        } finally {
	        	if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        	
	    		try {
	    			if (writer != null) {
						writer.flush();
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	private void publishIndex() throws UserRecoverableAuthIOException, ETagConflictException, PublishQuotaException, PublishCancelledException, JSONException {
		// Serialized once; the same bytes are uploaded on every attempt and then cached locally.
		JSONObject dump = toJson();
		// Reset so the caller sees false if every attempt fails without an exception.
		indexPublished = false;

		// No media type is given here; the metadata below sets application/json.
		ByteArrayContent content = new ByteArrayContent(null, StringUtils.getBytesUtf8(dump.toString()));
		
		int backOffCount = 0;
		int connectionFailedCount = 0;
		while (backOffCount < 10) {
			try {
				// Perform the file update
				Drive service = createDriveService();
				
				Log.i(TAG3, "publish index expected etag: '" + indexEtag + "'");
				
				// Optimistic check: if the Drive copy changed since the last fetch or publish,
				// fail at once with a conflict instead of overwriting it.
				com.google.api.services.drive.model.File fileMetadata = service.files().get(indexFileId).execute();
				Log.i(TAG3, "publish index target etag: '" + fileMetadata.getEtag() + "'");
				if (!indexEtag.equals(fileMetadata.getEtag())) {
					throw new ETagConflictException();
				}
				
				fileMetadata.setMimeType("application/json");
				fileMetadata.setEtag(indexEtag);
				
				Drive.Files.Update request = service.files().update(indexFileId, fileMetadata, content);
				// The whole index goes in a single request, without gzip.
				request.getMediaHttpUploader().setDirectUploadEnabled(true);
				request.setDisableGZipContent(true);
				// If-Match makes Drive reject the write when another client updates the file
				// between the check above and this call; that comes back as conditionNotMet.
				request.getRequestHeaders().setIfMatch(indexEtag);
				request.setFields("etag");

				com.google.api.services.drive.model.File result = request.execute();
				// The new etag becomes the base for the next publish check or fetch comparison.
				indexEtag = result.getEtag();
				
				Log.i(TAG3, "publish index result etag: '" + indexEtag + "'");

				// Caches exactly the JSON that was uploaded, together with the new etag.
				saveLocalIndex(dump);
				indexPublished = true;
				
				break;
				
			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (ETagConflictException e) {
				throw e;				
			} catch (Exception e) {
				Log.w(TAG3, "update index.json get exception !!");
				e.printStackTrace();
				
				// Map quota, etag conflict and missing file errors.
				if (e.getClass().equals(GoogleJsonResponseException.class)) {
					GoogleJsonResponseException ex = (GoogleJsonResponseException)e;
					Log.w(TAG3, "GoogleJsonResponseException " + ex.getDetails());
					String reason = ex.getDetails() != null ? ex.getDetails().getErrors().get(0).getReason() : null;
					if ("quotaExceeded".equals(reason)) {
						throw new PublishQuotaException();
					}
					else if ("conditionNotMet".equals(reason)) {
						throw new ETagConflictException();						
					}
					else if ("notFound".equals(reason)) {
						throw new PublishCancelledException();						
					}
				}
				
				if (isNetworkUnavailable()) {
					connectionFailedCount++;
				}
				
				// Exit conditions:
	        	// Connection failed (for 3 times) or backOffCount reach max value.
				if (connectionFailedCount == 3 || backOffCount == 10) {
					break;
				} else {
					// Same back-off schedule as fetchRemoteIndex.
					double order = backOffCount / 2.0;
					double baseSec = Math.pow(2, order) + Math.random();
					long sec = (long) (baseSec * 1000);
					Log.w(TAG3, "Back-off publish 'index.json' waiting time " + sec + "ms");
					try {
						Thread.sleep(sec);
					} catch(InterruptedException ie) { }
					backOffCount++;
				}
			}
		}
	}

	@Override
	public List<PostEntry> fetchPosts(boolean cached) throws UserRecoverableAuthIOException, PublishCancelledException, JSONException {
		// With cached=true the in-memory list is returned without any network call.
		if (!cached) {
			fetchRemoteIndex();
		}
		return articleList;
	}

	@Override
	public String publishPost(PostEntry post) throws UserRecoverableAuthIOException, PublishCancelledException, PublishNetworkException, JSONException {
		String token = null;
		// A post without an id is new and gets one below.
		boolean isNewPost = post.postId == null;

		int mergeRetryCount = 0;
		// Up to 3 tries; each etag conflict re-fetches the remote index before the next try.
		while (mergeRetryCount < 3) {
			try {
				if (isNewPost) {
					//General policy, search entries base on title.
					String title = null;
					// A new post whose title matches an existing entry takes that entry's id, so
					// it replaces the entry instead of adding a duplicate.
					if (post.title != null) {
						for (PostEntry entry: articles.values()) {
							if (entry != null && entry.title != null && entry.title.equals(post.title)) {
								title = entry.postId;
								break;
							}
						}
					}

					if (title != null) {
						post.postId = title;
						articles.put(title, post);
					} else {
						String guid;
						do {
							// Random id written as hex of a 32-bit int, e.g. -1 gives "ffffffff"
							// and 255 gives "ff"; a new one is drawn until it is unused.
							guid = String.format("%x", random.nextInt());
						} while (articles.containsKey(guid));
						post.postId = guid;
						articles.put(guid, post);
					}
				} else {
					// An existing post replaces the entry under its own id.
					articles.put(post.postId, post);
				}

				publishIndex();
				// Retries ran out without a conflict, so token stays null and the method throws
				// PublishNetworkException.
				if (!indexPublished)
					break;
				token = post.postId;
				// Called only after a successful publish.
				startThumbnailDownload(post);
				break;
			} catch (ETagConflictException e) {
				Log.w(TAG3, "[uoc]Merge 'index.json' retry:" + mergeRetryCount);
				// Loads the newer remote index and its etag so the next pass publishes on top of
				// it.
				fetchRemoteIndex();
				mergeRetryCount++;
			}
		}

		if (token == null) {
			// Also reached after three conflicts in a row.
			throw new PublishNetworkException();
		}

		return token;
	}
	
	/**
	 * Works without an instance: if a publish index token is stored, it blanks the site id, site
	 * link and account authorization and deletes the cache file named by that token; with an empty
	 * token it does nothing.
	 */
	public static void clearIndex(Context ctx) {
		if (ctx != null) {
			String indexToken = LucyPreferences.getPublishIndexDb(ctx);
			
			if (!TextUtils.isEmpty(indexToken)) {
				LucyPreferences.setPublishSiteId(ctx, "");
				LucyPreferences.setPublishSiteLink(ctx, "");
				LucyPreferences.setAccountAuthorization(ctx, "");
				
				File filePost = new File(getIndexDir() + "/" + indexToken);
				if (filePost.exists()) {
					filePost.delete();
				}
			}
		}
	}
}
