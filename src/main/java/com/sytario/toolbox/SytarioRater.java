/*
 * Prompts once to rate the app after enough launches. setActivity counts a launch in shared
 * preferences and decides whether the prompt is due. showQueuedRaterDialog then shows it if so, so
 * the two must be called in that order.
 */
package com.sytario.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sytario.R;

/**
 * Asks once to rate the app, when it has been launched LAUNCHES_UNTIL_PROMPT times.
 */
public class SytarioRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFERENCES = "rater";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_SHOWN = "shown";

    private static SytarioRater instance;

    /**
     * Held only in memory; setActivity works it out again on each launch from the stored values.
     */
    private boolean isDialogQueued;

    public static SytarioRater getInstance() {
        if (instance == null) {
            instance = new SytarioRater();
        }
        return instance;
    }

    /**
     * Counts a launch; once the dialog is due it waits for showQueuedRaterDialog.
     */
    public void setActivity(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // For example, a stored count of 6 becomes 7, which meets the limit, so the dialog is
        // queued unless it has already been shown.
        int launches = preferences.getInt(KEY_LAUNCHES, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCHES, launches).commit();
        // The count keeps growing past the limit, so the prompt stays due on every launch until
        // the shown flag is stored.
        isDialogQueued = launches >= LAUNCHES_UNTIL_PROMPT && !preferences.getBoolean(KEY_SHOWN, false);
    }

    public void showQueuedRaterDialog(final Activity activity) {
        if (!isDialogQueued) {
            return;
        }
        // The flag is stored before the dialog appears, so the dialog never shows again, whichever
        // button is pressed or if it is dismissed.
        isDialogQueued = false;
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SHOWN, true).commit();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
