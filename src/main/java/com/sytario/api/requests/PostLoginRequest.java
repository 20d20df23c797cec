/*
 * Posts email and password as form fields to auth/login/ and delivers the answer parsed into
 * TvToken; like every SytarioRequest it still carries the stored token header if one is saved.
 */
package com.sytario.api.requests;

import com.android.volley.Response;
import com.sytario.api.models.TvToken;

public class PostLoginRequest extends SytarioRequest<TvToken> {
    public PostLoginRequest(String email, String password, Response.Listener<TvToken> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url("auth/login/"), TvToken.class,
                params("email", email, "password", password), listener, errorListener);
    }
}
