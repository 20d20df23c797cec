/*
 * Hosts one PlayerPageFragment in the content frame, built from a "startup_arguments" Bundle that
 * the static launch overloads assemble from a product id, title and collection id, plus an
 * optional video id or video list. When the intent's top-level "up_to_parent_activity" extra is
 * true, onCreate also fetches the product over the network. On success it updates the fragment's
 * title and stores the product in that same Bundle, which launchParentActivity later hands to the
 * parent activity. Home, back, share, resume and activity results are forwarded to the fragment in
 * the content frame or to one found by tag. The pending product request is cancelled by tag in
 * onDestroy.
 */
package com.sytario.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.api.models.TvProduct;
import com.sytario.api.models.TvVideoList;
import com.sytario.api.requests.GetProductRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.fragments.AddCommentDialogFragment;
import com.sytario.fragments.BaseContentFragment;
import com.sytario.fragments.CommentsFragment;
import com.sytario.fragments.FeedbackDialogFragment;
import com.sytario.fragments.PlayerPageFragment;
import com.sytario.fragments.SearchFragment;
import com.sytario.fragments.SocialNetworksFragment;
import com.sytario.network.RequestManager;
import com.sytario.social.SocialNetworkLinker;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.SocialNetworksHost;
import com.sytario.toolbox.SytarioRater;

public class PlayerPageActivity extends BaseActivity implements SocialNetworksHost,
        AddCommentDialogFragment.OnCommentAddedListener {

    /**
     * Tag shared by the product request and by the cancel call in onDestroy, so only that request
     * is cancelled.
     */
    public static final String TAG_PRODUCT_REQUEST =
            "com.sytario.activities.PlayerPageActivity.PRODUCT_REQUEST";

    /**
     * Launch arguments read in onCreate; the product response adds a "product" entry, and
     * launchParentActivity passes the whole Bundle to the parent screen.
     */
    private Bundle dataToRestorePseudoBackStack;
    /**
     * Set in onCreateOptionsMenu; getMenu returns null before the menu has been created.
     */
    private Menu menu;

    /**
     * @param launchedFromNotification true if application is launched from notification. In that
     *                                 case when user presses up button he sees the last screen
     *                                 like he started application from main screen.
     */
    public static void launch(Context context, int productId, String productTitle,
                              int collectionId, boolean launchedFromNotification) {
        Bundle args = composeBasicLaunchArguments(productId, productTitle, collectionId);

        Intent intent = new Intent(context, PlayerPageActivity.class);
        if (launchedFromNotification) {
            args.putBoolean("up_to_parent_activity", true);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // flag above goes only into the arguments Bundle, not onto the intent, so onCreate's
            // intent-level check reads false here and no product request starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("startup_arguments", args);
        context.startActivity(intent);
    }

    /**
     * @see PlayerPageActivity#launch(android.content.Context, int, String, int, boolean) for more
     * comments
     */
    public static void launch(Context context, int productId, int collectionId,
                              boolean launchedFromNotification) {
        // Title is passed as an empty string, so the fragment starts without a product title.
        launch(context, productId, "", collectionId, launchedFromNotification);
    }

    public static void launch(Context context, int videoId, int productId, String productTitle, int collectionId, boolean launchedFromNotification) {
        // Starts the player on a single video: the fragment is told to load only this video. The
        // parent flag is written both into the Bundle and as an intent extra, and the task flag is
        // always set here.
        Bundle args = composeBasicLaunchArguments(productId, productTitle, collectionId);
        args.putInt(PlayerPageFragment.ARG_VIDEO_ID, videoId);
        args.putBoolean(PlayerPageFragment.ARG_LOAD_ONLY_VIDEO, true);
        args.putBoolean("up_to_parent_activity", launchedFromNotification);
        if (launchedFromNotification) {
            // The search marker is added only for notification launches, alongside the parent
            // flag.
            args.putBoolean(SearchFragment.EXTRAS_IS_FROM_SEARCH, true);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, PlayerPageActivity.class);
        intent.putExtra("startup_arguments", args);
        intent.putExtra("up_to_parent_activity", launchedFromNotification);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param tvVideoList video list to be passed to player
     */
    public static void launch(FragmentActivity activity, TvVideoList tvVideoList, int productId,
                              String productTitle, int collectionId) {
        // List-based launch from an activity: no task flag and no parent flag, so onCreate makes
        // no product request.
        Bundle args = composeBasicLaunchArguments(productId, productTitle, collectionId);
        args.putParcelable(PlayerPageFragment.ARG_VIDEO_LIST, tvVideoList);

        Intent intent = new Intent(activity, PlayerPageActivity.class);
        intent.putExtra("startup_arguments", args);
        activity.startActivity(intent);
    }

    /**
     * @param tvVideoList video list to be passed to player
     * @param selectedVideoPosition selected video position in list
     */
    public static void launch(FragmentActivity activity, TvVideoList tvVideoList, int productId,
                              String productTitle, int collectionId, int selectedVideoPosition) {
        Bundle args = composeBasicLaunchArguments(productId, productTitle, collectionId);
        args.putParcelable(PlayerPageFragment.ARG_VIDEO_LIST, tvVideoList);
        // Same as the overload above, plus the position of the video to start on.
        args.putInt(PlayerPageFragment.ARG_CURRENT_VIDEO_POSITION, selectedVideoPosition);

        Intent intent = new Intent(activity, PlayerPageActivity.class);
        intent.putExtra("startup_arguments", args);
        activity.startActivity(intent);
    }

    /**
     * Keys shared by every launch overload; the extra keys each overload adds are layered on top
     * of this Bundle.
     */
    private static Bundle composeBasicLaunchArguments(int productId, String productTitle, int collectionId) {
        Bundle args = new Bundle();
        args.putInt(PlayerPageFragment.ARG_PRODUCT_ID, productId);
        args.putString(PlayerPageFragment.ARG_PRODUCT_TITLE, productTitle);
        args.putInt(PlayerPageFragment.ARG_COLLECTION_ID, collectionId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // Must be assigned before onGetProductRequest, which reads the product id from this
        // Bundle.
        dataToRestorePseudoBackStack = getIntent().getBundleExtra("startup_arguments");
        boolean fromNotification = getIntent().getBooleanExtra("up_to_parent_activity", false);
        if (fromNotification) {
            // The request is asynchronous; its response finds the fragment by tag, so the fragment
            // committed below has to be in place by the time the response arrives.
            onGetProductRequest();
        }

        // Registers this activity with the rater; onResume later shows any dialog it has queued.
        SytarioRater.getInstance().setActivity(this);

        openPlayerPageFragment();
    }

    /**
     * Fetches the product by the id in the launch arguments. On success it updates the visible
     * title and stores the product under "product" for the parent screen; on failure it only logs
     * the error.
     */
    private void onGetProductRequest() {
        int productId =  dataToRestorePseudoBackStack.getInt(PlayerPageFragment.ARG_PRODUCT_ID);
        Request<TvProduct> productRequest = new GetProductRequest(productId,
                new Response.Listener<TvProduct>() {
                    @Override
                    public void onResponse(TvProduct response) {
                        DebugLog.i(TAG, "get product response: productId => " + response.getId());
                        response.setImageUrl(response.getImageUrl());
                        PlayerPageFragment fragment = (PlayerPageFragment)
                                getSupportFragmentManager().findFragmentByTag(PlayerPageFragment.TAG);
                        fragment.updateProductTitle(response.getTitle());
                        dataToRestorePseudoBackStack.putParcelable("product",
                                response);
                    }
                },
                new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "Product request error: " + error.getMessage());
                    }
                });
        // Tagged so onDestroy can cancel it if the activity goes away before the response.
        productRequest.setTag(TAG_PRODUCT_REQUEST);
        RequestManager.getInstance().performRequest(productRequest);

    }

    private void openPlayerPageFragment() {
        Intent intent = getIntent();
        // If the intent or its arguments are missing, nothing is added and the content frame stays
        // empty.
        if (intent != null) {
            Bundle launchArguments = intent.getBundleExtra("startup_arguments");

            if (launchArguments != null) {
                // replace swaps out any fragment already in the frame; the TAG lets the other
                // methods here find this fragment.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, PlayerPageFragment.newInstance(launchArguments), PlayerPageFragment.TAG)
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Kept so getMenu can return it to callers of the SocialNetworksHost interface.
        this.menu = menu;

        PlayerPageFragment playerPageFragment = (PlayerPageFragment) getSupportFragmentManager().findFragmentByTag(PlayerPageFragment.TAG);
        // Lets the player fragment adjust items when the menu is first created;
        // onPrepareOptionsMenu below then runs on each prepare.
        playerPageFragment.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on the Share item being in the menu. It is made visible on every prepare.
        menu.findItem(MENU_SHARE).setVisible(true);
        return true;
    }

    @Override
    protected String getUrlToShare() {
        PlayerPageFragment playerPageFragment = (PlayerPageFragment) getSupportFragmentManager().findFragmentByTag(PlayerPageFragment.TAG);
        // Null when no player fragment is attached; otherwise the fragment decides what URL to
        // share.
        return playerPageFragment != null? playerPageFragment.getUrlToShare() : null;
    }

    @Override
    protected void onActionHomeClick() {
        try {
            // The content frame holds either a BaseContentFragment or an AddCommentDialogFragment;
            // a failed cast selects the second branch.
            BaseContentFragment currentFragment = (BaseContentFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
            currentFragment.onActionHomeClick();
        } catch (ClassCastException e){
            AddCommentDialogFragment currentFragment = (AddCommentDialogFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
            currentFragment.onActionHomeClick();
        }
    }

    public void launchParentActivity() {
        // Parent intent comes from the manifest's parent declaration. The launch Bundle, possibly
        // with the fetched product, rides along so the parent can rebuild its screens.
        // TaskStackBuilder starts the whole parent chain as a fresh back stack.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("data_for_pseudo_back_stack", dataToRestorePseudoBackStack);
        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a rater dialog queued while the activity was not in front.
        SytarioRater.getInstance().showQueuedRaterDialog(this);

        SocialNetworksFragment socialNetworksFragment = (SocialNetworksFragment)
                getSupportFragmentManager().findFragmentByTag(SocialNetworksFragment.TAG);
        if (socialNetworksFragment != null) {
            // Forwarded by hand so the social networks fragment sees this resume, when it exists.
            socialNetworksFragment.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SocialNetworksFragment socialNetworksFragment = (SocialNetworksFragment)
                getSupportFragmentManager().findFragmentByTag(SocialNetworksFragment.TAG);
        if (socialNetworksFragment != null) {
            // Results are forwarded by hand so the social networks fragment receives them too,
            // when it exists.
            socialNetworksFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True once a fragment reports that it consumed the back press.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            try {
                // Tries BaseContentFragment first, then FeedbackDialogFragment; any other fragment
                // leaves result false.
                BaseContentFragment currentFragment = (BaseContentFragment) fragment;
                result = currentFragment.onBackClick();
            } catch (ClassCastException e) {
                try {
                    FeedbackDialogFragment currentFragment = (FeedbackDialogFragment) fragment;
                    result = currentFragment.onBackClick();
                } catch (ClassCastException e2){
                    // do nothing
                }
            }
        }

        // Short-circuit: the default back handling runs only when no fragment consumed the key.
        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending product request so its response handler does not run after the activity
        // is destroyed.
        RequestManager.getInstance().cancelRequests(TAG_PRODUCT_REQUEST);
    }

    /**
     * Left empty: this screen takes no action for this host callback.
     */
    @Override
    public void startMainActivity() {
    }

    /**
     * Left empty: this screen takes no action for this host callback.
     */
    @Override
    public void showLoginView(boolean shouldSocialNetworkBeLinked, SocialNetworkLinker socialNetworkLinker, String email) {
    }

    @Override
    public void onCommentAdded() {
        // Reloads the comments list after a new comment, using the fragment found by its tag.
        CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag(CommentsFragment.TAG);
        commentsFragment.onCommentsRequest();
    }
}
