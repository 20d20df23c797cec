/*
 * Fills griditem rows from Gridable items: each row gets its image through the shared ImageLoader,
 * its title, its short description, and a more label only for items with children.
 */
package com.sytario.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytario.R;
import com.sytario.network.RequestManager;

import java.util.List;

/**
 * Shows a list of Gridable items: image, title and short description. The adapter works on the
 * list it is given, so a caller that changes that list calls notifyDataSetChanged.
 */
public class GridItemAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final List<Gridable> items;

    @SuppressWarnings("unchecked")
    public GridItemAdapter(Context context, List<? extends Gridable> items) {
        inflater = LayoutInflater.from(context);
        // The unchecked cast keeps the caller's list itself, so addItems writes into it and the
        // caller sees the new items.
        this.items = (List<Gridable>) items;
    }

    /**
     * Appends and redraws in one call, unlike changes made to the list directly.
     */
    public void addItems(List<? extends Gridable> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, so every field below is set again each
        // time.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.griditem, parent, false);
        Gridable item = items.get(position);

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.img_image);
        // The placeholder shows while the image loads or when the item has no image URL.
        image.setDefaultImageResId(R.drawable.bg_griditem_placeholder);
        // On a recycled row, setting a new URL drops the row's earlier image request.
        image.setImageUrl(item.getImageUrl(), RequestManager.getInstance().getImageLoader());
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_description)).setText(item.getShortDescription());
        // GONE rather than INVISIBLE, so rows without children keep no space for the label.
        view.findViewById(R.id.tv_more).setVisibility(item.hasChildren() ? View.VISIBLE : View.GONE);
        return view;
    }
}
