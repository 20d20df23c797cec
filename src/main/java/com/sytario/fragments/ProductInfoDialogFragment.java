/*
 * Shows a product's title and description in a title-less dialog, fetches the product's videos,
 * and lets the user start playback or toggle one video's favorite state. Once the view is built,
 * the video list response does two things: it sets the product image from the last video and
 * starts a favorites lookup for the first video. That lookup decides whether the favorite button
 * adds or removes. Every favorite request hides the button behind a progress bar until it answers.
 * The fetched list is kept in a field so the watch button can hand it to the player page once it
 * has arrived.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.sytario.R;
import com.sytario.activities.BaseSlidingMenuActivity;
import com.sytario.activities.PlayerPageActivity;
import com.sytario.api.models.ProductBase;
import com.sytario.api.models.TvProduct;
import com.sytario.api.models.TvVideo;
import com.sytario.api.models.TvVideoFromGroup;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.api.models.TvVideoList;
import com.sytario.api.requests.DeleteFavoriteRequest;
import com.sytario.api.requests.GetFavoritesRequest;
import com.sytario.api.requests.GetProductVideoListRequest;
import com.sytario.api.requests.PostFavoriteRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;

import java.util.List;

public class ProductInfoDialogFragment extends DialogFragment {

	public static final String TAG = ProductInfoDialogFragment.class.getSimpleName();

	/**
	 * Bundle keys written by both newInstance overloads and read back in onCreate.
	 */
	public static final String ARG_PRODUCT = "product";
	public static final String ARG_COLLECTION_ID = "collection_id";

	/**
	 * Tag that onStop uses to cancel a pending video list request; the favorites lookup carries
	 * its own separate tag.
	 */
	public static final String TAG_VIDEO_LIST_REQUEST = "com.sytario.fragments.ProductInfoDialogFragment.video_list_request";
	public static final String TAG_FAVORITE_LIST_REQUEST = "com.sytario.humor.fragments.ProductInfoDialogFragment.FAVORITE_LIST";

	private ProductBase product;
	/**
	 * Zero when the dialog is built from the TvProduct overload; sent with both favorite requests
	 * and to the player page.
	 */
	private int collectionId;
	/**
	 * Set by a cast in onAttach, so attaching this dialog to any other activity type throws
	 * ClassCastException.
	 */
	private BaseSlidingMenuActivity fragmentActivity;

	private Button favoriteButton;
	private ProgressBar favoriteProgressBar;

	private NetworkImageView productImage;

	/**
	 * Null until the video list response arrives; showPlayerPage picks its launch variant on this.
	 */
	private TvVideoList videoList;
	/**
	 * Name of the public method AQuery calls by reflection for the watch button; renaming click()
	 * without changing this breaks the button.
	 */
	public static final String CLICK_METHOD = "click";

	private SocialNetworksFragment socialFragment;

	/**
	 * Stores the product as a Parcelable in the arguments, so it is restored when the fragment is
	 * recreated.
	 */
	public static ProductInfoDialogFragment newInstance(ProductBase product, int collectionId) {
		DebugLog.i(TAG, "newInstance");
		ProductInfoDialogFragment fragment = new ProductInfoDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRODUCT, product);
		args.putInt(ARG_COLLECTION_ID, collectionId);
		fragment.setArguments(args);
		return fragment;
	}

	public static ProductInfoDialogFragment newInstance(TvProduct product) {
		DebugLog.i(TAG, "newInstance");
		ProductInfoDialogFragment fragment = new ProductInfoDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRODUCT, product);
		args.putInt(ARG_COLLECTION_ID, 0);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugLog.i(TAG, "onAttach");

		fragmentActivity = (BaseSlidingMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.i(TAG, "onCreate");
		Bundle arguments = getArguments();

		// Without arguments, product stays null and onCreateView then throws when it reads the
		// title, so instances must come from newInstance.
		if (arguments != null) {
			product = arguments.getParcelable(ARG_PRODUCT);
			collectionId = arguments.getInt(ARG_COLLECTION_ID);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DebugLog.i(TAG, "onCreateDialog");
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Dropping the title bar has to happen before the dialog gets its content, which is why it
		// is done here rather than in onCreateView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DebugLog.i(TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);

		AQuery aq = new AQuery(getActivity(), rootView);
		TextView tvTitle = aq.id(R.id.tv_title).text(product.getTitle()).getTextView();
		FontManager.setFont(tvTitle, FontManager.Font.ROBOTO_LIGHT);
		TextView tvDescription = aq.id(R.id.tv_full_description).text(product.getDescription()).getTextView();
		FontManager.setFont(tvDescription, FontManager.Font.ROBOTO_LIGHT);
		// Wires only the watch button; the favorite button gets its listener later, once the
		// favorite state is known.
		aq.id(R.id.btn_watch).clicked(this, CLICK_METHOD);

		favoriteButton = (Button) rootView.findViewById(R.id.btn_favorite);
		favoriteProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_favorite);

		productImage = (NetworkImageView) rootView.findViewById(R.id.img_product);

		// Runs on every view creation, so a recreated view fetches the list again and restarts the
		// favorite check.
		sendProductVideoListRequest(product.getId());

		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();

		DebugLog.i(TAG, "onStop");
		// Only the video list request is cancelled here.
		RequestManager.getInstance().cancelRequests(TAG_VIDEO_LIST_REQUEST);
	}

	private void sendProductVideoListRequest(int productId) {
		Response.Listener<TvVideoList> listener = new Response.Listener<TvVideoList>() {
			@Override
			public void onResponse(TvVideoList videoList) {
				DebugLog.i(TAG, "get product video list response");
				ProductInfoDialogFragment.this.videoList = videoList;
				List<TvVideo> tvVideos = videoList.getVideos();

				// With videos [a, b, c], the image comes from c and the favorite check uses a;
				// with one video both use it. An empty list hides both controls and skips the
				// favorites lookup.
				if (tvVideos.size() > 0) {
					attachProductImage(tvVideos.get(tvVideos.size() - 1).getImageUrl());
					updateFavoriteButton(tvVideos.get(0).getId());
				} else {
					favoriteButton.setVisibility(View.INVISIBLE);
					favoriteProgressBar.setVisibility(View.GONE);
				}

			}
		};

		SytarioErrorListener errorListener = new SytarioErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "Product video list request error: " + error.getMessage());
			}
		};

		Request<TvVideoList> request = new GetProductVideoListRequest(productId, listener, errorListener);
		request.setTag(TAG_VIDEO_LIST_REQUEST);

		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * The spinner covers the button until sendFavoritesRequest answers, so the user cannot click a
	 * button whose state is not yet known.
	 */
	private void updateFavoriteButton(final int videoId) {
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);

		sendFavoritesRequest(videoId);
	}

	private void sendFavoritesRequest(final int videoId) {
		Request<TvVideoFromGroupList> request = new GetFavoritesRequest(new Response.Listener<TvVideoFromGroupList>() {
			@Override
			public void onResponse(TvVideoFromGroupList objects) {
				DebugLog.i(TAG, "get favorite video list response");
				if (isFavoriteVideo(objects, videoId)) {
					setSelectedFavorite(videoId);
				} else {
					setUnselectedFavorite(videoId);
				}
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		}, new SytarioErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "Favorite video list request error: " + getError(error));
				favoriteProgressBar.setVisibility(View.GONE);
				// On failure the button stays invisible, because without the favorites list
				// neither toggle direction can be chosen.
				favoriteButton.setVisibility(View.INVISIBLE);
			}
		});

		request.setTag(TAG_FAVORITE_LIST_REQUEST);
		// Disables Volley's response cache so the lookup reflects favorites just added or removed,
		// not a stored earlier answer.
		request.setShouldCache(false);

		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Linear scan by video id: for favorites with ids [7, 12] and videoId 12, the second entry
	 * matches and it returns true; an empty list returns false.
	 */
	private boolean isFavoriteVideo(TvVideoFromGroupList favoriteList, int videoId) {
		for (TvVideoFromGroup tvVideo : favoriteList) {
			if (tvVideo.getVideo().getId() == videoId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each state installs the listener for the opposite action, so clicks alternate between remove
	 * and add; the listener keeps the videoId it was given.
	 */
	private void setSelectedFavorite(final int videoId) {
		DebugLog.i(TAG, "favorite video");
		favoriteButton.setBackgroundResource(R.drawable.ic_favorite_checked);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFromFavorites(videoId);
			}
		});
	}

	private void setUnselectedFavorite(final int videoId) {
		DebugLog.i(TAG, "not favorite video");
		favoriteButton.setBackgroundResource(R.drawable.ic_favorite_normal);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToFavorites(videoId);
			}
		});

	}
	
	/**
	 * Hiding the button while the request runs stops repeated clicks from sending duplicate
	 * requests.
	 */
	private void addToFavorites(final int videoId) {
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);
		sendAddingToFavoritesRequest(videoId);
	}

	private void removeFromFavorites(final int videoId) {
		favoriteButton.setVisibility(View.INVISIBLE);
		favoriteProgressBar.setVisibility(View.VISIBLE);
		sendRemovingFromFavoritesRequest(videoId);
	}

	private void sendAddingToFavoritesRequest(final int videoId) {
		PostFavoriteRequest request = new PostFavoriteRequest(videoId, collectionId, new Response.Listener<Void>() {
			@Override
			public void onResponse(Void v) {
				DebugLog.i(TAG, "post favorite response");
				// The checked state is set only after the server accepts the request. On error the
				// button reappears with its old listener, so the same action can be retried.
				setSelectedFavorite(videoId);
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		}, new SytarioErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "Post favorite request error: " + getError(error));
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		});

		request.setShouldCache(false);

		RequestManager.getInstance().performRequest(request);
	}

	private void sendRemovingFromFavoritesRequest(final int videoId) {
		DeleteFavoriteRequest request = new DeleteFavoriteRequest(videoId, collectionId, new Response.Listener<Void>() {
			@Override
			public void onResponse(Void v) {
				DebugLog.i(TAG, "delete favorite response");
				// Mirrors the add path: only a successful delete switches the button back to the
				// add action.
				setUnselectedFavorite(videoId);
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		}, new SytarioErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e(TAG, "delete favorite request error: " + error.getMessage());
				favoriteProgressBar.setVisibility(View.GONE);
				favoriteButton.setVisibility(View.VISIBLE);
			}
		});

		request.setShouldCache(false);

		RequestManager.getInstance().performRequest(request);
	}

	private void attachProductImage(String imageUrl) {
		// The shared ImageLoader fetches the image asynchronously and sets it on the view.
		productImage.setImageUrl(imageUrl, RequestManager.getInstance().getImageLoader());
	}

	// Invoked by AQuery through CLICK_METHOD
	@SuppressWarnings("unused")
	public void click(View v) {
		// Only the watch button is registered with AQuery; any other view id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.btn_watch:
			showPlayerPage();
			break;
		}
	}

	private void showPlayerPage() {
		// If the list has not arrived yet or its request failed, the player is launched by product
		// id alone; otherwise it receives the already fetched list.
		if (videoList == null) {
			PlayerPageActivity.launch(getActivity(), product.getId(), product.getTitle(), collectionId, false);
		} else {
			PlayerPageActivity.launch(getActivity(), videoList, product.getId(), product.getTitle(), collectionId);
		}
		// Dismissed after the launch so the dialog is not left behind the player page.
		dismiss();
	}
	
	/**
	 * Dismisses the dialog, then reuses a SocialNetworksFragment already in the manager under its
	 * tag, or builds one from the first video's site URL. Building it requires a loaded, non-empty
	 * videoList.
	 */
	private void share() {
	    dismiss();
	    
	    socialFragment = (SocialNetworksFragment) getFragmentManager().findFragmentByTag(SocialNetworksFragment.TAG);
	    if (socialFragment == null) {
	    	TvVideo currentVideo = videoList.getVideos().get(0);
		    String link = currentVideo.getSiteURL();
			socialFragment = new SocialNetworksFragment(link);
		    // Added to the back stack so Back removes the sharing view, fading in and out with the
		    // given animations.
		    getFragmentManager()
		    	.beginTransaction()
		    	.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
		    	.addToBackStack(null)
		    	.add(R.id.content_frame, socialFragment, SocialNetworksFragment.TAG)
		    	.commit();
	    }
	}

}
