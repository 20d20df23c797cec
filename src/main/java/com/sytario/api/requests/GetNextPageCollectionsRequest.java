/*
 * Fetches a later page of collections from the next link of a previous TvCollectionList. The link
 * is used as it is, without url(), so callers stop once it is null.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvCollectionList;

public class GetNextPageCollectionsRequest extends SytarioRequest<TvCollectionList> {
    public GetNextPageCollectionsRequest(String nextPageUrl,
            Response.Listener<TvCollectionList> listener, Response.ErrorListener errorListener) {
        super(Method.GET, nextPageUrl, TvCollectionList.class, null, listener, errorListener);
    }
}
