/*
 * Shows one collection on demand: the host calls updateCollectionView with an id once the view
 * exists, which shows the progress bar, cancels earlier collection requests and sends
 * GetCollectionRequest. The answer fills the image, title, description and product grid, then
 * swaps the progress bar for the info layout. Tapping a product opens ProductInfoDialogFragment
 * with that product and the current collectionId.
 */
package com.sytario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.sytario.R;
import com.sytario.api.models.TvCollection;
import com.sytario.api.models.TvCollectionChild;
import com.sytario.api.requests.GetCollectionRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.GridItemAdapter;

import java.util.ArrayList;

/**
 * The tablet's right pane: the collection chosen in the left one, with a grid of its products.
 * Views are looked up in this fragment's own view, since the two panes share ids.
 */
public class CollectionInfoFragment extends SherlockFragment {
    public static final String TAG = CollectionInfoFragment.class.getSimpleName();

    /**
     * The same list object is held by productsAdapter, so it is refilled in place and never
     * replaced.
     */
    private ArrayList<TvCollectionChild> products = new ArrayList<TvCollectionChild>();
    private GridItemAdapter productsAdapter;
    /**
     * The id last asked for, given to the product dialog; it changes as soon as a new request
     * starts, before its answer arrives.
     */
    private int collectionId;

    private View progressBar;
    private View infoLayout;
    private NetworkImageView collectionImage;
    private TextView collectionTitle;
    private TextView collectionDescription;

    public static CollectionInfoFragment newInstance() {
        return new CollectionInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_info_tablet, container, false);
        progressBar = view.findViewById(R.id.pb_collection_info);
        infoLayout = view.findViewById(R.id.layout_info);
        collectionImage = (NetworkImageView) view.findViewById(R.id.img_image);
        collectionTitle = (TextView) view.findViewById(R.id.tv_title);
        FontManager.setFont(collectionTitle, FontManager.Font.ROBOTO_LIGHT);
        collectionDescription = (TextView) view.findViewById(R.id.tv_full_description);
        FontManager.setFont(collectionDescription, FontManager.Font.ROBOTO_LIGHT);

        productsAdapter = new GridItemAdapter(getActivity(), products);
        GridView productsGridView = (GridView) view.findViewById(R.id.gv_products);
        productsGridView.setAdapter(productsAdapter);
        productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductInfoDialogFragment.newInstance(products.get(position), collectionId)
                        .show(getFragmentManager(), CollectionsFragment.TAG_PRODUCT_INFO_DIALOG);
            }
        });
        // The pane waits behind the progress bar until a collection answers.
        setLoading(true);
        return view;
    }

    /**
     * Must come after onCreateView, since both this method and the response touch the views.
     */
    public void updateCollectionView(int collectionId) {
        this.collectionId = collectionId;
        setLoading(true);
        // Cancelled requests are not delivered: if collection 3 is tapped and then 5, a late
        // answer for 3 cannot overwrite 5. Every queued request tagged TAG_PRODUCTS_REQUEST is
        // cancelled, whoever sent it.
        RequestManager.getInstance().cancelRequests(CollectionsFragment.TAG_PRODUCTS_REQUEST);
        Request<TvCollection> request = new GetCollectionRequest(collectionId,
                new Response.Listener<TvCollection>() {
                    @Override
                    public void onResponse(TvCollection collection) {
                        collectionImage.setImageUrl(collection.getImageUrl(),
                                RequestManager.getInstance().getImageLoader());
                        collectionTitle.setText(collection.getTitle());
                        collectionDescription.setText(collection.getFullDescription());
                        // Cleared first, so the grid holds only the new collection's products and
                        // not the previous one's too.
                        products.clear();
                        products.addAll(collection.getChildren());
                        // Needed because the list was changed directly rather than through the
                        // adapter.
                        productsAdapter.notifyDataSetChanged();
                        setLoading(false);
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error is only logged; the pane stays in its loading state.
                        DebugLog.e(TAG, "Collection request error: " + getError(error));
                    }
                });
        // The tag lets the next updateCollectionView cancel this request.
        request.setTag(CollectionsFragment.TAG_PRODUCTS_REQUEST);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Exactly one of the progress bar and the info layout is visible at a time.
     */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
