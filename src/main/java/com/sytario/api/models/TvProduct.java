/*
 * A full product from the API. It adds a resources object whose image URLs take the place of the
 * base imageUrl when the product is drawn. The parcel holds the base fields first and then
 * resources, and the constructor reads them back in that order.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.toolbox.ScreenMetrics;

/**
 * Parcel layout is the ProductBase fields, then resources.
 */
public class TvProduct extends ProductBase {
    @SerializedName("resources")
    private TvProductResources resources;

    private TvProduct(Parcel in) {
        super(in);
        // The class loader of TvProductResources is passed so the nested Parcelable can be rebuilt
        // on read.
        resources = in.readParcelable(TvProductResources.class.getClassLoader());
    }

    @Override
    public String getImageUrl() {
        // Phones take the iphone image and tablets the base one.
        return ScreenMetrics.getInstance().isPhone()
                ? resources.getIphoneImageURL()
                : resources.getBaseImageURL();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(resources, i);
    }

    public static final Parcelable.Creator<TvProduct> CREATOR
            = new Parcelable.Creator<TvProduct>() {
        public TvProduct createFromParcel(Parcel in) {
            return new TvProduct(in);
        }

        public TvProduct[] newArray(int size) {
            return new TvProduct[size];
        }
    };
}
