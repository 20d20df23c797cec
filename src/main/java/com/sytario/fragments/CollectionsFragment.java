/*
 * Shows a channel's collections in a list. On phones an action bar dropdown switches between all,
 * new and popular collections. A dropdown choice goes through onSpinnerItemSelected and
 * handleNavigationItem to one of three Volley requests, each tagged so a later choice or view
 * teardown can cancel it; every response refills the shared collections list through
 * updateCollectionListView. On phones a row click opens CollectionInfoFragment in the content
 * frame; on other screens the collection goes to the fragment tagged MainFragment.TAG and the row
 * stays marked. The last clicked row and dropdown position pass through the base class state
 * hooks, and a search entry selects one given collection once its list arrives.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.MainActivity;
import com.sytario.api.models.CollectionBase;
import com.sytario.api.models.TvChannel;
import com.sytario.api.models.TvCollectionList;
import com.sytario.api.requests.GetChannelNewCollectionsRequest;
import com.sytario.api.requests.GetChannelPopularCollectionsRequest;
import com.sytario.api.requests.GetChannelRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.fragments.phone.CollectionInfoFragment;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.CollectionsAdapter;
import com.sytario.toolbox.CollectionsListViewEndlessScrollListener;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is retained across activity recreation (see onCreateView), so the collections list,
 * the indices and the flags stay on it; the activity reference is set again in each onAttach and
 * cleared in onDetach.
 */
public class CollectionsFragment extends ListViewWithLoadingIndicatorFragment {

    public static final String TAG = CollectionsFragment.class.getSimpleName();
    public static final String TAG_PRODUCTS_REQUEST = "products_request";
    public static final String TAG_PRODUCT_INFO_DIALOG = "product_info_dialog";
    /**
     * Shared tag of all three list requests; onSpinnerItemSelected and onDestroyView cancel
     * pending requests by it.
     */
    public static final String TAG_COLLECTIONS_REQUEST = "COLLECTIONS_REQUEST";

    private static final String TAG_LAST_VIEWED_COLLECTION = "LAST_VIEWED_COLLECTION";
    private static final String TAG_LAST_SELECTED_DROPDOWN = "LAST_VIEWED_DROPDOWN";

    /**
     * Positions in the action bar dropdown, matched in handleNavigationItem; any other position
     * falls back to the all-collections request.
     */
    private static final int ALL_COLLECTIONS_DROPDOWN_INDEX = 0;
    private static final int NEW_COLLECTIONS_DROPDOWN_INDEX = 1;
    private static final int POPULAR_COLLECTIONS_DROPDOWN_INDEX = 2;
    private static final int DEFAULT_COLLECTION_INDEX = 0;

    private BaseActivity fragmentActivity;
    private CollectionsAdapter collectionsAdapter;
    private ArrayList<CollectionBase> collections = new ArrayList<CollectionBase>();
    private CollectionsListViewEndlessScrollListener scrollListener;
    private OnCollectionSelectedListener collectionCallback;
    private OnCollectionTypeSelectedListener typeCallback;
    /**
     * Set only by createFragment(boolean, int); isFromSearch is cleared after the first list
     * update, so the search target is applied once.
     */
    private boolean isFromSearch;
    private int currentCollectionId;

    /**
     * Position of the last clicked row. It is saved in state and, off phones, clicked again after
     * each list update.
     */
    private int lastCollectionIndex = DEFAULT_COLLECTION_INDEX;
    private int selectedNavigationItemPosition = ALL_COLLECTIONS_DROPDOWN_INDEX;


    @Override
    protected Bundle onSaveFragmentState() {
        DebugLog.i(TAG, "onSaveFragmentState");
        Bundle state = new Bundle();
        state.putInt(TAG_LAST_VIEWED_COLLECTION, lastCollectionIndex);
        state.putInt(TAG_LAST_SELECTED_DROPDOWN, selectedNavigationItemPosition);
        return state;
    }

    @Override
    protected void onLoadFragmentState(Bundle loadedState) {
        DebugLog.i(TAG, "onLoadFragmentState");
        // A search entry wins over saved state and forces the all-collections dropdown item. Here
        // lastCollectionIndex briefly holds a collection id, not a position;
        // updateCollectionListView replaces it with the matching row index while isFromSearch is
        // still true.
        if (isFromSearch) {
            lastCollectionIndex = currentCollectionId;
            selectedNavigationItemPosition = ALL_COLLECTIONS_DROPDOWN_INDEX;
            fragmentActivity.getSupportActionBar().setSelectedNavigationItem(
                    selectedNavigationItemPosition);
        } else if (loadedState != null) {
            lastCollectionIndex = loadedState.getInt(
                    TAG_LAST_VIEWED_COLLECTION, DEFAULT_COLLECTION_INDEX);
            selectedNavigationItemPosition = loadedState.getInt(
                    TAG_LAST_SELECTED_DROPDOWN, ALL_COLLECTIONS_DROPDOWN_INDEX);
            fragmentActivity.getSupportActionBar().setSelectedNavigationItem(
                    selectedNavigationItemPosition);
        }
    }

    @Override
    public String getRetainTag() {
        return TAG;
    }

    public interface OnCollectionSelectedListener {
        public void onCollectionSelected(CollectionBase selectedCollection);
    }


    public interface OnCollectionTypeSelectedListener {
        public void onCollectionTypeSelected();
    }


    /**
     * Entry from search: collectionId is the id to select once the all-collections list loads,
     * matched against row ids by getCollectionIndexById.
     */
    public static BaseContentFragment createFragment(boolean isFromSearch, int collectionId) {
        CollectionsFragment fragment = new CollectionsFragment();
        fragment.isFromSearch = isFromSearch;
        fragment.currentCollectionId = collectionId;
        DebugLog.i(TAG, "new fragment created " + fragment.hashCode());
        return fragment;
    }

    /**
     * Default entry: isFromSearch stays false, so saved state alone decides the dropdown item and
     * the row.
     */
    public static BaseContentFragment createFragment() {
        CollectionsFragment fragment = new CollectionsFragment();
        DebugLog.i(TAG, "new fragment created " + fragment.hashCode());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        fragmentActivity = (BaseActivity) activity;
        createCallbacks();
    }

    /**
     * Both callbacks are the same fragment, found by MainFragment.TAG. A failed cast is rethrown
     * with a message naming the missing interface. If no fragment carries that tag, the cast of
     * null succeeds and both fields are null. It runs from onAttach, so the lookup repeats on
     * every attach.
     */
    private void createCallbacks() {
        try {
            collectionCallback = (OnCollectionSelectedListener) fragmentActivity.getSupportFragmentManager().
                    findFragmentByTag(MainFragment.TAG);
        } catch (ClassCastException e) {
            throw new ClassCastException(MainFragment.TAG + " must implement OnCollectionSelectedListener");
        }
        try {
            typeCallback = (OnCollectionTypeSelectedListener) fragmentActivity.getSupportFragmentManager().
                    findFragmentByTag(MainFragment.TAG);
        } catch (ClassCastException e) {
            throw new ClassCastException(MainFragment.TAG + " must implement OnCollectionTypeSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");
        // Keeps this instance across configuration changes, so collections and indices remain on
        // it while the view is rebuilt.
        setRetainInstance(true);
        initActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initActionBar() {
        // Dropdown navigation is set up only on phones; other screens leave the action bar mode
        // unchanged here.
        if (ScreenMetrics.getInstance().isPhone()) {
            MainActivity activity = (MainActivity) getSherlockActivity();
            // the Search item is added by the activity
            if (activity.getMenu() != null)
                activity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(true);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(false);

            ArrayAdapter<CharSequence> spinnerArrayAdapter =
                    ArrayAdapter.createFromResource(getSherlockActivity(),
                            R.array.action_list_collections, R.layout.sherlock_spinner_item);
            spinnerArrayAdapter
                    .setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            // Every dropdown choice goes to onSpinnerItemSelected, which starts the matching
            // request; returning false reports the event as not consumed.
            actionBar.setListNavigationCallbacks(spinnerArrayAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition,
                                                        long itemId) {
                    DebugLog.i(TAG, "onNavigationItemSelected, onCreateView");
                    onSpinnerItemSelected(itemPosition, itemId);
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");
        // Order matters: the list view, adapter and click listener must exist before a response
        // can reach updateCollectionListView.
        initViews();
        createCollectionAdapter();
        setOnClickListener();
        startLoadingCollections();
    }

    /**
     * The adapter wraps the same collections list that updateCollectionListView refills in place,
     * so clear, addAll and notifyDataSetChanged are enough to refresh the rows.
     */
    private void createCollectionAdapter() {
        collectionsAdapter = new CollectionsAdapter(fragmentActivity, collections);
        setAdapter(collectionsAdapter);
        // Each response hands this listener its next-page URL, or null for the channel request.
        scrollListener = new CollectionsListViewEndlessScrollListener(getListView());
        setScrollListener(scrollListener);
        // Single choice mode keeps the last clicked row checked on non-phone screens.
        if (!ScreenMetrics.getInstance().isPhone())
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void setOnClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored before dispatch, so onSaveFragmentState and the next list update see the
                // clicked row.
                lastCollectionIndex = position;
                CollectionBase collection = (CollectionBase) adapterView.getAdapter().getItem(position);
                // Phones open a detail fragment in place of this list; other screens pass the
                // collection to the host callback and mark the row in the adapter.
                if (ScreenMetrics.getInstance().isPhone()) {
                    showCollection(collection);
                } else {
                    collectionCallback.onCollectionSelected(collection);
                    collectionsAdapter.setSelectedPosition(position);
                    collectionsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain the Search item, or this throws.
        menu.findItem(BaseActivity.MENU_SEARCH).setVisible(true);
    }

    /**
     * Replaces R.id.content_frame and adds the change to the back stack, so Back returns to this
     * list; the same fades serve enter, exit and pop.
     */
    private void showCollection(CollectionBase collection) {
        CollectionInfoFragment collectionInfoFragment =
                CollectionInfoFragment.newInstance(collection.getId(), collection.getTitle());

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, collectionInfoFragment, CollectionInfoFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void onSpinnerItemSelected(int itemPosition, long itemId) {
        // Off phones the host fragment hears first that the collection type changed.
        if (!ScreenMetrics.getInstance().isPhone())
            typeCallback.onCollectionTypeSelected();
        // A new category starts at the first row. Cancelling pending tagged requests keeps a
        // slower response from the last category from replacing the new list, since Volley does
        // not deliver cancelled requests. Example: picking New, then Popular quickly, cancels the
        // New request, and only Popular fills the list.
        lastCollectionIndex = DEFAULT_COLLECTION_INDEX;
        selectedNavigationItemPosition = itemPosition;
        RequestManager.getInstance().cancelRequests(TAG_COLLECTIONS_REQUEST);
        handleNavigationItem(itemPosition);
    }

    private void handleNavigationItem(int position) {
        switch (position) {
            case ALL_COLLECTIONS_DROPDOWN_INDEX:
                onChannelCollectionsSelected();
                break;
            case NEW_COLLECTIONS_DROPDOWN_INDEX:
                onNewCollectionsSelected();
                break;
            case POPULAR_COLLECTIONS_DROPDOWN_INDEX:
                onPopularCollectionsSelected();
                break;
            default:
                onChannelCollectionsSelected();
        }
    }

    /**
     * Only records the dropdown position for a search entry; the requests themselves are sent from
     * onSpinnerItemSelected through the navigation callback.
     */
    private void startLoadingCollections() {
        if (isFromSearch) {
            setSelectedNavigationItemPosition(ALL_COLLECTIONS_DROPDOWN_INDEX);
        }
    }

    public void setSelectedNavigationItemPosition(int position) {
        selectedNavigationItemPosition = position;
    }

    /**
     * Connectivity is checked first. When offline, no request is sent and only a retry button is
     * shown; its click runs this method again and so repeats the check.
     */
    private void onPopularCollectionsSelected() {
        if (RequestManager.hasInternetConnection(fragmentActivity)) {
            hideRetryButton();
            setLoading(true);
            // The fixed value 4 is passed as the channel id, as in the other two selection
            // methods.
            sendPopularCollectionsRequest(4);
        } else {
            showRetryPopularCollections();
        }
    }

    private void showRetryPopularCollections() {
        showRetryCollections(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopularCollectionsSelected();
            }
        });
    }

    private void onNewCollectionsSelected() {
        if (RequestManager.hasInternetConnection(fragmentActivity)) {
            hideRetryButton();
            setLoading(true);
            sendNewCollectionsRequest(4);
        } else {
            showRetryNewCollections();
        }
    }

    private void showRetryNewCollections() {
        showRetryCollections(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNewCollectionsSelected();
            }
        });
    }

    /**
     * Same connectivity and retry flow as the other two categories, but it loads the channel
     * itself, whose children form the list.
     */
    private void onChannelCollectionsSelected() {
        if (RequestManager.hasInternetConnection(fragmentActivity)) {
            hideRetryButton();
            setLoading(true);
            sendChannelRequest(4);
        } else {
            showRetryChannelCollections();
        }
    }

    private void showRetryChannelCollections() {
        showRetryCollections(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChannelCollectionsSelected();
            }
        });
    }

    /**
     * Forwards to the base class retry button; all three retry paths pass through here.
     */
    private void showRetryCollections(View.OnClickListener onClickListener) {
        showRetryButton(onClickListener);
    }

    /**
     * On success the next-page URL goes to the scroll listener, so scrolling can fetch further
     * pages, and the first page replaces the list. On error it logs and shows a retry that runs
     * onPopularCollectionsSelected again.
     */
    private void sendPopularCollectionsRequest(int channelId) {
        Request<TvCollectionList> popularCollectionsRequest =
                new GetChannelPopularCollectionsRequest(channelId, new Response.Listener<TvCollectionList>() {
                    @Override
                    public void onResponse(TvCollectionList response) {
                        DebugLog.i(TAG, "get popular collections response");
                        scrollListener.setNextPageUrl(response.getNextPageUrl());
                        updateCollectionListView(response.getCollections());
                        setLoading(false);
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "Popular collections request error: " + error.getMessage());
                        showRetryPopularCollections();
                    }
                }
                );
        // The tag lets onSpinnerItemSelected and onDestroyView cancel this request.
        popularCollectionsRequest.setTag(TAG_COLLECTIONS_REQUEST);
        RequestManager.getInstance().performRequest(popularCollectionsRequest);
    }

    /**
     * Same flow as the popular request, for new collections; its retry runs
     * onNewCollectionsSelected.
     */
    private void sendNewCollectionsRequest(int channelId) {
        Request<TvCollectionList> newCollectionsRequest =
                new GetChannelNewCollectionsRequest(channelId, new Response.Listener<TvCollectionList>() {
                    @Override
                    public void onResponse(TvCollectionList response) {
                        DebugLog.i(TAG, "get new collections response");
                        scrollListener.setNextPageUrl(response.getNextPageUrl());
                        updateCollectionListView(response.getCollections());
                        setLoading(false);
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "New collections request error: " + error.getMessage());
                        showRetryNewCollections();
                    }
                }
                );
        newCollectionsRequest.setTag(TAG_COLLECTIONS_REQUEST);
        RequestManager.getInstance().performRequest(newCollectionsRequest);
    }

    /**
     * The channel response carries its children directly, so there is no paging.
     */
    private void sendChannelRequest(int channelId) {
        Request<TvChannel> channelRequest =
                new GetChannelRequest(channelId, new Response.Listener<TvChannel>() {
                    @Override
                    public void onResponse(TvChannel response) {
                        DebugLog.i(TAG, "get channel response");
                        // A null URL leaves the scroll listener with no page left from a category
                        // shown before.
                        scrollListener.setNextPageUrl(null);
                        updateCollectionListView(response.getChildren());
                        setLoading(false);
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "Channel request error: " + error.getMessage());
                        showRetryChannelCollections();
                    }
                }
                );
        channelRequest.setTag(TAG_COLLECTIONS_REQUEST);
        RequestManager.getInstance().performRequest(channelRequest);
    }

    /**
     * Refills the list in place and scrolls to the top, unless this is the first update after a
     * search entry. Then the row of currentCollectionId is used and isFromSearch is cleared, so
     * later updates skip it. Example: ids [3, 17, 9] and currentCollectionId 17 give index 1, so
     * row 1 is selected.
     */
    private void updateCollectionListView(List<? extends CollectionBase> children) {
        collections.clear();
        collections.addAll(children);
        collectionsAdapter.notifyDataSetChanged();
        int position = 0;
        if (isFromSearch) {
            lastCollectionIndex = getCollectionIndexById(currentCollectionId);
            position = lastCollectionIndex;
            isFromSearch = false;
        }
        setLoading(false);
        // Off phones the stored row is clicked again, so the host shows that collection;
        // performItemClick runs the listener from setOnClickListener. The bound check skips an
        // empty list or an index left from a longer list: index 5 with 3 items clicks nothing.
        if (!ScreenMetrics.getInstance().isPhone() && lastCollectionIndex < collections.size()) {
            getListView().performItemClick(
                    null, lastCollectionIndex,
                    collections.get(lastCollectionIndex).getId());
        }
        // setSelection scrolls the list to position, 0 unless a search target was just applied.
        getListView().setSelection(position);
    }

    /**
     * Linear search over the current list; an id not found gives 0, so the first row is selected.
     */
    private int getCollectionIndexById(int collectionId) {
        int result = 0;
        for (CollectionBase collection : collections) {
            if (collection.getId() == collectionId) {
                return result;
            }
            result++;
        }
        return 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.i(TAG, "onStop");
    }

    /**
     * Resets the action bar to standard navigation with the title shown, undoing what
     * initActionBar sets on phones, and cancels tagged requests so no response reaches the
     * destroyed list view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");
        ActionBar actionBar = fragmentActivity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        RequestManager.getInstance().cancelRequests(TAG_COLLECTIONS_REQUEST);
    }

    /**
     * The retained instance outlives its activity, so the reference is dropped here and set again
     * in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.i(TAG, "onDetach");
        fragmentActivity = null;
    }


}
