/*
 * GETs the flat comment list of one video from videos/<id>/comments/. The level of each TvComment
 * carries its depth in the thread.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvCommentList;

public class GetCommentsRequest extends SytarioRequest<TvCommentList> {
    public GetCommentsRequest(int videoId, Response.Listener<TvCommentList> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url("videos/" + videoId + "/comments/"), TvCommentList.class, null,
                listener, errorListener);
    }
}
