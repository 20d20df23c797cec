/*
 * Backs a sticky-header grid of favourite videos, with one header per collection, and lets each
 * cell delete its video from the favourites. The list given to the constructor supplies the
 * headers and items and is where removals happen. setDeletingMode sets a flag that getView reads
 * for every cell it builds. A delete tap sends a request through RequestManager, and only the
 * success callback removes the video and refreshes the grid.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.api.models.TvVideoFromGroup;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.api.requests.DeleteFavoriteRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * Favourite videos under their collections' titles. In deleting mode every item shows a button
 * that removes it from the favourites.
 */
public class GridItemWithDeleteButtonAdapter extends GridItemAdapter
        implements StickyGridHeadersSimpleAdapter {
    public static final String TAG = GridItemWithDeleteButtonAdapter.class.getSimpleName();

    private final TvVideoFromGroupList videos;
    private boolean isDeletingMode;

    public GridItemWithDeleteButtonAdapter(Context context, TvVideoFromGroupList videos) {
        super(context, videos);
        this.videos = videos;
    }

    /**
     * Only cells built after this call see the new mode; cells already on screen change when the
     * grid rebuilds them, for instance after notifyDataSetChanged.
     */
    public void setDeletingMode(boolean isDeletingMode) {
        this.isDeletingMode = isDeletingMode;
    }

    @Override
    public long getHeaderId(int position) {
        // The header library gives neighbouring items with equal ids one header, so a collection's
        // videos need to sit next to each other in the list to share it.
        return videos.get(position).getCollection().getId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.layout_grid_header, parent, false));
        header.setText(videos.get(position).getCollection().getTitle());
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell may be a recycled one, so its visibility, enabled state and listener are all
        // set again here; a listener left over would delete the video the cell showed before.
        View view = super.getView(position, convertView, parent);
        final TvVideoFromGroup item = videos.get(position);
        View deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(isDeletingMode ? View.VISIBLE : View.INVISIBLE);
        deleteButton.setEnabled(isDeletingMode);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavorite(item);
            }
        });
        return view;
    }

    private void deleteFavorite(final TvVideoFromGroup item) {
        RequestManager.getInstance().performRequest(new DeleteFavoriteRequest(
                item.getVideo().getId(), item.getCollection().getId(),
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // Runs on success only; on error the video stays listed and the failure is
                        // only logged.
                        videos.remove(item);
                        notifyDataSetChanged();
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "Delete favorite request error: " + getError(error));
                    }
                }));
    }
}
