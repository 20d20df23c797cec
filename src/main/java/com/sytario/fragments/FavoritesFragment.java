/*
 * Loads the user's favourite videos with GetFavoritesRequest each time the fragment's activity is
 * created, after handing a delete-button grid adapter and the videos list to initViews. Without a
 * connection, or when the request fails, it shows a retry button whose listener runs the same load
 * again.
 */
package com.sytario.fragments;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.api.requests.GetFavoritesRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.GridItemWithDeleteButtonAdapter;

/**
 * The logged-in user's favourite videos, grouped by collection.
 */
public class FavoritesFragment extends GridWithDeletingModeFragment {
    public static final String TAG = FavoritesFragment.class.getSimpleName();

    private TvVideoFromGroupList videos = new TvVideoFromGroupList();

    @Override
    public String getRetainTag() {
        return TAG;
    }

    @Override
    protected int getTitle() {
        return R.string.favorites;
    }

    @Override
    public void onActionHomeClick() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(new GridItemWithDeleteButtonAdapter(getActivity(), videos), videos);
        onFavoritesRequest();
    }

    private void onFavoritesRequest() {
        // One listener serves both cases, and each retry checks the connection again before
        // sending.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoritesRequest();
            }
        };
        // No request is sent while offline.
        if (!RequestManager.hasInternetConnection(getActivity())) {
            showRetryButton(retryListener);
            return;
        }
        // Hidden before sending, so a retry that goes through leaves no button behind.
        hideRetryButton();
        sendRequest(new GetFavoritesRequest(new Response.Listener<TvVideoFromGroupList>() {
            @Override
            public void onResponse(TvVideoFromGroupList response) {
                updateGridView(response);
            }
        }, new SytarioErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e(TAG, "Favorites request error: " + getError(error));
                // A failed request offers retry just as a missing connection does.
                showRetryButton(retryListener);
            }
        }));
    }
}
