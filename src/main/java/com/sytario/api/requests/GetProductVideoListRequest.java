/*
 * Fetches the video list of one product with a GET to products/<id>/videos/, sending no
 * parameters, and delivers the answer parsed into TvVideoList.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvVideoList;

public class GetProductVideoListRequest extends SytarioRequest<TvVideoList> {
    public GetProductVideoListRequest(int productId, Response.Listener<TvVideoList> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("products/" + productId + "/videos/"), TvVideoList.class, null,
                listener, errorListener);
    }
}
