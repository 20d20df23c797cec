/*
 * Gson target for one page of collections. Callers page on by passing nextPageUrl to
 * GetNextPageCollectionsRequest until it comes back null.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of collections. nextPageUrl is null on the last page.
 */
public class TvCollectionList {
    @SerializedName("next")
    private String nextPageUrl;
    @SerializedName("results")
    private List<TvCollection> collections;

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<TvCollection> getCollections() {
        return collections;
    }
}
