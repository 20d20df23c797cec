/*
 * Holds the JSON fields that every product shares and shows them as a grid item that has children.
 * The image URL comes from the "image" key. Subclasses extend the parcel by calling super first in
 * both directions, so the base fields always lead.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.Gridable;

/**
 * Fields shared by every product. Parcel layout is id, title, description, imageUrl; the
 * subclasses write their own fields after these.
 */
public abstract class ProductBase implements Gridable, Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String imageUrl;

    /**
     * Reads in the order that writeToParcel writes. A change to either method must be matched in
     * the other.
     */
    protected ProductBase(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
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

    @Override
    public String getShortDescription() {
        return description;
    }

    /**
     * TvProduct overrides this and reads its resources instead, so for that class this field and
     * setImageUrl do not change what is shown.
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // Updates only the stored field and is not parcelled anew until writeToParcel runs.
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(imageUrl);
    }
}
