/*
 * A base fragment for a grid of videos grouped under sticky headers. Long-pressing an item enters
 * a deleting mode that shows each row's delete button, and the back key leaves it. Subclasses
 * supply the title and drive the rest of the screen. initViews binds the grid and status views,
 * sendRequest shows the progress bar and queues a tagged Volley request, and updateGridView,
 * showRetryButton or showWarningMessage choose which of the grid, progress bar, empty, retry,
 * register or error views is shown. initViews must run before any of these, because they all use
 * the fields it sets.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.Request;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.sytario.R;
import com.sytario.activities.AuthorizationActivity;
import com.sytario.activities.BaseActivity;
import com.sytario.activities.MainActivity;
import com.sytario.activities.VideoPlayerActivity;
import com.sytario.api.models.TvVideo;
import com.sytario.api.models.TvVideoFromGroup;
import com.sytario.api.models.TvVideoFromGroupList;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.InternetConnectionManager;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.GridItemWithDeleteButtonAdapter;
import com.sytario.toolbox.ScreenMetrics;

public abstract class GridWithDeletingModeFragment extends BaseContentFragment {
    public static final String TAG = GridWithDeletingModeFragment.class.getSimpleName();
    /**
     * Tag set on every request sent through sendRequest. onDestroyView cancels by this same
     * string, so the two uses must stay identical.
     */
    public static final String TAG_VIDEO_LIST_REQUEST = "com.sytario.humor.fragments." +
            "GridWithDeletingModeFragment.VIDEO_LIST";

    private MainActivity fragmentActivity;

    private StickyGridHeadersGridView videosGridView;
    /**
     * Replaced by the list passed to initViews. Item clicks look up videos here by grid position,
     * and updateGridView refills it in place.
     */
    private TvVideoFromGroupList videos = new TvVideoFromGroupList();
    private GridItemWithDeleteButtonAdapter videosAdapter;

    private ProgressBar gridProgressBar;
    private TextView errorMessage;

    private RelativeLayout layoutEmpty;

    private RelativeLayout retryLayout;
    private Button retryButton;
    private RelativeLayout haveToRegisterLayout;
    private Button registerButton;

    /**
     * True while delete buttons are shown. Only the two switch methods change it, and they also
     * pass it to the adapter.
     */
    private boolean isDeletingMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity. This reference is used to
        // find every view in initViews.
        fragmentActivity = (MainActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");

        initActionBar();

        return inflater.inflate(R.layout.layout_grid_view_with_headers, null);
    }

    /**
     * Shows the search menu item and resets the action bar to standard navigation with the
     * subclass title, replacing the list navigation MainFragment sets. The activity's menu must
     * already exist, because getMenu() is dereferenced.
     */
    private void initActionBar() {
        MainActivity mainActivity = (MainActivity)getSherlockActivity();
        mainActivity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(true);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");
    }

    /**
     * Call this only after this fragment's layout is in the activity's view hierarchy, since every
     * view is found through the activity. Calling the other public methods before this throws
     * NullPointerException on the unset fields.
     */
    public void initViews(final GridItemWithDeleteButtonAdapter adapter,
                          final TvVideoFromGroupList videoList) {
        videos = videoList;
        videosAdapter = adapter;

        videosGridView = (StickyGridHeadersGridView)
                fragmentActivity.findViewById(R.id.gv_videos);
        // Headers stay pinned only on phone screens; on other screens they scroll away with their
        // section.
        if (ScreenMetrics.getInstance().isPhone()) {
            videosGridView.setAreHeadersSticky(true);
        }
        videosGridView.setStickyHeaderIsTranscluent(true);
        videosGridView.setAdapter(videosAdapter);
        videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is read when the click happens, so it reflects the last refill by
                // updateGridView.
                TvVideoFromGroup clickedItem = videos.get(position);
                startVideoPlayerActivity(clickedItem);
            }
        });
        videosGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // The guard keeps repeated long presses from re-applying the mode. Returning true
                // consumes the long press, so lifting the finger does not also play the video.
                if (!isDeletingMode) {
                    switchOnDeletingMode();
                }
                return true;
            }
        });

        gridProgressBar = (ProgressBar) fragmentActivity.findViewById(R.id.pb_grid_view);
        errorMessage = (TextView) fragmentActivity.findViewById(R.id.tv_error_message);

        layoutEmpty = (RelativeLayout) fragmentActivity.findViewById(R.id.layout_empty);
        TextView listEmptyText = (TextView) layoutEmpty.findViewById(R.id.tv_list_is_empty);

        retryLayout = (RelativeLayout) fragmentActivity.findViewById(R.id.layout_retry);
        retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);
        TextView connectionMissingText = (TextView) retryLayout.findViewById(R.id.tv_connection_missing);

        haveToRegisterLayout = (RelativeLayout) fragmentActivity.findViewById(R.id.layout_have_to_register);
        registerButton = (Button) haveToRegisterLayout.findViewById(R.id.btn_register);
        TextView haveToRegisterText = (TextView) haveToRegisterLayout.findViewById(R.id.tv_have_to_register);
    }

    private void switchOnDeletingMode() {
        isDeletingMode = true;
        videosAdapter.setDeletingMode(isDeletingMode);
        setDeleteButtonsVisible(true);
    }

    private void switchOffDeletingMode() {
        isDeletingMode = false;
        videosAdapter.setDeletingMode(isDeletingMode);
        setDeleteButtonsVisible(false);
    }

    @Override
    public boolean onBackClick() {
        boolean isHandled = false;
        if (isDeletingMode) {
            switchOffDeletingMode();
            isHandled = true;
        }
        return isHandled;
    }

    private void setDeleteButtonsVisible(boolean visible) {
        // Only item views currently laid out in the grid are changed, and null children or items
        // without a btn_delete view are skipped. Rows created later depend on the adapter's
        // deleting flag. INVISIBLE keeps the button's space, so rows do not shift.
        for (int i = 0; i < videosGridView.getChildCount(); i++) {
            View item = videosGridView.getChildAt(i);
            if (item != null) {
                View deleteButton = item.findViewById(R.id.btn_delete);
                if (deleteButton != null) {
                    deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    deleteButton.setEnabled(visible);
                }
            }
        }
    }

    public void sendRequest(Request<TvVideoFromGroupList> request) {
        // While loading, the grid is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        videosGridView.setVisibility(View.INVISIBLE);
        gridProgressBar.setVisibility(View.VISIBLE);

        request.setTag(TAG_VIDEO_LIST_REQUEST);
        // Volley neither reads nor stores a cached response, so every call goes to the network.
        request.setShouldCache(false);
        RequestManager.getInstance().performRequest(request);
    }

    public void updateGridView(TvVideoFromGroupList sortedVideoList) {
        // Non-empty results are copied into the list the adapter holds rather than replacing it,
        // and hide the empty layout. An empty result keeps the old items and the grid's current
        // visibility, and only shows the empty layout.
        if (!sortedVideoList.isEmpty()) {
            videos.clear();
            videos.addAll(sortedVideoList);
            videosAdapter.notifyDataSetChanged();

            gridProgressBar.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.GONE);
            videosGridView.setVisibility(View.VISIBLE);
        } else {
            gridProgressBar.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void startVideoPlayerActivity(TvVideoFromGroup item) {
        DebugLog.i(TAG, item.toString());

        InternetConnectionManager connectionManager = InternetConnectionManager.getInstance();
        // The player is launched only when the connection check passes; otherwise a short toast is
        // shown and nothing starts.
        if (connectionManager.isRequiredConnectionPresented()) {
            Intent videoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
            TvVideo currentVideo = item.getVideo();
            DebugLog.i(TAG, currentVideo.toString());
            videoIntent.putExtra(VideoPlayerActivity.EXTRA_VIDEO, currentVideo);
            // The collection id is passed under a literal key string, not a shared constant.
            videoIntent.putExtra("com.sytario.humor.activities.VideoPlayerActivity.COLLECTION_ID",
                    item.getCollection().getId());
            startActivity(videoIntent);
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.connection_wifi_missing), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");

        // Cancelling by tag stops Volley from delivering list responses to listeners after these
        // views are gone.
        RequestManager.getInstance().cancelRequests(TAG_VIDEO_LIST_REQUEST);
    }

    public void showRetryButton(View.OnClickListener onClickListener) {
        gridProgressBar.setVisibility(View.GONE);
        videosGridView.setVisibility(View.GONE);
        // Logged-in users get the retry button wired to the caller's listener. Anyone else gets
        // the register layout, and the caller's listener is not used. Its button opens
        // AuthorizationActivity and finishes the host activity.
        if (AuthorizationManager.getInstance().isLoggedIn()) {
            retryLayout.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(onClickListener);
        } else {
            haveToRegisterLayout.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent authorizationActivityIntent
                            = new Intent(getActivity(), AuthorizationActivity.class);
                    startActivity(authorizationActivityIntent);
                    getActivity().finish();
                }
            });
        }
    }

    public void hideRetryButton() {
        retryLayout.setVisibility(View.GONE);
        // Clearing the listener drops the old callback. The register layout is not hidden here.
        retryButton.setOnClickListener(null);
    }

    /**
     * Unlike sendRequest, this hides the grid with GONE, so it also gives up its layout space.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            gridProgressBar.setVisibility(View.VISIBLE);
            videosGridView.setVisibility(View.GONE);
        } else {
            gridProgressBar.setVisibility(View.GONE);
            videosGridView.setVisibility(View.VISIBLE);
        }
    }

    public void showWarningMessage() {
        gridProgressBar.setVisibility(View.GONE);
        videosGridView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        // The empty and register layouts keep whatever visibility they had.
        errorMessage.setVisibility(View.VISIBLE);
    }

    public ProgressBar getGridProgressBar() {
        return gridProgressBar;
    }

    public StickyGridHeadersGridView getVideosGridView() {
        return videosGridView;
    }

    public TextView getErrorMessage() {
        return errorMessage;
    }

    /**
     * String resource id used as the action bar title by initActionBar.
     */
    protected abstract int getTitle();
}
