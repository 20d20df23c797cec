/*
 * Holds the JSON fields that every collection shares, filled by Gson through the SerializedName
 * keys, and shows them as a grid item that has no children. Subclasses supply the text colour and
 * the image URL. They must chain to the Parcel constructor and to writeToParcel so the base fields
 * come first and in the same order.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.Gridable;

/**
 * Fields shared by every collection. Parcel layout is id, title, description, videosCount; the
 * subclasses write their own fields after these.
 */
public abstract class CollectionBase implements Gridable, Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("videos_count")
    private int videosCount;

    /**
     * Reads in the order that writeToParcel writes. A change to either method must be matched in
     * the other.
     */
    protected CollectionBase(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        videosCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public abstract String getTextColor();

    @Override
    public abstract String getImageUrl();

    @Override
    public String getShortDescription() {
        // The full description doubles as the grid's short text.
        return description;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(videosCount);
    }
}
