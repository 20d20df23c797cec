/*
 * A container fragment for the collections screen. It adds a CollectionsFragment and a
 * CollectionInfoFragment to its layout's two containers and sets a list-navigation spinner on the
 * action bar. Spinner picks are forwarded to CollectionsFragment. As a listener for
 * CollectionsFragment, it relays collection choices and type changes to CollectionInfoFragment,
 * which it finds by tag. Saving and restoring state are delegated to CollectionsFragment. Leaving
 * the view restores the standard action bar and cancels that fragment's pending requests.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.sytario.R;
import com.sytario.activities.MainActivity;
import com.sytario.api.models.CollectionBase;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;

public class MainFragment extends BaseContentFragment
        implements CollectionsFragment.OnCollectionSelectedListener,
        CollectionsFragment.OnCollectionTypeSelectedListener {

    public static final String TAG = MainFragment.class.getSimpleName();

    private MainActivity fragmentActivity;

    private boolean isFromSearch;
    private int currentCollectionId;

    /**
     * Both factories go through here, so each new instance is logged with its hash code.
     */
    public static BaseContentFragment createFragment() {
        BaseContentFragment fragment = new MainFragment();
        DebugLog.i(TAG, "new fragment created " + fragment.hashCode());
        return fragment;
    }

    /**
     * Marks the fragment as opened from search for one collection. initViews passes both values to
     * CollectionsFragment.
     */
    public static MainFragment createFragment(int collectionId) {
        MainFragment fragment = (MainFragment)createFragment();
        fragment.isFromSearch = true;
        fragment.currentCollectionId = collectionId;
        return fragment;
    }

    @Override
    public String getRetainTag() {
        return TAG;
    }

    @Override
    protected Bundle onSaveFragmentState()
    {
        CollectionsFragment collectionsFragment = (CollectionsFragment) getFragmentManager().findFragmentById(R.id.collections_fragment);
        if (collectionsFragment != null)
            return collectionsFragment.onSaveFragmentState();

        return super.onSaveFragmentState();
    }


    @Override
    protected void onLoadFragmentState(Bundle loadedState)
    {
        CollectionsFragment collectionsFragment = (CollectionsFragment) getFragmentManager().findFragmentById(R.id.collections_fragment);
        if (collectionsFragment != null)
            collectionsFragment.onLoadFragmentState(loadedState);
    }

    @Override
    public void onActionHomeClick() {

    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");
        fragmentActivity = (MainActivity)activity;  
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");

        MainActivity activity = (MainActivity) getSherlockActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // List mode with the title hidden lets the spinner take the title's place.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);

        // Must run before initViews, because it can change the isFromSearch value handed to
        // CollectionsFragment.
        checkIfIsFromSearch();

        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter
                .createFromResource(getSherlockActivity(), R.array.action_list_collections,
                R.layout.sherlock_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        actionBar.setListNavigationCallbacks(spinnerArrayAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                CollectionsFragment collectionsFragment = (CollectionsFragment) getFragmentManager().findFragmentById(R.id.collections_fragment);
                if (collectionsFragment != null) {
                    collectionsFragment.onSpinnerItemSelected(position, id);
                }
                // Returning false reports the selection as not consumed. The spinner still
                // forwards the position and id to CollectionsFragment.
                return false;
            }
        });

        View rootView = inflater.inflate(R.layout.fragment_collections, null);
        // On recreation the fragment manager restores the child fragments itself, so adding them
        // again would duplicate them.
        if (savedInstanceState == null)
            initViews();

        return rootView;
    }

    private void checkIfIsFromSearch() {
        Intent incomingIntent = fragmentActivity.getIntent();
        // When the activity intent has extras, this overwrites the value set by
        // createFragment(int). A missing key reads as false, so extras holding none of the three
        // markers give false.
        if (incomingIntent != null) {
            Bundle incomingBundle = incomingIntent.getExtras();
            if (incomingBundle != null) {
                isFromSearch = incomingBundle.getBoolean(
                        SearchFragment.EXTRAS_IS_FROM_SEARCH) ||
                        incomingBundle.getBoolean("up_to_parent_activity") ||
                        incomingIntent.getBundleExtra("data_for_pseudo_back_stack") != null;
            }
        }
    }

    private void initViews() {
        // The fragments are added through the activity's support manager into containers in this
        // fragment's layout. CollectionInfoFragment is given a tag because the listener methods
        // look it up by that tag.
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.collections_fragment,
                        CollectionsFragment.createFragment(isFromSearch, currentCollectionId))
                .add(R.id.products_fragment,
                        CollectionInfoFragment.newInstance(), CollectionInfoFragment.TAG)
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Repeats the spinner setup from onCreateView, so list navigation comes back whenever the
        // menu is prepared again, for example after another fragment switches the bar to standard
        // mode.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);

        ArrayAdapter<CharSequence> spinnerArrayAdapter
                = ArrayAdapter.createFromResource(getSherlockActivity(), R.array.action_list_collections, R.layout.sherlock_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        actionBar.setListNavigationCallbacks(spinnerArrayAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                CollectionsFragment fragment = (CollectionsFragment)getFragmentManager()
                        .findFragmentById(R.id.collections_fragment);
                if (fragment != null) {
                    fragment.onSpinnerItemSelected(position, id);
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");

        ActionBar actionBar = fragmentActivity.getSupportActionBar();
        // Undoes the list navigation set in onCreateView, then cancels both request tags used by
        // CollectionsFragment.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        RequestManager.getInstance().cancelRequests(CollectionsFragment.TAG_COLLECTIONS_REQUEST);
        RequestManager.getInstance().cancelRequests(CollectionsFragment.TAG_PRODUCTS_REQUEST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.i(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.i(TAG, "onDetach");
        // Cleared on detach, so the listener methods below need an attached fragment.
        fragmentActivity = null;
    }

    @Override
    public void onCollectionSelected(final CollectionBase collection) {
        CollectionInfoFragment collectionFragment = (CollectionInfoFragment)fragmentActivity
                .getSupportFragmentManager().findFragmentByTag(CollectionInfoFragment.TAG);
        // When the info fragment is absent, the selection is ignored.
        if (collectionFragment != null) {
            collectionFragment.updateCollectionView(collection.getId());
        }
   }

    @Override
    public void onCollectionTypeSelected() {
        CollectionInfoFragment collectionFragment = (CollectionInfoFragment)fragmentActivity
                .getSupportFragmentManager().findFragmentByTag(CollectionInfoFragment.TAG);
        if (collectionFragment != null) {
            // A new collection type puts the info fragment into its loading state until a
            // collection is selected.
            collectionFragment.setLoading(true);
        }
    }
}
