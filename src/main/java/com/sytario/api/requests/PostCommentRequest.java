/*
 * Posts a comment as the form fields text and parent to videos/<id>/comments/ and delivers the
 * created TvComment; parent goes as a string, so a comment on the video itself sends parent=0.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvComment;

public class PostCommentRequest extends SytarioRequest<TvComment> {
    public PostCommentRequest(int videoId, int parentCommentId, String text,
            Response.Listener<TvComment> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url("videos/" + videoId + "/comments/"), TvComment.class,
                params("text", text, "parent", String.valueOf(parentCommentId)), listener,
                errorListener);
    }
}
