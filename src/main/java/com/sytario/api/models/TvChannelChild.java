/*
 * Holds a channel child item parsed by Gson from its "url" and "image" fields; it can be passed
 * between components as a Parcelable. On phones the image URL is rewritten to a smaller variant
 * path. The parcel holds the base class fields first, then url, then imageUrl, and the private
 * constructor reads them back in that order.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.ScreenMetrics;

public class TvChannelChild extends CollectionBase implements Parcelable {
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String imageUrl;

    @Override
    public String getTextColor() {
        return null;
    }

    @Override
    public String getImageUrl() {
        // replace changes every occurrence: on a phone ".../ipad3/a.jpg" becomes
        // ".../ipad1/a.jpg", while other devices get the URL unchanged.
        return ScreenMetrics.getInstance().isPhone() ?
                imageUrl.replace("/ipad3/", "/ipad1/") : imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(url);
        parcel.writeString(imageUrl);
    }

    private TvChannelChild(Parcel in) {
        // Reads the base fields first, matching the order used by writeToParcel.
        super(in);

        url = in.readString();
        imageUrl = in.readString();
    }

    public static final Parcelable.Creator<TvChannelChild> CREATOR
            = new Parcelable.Creator<TvChannelChild>() {
        public TvChannelChild createFromParcel(Parcel in) {
            return new TvChannelChild(in);
        }

        public TvChannelChild[] newArray(int size) {
            return new TvChannelChild[size];
        }
    };
}
