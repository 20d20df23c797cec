/*
 * Gson model of a comment author: the user name and the avatar image URL, both as the server sends
 * them.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

public class TvUser {
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatarUrl;

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
