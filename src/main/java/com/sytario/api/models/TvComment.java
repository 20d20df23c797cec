/*
 * Gson model of one comment: its id, its text, its nesting depth, the author and the submit time.
 * The submit time is kept as the raw string the server sends, so callers must parse it themselves.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * level is 0 for a top comment and the parent's level + 1 for a reply.
 */
public class TvComment {
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;
    @SerializedName("level")
    private int level;
    @SerializedName("submit_date")
    private String submitDate;
    @SerializedName("user")
    private TvUser user;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    /**
     * ISO 8601, e.g. 2013-05-01T12:30:00Z.
     */
    public String getSubmitDate() {
        return submitDate;
    }

    public TvUser getUser() {
        return user;
    }
}
