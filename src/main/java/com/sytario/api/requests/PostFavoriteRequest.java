/*
 * Adds a video to a favourites collection by posting the form fields video and collection to
 * favorites/; with Void the body is not parsed and the listener gets null.
 */
package com.sytario.api.requests;

import com.android.volley.Response;

public class PostFavoriteRequest extends SytarioRequest<Void> {
    public PostFavoriteRequest(int videoId, int collectionId, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url("favorites/"), Void.class,
                params("video", String.valueOf(videoId), "collection", String.valueOf(collectionId)),
                listener, errorListener);
    }
}
