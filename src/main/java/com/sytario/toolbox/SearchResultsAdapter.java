/*
 * Shows search results as one grid with up to two header sections, collections first and products
 * after. Positions, section counts and header types all come from the collection count and the
 * total item count, so the items must keep that order.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytario.R;
import com.sytario.api.models.TvSearchResult;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

/**
 * The found collections, then the found products, each section under its header. An empty
 * section has no header.
 */
public class SearchResultsAdapter extends GridItemAdapter implements StickyGridHeadersBaseAdapter {

    public enum SearchResultType {
        COLLECTION, PRODUCT
    }

    private final TvSearchResult searchResult;

    public SearchResultsAdapter(Context context, TvSearchResult searchResult) {
        // Starts empty, and setItems fills the parent's items right after.
        super(context, new ArrayList<Gridable>());
        this.searchResult = searchResult;
        setItems(searchResult);
    }

    /**
     * Fills the TvSearchResult that the adapter was given in place, so that its owner keeps the
     * results for a new adapter.
     */
    public void setItems(TvSearchResult results) {
        // When given its own result object the copying is skipped, since clearing that object
        // first would empty the source of addAll.
        if (results != searchResult) {
            searchResult.getCollections().clear();
            searchResult.getCollections().addAll(results.getCollections());
            searchResult.getProducts().clear();
            searchResult.getProducts().addAll(results.getProducts());
        }
        items.clear();
        items.addAll(searchResult.getCollections());
        items.addAll(searchResult.getProducts());
    }

    private int getCollectionsCount() {
        return searchResult.getCollections().size();
    }

    public SearchResultType getItemType(int position) {
        // With 3 collections, positions 0 to 2 are collections, and position 3 onward are
        // products.
        return position < getCollectionsCount() ? SearchResultType.COLLECTION : SearchResultType.PRODUCT;
    }

    private SearchResultType getHeaderType(int header) {
        // Header 0 is the collections section only if there are collections; otherwise the single
        // header, if there is one, is for products.
        return header == 0 && getCollectionsCount() > 0
                ? SearchResultType.COLLECTION : SearchResultType.PRODUCT;
    }

    @Override
    public int getNumHeaders() {
        // For example, 0 collections with 5 items give one header, 2 collections with 2 items give
        // one header, and 2 collections with 5 items give two.
        return (getCollectionsCount() > 0 ? 1 : 0) + (getCount() > getCollectionsCount() ? 1 : 0);
    }

    @Override
    public int getCountForHeader(int header) {
        return getHeaderType(header) == SearchResultType.COLLECTION
                ? getCollectionsCount() : getCount() - getCollectionsCount();
    }

    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        TextView headerView = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.layout_grid_header, parent, false));
        headerView.setText(getHeaderType(header) == SearchResultType.COLLECTION
                ? R.string.collections : R.string.products);
        return headerView;
    }
}
