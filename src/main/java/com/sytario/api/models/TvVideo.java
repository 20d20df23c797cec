/*
 * One playable video. Gson parses it, it travels between screens as a Parcelable, and it appears
 * in grids as a leaf item. Its subtitle is its formatted duration rather than text.
 * VideoPlayerActivity takes it from an intent extra and streams videoUrl. TvVideoList rebuilds
 * lists of it through CREATOR, so the parcel order here has to stay in step with both
 * writeToParcel and this constructor.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.DurationManager;
import com.sytario.toolbox.Gridable;

/**
 * Parcel layout is id, title, duration, fullDescription, imageUrl, siteUrl, videoUrl. The Parcel
 * constructor reads in the same order.
 */
public class TvVideo implements Gridable, Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("duration")
    private int duration;
    @SerializedName("full_description")
    private String fullDescription;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("site_url")
    private String siteUrl;
    @SerializedName("video_url")
    private String videoUrl;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping two strings in
     * only one of the methods would silently exchange their values.
     */
    private TvVideo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        duration = in.readInt();
        fullDescription = in.readString();
        imageUrl = in.readString();
        siteUrl = in.readString();
        videoUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getSiteURL() {
        return siteUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String getShortDescription() {
        // The duration in seconds goes through DurationManager.getDuration, so the grid cell shows
        // play length instead of a description.
        return DurationManager.getDuration(duration);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String toString() {
        // TvVideoFromGroup.toString embeds this text.
        return "TvVideo{id=" + id + ", title='" + title + "', videoUrl='" + videoUrl + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeInt(duration);
        parcel.writeString(fullDescription);
        parcel.writeString(imageUrl);
        parcel.writeString(siteUrl);
        parcel.writeString(videoUrl);
    }

    /**
     * Parcelable requires this. getParcelableExtra and createTypedArrayList rebuild instances
     * through it.
     */
    public static final Parcelable.Creator<TvVideo> CREATOR = new Parcelable.Creator<TvVideo>() {
        public TvVideo createFromParcel(Parcel in) {
            return new TvVideo(in);
        }

        public TvVideo[] newArray(int size) {
            return new TvVideo[size];
        }
    };
}
