/*
 * GETs one collection by id. For example, 12 goes to collections/12/, and the answer reaches the
 * listener as a TvCollection.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvCollection;

public class GetCollectionRequest extends SytarioRequest<TvCollection> {
    public GetCollectionRequest(int collectionId, Response.Listener<TvCollection> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("collections/" + collectionId + "/"), TvCollection.class, null,
                listener, errorListener);
    }
}
