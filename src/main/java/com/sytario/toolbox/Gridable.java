/*
 * Lets GridItemAdapter draw any item type that has a title, a short description, an image and a
 * child marker.
 */
package com.sytario.toolbox;

/**
 * What a GridItemAdapter row shows.
 */
public interface Gridable {
    String getTitle();

    String getShortDescription();

    String getImageUrl();

    /**
     * True when tapping the item opens a list of its own.
     */
    boolean hasChildren();
}
