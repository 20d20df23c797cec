/*
 * Supplies search suggestions to an auto-complete view. Each filter pass sends a suggestions
 * request for the typed text and waits for the answer on the filter thread. publishResults then
 * swaps the whole list and refreshes the view. getCount and getItem read that list, not
 * ArrayAdapter's own storage.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.sytario.api.requests.GetSearchSuggestionsRequest;
import com.sytario.fragments.SearchFragment;
import com.sytario.network.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions from the server for the text typed so far.
 */
public class SearchAutoCompleteAdapter extends ArrayAdapter<String> {
    private static final String TAG = SearchAutoCompleteAdapter.class.getSimpleName();
    private static final int SUGGESTIONS_TIMEOUT_SECONDS = 10;

    /**
     * Replaced as a whole by publishResults, never edited in place.
     */
    private List<String> suggestions = new ArrayList<String>();

    public SearchAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's own thread, so it may wait for the answer.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves the results empty, and publishResults turns that into
                // an empty list.
                if (constraint != null) {
                    RequestFuture<String[]> future = RequestFuture.newFuture();
                    Request<String[]> request =
                            new GetSearchSuggestionsRequest(constraint.toString(), future, future);
                    // Tagged with SearchFragment's constant so the pending suggestion requests can
                    // be picked out by that tag.
                    request.setTag(SearchFragment.TAG_SUGGESTIONS_REQUEST);
                    RequestManager.getInstance().performRequest(request);
                    try {
                        List<String> values = Arrays.asList(
                                future.get(SUGGESTIONS_TIMEOUT_SECONDS, TimeUnit.SECONDS));
                        results.values = values;
                        results.count = values.size();
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Suggestions request error: " + e);
                    }
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Called on the UI thread; the cast is unchecked because FilterResults holds an
                // Object.
                suggestions = results.values != null
                        ? (List<String>) results.values : new ArrayList<String>();
                notifyDataSetChanged();
            }
        };
    }
}
