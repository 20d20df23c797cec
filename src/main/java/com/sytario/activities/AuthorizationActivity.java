/*
 * Shows a login form and signs the user in from it. A tap on the login button hides any earlier
 * error and sends a PostLoginRequest with the typed e-mail and password through the shared
 * RequestManager. One of two callbacks then runs. On success the token and e-mail are stored in
 * AuthorizationManager and the main screen replaces this one. On failure the error text is shown
 * under the form.
 */
package com.sytario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytario.R;
import com.sytario.api.models.TvToken;
import com.sytario.api.requests.PostLoginRequest;
import com.sytario.api.requests.SytarioErrorListener;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.RequestManager;

/**
 * Logs in with e-mail and password, keeps the token and opens the main screen.
 */
public class AuthorizationActivity extends SherlockActivity {

    /**
     * Set once in onCreate and read from the request callbacks, so they are never null when a
     * request can be sent.
     */
    private EditText editEmail;
    private EditText editPassword;
    private TextView textError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        editEmail = (EditText) findViewById(R.id.et_email);
        editPassword = (EditText) findViewById(R.id.et_password);
        textError = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLoginRequest();
            }
        });
    }

    private void sendLoginRequest() {
        // Hidden before each attempt so a message from an earlier failure does not stay up while
        // the new request runs.
        textError.setVisibility(View.GONE);
        RequestManager.getInstance().performRequest(new PostLoginRequest(
                editEmail.getText().toString(), editPassword.getText().toString(),
                new Response.Listener<TvToken>() {
                    @Override
                    public void onResponse(TvToken response) {
                        // Saved before MainActivity starts, so that screen already sees the new
                        // authorization.
                        AuthorizationManager.getInstance()
                                .saveAuthorization(response.getToken(), response.getEmail());
                        startActivity(new Intent(AuthorizationActivity.this, MainActivity.class));
                        // Finishing removes the form from the task, so Back on the main screen
                        // does not return here.
                        finish();
                    }
                }, new SytarioErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getError comes from SytarioErrorListener and turns the VolleyError into
                        // the text shown.
                        textError.setText(getError(error));
                        textError.setVisibility(View.VISIBLE);
                    }
                }));
    }
}
