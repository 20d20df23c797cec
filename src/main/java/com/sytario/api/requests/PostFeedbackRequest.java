/*
 * Posts the feedback text and the sender's email as form fields to feedback/; the listener gets
 * null, since the answer's body is not parsed.
 */
package com.sytario.api.requests;

import com.android.volley.Response;

public class PostFeedbackRequest extends SytarioRequest<Void> {
    public PostFeedbackRequest(String text, String email, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url("feedback/"), Void.class, params("text", text, "email", email),
                listener, errorListener);
    }
}
