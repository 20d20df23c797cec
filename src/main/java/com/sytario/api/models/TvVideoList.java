/*
 * One page of a product's videos, parsed by Gson and carried in a Bundle as a Parcelable.
 * nextPageUrl feeds GetNextPageProductVideoListRequest for the following page, and null means
 * there is none. The setters let a caller replace the list and the next link in place.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a product's videos. Parcel layout is nextPageUrl, then videos.
 */
public class TvVideoList implements Parcelable {
    @SerializedName("next")
    private String nextPageUrl;
    @SerializedName("results")
    private List<TvVideo> videos;

    private TvVideoList(Parcel in) {
        nextPageUrl = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each entry through
        // TvVideo.CREATOR. A list written as null comes back as null.
        videos = in.createTypedArrayList(TvVideo.CREATOR);
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageURL(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public List<TvVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<TvVideo> videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nextPageUrl);
        // Must stay after nextPageUrl to match the read order in the Parcel constructor.
        parcel.writeTypedList(videos);
    }

    public static final Parcelable.Creator<TvVideoList> CREATOR
            = new Parcelable.Creator<TvVideoList>() {
        public TvVideoList createFromParcel(Parcel in) {
            return new TvVideoList(in);
        }

        public TvVideoList[] newArray(int size) {
            return new TvVideoList[size];
        }
    };
}
