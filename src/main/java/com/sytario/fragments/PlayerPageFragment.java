/*
 * Shows one video's details (title, duration, HTML description, preview image) with a favorite
 * toggle, a comments entry point and a grid of other videos, inside a host that must be a
 * PlayerPageActivity. The start arguments pick the data source: a video list passed in, a single
 * video fetched by id, or the product's video list fetched by product id; the product title is
 * also fetched when the passed title is empty. Selecting a grid item goes through updateVideoInfo,
 * which sets currentVideoPosition and currentVideoId and then re-checks favorite state over the
 * network, so play, share, comments and favorites all act on that pair. Scrolling to the grid's
 * end fetches the next page and appends it. Every request goes through the RequestManager
 * singleton with a tag, so onDestroyView and updateVideoInfo can cancel pending work before stale
 * responses reach the views.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.PlayerPageActivity;
import com.sytario.activities.VideoPlayerActivity;
import com.sytario.api.models.TvProduct;
import com.sytario.api.models.TvVideo;
import com.sytario.api.models.TvVideoFromGroup;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.api.models.TvVideoList;
import com.sytario.api.requests.DeleteFavoriteRequest;
import com.sytario.api.requests.GetFavoritesRequest;
import com.sytario.api.requests.GetNextPageProductVideoListRequest;
import com.sytario.api.requests.GetProductRequest;
import com.sytario.api.requests.GetProductVideoListRequest;
import com.sytario.api.requests.GetVideoRequest;
import com.sytario.api.requests.PostFavoriteRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.InternetConnectionManager;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.DurationManager;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.GridItemAdapter;
import com.sytario.toolbox.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * View references are assigned in initViews, and the list state is shared by every listener below.
 * The fields videos, currentVideoPosition and currentVideoId must stay in step, since each user
 * action reads one of them.
 */
public class PlayerPageFragment extends BaseContentFragment
{
    public static final String TAG = PlayerPageFragment.class.getSimpleName();
    /**
     * Tag under which the add-comment dialog is shown as a floating dialog on non-phone screens.
     */
    public static final String TAG_ADD_COMMENT_DIALOG = "add_comment_dialog";

    /**
     * Keys of the start Bundle given to newInstance and read once in onCreate. A missing int key
     * reads as 0 and a missing boolean key reads as false.
     */
    public static final String ARG_PRODUCT_ID = "product_id";
    public static final String ARG_PRODUCT_TITLE = "product_title";
    public static final String ARG_VIDEO_LIST = "video_list";
    public static final String ARG_COLLECTION_ID = "collection_id";
    public static final String ARG_CURRENT_VIDEO_POSITION = "current_video_position";
    public static final String ARG_LOAD_ONLY_VIDEO = "load_only_video"; // Show only tapped video
    public static final String ARG_VIDEO_ID = "video_id";

    /**
     * Volley tags. cancelRequests with a tag drops every pending request that carries it, and a
     * cancelled Volley request delivers no callback. The product list, single-video and next-page
     * requests all share TAG_VIDEO_LIST_REQUEST.
     */
    public static final String TAG_PRODUCT_REQUEST = "com.sytario.fragments.PlayerPageFragment.PRODUCT_REQUEST";
    public static final String TAG_VIDEO_REQUEST = "com.sytario.fragments.PlayerPageFragment.VIDEO";
    public static final String TAG_VIDEO_LIST_REQUEST = "com.sytario.fragments.PlayerPageFragment.VIDEO_LIST";
    public static final String TAG_FAVORITE_LIST_REQUEST = "com.sytario.fragments.PlayerPageFragment.FAVORITE_LIST";
    public static final String TAG_COMMENTS_REQUEST = "com.sytario.fragments.PlayerPageFragment.COMMENTS_REQUEST";

    /**
     * Typed host, set in onAttach and cleared in onDetach. The menu, action bar and
     * parent-navigation calls go through it, so those paths need the fragment attached.
     */
    private PlayerPageActivity fragmentActivity;

    private ProgressBar infoProgressBar;
    private ProgressBar videoInfoProgressBar;
    private ProgressBar favoriteProgressBar;
    private ProgressBar gridViewProgressBar;
    private Button favoriteButton;

    private int productId;
    private String productTitle;
    /**
     * Sent with favorite add and remove requests and passed on to the player activity.
     */
    private int collectionId;
    /**
     * Holds the id from the arguments at first, which sendVideoRequest uses in single-video mode,
     * and is overwritten by updateVideoInfo on each selection.
     */
    private int currentVideoId;

    /**
     * Last video-list page received; its next-page URL drives paging. It is null until a list is
     * passed in or fetched, and it stays null in single-video mode.
     */
    private TvVideoList videoList;
    private int currentVideoPosition = 0;
    /**
     * Backing list of the grid adapter built in initVideosGridView. It is changed in place with
     * clear and addAll, each followed by notifyDataSetChanged on that adapter.
     */
    private List<TvVideo> videos = new ArrayList<TvVideo>();
    private GridItemAdapter videosAdapter;

    private TextView videoTitle;
    private TextView videoDuration;
    private TextView videoFullDescription;
    private NetworkImageView videoPreviewFrame;
    private RelativeLayout videoPreviewFrameLayout;
    private GridView videosGridView;

    private RelativeLayout retryLayout;
    private Button retryButton;
    private RelativeLayout videoInfoRelativeLayout;
    private RelativeLayout productInfoRelativeLayout;
    /**
     * loadOnlyVideo selects the single-video fetch in onActivityCreated. upToParentActivity makes
     * home and back launch the parent activity instead of popping.
     */
    private boolean loadOnlyVideo;
    private boolean upToParentActivity;

    /**
     * The Bundle should use the ARG_ keys above, plus the literal key read in onCreate for parent
     * navigation.
     */
    public static PlayerPageFragment newInstance(Bundle startArguments)
    {
        DebugLog.i(TAG, "new instance");

        PlayerPageFragment playerPageFragment = new PlayerPageFragment();
        playerPageFragment.setArguments(startArguments);
        return playerPageFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");

        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        fragmentActivity = (PlayerPageActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate");

        // Without arguments, every field below keeps its default value.
        final Bundle arguments = getArguments();
        if (arguments != null)
        {
            productId = arguments.getInt(ARG_PRODUCT_ID);
            productTitle = arguments.getString(ARG_PRODUCT_TITLE);
            videoList = arguments.getParcelable(ARG_VIDEO_LIST);
            collectionId = arguments.getInt(ARG_COLLECTION_ID);
            currentVideoPosition = arguments.getInt(ARG_CURRENT_VIDEO_POSITION);
            currentVideoId = arguments.getInt(ARG_VIDEO_ID);
            loadOnlyVideo = arguments.getBoolean(ARG_LOAD_ONLY_VIDEO);
            // Read with a literal key rather than a constant, so callers must put exactly this
            // string into the Bundle.
            upToParentActivity = arguments.getBoolean("up_to_parent_activity");
            DebugLog.d(TAG, "Product id = " + productId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        DebugLog.i(TAG, "onCreateView");

        final View fragmentView = inflater.inflate(R.layout.fragment_player_page, null);
        // The menu may not exist yet on first creation; onPrepareOptionsMenu hides search again
        // once it does.
        if (fragmentActivity.getMenu() != null)
        {
            fragmentActivity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(false);
        }
        initViews(fragmentView);

        return fragmentView;
    }

    /**
     * Runs whenever the menu is prepared. It resets the action bar to standard navigation with the
     * current productTitle, which sendGetProductRequest or updateProductTitle may fill in later.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        fragmentActivity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(false);
        ActionBar actionBar = fragmentActivity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(productTitle);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Must run before any setLoading, update or retry call, because those touch these fields.
     * onActivityCreated relies on onCreateView having called it.
     */
    private void initViews(View fragmentView)
    {
        // Get reference to views
        infoProgressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_info);
        retryLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_retry);
        retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);
        videoInfoRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_video_info);
        videoInfoProgressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_video_info);
        videoTitle = (TextView) fragmentView.findViewById(R.id.tv_title);
        FontManager.setFont(videoTitle, FontManager.Font.ROBOTO_LIGHT);
        videoDuration = (TextView) fragmentView.findViewById(R.id.tv_duration);
        FontManager.setFont(videoDuration, FontManager.Font.ROBOTO_LIGHT);
        videoFullDescription = (TextView) fragmentView.findViewById(R.id.tv_full_description);
        FontManager.setFont(videoFullDescription, FontManager.Font.ROBOTO_LIGHT);
        videoPreviewFrameLayout = (RelativeLayout) fragmentView.findViewById(R.id.img_preview_layout);
        videoPreviewFrame = (NetworkImageView) fragmentView.findViewById(R.id.img_preview_frame);
        favoriteButton = (Button) fragmentView.findViewById(R.id.btn_favorite);
        favoriteProgressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_favorite);
        productInfoRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_product_info);

        // Description caption font and comments button
        RelativeLayout layoutDescription = (RelativeLayout) fragmentView.findViewById(R.id.layout_descriptions);
        FontManager.setFont((TextView) layoutDescription.findViewById(R.id.text_caption_description),
                FontManager.Font.ROBOTO_LIGHT_ITALIC);

        layoutDescription.findViewById(R.id.image_button_comment).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // currentVideoId is read at click time, so comments follow whichever video
                        // was last selected in the grid.
                        CommentsFragment commentsFragment = CommentsFragment.newInstance(currentVideoId);

                        // The replace is added to the back stack, so back returns here. Replacing
                        // destroys this view, which triggers the request cancelling in
                        // onDestroyView. On return, onActivityCreated runs again with the kept
                        // fields; for example, a fetched videoList is reused and
                        // currentVideoPosition is restored without a refetch.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_in,
                                        R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                                .replace(R.id.content_frame, commentsFragment,
                                        CommentsFragment.TAG)
                                .addToBackStack(null)
                                .commit();
                    }
                });

        // init videos grid view
        initVideosGridView(fragmentView);
        FontManager.setFont(new AQuery(fragmentView).id(R.id.tv_other_episodes).getTextView(),
                FontManager.Font.ROBOTO_LIGHT_ITALIC);

        // Set listeners for watching video
        View.OnClickListener playVideoClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startVideoPlayerActivity();
            }
        };

        new AQuery(fragmentView).id(R.id.btn_watch).clicked(playVideoClickListener) // On button click
                .id(R.id.btn_play_video).clicked(playVideoClickListener); // On play button click
    }

    /**
     * Builds the grid over the shared videos list, wires selection to updateVideoInfo and pages in
     * more videos when the user scrolls to the end.
     */
    private void initVideosGridView(View fragmentView)
    {
        DebugLog.i(TAG, "init videos grid view");
        videosAdapter = new GridItemAdapter(fragmentActivity, videos);
        videosGridView = (GridView) fragmentView.findViewById(R.id.gv_other_episodes);
        videosGridView.setAdapter(videosAdapter);
        videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                final TvVideo selectedVideo = (TvVideo) parent.getItemAtPosition(position);
                setLoadingVideoInfo(true);
                // indexOf uses equals and returns the first matching index, which becomes the new
                // current position.
                updateVideoInfo(videos.indexOf(selectedVideo));
                setLoadingVideoInfo(false);
            };
        });

        videosGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Starts at 0, which equals SCROLL_STATE_IDLE. onScroll can also fire on layout while
            // idle, so paging waits until the user is actually scrolling.
            private int currentScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                currentScrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: first visible 6, 6 visible, 12 in total gives 12 >= 12, so the end is
                // reached. An empty grid gives 0 >= 0 as well, which is why the list and URL check
                // below is needed.
                final boolean isReachedEndOfPage = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (isReachedEndOfPage && currentScrollState != SCROLL_STATE_IDLE)
                {
                    // There is no list to page in single-video mode or before the list arrives.
                    if (videoList != null && videoList.getNextPageUrl() != null)
                    {
                        gridViewProgressBar.setVisibility(View.VISIBLE);
                        sendNextPageVideoListRequest(videoList.getNextPageUrl());
                        // Clearing the URL right after sending stops further onScroll calls from
                        // sending the same page again. The response restores the next URL. After
                        // an error the URL stays null, so paging stops for this list.
                        videoList.setNextPageURL(null);
                    }
                }
            }
        });
        // Assigned after the scroll listener is attached; the listener reads it only when invoked.
        gridViewProgressBar = (ProgressBar) fragmentView.findViewById(R.id.pb_grid_view);
    }

    /**
     * Appends one page to videos. The shared list tag lets onDestroyView cancel it along with the
     * other list requests.
     */
    private void sendNextPageVideoListRequest(String url)
    {
        GetNextPageProductVideoListRequest request = new GetNextPageProductVideoListRequest(url,
                new Response.Listener<TvVideoList>()
                {
                    @Override
                    public void onResponse(TvVideoList response)
                    {
                        DebugLog.i(TAG, "get next page videos response");

                        // A null next URL on the last page leaves paging switched off.
                        videoList.setNextPageURL(response.getNextPageUrl());
                        videos.addAll(response.getVideos());
                        videosAdapter.notifyDataSetChanged();
                        gridViewProgressBar.setVisibility(View.GONE);
                    }
                }, new SytarioErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "Next page videos request error: " + error.getMessage());
                gridViewProgressBar.setVisibility(View.GONE);
            }
        });

        request.setTag(TAG_VIDEO_LIST_REQUEST);
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");

        setLoading(true);
        // The title is fetched only when the caller passed an empty one. The response sets the
        // action bar title directly.
        if (productTitle.equals(""))
        {
            sendGetProductRequest();
        }

        // A passed or kept list is shown at once with no request. Otherwise the big spinner stays
        // up until the single-video or product-list response arrives.
        if (videoList != null)
        {
            videos.clear();
            videos.addAll(videoList.getVideos());
            videosAdapter.notifyDataSetChanged();
            // currentVideoPosition must be a valid index into the passed list, or videos.get
            // throws IndexOutOfBoundsException.
            updateVideoInfo(currentVideoPosition);
            setLoading(false);
        } else if (loadOnlyVideo)
        {
            onVideoRequest();
        } else
        {
            onProductVideoListRequest(productId);
        }
    }

    /**
     * Re-reads the product id from the arguments; it is the same value onCreate stored in the
     * field.
     */
    private void sendGetProductRequest()
    {
        final Bundle arguments = getArguments();
        final int productId = arguments.getInt(ARG_PRODUCT_ID);

        final GetProductRequest request = new GetProductRequest(productId, 
                new Response.Listener<TvProduct>()
                {
                    @Override
                    public void onResponse(TvProduct response)
                    {
                        DebugLog.i(
                                TAG,
                                "get product response: productId => " + response.getId());

                        productTitle = response.getTitle();
                        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
                        actionBar.setTitle(productTitle);
                    }
                }, new SytarioErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "Product request error: " + error.getStackTrace().toString());
            }
        });
        request.setTag(TAG_PRODUCT_REQUEST);

        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Swaps the whole info area for the central spinner during the initial load.
     */
    private void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            videoInfoRelativeLayout.setVisibility(View.GONE);
            productInfoRelativeLayout.setVisibility(View.GONE);
            infoProgressBar.setVisibility(View.VISIBLE);
        } else
        {
            infoProgressBar.setVisibility(View.GONE);
            videoInfoRelativeLayout.setVisibility(View.VISIBLE);
            productInfoRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used around a grid selection. INVISIBLE, unlike GONE, keeps the info layout's space while
     * the small spinner shows.
     */
    private void setLoadingVideoInfo(boolean isLoading)
    {
        if (isLoading)
        {
            videoInfoRelativeLayout.setVisibility(View.INVISIBLE);
            videoInfoProgressBar.setVisibility(View.VISIBLE);
        } else
        {
            videoInfoProgressBar.setVisibility(View.GONE);
            videoInfoRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pending favorite requests are cancelled first, so a late answer for the previous video
     * cannot set this video's button. The position and id are set before updateFavoriteButton
     * because isFavoriteVideo compares against currentVideoId. The position must be a valid index
     * into videos.
     */
    public void updateVideoInfo(final int position)
    {
        RequestManager.getInstance().cancelRequests(TAG_FAVORITE_LIST_REQUEST);
        currentVideoPosition = position;
        final TvVideo currentVideo = videos.get(position);
        currentVideoId = currentVideo.getId();
        updateFavoriteButton();

        videoTitle.setText(currentVideo.getTitle());
        videoDuration.setText(DurationManager.getDuration(currentVideo.getDuration()));
        // The full description is HTML; Html.fromHtml turns its markup into styled text.
        videoFullDescription.setText(Html.fromHtml(currentVideo.getFullDescription()));
        // NetworkImageView loads the preview through the shared Volley image loader.
        videoPreviewFrame.setImageUrl(currentVideo.getImageUrl(), RequestManager.getInstance()
                .getImageLoader());
    }

    /**
     * Favorite state is not kept locally. Each selection hides the button and asks the server
     * again.
     */
    private void updateFavoriteButton()
    {
        setLoadingFavorites(true);
        sendFavoritesRequest();
    }

    /**
     * Hiding the button while a favorite request is pending stops a second tap from sending
     * another request.
     */
    private void setLoadingFavorites(boolean isLoading)
    {
        if (isLoading)
        {
            favoriteButton.setVisibility(View.INVISIBLE);
            favoriteProgressBar.setVisibility(View.VISIBLE);
        } else
        {
            favoriteProgressBar.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the user's whole favorites list and scans it for the current video. Caching is off
     * so each check reflects any recent add or remove. On error the button stays hidden, so
     * favoriting this video is unavailable until another video is selected.
     */
    private void sendFavoritesRequest()
    {
        GetFavoritesRequest request = new GetFavoritesRequest(
                new Response.Listener<TvVideoFromGroupList>()
                {
                    @Override
                    public void onResponse(TvVideoFromGroupList response)
                    {
                        DebugLog.i(TAG, "get favorite video list response");
                        if (isFavoriteVideo(response))
                        {
                            setSelectedFavorite();
                        } else
                        {
                            setUnselectedFavorite();
                        }
                        setLoadingFavorites(false);
                    }

                }, new SytarioErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(TAG, "Favorite video list request error: " + getError(error));

                favoriteProgressBar.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.INVISIBLE);
            }
        });
        request.setTag(TAG_FAVORITE_LIST_REQUEST);
        request.setShouldCache(false);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Linear scan that stops at the first match. An empty list gives false.
     */
    private boolean isFavoriteVideo(TvVideoFromGroupList favoriteVideoList)
    {
        boolean isFavorite = false;
        for (TvVideoFromGroup favoriteVideo : favoriteVideoList)
        {
            if (favoriteVideo.getVideo().getId() == currentVideoId)
            {
                isFavorite = true;
                break;
            }
        }

        return isFavorite;
    }

    /**
     * A View keeps one click listener, so replacing it here turns the button into a toggle: the
     * checked icon removes, and setUnselectedFavorite's normal icon adds.
     */
    private void setSelectedFavorite()
    {
        DebugLog.i(TAG, "favorite video");
        favoriteButton.setBackgroundResource(R.drawable.ic_favorite_checked);
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                removeFromFavorites();
            }
        });
    }

    private void setUnselectedFavorite()
    {
        DebugLog.i(TAG, "not favorite video");
        favoriteButton.setBackgroundResource(R.drawable.ic_favorite_normal);
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addToFavorites();
            }
        });
    }

    private void addToFavorites()
    {
        setLoadingFavorites(true);
        sendAddingToFavoritesRequest();
    }

    private void removeFromFavorites()
    {
        setLoadingFavorites(true);
        sendRemovingFromFavoritesRequest();
    }

    /**
     * On success the button switches to selected without refetching the list. On error the button
     * reappears with its previous icon and listener, so the user can tap again.
     */
    private void sendAddingToFavoritesRequest()
    {
        PostFavoriteRequest request = new PostFavoriteRequest(currentVideoId, collectionId,
                new Response.Listener<Void>()
                {
                    @Override
                    public void onResponse(Void response)
                    {
                        DebugLog.i(TAG, "post favorite response");
                        setSelectedFavorite();
                        setLoadingFavorites(false);
                    }
                }, new SytarioErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "Post favorite request error: " + getError(error));

                favoriteProgressBar.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.VISIBLE);
            }
        });

        // Tagged, so that selecting another video cancels its answer.
        request.setTag(TAG_FAVORITE_LIST_REQUEST);
        request.setShouldCache(false);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Mirror of the add request. It uses the same tag, so a new selection cancels it, and an error
     * leaves the selected state untouched.
     */
    private void sendRemovingFromFavoritesRequest()
    {
        DeleteFavoriteRequest request = new DeleteFavoriteRequest(currentVideoId,
                collectionId, new Response.Listener<Void>()
        {
            @Override
            public void onResponse(Void response)
            {
                DebugLog.i(TAG, "delete favorite response");
                setUnselectedFavorite();
                setLoadingFavorites(false);
            }
        }, new SytarioErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "delete favorite request error: "
                        + error.getMessage());

                favoriteProgressBar.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.VISIBLE);
            }
        });

        request.setTag(TAG_FAVORITE_LIST_REQUEST);
        request.setShouldCache(false);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Checks connectivity before sending. When offline it shows the retry layout, whose listener
     * calls this method again.
     */
    private void onProductVideoListRequest(final int productId)
    {
        if (RequestManager.hasInternetConnection(fragmentActivity))
        {
            hideRetryButton();
            setLoading(true);
            sendProductVideoListRequest(productId);
        } else
        {
            showRetryProductVideoList();
        }
    }
    
    /**
     * Same connectivity gate for single-video mode. The retry it shows calls
     * onProductVideoListRequest with the stored productId.
     */
    private void onVideoRequest()
    {
        if (RequestManager.hasInternetConnection(fragmentActivity))
        {
            hideRetryButton();
            setLoading(true);
            sendVideoRequest();
        } else
        {
            showRetryProductVideoList();
        }
    }

    /**
     * Also clears the click listener, so a hidden retry button keeps no reference to an old
     * action.
     */
    public void hideRetryButton()
    {
        retryLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(null);
    }

    /**
     * The response replaces videos entirely and shows currentVideoPosition, which comes from the
     * arguments or is 0 by default.
     */
    private void sendProductVideoListRequest(int productId)
    {
        GetProductVideoListRequest request = new GetProductVideoListRequest(productId,
                new Response.Listener<TvVideoList>()
                {
                    @Override
                    public void onResponse(TvVideoList response)
                    {
                        DebugLog.i(TAG, "get product video list response");
                        videoList = response;
                        videos.clear();
                        videos.addAll(videoList.getVideos());
                        videosAdapter.notifyDataSetChanged();
                        updateVideoInfo(currentVideoPosition);
                        setLoading(false);
                    }
                }, new SytarioErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "Product video list request error: "
                                + error.getMessage());

                showRetryProductVideoList();
            }
        });

        request.setTag(TAG_VIDEO_LIST_REQUEST);
        RequestManager.getInstance().performRequest(request);
    }
    
    /**
     * Fetches currentVideoId alone and shows it as a one-item list at position 0. videoList stays
     * null, so the grid never pages in this mode.
     */
    private void sendVideoRequest()
    {
        GetVideoRequest request = new GetVideoRequest(currentVideoId,
                new Response.Listener<TvVideo>()
                {
                    @Override
                    public void onResponse(TvVideo response)
                    {
                        DebugLog.i(TAG, "get product video list response");
                        videos.clear();
                        videos.add(response);
                        videosAdapter.notifyDataSetChanged();
                        currentVideoPosition = 0;
                        updateVideoInfo(currentVideoPosition);
                        setLoading(false);
                    }
                }, new SytarioErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DebugLog.e(
                        TAG,
                        "Product video list request error: "
                                + error.getMessage());

                showRetryProductVideoList();
            }
        });

        request.setTag(TAG_VIDEO_LIST_REQUEST);
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * The retry action refetches the product list for the productId field.
     */
    private void showRetryProductVideoList()
    {
        showRetryButton(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onProductVideoListRequest(productId);
            }
        });
    }

    /**
     * Hides every info view and spinner so that only the retry layout shows. It is public, so
     * other code can reuse it with its own listener.
     */
    public void showRetryButton(View.OnClickListener listener)
    {
        videoInfoRelativeLayout.setVisibility(View.GONE);
        videoInfoProgressBar.setVisibility(View.GONE);
        productInfoRelativeLayout.setVisibility(View.GONE);
        infoProgressBar.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(listener);
    }

    private void startVideoPlayerActivity()
    {
        // The singleton decides whether the current connection meets the playback requirement;
        // otherwise a short toast is shown and nothing starts.
        InternetConnectionManager connectionManager = InternetConnectionManager.getInstance();
        if (connectionManager.isRequiredConnectionPresented())
        {
            final Intent videoIntent = new Intent(getActivity(),
                    VideoPlayerActivity.class);
            // Plays the video at currentVideoPosition, which requires videos to be loaded.
            final TvVideo currentVideo = videos.get(currentVideoPosition);
            DebugLog.i(TAG, currentVideo.toString());
            videoIntent.putExtra(
                    VideoPlayerActivity.EXTRA_VIDEO, currentVideo);
            // The collection id goes under a literal extra key, so the player must read exactly
            // this string.
            videoIntent.putExtra(
                    "com.sytario.humor.activities.VideoPlayerActivity.COLLECTION_ID", collectionId);
            startActivity(videoIntent);
        } else
        {
            Toast.makeText(getActivity(),
                            getResources().getString(R.string.connection_wifi_missing),
                            Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overload that forwards 0 as the parent comment id.
     */
    public void showAddCommentDialog()
    {
        showAddCommentDialog(0);
    }

    /**
     * Phones get a full-screen replace into the content frame with a back-stack entry. Other
     * screens show the same fragment as a floating dialog under TAG_ADD_COMMENT_DIALOG.
     */
    public void showAddCommentDialog(int parentCommentId)
    {
        AddCommentDialogFragment dialog = AddCommentDialogFragment.newInstance(
                currentVideoId, parentCommentId);

        if (ScreenMetrics.getInstance().isPhone())
        {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.content_frame, dialog, AddCommentDialogFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();
        } else
        {
            dialog.show(fragmentActivity.getSupportFragmentManager(),
                    TAG_ADD_COMMENT_DIALOG);
        }
    }

    @Override
    public String getRetainTag()
    {
        return TAG;
    }

    /**
     * Home launches the parent activity in parent mode; otherwise it acts like the back key.
     */
    @Override
    public void onActionHomeClick()
    {
        if (upToParentActivity)
        {
            fragmentActivity.launchParentActivity();
        } else
        {
            fragmentActivity.onBackPressed();
        }
    }

    /**
     * Returns true only when it launched the parent activity itself; false reports the back press
     * as not handled here.
     */
    @Override
    public boolean onBackClick()
    {
        boolean isHandled = false;
        if (upToParentActivity)
        {
            fragmentActivity.launchParentActivity();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        DebugLog.i(TAG, "onStop");
    }

    /**
     * Cancelling these tags stops pending list, favorite and product responses from touching the
     * views of the destroyed layout.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");
        RequestManager.getInstance().cancelRequests(TAG_VIDEO_LIST_REQUEST);
        RequestManager.getInstance().cancelRequests(TAG_FAVORITE_LIST_REQUEST);
        RequestManager.getInstance().cancelRequests(TAG_PRODUCT_REQUEST);
    }

    /**
     * After this, any path that uses fragmentActivity fails until the fragment is attached again.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        DebugLog.i(TAG, "onDetach");
        fragmentActivity = null;
    };

    /**
     * Share link of the video at currentVideoPosition; videos must already hold it.
     */
    public String getUrlToShare()
    {
        final TvVideo currentVideo = videos.get(currentVideoPosition);
        return currentVideo.getSiteURL();
    }

    /**
     * Sets the field as well as the action bar, so later onPrepareOptionsMenu calls keep this
     * title.
     */
    public void updateProductTitle(String productTitle)
    {
        this.productTitle = productTitle;
        fragmentActivity.getSupportActionBar().setTitle(this.productTitle);
    }

}
