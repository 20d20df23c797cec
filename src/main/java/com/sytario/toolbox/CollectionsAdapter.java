/*
 * Extends the grid adapter with a selected position that getView reads to highlight one row.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sytario.R;
import com.sytario.api.models.CollectionBase;

import java.util.List;

/**
 * Collections, with the selected one highlighted.
 */
public class CollectionsAdapter extends GridItemAdapter {
    /**
     * INVALID_POSITION matches no row, so nothing is highlighted at first.
     */
    private int selectedPosition = AdapterView.INVALID_POSITION;

    public CollectionsAdapter(Context context, List<CollectionBase> collections) {
        super(context, collections);
    }

    /**
     * Does not redraw; the caller calls notifyDataSetChanged to show the change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Both branches set the background, so a recycled row loses an old highlight.
        view.setBackgroundResource(position == selectedPosition
                ? R.color.bg_collection_selected : android.R.color.transparent);
        return view;
    }
}
