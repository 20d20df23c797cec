/*
 * Holds a collection's two header image URLs, mapped from their JSON keys.
 * TvCollection.getImageUrl uses imageUrl on phones and largeImageUrl elsewhere. The parcel holds
 * largeImageUrl first, then imageUrl.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TvCollectionResources implements Parcelable {
    @SerializedName("collection-ipad3-header-main")
    private String largeImageUrl;
    @SerializedName("collection-ipad1-header-main")
    private String imageUrl;

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(largeImageUrl);
        parcel.writeString(imageUrl);
    }

    /**
     * Read order must match writeToParcel: largeImageUrl, then imageUrl.
     */
    private TvCollectionResources(Parcel in) {
        largeImageUrl = in.readString();
        imageUrl = in.readString();
    }

    public static final Parcelable.Creator<TvCollectionResources> CREATOR
            = new Parcelable.Creator<TvCollectionResources>() {
        public TvCollectionResources createFromParcel(Parcel in) {
            return new TvCollectionResources(in);
        }

        public TvCollectionResources[] newArray(int size) {
            return new TvCollectionResources[size];
        }
    };
}
