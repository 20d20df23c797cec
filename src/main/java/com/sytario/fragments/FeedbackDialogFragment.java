/*
 * Collects a feedback message and an optional email, posts them, and hides the search and share
 * action bar items while on screen. initActionBar records the visibility of the search, share and
 * forward items before hiding any, and onDestroyView restores those saved values, so the two act
 * as a pair. Sending and the back handler both pop the fragment back stack, so the fragment is
 * expected to be added through a back-stack transaction. The post's outcome is only logged, and
 * the screen closes without waiting for it.
 */
package com.sytario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.activities.BaseActivity;
import com.sytario.api.requests.PostFeedbackRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.DebugLog;
import com.sytario.toolbox.FontManager;

/**
 * Fragment to send feedback
 */
public class FeedbackDialogFragment extends SherlockDialogFragment implements View.OnClickListener {

    public static final String TAG = FeedbackDialogFragment.class.getSimpleName();

    /**
     * Set in initActionBar and used again in onDestroyView, which therefore relies on the view
     * having been created first.
     */
    private BaseActivity activity;

    /**
     * Item visibility captured before this screen changes anything; written back in onDestroyView.
     */
    private boolean wasSearchVisible;
    private boolean wasShareVisible;
    private boolean wasForwardVisible;
    private boolean wasLogoVisible;
    private TextView textCaption;
    private EditText editEmail;
    private EditText editFeedback;
    private Button buttonSend;
    private ImageButton buttonClear;

    public FeedbackDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        initActionBar();

        textCaption = (TextView) rootView.findViewById(R.id.textview_caption_feedback);
        FontManager.setFont(textCaption, FontManager.Font.ROBOTO_LIGHT);

        editEmail = (EditText) rootView.findViewById(R.id.et_email);
        FontManager.setFont(editEmail, FontManager.Font.ROBOTO_LIGHT);
        // Signed-in users get their account email prefilled; the field stays editable.
        if (AuthorizationManager.getInstance().isLoggedIn()) {
            editEmail.setText(AuthorizationManager.getInstance().getUserEmail());
        }

        editFeedback = (EditText) rootView.findViewById(R.id.et_feedback);
        FontManager.setFont(editFeedback, FontManager.Font.ROBOTO_LIGHT);

        buttonClear = (ImageButton) rootView.findViewById(R.id.button_clear);
        buttonClear.setOnClickListener(this);

        buttonSend = (Button) rootView.findViewById(R.id.button_send);
        FontManager.setFont(buttonSend, FontManager.Font.ROBOTO_LIGHT);
        buttonSend.setOnClickListener(this);
    }

    private void initActionBar() {
        // The cast requires a BaseActivity host, and getMenu() must already return the options
        // menu for the findItem calls that follow.
        activity = (BaseActivity) getSherlockActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // The current visibility is saved before anything is hidden, so onDestroyView restores the
        // state the screen had before. The Forward item is saved and restored but not hidden here.
        wasSearchVisible = activity.getMenu().findItem(BaseActivity.MENU_SEARCH).isVisible();
        wasShareVisible = activity.getMenu().findItem(BaseActivity.MENU_SHARE).isVisible();
        wasForwardVisible = activity.getMenu().findItem(BaseActivity.MENU_FORWARD).isVisible();

        // hide search panel and share button on ActionBar
        activity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(false);
        activity.getMenu().findItem(BaseActivity.MENU_SHARE).setVisible(false);
    }

    /**
     * Both fields are read as typed; the email may be empty and is sent as is.
     */
    private void sendFeedbackRequest() {
        String text = editFeedback.getText().toString();
        String email = editEmail.getText().toString();

        // Only the exact empty string is skipped, so whitespace-only text is still sent. Either
        // way the screen closes below.
        if (!text.equals("")) {
            // send only if feedback is not empty
            PostFeedbackRequest reviewRequest = new PostFeedbackRequest(text, email,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void review) {
                            DebugLog.i(TAG, "Post review response");
                        }
                    },
                    new SytarioErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            DebugLog.e(TAG, "Post review request error: " + getError(volleyError));
                        }
                    }
            );
            // The request runs asynchronously and its callbacks only log, so the user sees no
            // success or error message.
            RequestManager.getInstance().performRequest(reviewRequest);
        }

        // go back in stack
        getFragmentManager().popBackStack();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Up ends enabled and the logo off, whatever the action bar showed before initActionBar
        // turned the logo on.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        // restore the previous visibility of the search, share and forward buttons
        activity.getMenu().findItem(BaseActivity.MENU_SEARCH).setVisible(wasSearchVisible);
        activity.getMenu().findItem(BaseActivity.MENU_SHARE).setVisible(wasShareVisible);
        activity.getMenu().findItem(BaseActivity.MENU_FORWARD).setVisible(wasForwardVisible);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, dispatched by view id. Clear empties only the email
        // field, not the message.
        switch (v.getId()) {
            case R.id.button_clear:
                editEmail.setText("");
                break;
            case R.id.button_send:
                sendFeedbackRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen through the back stack and returns true after popping.
     */
    public boolean onBackClick() {
        getFragmentManager().popBackStack();
        return true;
    }
}
