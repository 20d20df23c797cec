/*
 * Asks search/suggestions/ for completions of the encoded query and delivers the answer, a JSON
 * array of strings, parsed by Gson into String[].
 */
package com.sytario.api.requests;

import android.net.Uri;

import com.android.volley.Response;

public class GetSearchSuggestionsRequest extends SytarioRequest<String[]> {
    public GetSearchSuggestionsRequest(String query, Response.Listener<String[]> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("search/suggestions/?q=" + Uri.encode(query)), String[].class, null,
                listener, errorListener);
    }
}
