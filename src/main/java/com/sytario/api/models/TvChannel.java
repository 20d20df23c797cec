/*
 * Gson target for a channel response. Only its children list is read from the JSON.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TvChannel {
    @SerializedName("children")
    private List<TvChannelChild> children;

    public List<TvChannelChild> getChildren() {
        return children;
    }
}
