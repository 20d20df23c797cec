/*
 * Base class for Robolectric screen tests, where each test gets a fresh CatalogueServer on port
 * 18080 and drives real activities. The helpers launch activities and pump the main looper while
 * the server answers on other threads. They also read the visible texts of a window, simulate
 * touch, key and network state, and log in through the app's own screen. All waiting goes through
 * waitFor, which polls until a condition holds.
 */
package com.sytario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Filter;
import android.widget.TextView;

import com.sytario.activities.AuthorizationActivity;
import com.sytario.activities.PlayerPageActivity;
import com.sytario.stubserver.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a screen of the app against the stand-in catalogue server on the api_base_url port, with
 * the text filter and the spinner working as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenTest.ThreadedFilter.class, ScreenTest.DeviceSpinner.class})
public abstract class ScreenTest {
    /**
     * Robolectric's Filter shadow filters on the main thread, where Volley's answer can't come;
     * without it the framework's filter thread runs.
     */
    @Implements(Filter.class)
    public static class ThreadedFilter {
    }

    /**
     * Robolectric's AbsSpinner shadow calls the selection listener at once, on top of the
     * framework's call after layout; a device calls it once.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView {
    }

    // Restarted for every test; a test that replaces the server must store the new one here so
    // that stopServer stops it.
    protected CatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = CatalogueServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper, with short sleeps for the server's answers, until the condition
     * holds; fails after 10 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main thread, such as response deliveries, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds when time runs out still
            // passes; fail throws, which ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // Gives the server and request threads time to answer before the next round.
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the activity shows the text.
     */
    protected static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches on the joined text, so a string with a newline checks for two texts
                // shown one after the other.
                return texts(activity).contains(text);
            }
        });
    }

    /**
     * The visible texts of the activity's window, one per line.
     */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped, along with all its children.
        if (view.getVisibility() == View.VISIBLE) {
            // Buttons are TextViews too, so their labels are included.
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through creation to resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * The page of product 101 that launch(context, productId, title, collectionId, false) opens
     * from an activity (that overload starts no new task).
     */
    protected static PlayerPageActivity pageWithoutList() {
        Activity host = launch(Activity.class);
        PlayerPageActivity.launch(host, 101, "Stand-up Comedy Night", 1, false);
        // The host only records the intent; the page is then built from it here.
        return launch(PlayerPageActivity.class, shadowOf(host).getNextStartedActivity());
    }

    protected static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Waits until the favourite button shows, with that icon.
     */
    protected static void waitForIcon(final View button, final int icon) throws Exception {
        waitFor("the favourite icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown needs the button and all its parents to be visible, and the icon is
                // compared by the resource id the background was loaded from.
                return button.isShown() && shadowOf(button.getBackground()).getCreatedFromResId() == icon;
            }
        });
    }

    /**
     * Drags a finger up the list by twice its height, as a user scrolls it to its end.
     */
    protected static void dragToEnd(AbsListView list) {
        long time = SystemClock.uptimeMillis();
        // Starts one pixel above the bottom edge, half way across.
        float x = list.getWidth() / 2f, y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a fifth of the height, 10 ms apart, carry the finger twice the height
            // up, past the top of the list.
            y -= list.getHeight() / 5f;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static void pressBack(Activity activity) {
        // Back is handled when the key goes up after a tracked key down, so both events are
        // needed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @param type ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for no network
     */
    protected static void setNetwork(int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means offline; otherwise the active network is connected and
        // available, of the given type, with subtype 0.
        shadowOf(connectivityManager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    /**
     * Logs in as the app does, through AuthorizationActivity.
     */
    protected static void logIn(String email, String password) throws Exception {
        final AuthorizationActivity activity = launch(AuthorizationActivity.class);
        ((TextView) activity.findViewById(R.id.et_email)).setText(email);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends when the activity finishes or its error shows, without telling the caller
                // which happened.
                return activity.isFinishing() || activity.findViewById(R.id.tv_error).isShown();
            }
        });
    }
}
