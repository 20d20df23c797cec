/*
 * Stand-in for the EndlessScrollListener of the br.com.cybereagle.androidwidgets library, which no
 * registry serves. Written from the app's callers.
 */
package br.com.cybereagle.androidwidgets.listener;

import android.widget.AbsListView;

/**
 * Asks its subclass for more items whenever the end of the list is in sight.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMore();
        }
    }

    protected abstract void onLoadMore();
}
