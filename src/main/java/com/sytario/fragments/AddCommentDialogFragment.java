/*
 * Sends a comment or reply with PostCommentRequest, using the ids kept in its arguments and the
 * text typed in et_comment. On success it tells the host activity through OnCommentAddedListener
 * and then closes itself, either dismissing the dialog or popping the back stack; on failure it
 * shows the message in a toast and stays open.
 */
package com.sytario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.api.models.TvComment;
import com.sytario.api.requests.PostCommentRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.network.RequestManager;

/**
 * The form for a comment on a video, or for a reply to a comment. On a phone it stands in
 * content_frame on the back stack, on a tablet it is a dialog.
 */
public class AddCommentDialogFragment extends SherlockDialogFragment {
    public static final String TAG = AddCommentDialogFragment.class.getSimpleName();

    /**
     * The ids travel in the arguments Bundle, so they survive the fragment being recreated by the
     * system.
     */
    private static final String ARG_VIDEO_ID = "video_id";
    private static final String ARG_PARENT_COMMENT_ID = "parent_comment_id";

    public interface OnCommentAddedListener {
        void onCommentAdded();
    }

    private EditText editComment;

    /**
     * @param parentCommentId the comment answered, 0 for a comment on the video itself
     */
    public static AddCommentDialogFragment newInstance(int videoId, int parentCommentId) {
        AddCommentDialogFragment fragment = new AddCommentDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIDEO_ID, videoId);
        args.putInt(ARG_PARENT_COMMENT_ID, parentCommentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_comment, container, false);
        editComment = (EditText) rootView.findViewById(R.id.et_comment);
        rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentRequest();
            }
        });
        return rootView;
    }

    private void sendCommentRequest() {
        // The text is read at tap time and sent as it is, empty or not; each tap on send posts
        // another request.
        RequestManager.getInstance().performRequest(new PostCommentRequest(
                getArguments().getInt(ARG_VIDEO_ID), getArguments().getInt(ARG_PARENT_COMMENT_ID),
                editComment.getText().toString(),
                new Response.Listener<TvComment>() {
                    @Override
                    public void onResponse(TvComment comment) {
                        ((OnCommentAddedListener) getActivity()).onCommentAdded();
                        // The host is notified before closing, while the fragment is still
                        // attached to the activity.
                        close();
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The form stays open with its text, so the user can send again.
                        Toast.makeText(getActivity(), getError(error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Called by the host for the action bar's home button; closes without sending anything.
     */
    public void onActionHomeClick() {
        close();
    }

    private void close() {
        // getShowsDialog is true when the fragment was shown with show(); added into a container
        // it is false, and it must then have been added to the back stack for popBackStack to
        // remove it.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
