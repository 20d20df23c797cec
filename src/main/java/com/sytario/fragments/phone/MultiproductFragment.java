/*
 * Shows one product on a phone screen: a header with its image, description, series title and a
 * favorite toggle, placed above the list of the product's videos, plus retry flows for failed
 * loads. onCreate reads the product, the collection id and the flags from the arguments.
 * onCreateView inflates the list and its header, and initViews binds the views; if no product was
 * passed, it fetches the product by the "product_id" argument. onActivityCreated builds the
 * adapter and scroll listener, then loads the videos unless the product is being loaded first.
 * Each video list response refills the shared videos list and then asks for the favorites, to show
 * whether the first video is a favorite. Product, video list and favorites requests are tagged so
 * that onDestroyView can cancel them.
 */
package com.sytario.fragments.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cybereagle.androidwidgets.view.SimpleListViewWithLoadingIndicator;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.MainActivity;
import com.sytario.activities.PlayerPageActivity;
import com.sytario.api.models.ProductBase;
import com.sytario.api.models.TvProduct;
import com.sytario.api.models.TvVideo;
import com.sytario.api.models.TvVideoFromGroup;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.api.models.TvVideoList;
import com.sytario.api.requests.DeleteFavoriteRequest;
import com.sytario.api.requests.GetFavoritesRequest;
import com.sytario.api.requests.GetProductRequest;
import com.sytario.api.requests.GetProductVideoListRequest;
import com.sytario.api.requests.PostFavoriteRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.fragments.BaseContentFragment;
import com.sytario.fragments.SocialNetworksFragment;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.AnimatorFade;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.GridItemAdapter;
import com.sytario.toolbox.VideosListViewEndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MultiproductFragment extends BaseContentFragment{
	public final static String TAG = MultiproductFragment.class.getSimpleName();
	/**
	 * AQuery calls the public method of this name by reflection when the watch button is clicked,
	 * so renaming click breaks that binding.
	 */
	public final static String CLICK_METHOD = "click";

	/**
	 * These tags group the requests so that onDestroyView can cancel each kind with
	 * RequestManager.cancelRequests.
	 */
	public static final String TAG_PRODUCT_REQUEST = "com.sytario.fragments.phone.MultiproductFragment.PRODUCT_REQUEST";
	public static final String TAG_VIDEO_LIST_REQUEST = "com.sytario.fragments.phone.MultiproductFragment.VIDEOS_REQUEST";
	public static final String TAG_FAVORITE_LIST_REQUEST = "com.sytario.fragments.phone.MultiproductFragment.FAVORITE_LIST";

	/**
	 * These are the keys written by the typed factories. The keys "up_to_parent_activity",
	 * "load_product_videos" and "product_id" are read as literals, so only newInstance(Bundle) can
	 * supply them.
	 */
	public static final String ARG_PRODUCT = "product";
	public static final String ARG_COLLECTION_ID = "collection_id";
	public static final String ARG_IS_FROM_SEARCH = "is_from_search";

	private SocialNetworksFragment socialFragment;

	private View videosListHeader;

	private VideosListViewEndlessScrollListener scrollListener;
	private SimpleListViewWithLoadingIndicator videosListView;
	/**
	 * Backing list shared with videosAdapter. It is refilled in place (clear/addAll) so the
	 * adapter keeps the same reference. Index 0 is the video whose favorite state the header
	 * button shows.
	 */
	private ArrayList<TvVideo> videos = new ArrayList<TvVideo>();
	private GridItemAdapter videosAdapter;

	private MainActivity fragmentActivity;
	private AnimatorFade animator;
	
	private RelativeLayout retryLayout;
	private Button retryButton;
	private ProgressBar progressBar;
	private ProgressBar progressBarProduct;
	private RelativeLayout layoutVideos;
	private LinearLayout layoutFullDescription;
	private NetworkImageView productImage;
	private Button favoriteButton;
	private ProgressBar favoriteProgressBar;
	private TextView seriesTitle;
	private CheckBox checkBoxDescription;

	private ProductBase product;
	/**
	 * Stays null until the first video list response. showPlayerPage writes the current videos and
	 * next page URL back into it before launching the player.
	 */
	private TvVideoList videoList;

	private boolean upToParentFragment;
	private boolean isFromSearch;
	private boolean loadProductFirst;

	/**
	 * Bundle.getInt yields 0 when the key is absent, so a fragment built without a collection id
	 * uses 0.
	 */
	private int collectionId;

	/**
	 * Leaves the from-search, parent and load-first flags unset, so onCreate reads them as false.
	 */
	public static MultiproductFragment newInstance(final ProductBase product, final int collectionId)
	{
		MultiproductFragment fragment = new MultiproductFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRODUCT, product);
		args.putInt(ARG_COLLECTION_ID, collectionId);
		fragment.setArguments(args);
		return fragment;
	}

	public static MultiproductFragment newInstance(final boolean isFromSearch, final ProductBase product, final int collectionId)
	{
		MultiproductFragment fragment = new MultiproductFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRODUCT, product);
		args.putInt(ARG_COLLECTION_ID, collectionId);
		args.putInt(ARG_COLLECTION_ID, collectionId);
		args.putBoolean(ARG_IS_FROM_SEARCH, isFromSearch);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Uses the bundle as given, which is the only way to pass the literal keys that onCreate and
	 * sendGetProductRequest read.
	 */
	public static MultiproductFragment newInstance(Bundle bundle) 
	{
		MultiproductFragment fragment = new MultiproductFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getRetainTag() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.i(TAG, "onAttach");
		// The host must be a MainActivity, or this cast throws ClassCastException. The reference
		// is cleared again in onDetach.
		fragmentActivity = (MainActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugLog.i(TAG, "onCreate");
		// Created here, before any view exists, because hideProductLoading and
		// setProductLoadingVisibility use it from initViews and onActivityCreated onward.
		animator = new AnimatorFade(getActivity());

		// Keys missing from the bundle come back as null, 0 or false, so a bundle without
		// "load_product_videos" loads the videos right away.
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			product = bundle.getParcelable(ARG_PRODUCT);
			collectionId = bundle.getInt(ARG_COLLECTION_ID);
			isFromSearch = bundle.getBoolean(ARG_IS_FROM_SEARCH);
			upToParentFragment = bundle.getBoolean("up_to_parent_activity");
			loadProductFirst = bundle.getBoolean("load_product_videos");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		DebugLog.i(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.fragment_multiproduct, null);
		// The header is inflated on its own and added to the list in initViews. The description,
		// title, favorite and image views are all looked up inside it, not in the main view.
		videosListHeader = inflater.inflate(R.layout.layout_banner_multiproduct, null);

		initViews(view);

		return view;
	}

	private void initViews(final View view)
	{
		// Runs first and reads product, so the title is empty when the product has to be fetched.
		initActionBar();

		progressBarProduct = (ProgressBar)view.findViewById(R.id.pb_product);

		AQuery aq = new AQuery(getActivity(), videosListHeader);

		TextView tvDescription = aq.id(R.id.tv_full_description).getTextView();

		FontManager.setFont(tvDescription, FontManager.Font.ROBOTO_LIGHT);

		TextView tvSeriesTitle = aq.id(R.id.tv_series_title).getTextView();
		FontManager.setFont(tvSeriesTitle, FontManager.Font.ROBOTO_LIGHT_ITALIC);

		// Routes the watch button to click(View) through CLICK_METHOD.
		aq.id(R.id.btn_watch).clicked(this, CLICK_METHOD);
		
		favoriteButton = (Button) videosListHeader.findViewById(R.id.btn_favorite);
		favoriteProgressBar = (ProgressBar) videosListHeader.findViewById(R.id.pb_favorite);

		layoutVideos = (RelativeLayout)view.findViewById(R.id.layout_videos);
		layoutFullDescription = (LinearLayout) videosListHeader.findViewById(R.id.layout_full_description);
		
		videosListView = (SimpleListViewWithLoadingIndicator)view.findViewById(R.id.lv_with_indicator);
		// Added here, before createVideosAdapter sets the adapter in onActivityCreated. Older
		// ListView versions throw if a header is added after setAdapter.
		videosListView.addHeaderView(videosListHeader);

		progressBar = (ProgressBar)view.findViewById(R.id.pb_series);
		retryLayout = (RelativeLayout)view.findViewById(R.id.layout_retry);
		retryButton = (Button)retryLayout.findViewById(R.id.btn_retry);
		
		seriesTitle = (TextView) videosListHeader.findViewById(R.id.tv_series_title);

		checkBoxDescription = (CheckBox) videosListHeader.findViewById(R.id.cb_description);
		FontManager.setFont(checkBoxDescription, FontManager.Font.ROBOTO_LIGHT_ITALIC);
		// The checkbox expands and collapses the full description block inside the header.
		checkBoxDescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					layoutFullDescription.setVisibility(View.VISIBLE);
				}else{
					layoutFullDescription.setVisibility(View.GONE);
				}
			}
		});

		productImage = (NetworkImageView)videosListHeader.findViewById(R.id.img_product);

		// A product from the arguments fills the header at once. Otherwise showProduct fills it
		// after the request answers.
		if(product != null)
		{
			productImage.setImageUrl(product.getImageUrl(), RequestManager.getInstance().getImageLoader());
			tvDescription.setText(product.getDescription());
		}
		else
		{			
			// Hides the video layout and shows the product spinner until the product response or
			// error arrives.
			showProductLoading();
			sendGetProductRequest();
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		// The catch covers a null activity, a null menu or a missing Search item. Without a product the
		// title stays empty until showProduct sets it after a product request.
		try {
			fragmentActivity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(false);
		} catch(NullPointerException ex) {
			DebugLog.e(TAG , "initActionBar => fragmentActivity is NULL ");
		}

		if(product != null)
			actionBar.setTitle(product.getTitle());
		else
			actionBar.setTitle("");
	}

	private void sendGetProductRequest()
	{
		// getInt returns 0 when "product_id" is absent, and that 0 is then sent as the product id.
		int productId = getArguments().getInt("product_id");
		Request<TvProduct> productRequest = new GetProductRequest(
				productId,
				new Response.Listener<TvProduct>() {

					@Override
					public void onResponse(final TvProduct response) {
						DebugLog.i(TAG, "get product response: productId => " + response.getId());

						product = response;
						product.setImageUrl(response.getImageUrl());
						// showProduct runs before onVideoListRequest, and the product field is set
						// before either, because the video request reads product.getId().
						showProduct();
						onVideoListRequest();
					}
				},
				new SytarioErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						DebugLog.e(TAG, "Product request error: " + error.getMessage());
						// Retry asks for the product again, and its answer loads the videos.
						setProductLoadingVisibility(false);
						showRetryButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hideRetryButton();
								showProductLoading();
								sendGetProductRequest();
							}
						});
					}
				});

		productRequest.setTag(TAG_PRODUCT_REQUEST);
		RequestManager.getInstance().performRequest(productRequest);
	}

	/**
	 * Expects product to be set. It repeats the header filling from initViews for a product that
	 * arrived by request, and adds the action bar title.
	 */
	private void showProduct()
	{
		hideProductLoading();

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setTitle(product.getTitle());

		productImage.setImageUrl(product.getImageUrl(), RequestManager.getInstance().getImageLoader());

		TextView tvDescription = (TextView)videosListHeader.findViewById(R.id.tv_full_description);
		tvDescription.setText(product.getDescription());
	}

	private void showProductLoading()
	{
		// Hidden at once, while the spinner is shown through the animator.
		layoutVideos.setVisibility(View.GONE);
		setProductLoadingVisibility(true);
	}
	
	private void hideProductLoading()
	{
		animator.showView(layoutVideos);
		setProductLoadingVisibility(false);
	}

	/**
	 * Showing goes through AnimatorFade; hiding sets GONE at once.
	 */
	private void setProductLoadingVisibility(final boolean visible)
	{
		if(visible)
			animator.showView(progressBarProduct);
		else
			progressBarProduct.setVisibility(View.GONE);
	}

	/**
	 * The Search item is hidden on every menu preparation, not only in initActionBar.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(BaseActivity.MENU_SEARCH).setVisible(false);
	}

	/**
	 * Кнопка смотреть
	 */
	public void click(View v) {
		switch(v.getId())
		{
		case R.id.btn_watch:
			// Position 1 is the first video row, because showPlayerPage subtracts 1 to get index
			// 0.
			showPlayerPage(1);			
			break;
		default: break;
		}
	}
	
	/**
	 * selectedVideoPosition is a list position where the header takes 0. For example, the second
	 * video row is position 2, which maps to index 1. It needs videoList and scrollListener to be
	 * set, which happens after a video list response and in createVideosAdapter.
	 */
	private void showPlayerPage(int selectedVideoPosition){
		videoList.setVideos(videos);
		// Copies the next page URL so the player can continue from the page the list has reached.
		videoList.setNextPageURL(scrollListener.getNextPageUrl());
		PlayerPageActivity.launch(getActivity(), videoList, product.getId(), product.getTitle(), collectionId, selectedVideoPosition - 1);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DebugLog.i(TAG, "onActivityCreated");
		createVideosAdapter();
		// When loadProductFirst is true, the video list is requested from the product response in
		// sendGetProductRequest instead.
		if(!loadProductFirst){
			hideProductLoading();
			onVideoListRequest();
		}
	}

	@Override
	public void onActionHomeClick() {

	}

	@Override
	public boolean onBackClick() {
		// Without the flag, back just pops the back stack. With it, the content frame is replaced
		// by a CollectionInfoFragment for collectionId. Returning true marks the back press as
		// handled.
		if(!upToParentFragment)
		{
			getFragmentManager().popBackStack();
		}
		else
		{
			CollectionInfoFragment collectionInfoFragment = CollectionInfoFragment.newInstance(
					collectionId, 
					getResources().getString(R.string.collection), 
					true);
			fragmentActivity.getSupportFragmentManager()
			.beginTransaction().setCustomAnimations( R.anim.fade_in, R.anim.fade_out)

			.replace(R.id.content_frame, collectionInfoFragment, CollectionInfoFragment.TAG)
			.commit();
		}

		return true;
	}

	private void createVideosAdapter()
	{
		// The adapter is built on the shared videos list, so updateVideoListView only needs
		// notifyDataSetChanged.
		videosAdapter = new GridItemAdapter(
				fragmentActivity, 
				videos);
		videosListView.setAdapter(videosAdapter);

		// Receives the next page URL from each video list response, and showPlayerPage reads it
		// back.
		scrollListener = new VideosListViewEndlessScrollListener(
				videosListView);

		videosListView.setOnScrollListener(scrollListener);
		videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The header row (position 0) opens the first video, as the watch button does.
				showPlayerPage(Math.max(position, 1));
			}
		});
	}

	private void onVideoListRequest()
	{
		// With no connection, no request is made and the retry screen appears at once.
		if(RequestManager.hasInternetConnection(fragmentActivity))
		{
			hideRetryButton();
			// Shows the list spinner and hides the video layout until updateVideoListView reverses
			// this.
			setLoading(true);
			sendVideoListRequest();
		}
		else
		{
			showRetryVideos();
		}
	}

	public void hideRetryButton()
	{
		retryLayout.setVisibility(View.GONE);
		// Drops the previous retry action, so a product retry and a video retry never stay
		// attached together.
		retryButton.setOnClickListener(null);
		videosListView.setVisibility(View.VISIBLE);
		seriesTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * The retry calls onVideoListRequest again, which checks the connection again before sending.
	 */
	public void showRetryVideos()
	{
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onVideoListRequest();
			}
		};

		showRetryButton(listener);
	}

	/**
	 * Shared by the video path and the product error path, and each passes its own retry action.
	 * It hides the list, title and spinner so that only the retry layout shows.
	 */
	public void showRetryButton(final View.OnClickListener listener)
	{
		videosListView.setVisibility(View.GONE);
		seriesTitle.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(listener);
	}

	private void setLoading(boolean isLoading)
	{
		if(isLoading)
		{
			layoutVideos.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			layoutVideos.setVisibility(View.VISIBLE);
		}
	}

	private void sendVideoListRequest()
	{
		Request<TvVideoList> request = new GetProductVideoListRequest(
				product.getId(),
				new Response.Listener<TvVideoList>() {

					@Override
					public void onResponse(final TvVideoList response) {
						DebugLog.i(TAG, "get product video list response");
						// Kept so that showPlayerPage can hand the whole list object to the
						// player.
						videoList = response;

						scrollListener.setNextPageUrl(videoList.getNextPageUrl());
						updateVideoListView(response.getVideos());
					}
				},
				new SytarioErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						DebugLog.e(TAG, "Product video list request error: " + error.getMessage());

						showRetryVideos();
					}
				});

		request.setTag(TAG_VIDEO_LIST_REQUEST);
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * The parameter shadows the field; this.videos is the adapter's list. An empty result hides
	 * the favorite controls, because favorite state is tied to videos.get(0).
	 */
	private void updateVideoListView(final List<TvVideo> videos)
	{
		this.videos.clear();
		this.videos.addAll(videos);
		videosAdapter.notifyDataSetChanged();
		setLoading(false);
		if(this.videos.size() > 0){
			updateFavoriteButton();
		}else{
			favoriteButton.setVisibility(View.INVISIBLE);
			favoriteProgressBar.setVisibility(View.GONE);
		}	
	}
	
	private void updateFavoriteButton(){
		// The button stays invisible, with the spinner shown, until the favorites response decides
		// its icon and listener.
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);
		sendFavoritesRequest();
	}
	
	private void sendFavoritesRequest(){
		// Fetches the user's whole favorites list and checks it locally for the first video.
		Request<TvVideoFromGroupList> request = new GetFavoritesRequest(new Response.Listener<TvVideoFromGroupList>() {

			@Override
			public void onResponse(final TvVideoFromGroupList response) {
				DebugLog.i(TAG, "get favorite video list response");
				if(isFavoriteVideo(response)){
					setSelectedFavorite();
				}else{
					setUnselectedFavorite();
				}
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		},
		new SytarioErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				DebugLog.e(TAG, "Favorite video list request error: " + getError(error));
				favoriteProgressBar.setVisibility(View.GONE);
				// After an error the button stays invisible, so favorite state cannot be toggled
				// until the list is reloaded.
				favoriteButton.setVisibility(View.INVISIBLE);
			}
		});
		
		request.setTag(TAG_FAVORITE_LIST_REQUEST);
		// Caching is off so each check sees the state after any add or remove, not an earlier
		// cached answer.
		request.setShouldCache(false);
		RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * Scans the favorites in order and stops at the first entry whose video id equals the first
	 * video's id; an empty response gives false. It relies on videos being non-empty, which
	 * updateVideoListView checks before starting this request.
	 */
	private boolean isFavoriteVideo(TvVideoFromGroupList response){
		boolean isFavoriteVideo = false;
		for(TvVideoFromGroup item : response){
			if(item.getVideo().getId() == videos.get(0).getId()){
				isFavoriteVideo = true;
				break;
			}
		}
		return isFavoriteVideo;
	}
	
	/**
	 * Favorite state lives only in the icon and the attached click listener. Checked means the
	 * next click removes the favorite.
	 */
	private void setSelectedFavorite(){
		DebugLog.i(TAG, "favorite video");
		favoriteButton.setBackgroundResource(R.drawable.ic_favorite_checked);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFromFavorites();				
			}
		});
	}
	
	/**
	 * Unchecked icon; the next click adds the favorite.
	 */
	private void setUnselectedFavorite(){
		DebugLog.i(TAG, "not favorite video");
		favoriteButton.setBackgroundResource(R.drawable.ic_favorite_normal);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFavorites();
			}
		});
	}
	
	private void addToFavorites(){
		// An invisible view takes no clicks, so the user cannot start a second request while this
		// one runs.
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);
		sendAddingToFavoritesRequest();
	}
	
	private void removeFromFavorites(){
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);
		sendRemovingFromFavoritesRequest();
	}
	
	private void sendAddingToFavoritesRequest(){
		// The favorite is keyed by the first video's id together with collectionId.
		PostFavoriteRequest request = new PostFavoriteRequest(
				videos.get(0).getId(), 
				collectionId, 
				new Response.Listener<Void>() {

					@Override
					public void onResponse(final Void response) {
						DebugLog.i(TAG, "post favorite response");
						setSelectedFavorite();
						favoriteProgressBar.setVisibility(View.GONE);
						favoriteButton.setVisibility(View.VISIBLE);
					}
				},
				new SytarioErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						// On error the icon and listener are left unchanged, so the button shows
						// its previous state again.
						DebugLog.e(TAG, "Post favorite request error: " + getError(error));
						favoriteProgressBar.setVisibility(View.GONE);
						favoriteButton.setVisibility(View.VISIBLE);
					}
				});
		
		request.setShouldCache(false);
		RequestManager.getInstance().performRequest(request);
	}
	
	private void sendRemovingFromFavoritesRequest(){
		DeleteFavoriteRequest request = new DeleteFavoriteRequest(
				videos.get(0).getId(), 
				collectionId, 
				new Response.Listener<Void>() {

					@Override
					public void onResponse(final Void response) {
						DebugLog.i(TAG, "delete favorite response");
						// Only a successful delete switches the button to the add action.
						setUnselectedFavorite();
						favoriteProgressBar.setVisibility(View.GONE);
						favoriteButton.setVisibility(View.VISIBLE);
					}
				},
				new SytarioErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
						DebugLog.e(TAG, "delete favorite request error: " + error.getMessage());
						// As with a failed add, the earlier icon and listener remain.
						favoriteProgressBar.setVisibility(View.GONE);
						favoriteButton.setVisibility(View.VISIBLE);
					}
				});
		
		request.setShouldCache(false);
		RequestManager.getInstance().performRequest(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugLog.i(TAG, "onDestroyView");

		// Cancels the pending tagged requests so their listeners do not update views that have
		// been destroyed.
		RequestManager.getInstance().cancelRequests(TAG_VIDEO_LIST_REQUEST);
		RequestManager.getInstance().cancelRequests(TAG_FAVORITE_LIST_REQUEST);
		RequestManager.getInstance().cancelRequests(TAG_PRODUCT_REQUEST);
	}

	@Override
	public void onDetach() {
		super.onDetach();		
		DebugLog.i(TAG, "onDetach");
		// Released when detached. initActionBar catches the NullPointerException that a null
		// reference would cause there.
		fragmentActivity = null;
	}
}
