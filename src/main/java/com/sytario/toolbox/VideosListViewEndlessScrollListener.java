/*
 * Pages a product's video list: each next-page request carries MultiproductFragment's tag, and
 * each page's videos are appended to the adapter.
 */
package com.sytario.toolbox;

import br.com.cybereagle.androidwidgets.view.SimpleListViewWithLoadingIndicator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.sytario.api.models.TvVideoList;
import com.sytario.api.requests.GetNextPageProductVideoListRequest;
import com.sytario.fragments.phone.MultiproductFragment;

public class VideosListViewEndlessScrollListener extends NextPageScrollListener<TvVideoList> {

    public VideosListViewEndlessScrollListener(SimpleListViewWithLoadingIndicator listView) {
        super(listView);
    }

    @Override
    protected Request<TvVideoList> createRequest(String url,
            Response.Listener<TvVideoList> listener, Response.ErrorListener errorListener) {
        Request<TvVideoList> request =
                new GetNextPageProductVideoListRequest(url, listener, errorListener);
        request.setTag(MultiproductFragment.TAG_VIDEO_LIST_REQUEST);
        return request;
    }

    @Override
    protected String appendPage(TvVideoList page, GridItemAdapter adapter) {
        // Added after the items already there, in page order.
        adapter.addItems(page.getVideos());
        // The last page returns a null URL, which stops NextPageScrollListener from asking again.
        return page.getNextPageUrl();
    }
}
