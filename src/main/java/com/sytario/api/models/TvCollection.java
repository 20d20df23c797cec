/*
 * Holds a collection parsed by Gson: slug, full description, text color, child items and header
 * image resources. It is shown in grids and passed between screens as a Parcelable. The image URL
 * is picked from the resources by screen class, and the short description is a pluralized film
 * count. writeToParcel and the private constructor must keep the same field order: base fields,
 * slug, fullDescription, textColor, children, then resources.
 */
package com.sytario.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.toolbox.Gridable;
import com.sytario.toolbox.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class TvCollection extends CollectionBase implements Gridable, Parcelable {

    @SerializedName("slug")
    private String slug;
    @SerializedName("full_description")
    private String fullDescription;
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("children")
    private List<TvCollectionChild> children = new ArrayList<TvCollectionChild>();
    @SerializedName("resources")
    private TvCollectionResources resources;

    private TvCollection(Parcel in) {
        super(in);

        slug = in.readString();
        fullDescription = in.readString();
        textColor = in.readString();
        // Read with TvCollectionChild.CREATOR to mirror the writeTypedList call in writeToParcel.
        children = in.createTypedArrayList(TvCollectionChild.CREATOR);
        // The class loader lets the parcel locate the resources class's CREATOR.
        resources = in.readParcelable(TvCollectionResources.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "TvCollection{" +
                "id=" + getId() +
                ", title='" + getTitle() +
                "', slug='" + slug + '\'' +
                ", description='" + getDescription() +
                "', fullDescription='" + fullDescription + '\'' +
                ", textColor='" + textColor + '\'' +
                ", videosCount=" + getVideosCount() +
                ", children=" + children +
                '}';
    }

    public String getSlug() {
        return slug;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    @Override
    public String getTextColor() {
        return textColor;
    }

    public List<TvCollectionChild> getChildren() {
        return children;
    }

    @Override
    public String getImageUrl() {
        // Phones get the ipad1 header image and other devices the larger ipad3 header, both taken
        // from resources.
        return ScreenMetrics.getInstance().isPhone()
                ? resources.getImageUrl()
                : resources.getLargeImageUrl();
    }

    @Override
    public String getShortDescription() {
        // The video count is passed twice: once to choose the plural form for the locale, and once
        // as the format argument, so a count of 5 yields the plural phrase containing 5.
        return BaseActivity.pluralizer.getQuantityString(R.plurals.numberOfFilms, getVideosCount(), getVideosCount());
    }
    @Override
    public int getId() {
        return super.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(slug);
        parcel.writeString(fullDescription);
        parcel.writeString(textColor);
        parcel.writeTypedList(children);
        parcel.writeParcelable(resources, i);
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    public static final Parcelable.Creator<TvCollection> CREATOR
            = new Parcelable.Creator<TvCollection>() {
        public TvCollection createFromParcel(Parcel in) {
            return new TvCollection(in);
        }

        public TvCollection[] newArray(int size) {
            return new TvCollection[size];
        }
    };
}
