/*
 * GETs favorites/ and parses the array into TvVideoFromGroupList, where each entry pairs a video
 * with its collection.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvVideoFromGroupList;

public class GetFavoritesRequest extends SytarioRequest<TvVideoFromGroupList> {
    public GetFavoritesRequest(Response.Listener<TvVideoFromGroupList> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("favorites/"), TvVideoFromGroupList.class, null, listener,
                errorListener);
    }
}
