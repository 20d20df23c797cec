/*
 * Holds a product's three image URLs, mapped by Gson from the JSON keys "base", "list" and
 * "iphone", and exposed through plain getters. It can be passed between components as a
 * Parcelable. writeToParcel writes base, list, then iphone, and the private constructor reads them
 * back in that same order.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TvProductResources implements Parcelable {
    @SerializedName("base")
    private String baseImageURL;
    @SerializedName("list")
    private String listImageURL;
    @SerializedName("iphone")
    private String iphoneImageURL;

    public String getIphoneImageURL() {
        return iphoneImageURL;
    }

    public String getBaseImageURL() {
        return baseImageURL;
    }

    public String getListImageURL() {
        return listImageURL;
    }

    /**
     * Lists all three URLs for logging; a missing one prints as null.
     */
    @Override
    public String toString() {
        return "TvProductResources{" +
                "baseImageURL='" + baseImageURL + '\'' +
                ", listImageURL='" + listImageURL + '\'' +
                ", iphoneImageURL='" + iphoneImageURL + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(baseImageURL);
        parcel.writeString(listImageURL);
        parcel.writeString(iphoneImageURL);
    }

    /**
     * Must read fields in the order writeToParcel writes them, or the URLs end up in the wrong
     * fields.
     */
    private TvProductResources(Parcel in) {
        baseImageURL = in.readString();
        listImageURL = in.readString();
        iphoneImageURL = in.readString();
    }

    public static final Parcelable.Creator<TvProductResources> CREATOR
            = new Parcelable.Creator<TvProductResources>() {
        public TvProductResources createFromParcel(Parcel in) {
            return new TvProductResources(in);
        }

        public TvProductResources[] newArray(int size) {
            return new TvProductResources[size];
        }
    };
}
