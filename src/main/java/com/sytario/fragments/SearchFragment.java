/*
 * Runs the search screen: a query typed into an autocomplete field is submitted by Enter, the
 * D-pad centre key, the keyboard's search action or picking a suggestion, and every route ends in
 * onSearchRequest. That method checks connectivity, shows a progress bar and sends a tagged Volley
 * request through RequestManager. A response refills the adapter behind the sticky-headers grid,
 * while an error or no connection shows a retry button that reruns the same query. Tapping a
 * result opens a collection or product, either by fragment transaction inside MainActivity or by
 * starting MainActivity with extras. While the view exists the search menu item, menu swipe and
 * action bar settings are changed, and onDestroyView restores them and cancels tagged requests.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.MainActivity;
import com.sytario.api.models.TvCollection;
import com.sytario.api.models.TvProduct;
import com.sytario.api.models.TvSearchResult;
import com.sytario.api.requests.GetSearchRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.fragments.phone.MultiproductFragment;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.ScreenMetrics;
import com.sytario.toolbox.SearchAutoCompleteAdapter;
import com.sytario.toolbox.SearchResultsAdapter;

/**
 * Serves as key, editor-action and suggestion-click listener for the query field, so the three
 * ways of submitting a search share one instance.
 */
public class SearchFragment extends BaseContentFragment implements View.OnKeyListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener{
	
	/**
	 * Used both as the log tag and as the retain tag returned by getRetainTag.
	 */
	public static final String TAG = SearchFragment.class.getSimpleName();
	
	/**
	 * Intent extra keys used only when the host is not MainActivity and the chosen result is
	 * passed to a newly started MainActivity.
	 */
	public static final String EXTRAS_PRODUCT = "com.sytario.humor.fragments.SearchFragment.PRODUCT";
	public static final String EXTRAS_COLLECTION = "com.sytario.humor.fragments.SearchFragment.COLLECTION";
	/**
	 * Put as true only for collections; the product path sends no such flag.
	 */
	public static final String EXTRAS_IS_FROM_SEARCH = "com.sytario.humor.fragments.SearchFragment.IS_FROM_SEARCH";
	
	/**
	 * Only cancelled here, in onDestroyView.
	 */
	public static final String TAG_SUGGESTIONS_REQUEST = "SUGGESTIONS_REQUEST";
	
	/**
	 * Set on every search request so onDestroyView can cancel any that are still pending.
	 */
	public static final String TAG_SEARCH_REQUEST = "com.sytario.humor.fragments.SearchFragment.SEARCH_REQUEST";

	private StickyGridHeadersGridView resultsGridView;
	private AutoCompleteTextView editTextSearchQuery;
	private TextView searchHint;
    private ImageButton buttonClearQuery;

	private ProgressBar progressBar;
    private RelativeLayout retryLayout;
    private Button retryButton;
    private RelativeLayout layoutNothingWasFound;
	
	/**
	 * Set in onAttach and read by initViews, so it must be assigned before onCreateView runs.
	 */
	private BaseActivity fragmentActivity;
	
	/**
	 * Starts empty so the adapter has a valid, empty data set before the first search.
	 */
	private TvSearchResult searchResult = new TvSearchResult();
	private SearchResultsAdapter resultsAdapter;

    @Override
    public String getRetainTag() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        fragmentActivity = (BaseActivity) activity;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
		// Menu swipe stays off for the whole life of the view; onDestroyView turns it back on.
		if (fragmentActivity instanceof MainActivity) {
			((MainActivity)getSherlockActivity()).disableSwipeForMenu();
		}
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");
    }

	@Override
	public void onActionHomeClick() {}

	@Override
	public boolean onBackClick() {
		// Reports the back press as not handled here.
		return false;
	}

	@Override
    public void onResume() {
        super.onResume();
        DebugLog.i(TAG, "onResume");
        // Runs on every resume, so returning to the screen brings the keyboard back for the
        // focused query field.
        showKeyboard();
    }

    private void showKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Below Honeycomb the keyboard is forced open by toggling; newer versions ask to show it
        // for the view that currently has focus, which requestFocus in initViews makes the query
        // field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            keyboard.showSoftInput(fragmentActivity.getWindow().getCurrentFocus(),
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }
	
	private void initViews(View rootView) {
	    initActionBar();
		
		editTextSearchQuery = (AutoCompleteTextView) rootView.findViewById(R.id.et_search);
		editTextSearchQuery.setAdapter(new SearchAutoCompleteAdapter(fragmentActivity,
		        android.R.layout.simple_dropdown_item_1line));
		editTextSearchQuery.setOnKeyListener(this);
		editTextSearchQuery.setOnEditorActionListener(this);
		// Focus is requested here so that showKeyboard in onResume targets this field.
		editTextSearchQuery.requestFocus();
		// Picking a suggestion goes to onItemClick at the end of the class, which searches for the
		// picked text.
		editTextSearchQuery.setOnItemClickListener(this);
		
		buttonClearQuery = (ImageButton) rootView.findViewById(R.id.buttonClear);
		buttonClearQuery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the text; results, messages and the retry button stay as they are.
				editTextSearchQuery.setText("");
			}
		});
		
	    layoutNothingWasFound = (RelativeLayout) rootView.findViewById(R.id.layout_nothing_was_found);
        TextView tv = (TextView) layoutNothingWasFound.findViewById(R.id.tv_nothing_was_found);
        FontManager.setFont(tv, FontManager.Font.ROBOTO_LIGHT);
		
		searchHint = (TextView) rootView.findViewById(R.id.textViewSearchHint);
        FontManager.setFont(searchHint, FontManager.Font.ROBOTO_LIGHT);
		
		retryLayout = (RelativeLayout) rootView.findViewById(R.id.layout_retry);
		retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		
		resultsAdapter = new SearchResultsAdapter(fragmentActivity, searchResult);
		resultsGridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gv_search_results);
		resultsGridView.setAreHeadersSticky(true);
		// Translucent sticky headers are used on phones only; tablets keep the default.
		if (ScreenMetrics.getInstance().isPhone()) {
		    resultsGridView.setStickyHeaderIsTranscluent(true);
		}
		resultsGridView.setAdapter(resultsAdapter);
		resultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid wraps the adapter in StickyGridHeadersBaseAdapterWrapper, so it must be
				// unwrapped to reach getItemType and getItem; the position is passed to them
				// unchanged.
				StickyGridHeadersBaseAdapterWrapper wrapperAdapter = (StickyGridHeadersBaseAdapterWrapper)parent.getAdapter();
				SearchResultsAdapter resultsAdapter = (SearchResultsAdapter)wrapperAdapter.getWrappedAdapter();
				SearchResultsAdapter.SearchResultType itemType = resultsAdapter.getItemType(position);
				// Only COLLECTION and PRODUCT are acted on; any other item type does nothing.
				switch (itemType) {
					case COLLECTION: {
						TvCollection collection = (TvCollection)resultsAdapter.getItem(position);
						showCollection(collection);
						break;
					}
					case PRODUCT: {
						TvProduct product = (TvProduct)resultsAdapter.getItem(position);
                        showProduct(product);
						break;
					}
				}
			}
				
		});
	}
	
	private void initActionBar() {
		BaseActivity activity = (BaseActivity) getSherlockActivity();
		// Hidden only while search is shown. onDestroyView makes the Search item visible again.
		activity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(false);
		ActionBar actionBar = activity.getSupportActionBar();
		// Standard mode replaces the list navigation that onDestroyView sets again.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.search);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
	}
	
	private void showCollection(TvCollection collection) {
	    // Inside MainActivity the collection opens in place; from any other activity MainActivity
	    // is started with the collection and this activity finishes, so it does not stay in the
	    // task behind.
	    if (fragmentActivity instanceof MainActivity) {
	        showCollectionFragment(fragmentActivity, collection);
        } else {
            Intent startIntent = new Intent(fragmentActivity, MainActivity.class);
            startIntent.putExtra(EXTRAS_COLLECTION, collection);
            startIntent.putExtra(EXTRAS_IS_FROM_SEARCH, true);
            // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
            // stacking a new one on top.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            fragmentActivity.startActivity(startIntent);
            fragmentActivity.finish();
        }
	}
	
	/**
	 * Static, taking the activity as a parameter, so it works without a SearchFragment instance.
	 */
	public static void showCollectionFragment(BaseActivity activity, TvCollection collection) {
	    DebugLog.i(TAG, "show collection fragment from search");
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // On phones the collection screen is added to the back stack, so Back returns to search.
        // On tablets MainFragment replaces the content without a back stack entry, and the search
        // screen's entry is popped first, so that the collection view becomes the main screen.
        if (ScreenMetrics.getInstance().isPhone()) {
            com.sytario.fragments.phone.CollectionInfoFragment collectionInfoFragment =
                    com.sytario.fragments.phone.CollectionInfoFragment.newInstance(true, collection.getId(), collection.getTitle());
            fragmentTransaction
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, collectionInfoFragment, com.sytario.fragments.phone.CollectionInfoFragment.TAG)
                .addToBackStack(null);
        } else {
            // POP_BACK_STACK_INCLUSIVE removes the entry named "search_state" along with every
            // entry above it.
            activity.getSupportFragmentManager().popBackStack("search_state", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            MainFragment mainFragment = MainFragment.createFragment(collection.getId());
            fragmentTransaction
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, mainFragment, MainFragment.TAG);
        }
        fragmentTransaction.commit();
	}

    private void showProduct(TvProduct product) {
        if (fragmentActivity instanceof MainActivity) {
            showProductFragment(fragmentActivity, product);
        } else {
            Intent startIntent = new Intent(fragmentActivity, MainActivity.class);
            startIntent.putExtra(EXTRAS_PRODUCT, product);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            fragmentActivity.startActivity(startIntent);
            fragmentActivity.finish();
        }
    }

	/**
	 * On phones the product screen replaces the content and goes on the back stack; on tablets it
	 * is shown as a dialog through the dialog's own show call, and the outer transaction is
	 * committed afterwards either way.
	 */
	public static void showProductFragment(BaseActivity activity, TvProduct product) {
	    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    if (ScreenMetrics.getInstance().isPhone()) {
            MultiproductFragment multiproductFragment = MultiproductFragment.newInstance(true, product, 0);
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content_frame, multiproductFragment, MultiproductFragment.TAG)
                    .addToBackStack(null);
        } else {
            ProductInfoDialogFragment productInfoDialogFragment = ProductInfoDialogFragment.newInstance(product, 0);
            productInfoDialogFragment.show(activity.getSupportFragmentManager(), CollectionsFragment.TAG_PRODUCT_INFO_DIALOG);
        }
        fragmentTransaction.commit();
	}
	
	/**
	 * Also called by the retry button; the query is sent as given, including an empty string.
	 */
	public void onSearchRequest(String query) {
		if (RequestManager.hasInternetConnection(fragmentActivity)) {
			hideRetryButton();
			setLoading(true);
			sendSearchRequest(query);
		} else {
			showRetrySearch(query);
		}
	}
	
	public void hideRetryButton() {
		retryLayout.setVisibility(View.GONE);
		// Removing the listener also drops the closure that holds the previous query.
		retryButton.setOnClickListener(null);
	}
	
	/**
	 * Passing true hides the hint, the empty-result message and the grid and shows the spinner;
	 * passing false only swaps the spinner for the grid and leaves the hint and empty-result
	 * message hidden.
	 */
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			searchHint.setVisibility(View.GONE);
            layoutNothingWasFound.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			resultsGridView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			resultsGridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Declaring the query final lets the listener keep it, so a retry repeats the same query and
	 * checks connectivity again through onSearchRequest.
	 */
	private void showRetrySearch(final String query) {
		showRetryButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchRequest(query);
			}
		});
	}
	
	/**
	 * The results grid is left untouched; after setLoading(true) it stays hidden while the retry
	 * button is shown.
	 */
	public void showRetryButton(View.OnClickListener onClickListener) {
		progressBar.setVisibility(View.GONE);
        layoutNothingWasFound.setVisibility(View.GONE);
		searchHint.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(onClickListener);
	}

	/**
	 * A response fills the grid; any error is logged and replaced by a retry button for the same
	 * query.
	 */
	private void sendSearchRequest(final String query) {
		Request<TvSearchResult> searchRequest = new GetSearchRequest(query, new Response.Listener<TvSearchResult>() {

			@Override
			public void onResponse(TvSearchResult response) {
                DebugLog.i(TAG, "get search response");
				updateGridView(response);
			}
			
		}, new SytarioErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                DebugLog.e(TAG, "Search request error: " + error.getMessage());
				showRetrySearch(query);
			}
			
		});
		searchRequest.setTag(TAG_SEARCH_REQUEST);
		RequestManager.getInstance().performRequest(searchRequest);
	}
	
	private void updateGridView(TvSearchResult results) {
		// Replaces the adapter's items with the new result and redraws the grid.
		resultsAdapter.setItems(results);
		resultsAdapter.notifyDataSetChanged();
		setLoading(false);
        // For example, a search that returns nothing gives a count of 0, so the empty-result
        // message is shown over the now visible but empty grid.
        if (resultsAdapter.getCount() < 1) {
            layoutNothingWasFound.setVisibility(View.VISIBLE);
        }
	}
	
	private void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager)fragmentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(editTextSearchQuery.getWindowToken(), 0);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reverses what onCreateView and initActionBar changed: swipe, search item visibility,
		// navigation mode and home-as-up.
		if (fragmentActivity instanceof MainActivity) {
			((MainActivity)getSherlockActivity()).enableSwipeForMenu();
		}
		BaseActivity activity = (BaseActivity) getSherlockActivity();
		activity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(true);
		ActionBar actionBar = activity.getSupportActionBar();
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    // The logo is turned back on only for 7-inch and 10-inch tablets, so on phones it stays
	    // off as initActionBar left it.
	    if (ScreenMetrics.getInstance().is10InchTablet() || ScreenMetrics.getInstance().is7InchTablet()) {
	        actionBar.setDisplayUseLogoEnabled(true);
	    }
	    // Cancelling here keeps pending callbacks from reaching this fragment's views after they
	    // are destroyed.
	    RequestManager.getInstance().cancelRequests(TAG_SEARCH_REQUEST);
	    RequestManager.getInstance().cancelRequests(TAG_SUGGESTIONS_REQUEST);
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is handled, so one press of Enter starts one search; the matching key-up
		// returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    onSearchRequest(editTextSearchQuery.getText().toString());
                    editTextSearchQuery.clearFocus();
                    hideKeyboard();
                    return true;
                default:
            }
        }
        return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed; other actions return false and get
		// default handling.
		switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                onSearchRequest(editTextSearchQuery.getText().toString());
                editTextSearchQuery.clearFocus();
                hideKeyboard();
                return true;
            default:
        }
        return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyboard();
		// The dropdown rows come from simple_dropdown_item_1line, a TextView, so the cast yields
		// the picked suggestion's text as the query.
		onSearchRequest(((TextView)view).getText().toString());
	}
}
