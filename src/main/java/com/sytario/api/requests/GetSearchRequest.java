/*
 * Searches with a GET to search/?q= and delivers a TvSearchResult; Uri.encode escapes the query,
 * so "a b&c" goes as a%20b%26c and cannot split the query string.
 */
package com.sytario.api.requests;

import android.net.Uri;

import com.android.volley.Response;
import com.sytario.api.models.TvSearchResult;

public class GetSearchRequest extends SytarioRequest<TvSearchResult> {
    public GetSearchRequest(String query, Response.Listener<TvSearchResult> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("search/?q=" + Uri.encode(query)), TvSearchResult.class, null,
                listener, errorListener);
    }
}
