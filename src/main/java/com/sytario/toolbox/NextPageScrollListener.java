/*
 * Endless-scroll paging: onLoadMore builds a request from the stored next page URL through the
 * subclass, shows the list's loading view and sends the request. The answer goes to appendPage
 * along with the list's GridItemAdapter, and the URL it returns is stored for the next round. That
 * URL is the only state, and it also works as a lock, since it is null while a page loads and
 * after the last page.
 */
package com.sytario.toolbox;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import br.com.cybereagle.androidwidgets.listener.EndlessScrollListener;
import br.com.cybereagle.androidwidgets.view.SimpleListViewWithLoadingIndicator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;

/**
 * At the end of the list it fetches the page at the next page URL, appends it to the list's
 * GridItemAdapter and keeps the URL of the page after it. A null URL stops.
 */
public abstract class NextPageScrollListener<T> extends EndlessScrollListener {
    private static final String TAG = NextPageScrollListener.class.getSimpleName();

    private final SimpleListViewWithLoadingIndicator listView;
    private String nextPageUrl;

    protected NextPageScrollListener(SimpleListViewWithLoadingIndicator listView) {
        this.listView = listView;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    /**
     * Every successful load also ends here, so the loading view goes away whether or not more
     * pages follow.
     */
    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
        listView.hideLoadingView();
    }

    @Override
    protected void onLoadMore() {
        if (nextPageUrl == null) {
            return;
        }
        listView.showLoadingView();
        // The request is built from the URL before the field is cleared below.
        Request<T> request = createRequest(nextPageUrl, new Response.Listener<T>() {
            @Override
            public void onResponse(T page) {
                ListAdapter adapter = listView.getAdapter();
                // A ListView with header or footer views hands out a HeaderViewListAdapter, so the
                // GridItemAdapter inside it is unwrapped; any other adapter type fails the cast.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                setNextPageUrl(appendPage(page, (GridItemAdapter) adapter));
            }
        }, new SytarioErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e(TAG, "Next page request error: " + getError(error));
                // The URL stays null after a failure, so no further page is asked for until
                // setNextPageUrl is called again.
                listView.hideLoadingView();
            }
        });
        // Cleared while the page loads, so that the scroll events meanwhile don't ask for it again.
        nextPageUrl = null;
        RequestManager.getInstance().performRequest(request);
    }

    protected abstract Request<T> createRequest(String url, Response.Listener<T> listener,
                                                Response.ErrorListener errorListener);

    /**
     * Appends the page to the adapter and returns the URL of the page after it.
     */
    protected abstract String appendPage(T page, GridItemAdapter adapter);
}
