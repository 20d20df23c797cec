/*
 * Gson model of a login answer. AuthorizationActivity stores both fields through
 * AuthorizationManager right after it arrives.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a login.
 */
public class TvToken {
    @SerializedName("token")
    private String token;
    @SerializedName("email")
    private String email;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
