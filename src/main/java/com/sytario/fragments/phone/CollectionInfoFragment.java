/*
 * Shows one TV collection on the phone layout: the collection id and title come from the fragment
 * arguments, a list view gets a banner header, and the collection is fetched over the network to
 * fill the header and the list. Lifecycle order matters: onAttach keeps the host activity,
 * onCreate reads the arguments, onCreateView builds the views and action bar, and
 * onActivityCreated creates the adapter before sending the request. The info layout, progress bar
 * and retry layout are switched so only one shows at a time. Tapping a child opens
 * MultiproductFragment, and back handling depends on the up-to-parent and from-search flags.
 */
package com.sytario.fragments.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.BaseSlidingMenuActivity;
import com.sytario.activities.MainActivity;
import com.sytario.api.models.TvCollection;
import com.sytario.api.models.TvCollectionChild;
import com.sytario.api.requests.GetCollectionRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.fragments.BaseContentFragment;
import com.sytario.fragments.CollectionsFragment;
import com.sytario.fragments.SearchFragment;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.GridItemAdapter;

import java.util.ArrayList;

public class CollectionInfoFragment extends BaseContentFragment {
	
	/**
	 * Bundle keys written by the newInstance factories and read back in onCreate; a key a factory
	 * did not set reads as 0, null or false.
	 */
	public static final String ARG_COLLECTION_ID = "collection_id";
	public static final String ARG_COLLECTION_TITLE = "collection_title";
	public static final String ARG_UP_TO_PARENT = "up_to_parent";
	public static final String IS_FROM_SEARCH = "is_from_search";
	
	public static final String TAG = CollectionInfoFragment.class.getSimpleName();
	/**
	 * Tag set on the collection request so onDestroyView can cancel it by this value.
	 */
	public static final String TAG_COLLECTION_REQUEST = "com.sytario.fragments.phone.CollectionInfoFragment.COLLECTION_REQUEST";
	
	/**
	 * Shared with the adapter by reference; fillViewsWithData refills this same list in place
	 * rather than replacing it.
	 */
	private ArrayList<TvCollectionChild> products = new ArrayList<TvCollectionChild>();
	private int collectionId;
	private String collectionTitle;
	
	private ProgressBar collectionProgressBar;
	private Button retryButton;
	private RelativeLayout retryLayout;	
	private RelativeLayout infoLayout;
	private NetworkImageView collectionImage;
	private TextView collectionTitleTextView;
	private TextView videosCountTextView;
	private ListView productsListView;
	private GridItemAdapter productsAdapter;
	/**
	 * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
	 * attached.
	 */
	private MainActivity fragmentActivity;
	private boolean isFromSearch;
	private boolean upToParentFragment;
	private RelativeLayout layoutRoot;
	private View productListHeader;
	private TextView description;

	public CollectionInfoFragment() {}
	
	public static CollectionInfoFragment newInstance(int id, String title) {
		CollectionInfoFragment collectionInfoFragment = new CollectionInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLLECTION_ID, id);
        args.putString(ARG_COLLECTION_TITLE, title);
        collectionInfoFragment.setArguments(args);
        return collectionInfoFragment;
	}
	
	/**
	 * With upToParent true, onBackClick swaps this fragment for the collections list instead of
	 * leaving back handling to the caller.
	 */
	public static CollectionInfoFragment newInstance(int id, String title, boolean upToParent) {
		CollectionInfoFragment collectionInfoFragment = new CollectionInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLLECTION_ID, id);
        args.putString(ARG_COLLECTION_TITLE, title);
        args.putBoolean(ARG_UP_TO_PARENT, upToParent);
        collectionInfoFragment.setArguments(args);
        return collectionInfoFragment;
	}
	
	/**
	 * Title starts empty; fillViewsWithData sets the action bar title once the response arrives.
	 */
	public static CollectionInfoFragment newInstance(int id, boolean upToParent) {
		return newInstance(id, "", upToParent);
	}
	
	/**
	 * The flag stored here can be overwritten by checkIfIsFromSearch when the activity intent
	 * carries extras.
	 */
	public static CollectionInfoFragment newInstance(boolean isFromSearch, int id, String title) {
		CollectionInfoFragment collectionInfoFragment = new CollectionInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FROM_SEARCH, isFromSearch);
        args.putInt(ARG_COLLECTION_ID, id);
        args.putString(ARG_COLLECTION_TITLE, title);
        collectionInfoFragment.setArguments(args);
        return collectionInfoFragment;
	}
	
	/**
	 * Banner width divided by height; for a 720 px wide screen the banner is 720 / 3.2 = 225 px
	 * tall.
	 */
	public static final double IMAGE_ASPECT_RATIO = 3.2;

	@Override
	public String getRetainTag() {
		return TAG;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");
        // The host must be a MainActivity; any other activity fails this cast.
        fragmentActivity = (MainActivity) activity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate");
        
        setHasOptionsMenu(true);
        
        Bundle args = getArguments();
        // Arguments are null when the no-argument constructor is used without a factory, leaving
        // the fields at 0, null and false.
        if (args != null) {
        	collectionId = args.getInt(ARG_COLLECTION_ID);
        	collectionTitle = args.getString(ARG_COLLECTION_TITLE);
        	isFromSearch = args.getBoolean(IS_FROM_SEARCH);
        	upToParentFragment = args.getBoolean(ARG_UP_TO_PARENT);
        	DebugLog.d(TAG, "Collection id = " + collectionId);
        }
    }
	
	private void initActionBar() {
        ActionBar actionBar = fragmentActivity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title may still be empty or null here until the server response sets it.
        actionBar.setTitle(collectionTitle);
        actionBar.setDisplayShowTitleEnabled(true);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_collection_info, null);

        // The header is inflated separately because initViews looks up the banner image, title and
        // label inside it, so this must run before initViews.
        productListHeader = inflater.inflate(R.layout.layout_banner_collection_info, null);
        
        initViews(view);       
        initActionBar();
               
        checkIfIsFromSearch();
        
        return view;
    }
	
    private void initViews(View view) {
    	collectionProgressBar = (ProgressBar) view.findViewById(R.id.pb_collection_info);
    	retryLayout = (RelativeLayout) view.findViewById(R.id.layout_retry);
    	retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);
    	
    	infoLayout = (RelativeLayout) view.findViewById(R.id.layout_info);
    	layoutRoot = (RelativeLayout) view;
    	
    	int imageWidth = getResources().getDisplayMetrics().widthPixels;
    	// The int cast truncates, so the height is rounded down.
    	int imageHeight = (int) (imageWidth / IMAGE_ASPECT_RATIO);

        collectionImage = (NetworkImageView) productListHeader.findViewById(R.id.img_image);
        collectionImage.getLayoutParams().height = imageHeight;
        
        collectionTitleTextView = (TextView) productListHeader.findViewById(R.id.tv_title);
        FontManager.setFont(collectionTitleTextView, FontManager.Font.ROBOTO_LIGHT);
        
        // The videos count and description are found in the fragment layout, not in the list
        // header.
        videosCountTextView = (TextView) view.findViewById(R.id.tv_videos_count);
        FontManager.setFont(videosCountTextView, FontManager.Font.ROBOTO_MEDIUM);
        
        description = (TextView) view.findViewById(R.id.tv_description);
        FontManager.setFont(description, FontManager.Font.ROBOTO_LIGHT);
        
        TextView tv_in_this_collection = (TextView) productListHeader.findViewById(R.id.tv_in_this_collection);
        FontManager.setFont(tv_in_this_collection, FontManager.Font.ROBOTO_LIGHT_ITALIC);
        
        productsListView = (ListView) view.findViewById(R.id.lv_products);
        // The header is added here, before createProductsAdapter sets the adapter in
        // onActivityCreated; ListView on older platform versions requires a header to be added
        // before the adapter.
        productsListView.addHeaderView(productListHeader);
        productsListView.setHeaderDividersEnabled(false);
    }
    
    /**
     * Only replaces isFromSearch when the activity intent has extras; otherwise the value from the
     * arguments stays.
     */
    private void checkIfIsFromSearch() {    	
    	Intent intent = fragmentActivity.getIntent();
    	
    	if (intent != null) {
    		Bundle bundle = intent.getExtras();
    		if (bundle != null) {
    			if (bundle.getBoolean(SearchFragment.EXTRAS_IS_FROM_SEARCH)) {
    				isFromSearch = true;
    			} else {
    				isFromSearch = false;
    			}
    		}
    	}	
    }
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	
    	// The Search item is hidden while this fragment is shown. onDestroyView makes it visible
    	// again.
    	menu.findItem(BaseActivity.MENU_SEARCH).setVisible(false);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        DebugLog.i(TAG, "onActivityCreated");
        
        createProductsAdapter();
        // The adapter must exist before the request so fillViewsWithData can notify it.
        onCollectionRequest();
    }
    
    /**
     * Home clicks are deliberately ignored in this fragment.
     */
    @Override
	public void onActionHomeClick() {
	}
    
	@Override
	public boolean onBackClick() {
		// Returns true when this fragment dealt with back, false to let the activity apply its
		// default handling; only the not-up-to-parent, not-from-search case returns false.
		boolean handled = true;
		
		if (!upToParentFragment) {
			if (isFromSearch) {
				FragmentManager fm = getFragmentManager();
	    		// Pops every entry down to and including the one named search_state, returning to
	    		// the screen shown before the search.
	    		fm.popBackStack("search_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				handled = false;
			}
		} else {
			// The collections list replaces this fragment without a back stack entry, so back from
			// it does not return here.
			BaseContentFragment collectionsFragment = CollectionsFragment.createFragment();
			fragmentActivity.getSupportFragmentManager()
    		.beginTransaction()
    		.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
    		.replace(R.id.content_frame, collectionsFragment, TAG)
    		.commit();
		}
		return handled;
	}
	
	private void createProductsAdapter() {
		productsAdapter = new GridItemAdapter(fragmentActivity, products);
		productsListView.setAdapter(productsAdapter);
		
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() includes the header row, so position 0 maps to the header,
				// whose item is null and is skipped by the check below.
				TvCollectionChild product = (TvCollectionChild) parent.getAdapter().getItem(position);
				if (product != null) {
					showProduct(product);
				}
			}
		});
	}
	
	/**
	 * Offline goes straight to the retry layout without a request; the retry button calls back
	 * into this method.
	 */
	private void onCollectionRequest() {
    	boolean isOnline = RequestManager.hasInternetConnection(fragmentActivity);
    	if (isOnline) {
    		hideRetryButton();
    		setLoading(true);
    		sendCollectionRequest();
		} else {
			showRetryCollection();
		}
    }
	
	private void showRetryCollection() {
		showRetryButton(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			onCollectionRequest();
    		}
    	});
	}
     
    private void sendCollectionRequest() {
    	// Success fills the views; any error falls back to the retry layout, which re-runs the
    	// online check when clicked.
    	Request<TvCollection> getCollectionRequest = new GetCollectionRequest(collectionId, new Response.Listener<TvCollection>() {
			@Override
			public void onResponse(TvCollection response) {
				DebugLog.i(TAG, "get collection response");
				fillViewsWithData(response);
			}
		}, new SytarioErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "Collection request error: " + error.getMessage());
				showRetryCollection();
			}
		});
    	
    	getCollectionRequest.setTag(TAG_COLLECTION_REQUEST);
    	RequestManager.getInstance().performRequest(getCollectionRequest);
    }
    
    /**
     * true hides the info layout behind the progress bar; false reverses it.
     */
    private void setLoading(boolean loading) {
    	if (loading) {
			infoLayout.setVisibility(View.GONE);
			collectionProgressBar.setVisibility(View.VISIBLE);
		} else {
			collectionProgressBar.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Hides both content and progress so only the retry layout shows.
     */
    public void showRetryButton(View.OnClickListener onClickListener) {
		infoLayout.setVisibility(View.GONE);
		collectionProgressBar.setVisibility(View.GONE);	
		retryLayout.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(onClickListener);
	}
	
	public void hideRetryButton() {
		retryLayout.setVisibility(View.GONE);
		// Clears the listener so a hidden button keeps no reference to the callback.
		retryButton.setOnClickListener(null);
	}
	
	private void showProduct(TvCollectionChild product) {
		// The back stack entry lets back return to this collection from the product screen.
		MultiproductFragment multiproductFragment = MultiproductFragment.newInstance(product, collectionId);
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Four animations cover enter, exit, and the pop enter and pop exit used when going back.
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.replace(R.id.content_frame, multiproductFragment, MultiproductFragment.TAG)
				.addToBackStack(null)
				.commit();
	}
	
	private void fillViewsWithData(TvCollection collection) {
		collectionTitle = collection.getTitle();
		getSherlockActivity().getSupportActionBar().setTitle(collectionTitle);
		collectionImage.setImageUrl(collection.getImageUrl(), RequestManager.getInstance().getImageLoader());
		collectionTitleTextView.setText(collection.getTitle());
		int videosCount = collection.getVideosCount();
		// The count is passed twice: once to choose the plural form and once as the format
		// argument, so 1 gives the singular string with 1 in it.
		videosCountTextView.setText(BaseSlidingMenuActivity.pluralizer.getQuantityString(R.plurals.numberOfFilms, videosCount, videosCount));
		description.setText(collection.getFullDescription());
		
		// Clearing first means a repeated response replaces the children instead of appending
		// duplicates.
		products.clear();
		products.addAll(collection.getChildren());
		productsAdapter.notifyDataSetChanged();
		
		// Hides the progress bar and shows the filled info layout.
		setLoading(false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.i(TAG, "onDestroyView");
		// Restores the Search item hidden by onPrepareOptionsMenu.
		fragmentActivity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(true);
		// Asks RequestManager to cancel any request still tagged for this collection once the
		// views are gone.
		RequestManager.getInstance().cancelRequests(TAG_COLLECTION_REQUEST);
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        DebugLog.i(TAG, "onDetach");
        // Drops the activity reference after detach.
        fragmentActivity = null;
    }
	
	/**
	 * Always returns false, so no key event is consumed by this fragment.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
