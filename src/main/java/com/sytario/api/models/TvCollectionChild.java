/*
 * A product entry as a collection lists it. It adds no fields to ProductBase, so CREATOR rebuilds
 * exactly the base fields, and grid display comes from ProductBase's Gridable methods.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sytario.toolbox.Gridable;

/**
 * A product as a collection lists it. Parcel layout is that of ProductBase.
 */
public class TvCollectionChild extends ProductBase implements Gridable {

    private TvCollectionChild(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TvCollectionChild> CREATOR
            = new Parcelable.Creator<TvCollectionChild>() {
        public TvCollectionChild createFromParcel(Parcel in) {
            return new TvCollectionChild(in);
        }

        public TvCollectionChild[] newArray(int size) {
            return new TvCollectionChild[size];
        }
    };
}
