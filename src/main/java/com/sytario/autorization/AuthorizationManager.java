/*
 * Stores the login token and email in a private preferences file; the singleton must be created by
 * init with a Context before getInstance returns anything but null. SytarioRequest reads the token
 * for every request's header, and isLoggedIn is just whether a token is stored.
 */
package com.sytario.autorization;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user's token and e-mail in the app's preferences.
 */
public class AuthorizationManager {
    private static final String PREFERENCES = "authorization";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EMAIL = "email";

    private static AuthorizationManager instance;

    private final SharedPreferences preferences;

    private AuthorizationManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AuthorizationManager(context);
    }

    public static AuthorizationManager getInstance() {
        return instance;
    }

    /**
     * null while no user is logged in.
     */
    public String getAuthorizationToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getAuthorizationToken() != null;
    }

    public String getUserEmail() {
        return preferences.getString(KEY_EMAIL, null);
    }

    public void saveAuthorization(String token, String email) {
        // Both values go in one edit, so token and email are written together; commit writes
        // synchronously before returning.
        preferences.edit().putString(KEY_TOKEN, token).putString(KEY_EMAIL, email).commit();
    }
}
