/*
 * Sends DELETE for one favourite, keyed by both video and collection. For example, video 7 in
 * collection 3 goes to favorites/7/3/. The Void type means success carries no parsed value.
 */
package com.sytario.api.requests;

import com.android.volley.Response;

public class DeleteFavoriteRequest extends SytarioRequest<Void> {
    public DeleteFavoriteRequest(int videoId, int collectionId, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        super(Method.DELETE, url("favorites/" + videoId + "/" + collectionId + "/"), Void.class,
                null, listener, errorListener);
    }
}
