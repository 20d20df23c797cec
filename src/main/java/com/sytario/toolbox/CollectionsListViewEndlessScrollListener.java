/*
 * Fills in NextPageScrollListener for collection lists: createRequest builds the request for a
 * next-page URL, and appendPage adds the page's collections to the grid adapter and returns the
 * page's own next-page URL.
 */
package com.sytario.toolbox;

import br.com.cybereagle.androidwidgets.view.SimpleListViewWithLoadingIndicator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sytario.api.models.TvCollectionList;
import com.sytario.api.requests.GetNextPageCollectionsRequest;
import com.sytario.fragments.CollectionsFragment;

public class CollectionsListViewEndlessScrollListener extends NextPageScrollListener<TvCollectionList> {

    public CollectionsListViewEndlessScrollListener(SimpleListViewWithLoadingIndicator listView) {
        super(listView);
    }

    @Override
    protected Request<TvCollectionList> createRequest(String url,
            Response.Listener<TvCollectionList> listener, Response.ErrorListener errorListener) {
        Request<TvCollectionList> request =
                new GetNextPageCollectionsRequest(url, listener, errorListener);
        // Cancelled with the list's other requests when another collection type is chosen.
        request.setTag(CollectionsFragment.TAG_COLLECTIONS_REQUEST);
        return request;
    }

    @Override
    protected String appendPage(TvCollectionList page, GridItemAdapter adapter) {
        // addItems also notifies the adapter, so the new rows show without another call.
        adapter.addItems(page.getCollections());
        return page.getNextPageUrl();
    }
}
