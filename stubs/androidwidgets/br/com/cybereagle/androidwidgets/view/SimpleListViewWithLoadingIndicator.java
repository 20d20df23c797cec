/*
 * Stand-in for the SimpleListViewWithLoadingIndicator of the br.com.cybereagle.androidwidgets
 * library, which no registry serves. Written from the app's callers.
 */
package br.com.cybereagle.androidwidgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that shows its loading view as a footer while more items load.
 */
public class SimpleListViewWithLoadingIndicator extends ListView {
    private View loadingView;

    public SimpleListViewWithLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void showLoadingView() {
        if (loadingView != null && getFooterViewsCount() == 0) {
            addFooterView(loadingView, null, false);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            removeFooterView(loadingView);
        }
    }
}
