/*
 * Holds an in-memory index of blog posts, as a map by post id plus an ordered list, and converts
 * it to and from JSON. toJson writes every post and adds id lists for all posts and for each tag,
 * sorted newest first; unpublished posts get their title and url Base64-encoded. loadFromJson
 * reverses this and orders the list by the "all" array. waitForThumbnails starts a thumbnail
 * download for each listed post that has a url and blocks until they end, while reset raises a
 * cancelled flag that the downloads read through CancelCheck.
 */
package com.htc.lucy.publisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.util.Logger2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleIndex implements BlogService {
	/**
	 * Posts keyed by post id; toJson reads this map and loadFromJson refills it.
	 */
	HashMap<String, PostEntry> articles = new HashMap<String, PostEntry>();
	/**
	 * Posts in the order of the loaded "all" array; it holds null wherever an id there has no
	 * post.
	 */
	List<PostEntry> articleList = new LinkedList<PostEntry>();
	protected Context context;
	private static final String TAG = ArticleIndex.class.getSimpleName();
	/**
	 * Guards cancelled, which reset and isCancelled reach from different threads.
	 */
	private Object lock = new Object();
	/**
	 * Only reset sets this, and no method here clears it, so a cancelled index stays cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * Assigns new collections instead of clearing them, so anyone still holding the old map or
	 * list keeps its contents.
	 */
	void clearIndex() {
		this.articles = new HashMap<String, PostEntry>();
		this.articleList = new LinkedList<PostEntry>();
	}

	/**
	 * The tags map collects one entry per post for each tag it carries; articleDates holds one
	 * entry per post for the "all" list.
	 */
	JSONObject toJson() throws JSONException {
		HashMap<String, ArrayList<ArticleDateEntry>> tags = new HashMap<String, ArrayList<ArticleDateEntry>>();
		ArrayList<ArticleDateEntry> articleDates = new ArrayList<ArticleDateEntry>();
		JSONObject articlesNode = new JSONObject();

		Set<String> keys;
		String tmp;
		JSONArray labels;
		JSONObject feedsObj;
		JSONObject articleNode;
		for (PostEntry article : this.articles.values()) {
			articleNode = new JSONObject();
			// JSON keys differ from field names, in the same pairing loadFromJson reads back:
			// title as sid, folderId as content, fileName as thumb, status as contentHeight,
			// content as index, summary as title, labels as tags.
			articleNode.put("id", article.postId);
			if (article.title != null) {
				articleNode.put("sid", article.title);
			}
			// org.json drops a key whose value is null, and loadFromJson reads content and thumb
			// with getString, so folderId and fileName must be non-null for the output to load
			// again.
			articleNode.put("content", article.folderId);
			articleNode.put("thumb", article.fileName);
			articleNode.put("contentHeight", article.status);
			// updatedAt must be non-null; it is stored as epoch milliseconds and also drives the
			// sorting below.
			articleNode.put("date", article.updatedAt.getTime());

			articleNode.put("index", article.content);

			if (!article.published) {
				articleNode.put("hiddenPost", true);
				String title = article.summary;
				String link = article.url;
				// hidden posts keep title and url Base64-encoded

				try {
					// For hidden posts, url must be non-null; a null summary leaves out the title, as
					// for a public post. NO_WRAP keeps the value
					// on one line, and loadFromJson decodes it with the same flag.
					articleNode.put("title", title == null ? null : Base64.encodeToString(title.getBytes("UTF-8"), Base64.NO_WRAP));
				} catch (UnsupportedEncodingException e) {
					articleNode.put("title", title);
					e.printStackTrace();
				}
				try {
					articleNode.put("url", Base64.encodeToString(link.getBytes("UTF-8"), Base64.NO_WRAP));
				} catch (UnsupportedEncodingException e) {
					articleNode.put("url", link);
					e.printStackTrace();
				}
			} else {
				articleNode.put("title", article.summary);
				articleNode.put("url", article.url);
			}

			// category by all
			articleDates.add(new ArticleDateEntry(this, article.postId, article.updatedAt));

			JSONArray tagsNode = new JSONArray();

			// category by tags
			for (String tag : article.labels) {
				tagsNode.put(tag);
				if (!tags.containsKey(tag)) {
					ArrayList<ArticleDateEntry> t = new ArrayList<ArticleDateEntry>();
					t.add(new ArticleDateEntry(this, article.postId, article.updatedAt));
					tags.put(tag, t);
				} else {
					tags.get(tag).add(new ArticleDateEntry(this, article.postId, article.updatedAt));
				}
			}
			articleNode.put("tags", tagsNode);
			JSONObject objectNode = new JSONObject();
			keys = article.properties.keySet();
			for (String s : keys) {
				tmp = article.properties.get(s);
				objectNode.put(s, tmp);
			}
			articleNode.put("feeds", objectNode);
			articlesNode.put(article.postId, articleNode);
		}
		JSONObject tagsNode = new JSONObject();
		JSONObject tagNode;
		for (String key : tags.keySet()) {
			ArrayList<ArticleDateEntry> list = tags.get(key);
			// Sorts newest first; the sort is stable, so posts with equal dates keep the HashMap's
			// unspecified order. Dates 100, 300, 200 give ids ordered 300, 200, 100.
			Collections.sort(list);
			JSONArray tagArticles = new JSONArray();
			for (ArticleDateEntry ae : list) {
				tagArticles.put(ae.articleId);
			}
			tagNode = new JSONObject();
			tagNode.put("name", key);
			tagNode.put("articles", tagArticles);

			tagsNode.put(key, tagNode);
		}

		Collections.sort(articleDates);
		JSONArray articleLinks = new JSONArray();
		for (ArticleDateEntry ae : articleDates) {
			articleLinks.put(ae.articleId);
		}
		JSONObject allNode = new JSONObject();
		allNode.put("name", "all");
		allNode.put("articles", articleLinks);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("all", allNode);
		jsonObj.put("articles", articlesNode);
		jsonObj.put("tags", tagsNode);
		return jsonObj;
	}

	/**
	 * Clears first, so a successful load holds exactly the JSON's posts. The top-level tags object
	 * is never read; labels come back from each post's own tags array.
	 */
	void loadFromJson(JSONObject jsonObj) {
		clearIndex();
		try {
			Iterator<String> keys;
			JSONObject objTmp;
			JSONArray tags;
			JSONObject tagNode;
			PostEntry article;
			JSONObject jsonObjTmp = jsonObj.getJSONObject("articles");
			keys = jsonObjTmp.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				objTmp = jsonObjTmp.getJSONObject(key);
				article = new PostEntry();
				article.postId = key;
				if (objTmp.has("sid")) {
					article.title = objTmp.getString("sid");
				}
				article.folderId = objTmp.getString("content");
				article.fileName = objTmp.getString("thumb");
				article.status = objTmp.getInt("contentHeight");
				// Any hiddenPost key marks the post unpublished, whatever its value; false only
				// logs a warning.
				if (objTmp.has("hiddenPost")) {
					article.published = false;
					if (!objTmp.getBoolean("hiddenPost")) {
						Logger2.logWarn(TAG, "should be true");
					}
					if (objTmp.has("title")) {
						String title = objTmp.getString("title");
						try {
							article.summary = new String(Base64.decode(title, Base64.NO_WRAP), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							article.summary = title;
							e.printStackTrace();
						}
					}
					if (objTmp.has("url")) {
						String link = objTmp.getString("url");
						try {
							article.url = new String(Base64.decode(link, Base64.NO_WRAP), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							article.url = link;
							e.printStackTrace();
						}
					}
				} else {

					if (objTmp.has("title")) {
						article.summary = objTmp.getString("title");
					}
					if (objTmp.has("url")) {
						article.url = objTmp.getString("url");
					}
					article.published = true;
				}

				if (objTmp.has("index")) {
					article.content = objTmp.getString("index");
				}

				article.updatedAt = new Date(objTmp.getLong("date"));

				if (objTmp.has("tags")) {
					tags = objTmp.getJSONArray("tags");
					for (int i = 0; i < tags.length(); i++) {
						article.labels.add(tags.getString(i));
					}
				}

				if (objTmp.has("feeds")) {
					tagNode = objTmp.getJSONObject("feeds");
					Iterator<String> feedKeys = tagNode.keys();
					while (feedKeys.hasNext()) {
						String feedKey = feedKeys.next();
						article.properties.put(feedKey, tagNode.getString(feedKey));
					}
				}
				this.articles.put(key, article);

			}

			JSONObject articlesAll = jsonObj.getJSONObject("all");
			JSONArray all = articlesAll.getJSONArray("articles");
			// The "all" array fixes the order, newest first as toJson wrote it. For ids [b, x]
			// where only b exists, the list becomes [b, null].
			for (int i = 0; i < all.length(); i++) {
				this.articleList.add(this.articles.get(all.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			clearIndex();
			// pass the parse error on to the caller without declaring it
			ArticleIndex.<RuntimeException>throwUnchecked(e);
		}
	}

	/**
	 * T is inferred as RuntimeException at the call, so nothing is declared, but the erased cast
	 * does nothing at run time: the original JSONException is thrown, and a catch of
	 * RuntimeException does not catch it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Creates the folder under the app cache dir when missing; the path is returned even if mkdirs
	 * fails.
	 */
	public static String getIndexDir() {
		String localPath = LucyApplication.getAppContext().getCacheDir() + "/BlogIndex";
		File f = new File(localPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return localPath;
	}

	@Override
	public void reset() {
		synchronized (lock) {
			Logger2.logDebug("LucySyncPublish", "Cancel getting articles");
			cancelled = true;
		}
	}

	public boolean isCancelled(){
		synchronized (lock) {
			return cancelled;
		}
	
	}
	
	/**
	 * Called once the index is in step with the server; thumbnails are fetched before it returns.
	 */
	protected void onIndexSynced() {
		waitForThumbnails();
	}

	/**
	 * The latch starts at the list size. Entries that start no download count down here: a null
	 * entry, an empty url, a cancelled index, or a null return. The others leave their count to
	 * the downloader that holds the latch. With five posts, two of them without a url, three
	 * counts remain.
	 */
	protected void waitForThumbnails() {
		if (articleList == null || articleList.size() <= 0) {
			return;
		}
		int index = 0;

		CountDownLatch latch = new CountDownLatch(articleList.size());
		while (index < articleList.size()) {

			PostEntry article = articleList.get(index);
			index++;

			if (article == null) {
				latch.countDown();
				continue;
			}

			if (article != null && !TextUtils.isEmpty(article.url) && !isCancelled()) {
				if (ThumbnailDownloader.startThumbnailDownload(context, latch, article, new CancelCheck(ArticleIndex.this)) == null) {
					latch.countDown();
				}
			} else {
				latch.countDown();
			}
		}
		// Skips waiting once cancelled; await itself ignores the flag and returns only at zero or
		// on interrupt.
		if(!isCancelled() && latch.getCount() > 0){
			Logger2.logDebug("LucySyncPublish", "Wait publish articles thumbnail download, count:" + latch.getCount());
			try {
				latch.await();
			} catch (InterruptedException e) {
				reset();
				e.printStackTrace();
			}
		}
		Logger2.logDebug("LucySyncPublish", "Publish articles thumbnail download finish, Stop: " + isCancelled());
	}

	/**
	 * Passes neither a latch nor a cancel check, so nothing waits on this download and reset does
	 * not reach it.
	 */
	protected void startThumbnailDownload(PostEntry article) {
		ThumbnailDownloader.startThumbnailDownload(context, null, article, null);
	}
}
