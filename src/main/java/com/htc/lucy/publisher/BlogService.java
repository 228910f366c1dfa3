/*
 * Contract for a blog backend: it is configured with an environment and an auth token, lists
 * posts, publishes a post and returns a string, and can be reset.
 */
package com.htc.lucy.publisher;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.util.List;

import org.json.JSONException;

public interface BlogService {
    void setEnvironment(PublishEnvironment env);
    void setToken(String token);

    List<PostEntry> fetchPosts(boolean forceRefresh) throws
        UserRecoverableAuthIOException,
        PublishCancelledException,
        JSONException;

    /**
     * PublishFinishTask reads post.postId only after this call returns, to build the article link.
     */
    String publishPost(PostEntry post) throws
            UserRecoverableAuthIOException,
            PublishCancelledException,
            PublishNetworkException,
            JSONException;

    void reset();
}
