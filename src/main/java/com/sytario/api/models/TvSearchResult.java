/*
 * Gson target for a search answer. Gson uses the no-argument constructor, so a list whose key is
 * absent from the JSON stays empty.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TvSearchResult {
    @SerializedName("collections")
    private List<TvCollection> collections = new ArrayList<TvCollection>();
    @SerializedName("products")
    private List<TvProduct> products = new ArrayList<TvProduct>();

    public List<TvCollection> getCollections() {
        return collections;
    }

    public List<TvProduct> getProducts() {
        return products;
    }
}
