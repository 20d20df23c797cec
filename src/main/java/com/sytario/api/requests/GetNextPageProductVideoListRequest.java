/*
 * Fetches a later page of a product's videos from the next link of a previous TvVideoList. The
 * link is used as it is, without url(), so callers stop once it is null.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvVideoList;

public class GetNextPageProductVideoListRequest extends SytarioRequest<TvVideoList> {
    public GetNextPageProductVideoListRequest(String nextPageUrl,
            Response.Listener<TvVideoList> listener, Response.ErrorListener errorListener) {
        super(Method.GET, nextPageUrl, TvVideoList.class, null, listener, errorListener);
    }
}
