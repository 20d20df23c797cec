/*
 * Shows the comment thread for one video in a list, with a progress bar while loading, a retry
 * panel when offline or when the request fails, and an add-comment button for users holding an
 * authorization token. The video id comes from the fragment arguments. A load runs through
 * onCommentsRequest, which checks connectivity and then calls sendCommentsRequest. That request's
 * response copies the comments into the list shared with the adapter, and its error shows the
 * retry panel. Every request carries one tag so onStop can cancel those still pending, and the
 * nested adapter indents rows by level, alternates backgrounds and wires a reply button back into
 * the add-comment screen.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.api.models.TvComment;
import com.sytario.api.models.TvCommentList;
import com.sytario.api.models.TvUser;
import com.sytario.api.requests.GetCommentsRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;
import com.sytario.toolbox.ISO8601DatetimeConverter;
import com.sytario.toolbox.ScreenMetrics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentsFragment extends BaseContentFragment {

    public static final String TAG = CommentsFragment.class.getSimpleName();

    public static final String ARG_VIDEO_ID = "video_id";

    /**
     * Set on every comments request so RequestManager can cancel all of them at once in onStop.
     */
    public static final String TAG_COMMENTS_REQUEST = "com.sytario.fragments.CommentsFragment.COMMENTS_REQUEST";

    /**
     * Fragment-manager tag used when the add-comment screen is shown as a floating dialog rather
     * than replacing the content frame.
     */
    public static final String TAG_ADD_COMMENT_DIALOG = "add_comment_dialog";

    /**
     * Set in onAttach. The cast requires the host to be a BaseActivity, or attaching throws
     * ClassCastException. Used as the Context for connectivity checks.
     */
    private BaseActivity fragmentActivity;

    private Menu menu;

    /**
     * Backing list shared with commentAdapter. ArrayAdapter keeps a reference to the list it was
     * given, so this instance must be changed in place, never reassigned, and followed by
     * notifyDataSetChanged.
     */
    private List<TvComment> comments = new ArrayList<TvComment>();

    private CommentAdapter commentAdapter;

    private RelativeLayout commentsLayout;

    private ProgressBar commentsProgressBar;

    private RelativeLayout retryLayout;

    private Button retryButton;

    private RelativeLayout retryCommentsLayout;

    private Button retryCommentsButton;

    /**
     * Id of the video whose comments are shown. Read from the arguments in onCreate and replaced
     * by updateCommentsByVideoId; it stays 0 when no arguments were set.
     */
    private int videoId;

    /**
     * Stores the id in the arguments bundle, so it survives the framework recreating the fragment
     * and is read back in onCreate.
     */
    public static CommentsFragment newInstance(int videoId) {
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIDEO_ID, videoId);
        commentsFragment.setArguments(args);
        DebugLog.i(TAG, "newInstance " + commentsFragment.hashCode());
        return commentsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreate");

        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
        // The adapter exists before any view does; initViews later attaches it to the list view.
        // getActivity() is valid here because onAttach has already run.
        commentAdapter = new CommentAdapter(getActivity(), comments, this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            videoId = arguments.getInt(ARG_VIDEO_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView " + hashCode());

        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated " + hashCode());
        // First load, once the views from onCreateView exist. onResume also loads through
        // updateCommentsByVideoId, so every resume fetches the list again.
        onCommentsRequest(videoId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        // Hides the Share item while this fragment's menu is shown.
        menu.findItem(BaseActivity.MENU_SHARE).setVisible(false);
    }

    // click on the home button in ActionBar
    @Override
    public void onActionHomeClick() {
        // The Up button pops the back stack, returning to the previous screen.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public String getRetainTag() {
        return TAG;
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.i(TAG, "onStop");
        // Cancels pending comment requests, so no response or error callback touches the views
        // after the fragment stops. A restart reloads through onResume.
        RequestManager.getInstance().cancelRequests(TAG_COMMENTS_REQUEST);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.i(TAG, "onDetach");
    }

    /**
     * Looks up the views used by the list, loading and retry states and wires the add button. It
     * must run before any load, because every loading and retry method dereferences these fields.
     */
    private void initViews(View rootView) {
        initActionBar();

        commentsProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_comments_list);
        commentsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_comments);
        ListView commentsListView = (ListView) rootView.findViewById(R.id.lv_comments);
        commentsListView.setAdapter(commentAdapter);
        retryCommentsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_retry_comments);
        retryCommentsButton = (Button) retryCommentsLayout.findViewById(R.id.btn_retry);

        Button addCommentButton = (Button) rootView.findViewById(R.id.btn_add);
        FontManager.setFont(addCommentButton, FontManager.Font.ROBOTO_LIGHT);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddCommentDialog();
            }
        });

        String token = AuthorizationManager.getInstance().getAuthorizationToken();
        // A null token and an empty token are both treated as signed out, and the add button is
        // removed from the layout.
        if ((token == null) || ("".equals(token))) {
            addCommentButton.setVisibility(View.GONE);
        }

        // Uses the same layout id as retryCommentsLayout, so retryLayout/retryButton and
        // retryCommentsLayout/retryCommentsButton point at the same views and both retry paths
        // drive one panel.
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.layout_retry_comments);
        retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);
    }

    private void initActionBar() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The logo is shown only on non-phone screens.
        actionBar.setDisplayUseLogoEnabled(!ScreenMetrics.getInstance().isPhone());
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, showing the progress bar before the request.
        updateCommentsByVideoId(videoId);
    }

    /**
     * Passes 0 as the parent id for a new top-level comment; a reply passes the id of the comment
     * being answered.
     */
    public void showAddCommentDialog() {
        showAddCommentDialog(0);
    }

    //AddCommentDialogFragment behaves differently on phone and tablet
    public void showAddCommentDialog(int parentCommentId) {
        AddCommentDialogFragment addCommentDialogFragment = AddCommentDialogFragment.newInstance(videoId, parentCommentId);
        // On phones the screen replaces content_frame with fade animations and goes on the back
        // stack, so Back returns to the comments. On other screens it is shown as a dialog under
        // TAG_ADD_COMMENT_DIALOG.
        if (ScreenMetrics.getInstance().isPhone()) {
            FragmentActivity parent = getActivity();
            FragmentTransaction fragmentTransaction = parent.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content_frame, addCommentDialogFragment ,AddCommentDialogFragment.TAG).addToBackStack(null).commit();
        } else {
            addCommentDialogFragment.show(getActivity().getSupportFragmentManager(), TAG_ADD_COMMENT_DIALOG);
        }
    }

    /**
     * With a connection it hides the retry panel, shows the progress bar and sends the request.
     * Without one it shows the retry panel, whose button calls this method again with the same id,
     * so each tap re-checks connectivity.
     */
    private void onCommentsRequest(int videoId) {
        if (RequestManager.hasInternetConnection(fragmentActivity)) {
            hideRetryButton();
            setLoading(true);
            sendCommentsRequest(videoId);
        } else {
            showRetryComments(videoId);
        }
    }

    /**
     * The listener captures the id passed in here, so a retry reloads that video even if the
     * videoId field changes later.
     */
    private void showRetryComments(final int videoId) {
        showRetryButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentsRequest(videoId);
            }
        });
    }

    /**
     * Hides both the list and the progress bar so only the retry panel is visible. Setting the
     * listener replaces any earlier one.
     */
    public void showRetryButton(View.OnClickListener listener) {
        commentsLayout.setVisibility(View.GONE);
        commentsProgressBar.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(listener);
    }

    private void sendCommentsRequest(final int videoId) {
        // On success the response is copied into the adapter's list. On failure the retry panel
        // offers a reload of the same videoId.
        Request<TvCommentList> commentsRequest = new GetCommentsRequest(videoId,
                new Response.Listener<TvCommentList>() {
                    @Override
                    public void onResponse(TvCommentList comments) {
                        DebugLog.i(TAG, "get comments response");
                        updateCommentsList(comments);
                    }
                },
                new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e(TAG, "Comments request error: " + error.getMessage());
                        showRetryComments(videoId);
                    }
                });

        // onStop cancels by this tag.
        commentsRequest.setTag(TAG_COMMENTS_REQUEST);
        // Caching is off, so each load, including resume reloads, goes to the network instead of
        // being served from Volley's cache.
        commentsRequest.setShouldCache(false);
        RequestManager.getInstance().performRequest(commentsRequest);
    }

    public void hideRetryButton() {
        retryLayout.setVisibility(View.GONE);
        // Clearing the listener stops the hidden button from firing and releases the captured
        // listener.
        retryButton.setOnClickListener(null);
    }

    /**
     * true shows only the progress bar, false only the list. The retry panel is not touched here,
     * so callers hide it separately.
     */
    private void setLoading(boolean isLoading) {
        if(isLoading) {
            commentsLayout.setVisibility(View.GONE);
            commentsProgressBar.setVisibility(View.VISIBLE);
        } else {
            commentsProgressBar.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the contents in place, with clear then addAll, so the adapter sees the new rows. It
     * notifies before showing the list so the list is current when it becomes visible. An empty
     * response shows an empty list.
     */
    private void updateCommentsList(List<TvComment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        commentAdapter.notifyDataSetChanged();
        setLoading(false);
    }

    /**
     * Switches to another video and reloads. The progress bar appears before the connectivity
     * check; when offline, showRetryButton hides it again.
     */
    public void updateCommentsByVideoId(int videoId) {
        this.videoId = videoId;
        commentsLayout.setVisibility(View.GONE);
        commentsProgressBar.setVisibility(View.VISIBLE);
        onCommentsRequest(videoId);
    }

    /**
     * Reloads the current videoId field rather than a passed id, using the retryComments fields
     * and setLoadingComments instead of setLoading.
     */
    public void onCommentsRequest() {
        if (RequestManager.hasInternetConnection(fragmentActivity)) {
            hideRetryCommentsButton();
            setLoadingComments(true);
            sendCommentsRequest(videoId);
        } else {
            showRetryComments();
        }
    }

    public void hideRetryCommentsButton() {
        retryCommentsLayout.setVisibility(View.GONE);
        retryCommentsButton.setOnClickListener(null);
    }

    /**
     * true empties the backing list and shows the progress bar; false only hides the progress bar.
     * The list layout's visibility is not changed here.
     */
    private void setLoadingComments(boolean isLoading) {
        if (isLoading) {
            comments.clear();
            commentsProgressBar.setVisibility(View.VISIBLE);
        } else {
            commentsProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The listener calls the no-argument onCommentsRequest, so a retry reads videoId at the moment
     * of the click.
     */
    private void showRetryComments() {
        showRetryCommentsButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentsRequest();
            }
        });
    }

    /**
     * Same effect as showRetryButton, applied through the retryComments fields.
     */
    public void showRetryCommentsButton(View.OnClickListener listener) {
        commentsLayout.setVisibility(View.GONE);
        commentsProgressBar.setVisibility(View.GONE);
        retryCommentsLayout.setVisibility(View.VISIBLE);
        retryCommentsButton.setOnClickListener(listener);
    }

    /**
     * Static nested adapter, so it reaches the fragment only through the explicit field, which it
     * uses to open the reply screen.
     */
    public static class CommentAdapter extends ArrayAdapter<TvComment> {

        /**
         * Field initializers run after the ArrayAdapter constructor, so getContext() already
         * returns the context passed to super. The dimensions are cast to whole pixels, dropping
         * any fraction.
         */
        private int AVATAR_MARGIN_RIGHT = (int) getContext().getResources().getDimension(R.dimen.comment_avatar_offset_right);
        private int AVATAR_WIDTH = (int) getContext().getResources().getDimension(R.dimen.avatar_size);

        private int resourceId = R.layout.comment;
        /**
         * One shared image loader serves every avatar.
         */
        private ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
        private LayoutInflater layoutInflater;
        private CommentsFragment fragment;

        public CommentAdapter(Context context, List<TvComment> objects, CommentsFragment fragment) {
            super(context, R.layout.comment, objects);
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragment = fragment;
        }


        /**
         * Reuses convertView when the list recycles a row and caches child lookups in a ViewHolder
         * stored as the view's tag. Every row attribute is set on each call, including text, date,
         * avatar, margin, background and reply state, because a recycled row still shows the
         * previous comment.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = layoutInflater.inflate(resourceId, null);
            }

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(v);
                v.setTag(viewHolder);
            }

            final TvComment comment = getItem(position);

            fillWithData(comment, viewHolder);
            adjustLayout(viewHolder, position, comment);

            String token = AuthorizationManager.getInstance().getAuthorizationToken();

            // Reply is offered only with a non-empty token. The listener captures this row's
            // comment, so the add screen opens with that comment's id as parent.
            if ((token != null) && !("".equals(token))) {
                viewHolder.replyButton.setVisibility(View.VISIBLE);
                viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.showAddCommentDialog(comment.getId());
                    }
                });
            } else {
                viewHolder.replyButton.setVisibility(View.GONE);
            }

            return v;
        }

        private void adjustLayout(final ViewHolder viewHolder, int position, TvComment comment) {
            adjustCommentOffset(viewHolder, comment);
            adjustCommentBg(viewHolder, position);
        }

        private void adjustCommentBg(ViewHolder viewHolder, int position) {
            if (shouldBackgroundBeWhite(position)) {
                viewHolder.commentRootLayout.setBackgroundResource(android.R.color.white);
            } else {
                viewHolder.commentRootLayout.setBackgroundResource(R.color.bg_comment_odd);
            }
        }

        /**
         * Phones and other screens use opposite parity. On a phone, position 0 gives 0 % 2 = 0,
         * which is not 1, so it gets bg_comment_odd and position 1 is white; elsewhere position 0
         * is white and position 1 gets bg_comment_odd. Positions are never negative, so % 2 is
         * only 0 or 1.
         */
        private boolean shouldBackgroundBeWhite(int position) {
            boolean isWhite = true;
            if (ScreenMetrics.getInstance().isPhone()) {
                if (position % 2 != 1) {
                   isWhite = false;
                }
            } else {
                if (position % 2 != 0) {
                    isWhite = false;
                }
            }
            return isWhite;
        }

        /**
         * Left margin is (getDefaultOffset() + AVATAR_MARGIN_RIGHT) × level. With an 8 px margin
         * and a 48 px avatar, a level-2 comment is indented 16 px on a phone and 112 px elsewhere,
         * and level 0 gets 0. The params are written back so the avatar is laid out again.
         */
        private void adjustCommentOffset(ViewHolder viewHolder, TvComment comment) {
            int commentLevel = comment.getLevel();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.avatar.getLayoutParams();
            params.setMargins((getDefaultOffset() + AVATAR_MARGIN_RIGHT) * commentLevel, 0, AVATAR_MARGIN_RIGHT, 0);
            viewHolder.avatar.setLayoutParams(params);
        }

        private int getDefaultOffset() {
            // Phones indent by the margin alone; other screens add one avatar width per level.
            return ScreenMetrics.getInstance().isPhone() ? 0 : AVATAR_WIDTH;
        }

        /**
         * The comment must have a user, since its name and avatar URL are read unconditionally.
         * The return value is the argument unchanged.
         */
        private TvComment fillWithData(TvComment comment, ViewHolder viewHolder) {
            TvUser user = comment.getUser();

            String imageUrl = user.getAvatarUrl();

            // With no avatar URL, the URL is cleared, so a recycled row shows the placeholder.
            viewHolder.avatar.setImageUrl(imageUrl, imageLoader);
            viewHolder.username.setText(user.getUsername());
            // The converter may return null. The date text is then cleared.
            Calendar submitDate =  ISO8601DatetimeConverter.toCalendar(comment.getSubmitDate());
            if (submitDate != null) {
                // Joins the device's locale date format and time format with ", ".
                String submitDateInStringForm = DateFormat.getDateFormat(getContext()).format(submitDate.getTime()) + ", " +
                        DateFormat.getTimeFormat(getContext()).format(submitDate.getTime());
                viewHolder.date.setText(submitDateInStringForm);
            } else {
                viewHolder.date.setText("");
            }
            viewHolder.description.setText(comment.getText());
            return comment;
        }

        /**
         * Caches a row's child views once per inflated row. The constructor also tags the view
         * with itself and sets the placeholder shown while an avatar loads.
         */
        private static class ViewHolder {

            RelativeLayout commentRootLayout;

            TextView username;

            TextView date;

            TextView description;

            NetworkImageView avatar;

            ImageButton replyButton;


            public ViewHolder(View v) {

                commentRootLayout = (RelativeLayout) v.findViewById(R.id.comment_root_layout);

                username = (TextView) v.findViewById(R.id.tv_username);
                date = (TextView) v.findViewById(R.id.tv_date);
                description = (TextView) v.findViewById(R.id.tv_description);
                avatar = (NetworkImageView) v.findViewById(R.id.img_avatar);
                avatar.setDefaultImageResId(R.drawable.bg_griditem_placeholder);

                replyButton = (ImageButton) v.findViewById(R.id.btn_reply);

                v.setTag(this);

                FontManager.setFont(username, FontManager.Font.ROBOTO_MEDIUM);
                FontManager.setFont(date, FontManager.Font.ROBOTO_LIGHT);
                FontManager.setFont(description, FontManager.Font.ROBOTO_LIGHT);
            }

        }
    }

}
