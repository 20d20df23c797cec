/*
 * Fetches one video by its id with a GET to videos/<id>/ and delivers the answer parsed by Gson
 * into TvVideo.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvVideo;

public class GetVideoRequest extends SytarioRequest<TvVideo> {
    public GetVideoRequest(int videoId, Response.Listener<TvVideo> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("videos/" + videoId + "/"), TvVideo.class, null, listener,
                errorListener);
    }
}
