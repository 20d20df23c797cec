/*
 * Pairs a favourite video with its collection. Every grid method delegates to the video, so an
 * entry draws exactly like that TvVideo.
 */
package com.sytario.api.models;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.Gridable;

/**
 * A favourite video with the collection it was filed under.
 */
public class TvVideoFromGroup implements Gridable {
    @SerializedName("video")
    private TvVideo video;
    @SerializedName("collection")
    private TvCollection collection;

    public TvVideo getVideo() {
        return video;
    }

    public TvCollection getCollection() {
        return collection;
    }

    @Override
    public String getTitle() {
        // The video must be non-null, because the grid methods dereference it without a check.
        return video.getTitle();
    }

    @Override
    public String getShortDescription() {
        return video.getShortDescription();
    }

    @Override
    public String getImageUrl() {
        return video.getImageUrl();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String toString() {
        // Only the collection id is printed, and the collection must be non-null or this throws.
        return "TvVideoFromGroup{video=" + video + ", collection=" + collection.getId() + '}';
    }
}
