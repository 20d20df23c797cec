/*
 * Robolectric tests for the favourites screen, which is reached from the sliding menu of
 * MainActivity. They cover a grid of videos under sticky collection headers, a long-press deleting
 * mode with server-side deletion, playback allowed only over Wi-Fi, the prompt shown when logged
 * out, and logging in through AuthorizationActivity. favorite() seeds data by posting straight to
 * the stub server with the token that the app stored at login, so it must run after logIn.
 * openFavorites launches a fresh MainActivity each time, so reopening shows what the server now
 * holds.
 */
package com.sytario.fragments;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.AuthorizationActivity;
import com.sytario.activities.MainActivity;
import com.sytario.activities.VideoPlayerActivity;
import com.sytario.api.models.TvVideo;
import com.sytario.autorization.AuthorizationManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesFragmentTest extends ScreenTest {

    /** Adds a favourite through the stub's POST favorites/ with the token that the app keeps. */
    private static void favorite(int video, int collection) throws Exception {
        // Posts a form-encoded body, and 201 is the only status accepted. The token comes from
        // AuthorizationManager, so without a prior login there is no valid token to send.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/api/favorites/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Token " + AuthorizationManager.getInstance().getAuthorizationToken());
        OutputStream out = c.getOutputStream();
        out.write(("video=" + video + "&collection=" + collection).getBytes("UTF-8"));
        out.close();
        assertEquals(201, c.getResponseCode());
    }

    private static MainActivity openFavorites(String waitedText) throws Exception {
        MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Classic Comedy");
        ((ListView) activity.findViewById(R.id.lv_sliding_menu)).performItemClick(null, 1, 1);
        waitForText(activity, waitedText);
        return activity;
    }

    /** The grid's child that shows the title, or null. */
    private static View item(MainActivity activity, String title) {
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gv_videos);
        // Only laid-out children are scanned, so the result is null both for a deleted favourite
        // and for one scrolled off screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.tv_title);
            // getText returns a CharSequence, so contentEquals compares the text without needing a
            // String.
            if (text != null && title.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static int deleteVisibility(MainActivity activity, String title) {
        // The title must be on screen, since the item lookup is used directly.
        return item(activity, title).findViewById(R.id.btn_delete).getVisibility();
    }

    @Test
    public void gridShowsFavouritesUnderCollectionsAndDeletesInDeletingMode() throws Exception {
        logIn("anna@example.com", "anna-pass");
        // The first open shows the empty-state text; after seeding, a new launch is needed for the
        // favourites to load.
        openFavorites("Nothing here yet.");
        favorite(1, 1);
        favorite(2, 1);
        favorite(8, 0);
        final MainActivity activity = openFavorites("Spring in the Forest");
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gv_videos);
        assertEquals("Favourites", activity.getSupportActionBar().getTitle());
        assertEquals("Classic Comedy", ((TextView) grid.getHeaderAt(0)).getText());
        // Positions here are the sticky grid's own positions, which count its header cells, so
        // items and headers share one numbering.
        assertEquals(2, grid.getPositionForView(item(activity, "Opening Act")));
        assertEquals("Nature Up Close", ((TextView) grid.getHeaderAt(4)).getText());
        assertEquals(6, grid.getPositionForView(item(activity, "Spring in the Forest")));
        // Outside deleting mode the delete buttons are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, deleteVisibility(activity, "Opening Act"));

        View family = item(activity, "Family Dinners");
        // The centre of the item in grid coordinates, used as the touch point.
        float x = family.getLeft() + family.getWidth() / 2f, y = family.getTop() + family.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by twice the long-press timeout lets the long-press callback
        // fire before the UP event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press only turns on deleting mode: no play and no Wi-Fi toast follow it.
        assertEquals(0, ShadowToast.shownToastCount());
        // One long press shows delete on every item, not only on the pressed one.
        assertEquals(View.VISIBLE, deleteVisibility(activity, "Opening Act"));
        assertEquals(View.VISIBLE, deleteVisibility(activity, "Spring in the Forest"));
        family.findViewById(R.id.btn_delete).performClick();
        // Deletion goes through the server, so this waits until the item leaves the grid.
        waitFor("the deleted favourite to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(activity, "Family Dinners") == null;
            }
        });
        // Deleting mode stays on after a delete.
        assertEquals(View.VISIBLE, deleteVisibility(activity, "Spring in the Forest"));

        pressBack(activity);
        // Back ends deleting mode and is consumed there, so the activity does not finish.
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, deleteVisibility(activity, "Opening Act"));
        // A fresh launch confirms the deletion was stored on the server, not only removed from the
        // grid.
        MainActivity reopened = openFavorites("Spring in the Forest");
        assertTrue(texts(reopened).contains("Opening Act"));
        assertNull(item(reopened, "Family Dinners"));
    }

    @Test
    public void tappingAFavouritePlaysItOverWifiOnly() throws Exception {
        logIn("anna@example.com", "anna-pass");
        favorite(2, 1);
        MainActivity activity = openFavorites("Family Dinners");
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) activity.findViewById(R.id.gv_videos);
        View family = item(activity, "Family Dinners");
        // Clears intents from setup so the next checks see only starts caused by the taps below.
        shadowOf(activity).clearNextStartedActivities();

        // Without a Wi-Fi connection, the tap shows the connection_wifi_missing toast and starts
        // nothing.
        grid.performItemClick(family, grid.getPositionForView(family), 0);
        assertEquals(activity.getString(R.string.connection_wifi_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the same tap starts VideoPlayerActivity with the tapped video parcelled in the
        // extra.
        grid.performItemClick(family, grid.getPositionForView(family), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((TvVideo) started.getParcelableExtra(
                "com.sytario.humor.activities.VideoPlayerActivity.VIDEO")).getId());
    }

    @Test
    public void loggedOutTheRegisterButtonOpensLogIn() throws Exception {
        MainActivity activity = openFavorites("Log in to see your favourites.");
        // The register button on the logged-out prompt starts AuthorizationActivity.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(AuthorizationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithAWrongThenTheRightPassword() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ((ListView) main.findViewById(R.id.lv_sliding_menu)).performItemClick(null, 2, 2);
        assertTrue(main.isFinishing());
        final AuthorizationActivity activity = launch(AuthorizationActivity.class,
                shadowOf(main).getNextStartedActivity());
        ((TextView) activity.findViewById(R.id.et_email)).setText("anna@example.com");
        ((TextView) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // A wrong password keeps the login screen open with an error and starts nothing.
        waitForText(activity, "Wrong e-mail or password.");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Favourites still shows the logged-out prompt, so the failed attempt did not log in.
        openFavorites("Log in to see your favourites.");

        ((TextView) activity.findViewById(R.id.et_password)).setText("anna-pass");
        activity.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the login screen and starts MainActivity, which is then
        // launched from that intent.
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity loggedIn = launch(MainActivity.class, started);
        waitForText(loggedIn, "Classic Comedy");
        ((ListView) loggedIn.findViewById(R.id.lv_sliding_menu)).performItemClick(null, 1, 1);
        // Logged in with no favourites, the screen shows its empty text instead of the login
        // prompt.
        waitForText(loggedIn, "Nothing here yet.");
    }
}
