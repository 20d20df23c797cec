/*
 * End-to-end tests of the player page. They reach it through the main lists, from an activity and
 * from notification launches, and cover network changes, paging, favourites, playback and sharing.
 * Each test reads what the page shows and the intents it starts, and several go on from Up or Back
 * into MainActivity.
 */
package com.sytario.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.fragments.SocialNetworksFragment;
import com.sytario.stubserver.CatalogueServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerPageActivityTest extends ScreenTest {

    private static Intent startedByApp() {
        // Activities started with the application context are recorded on the application, not on
        // any activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The page that a launch overload called with the application context starts. */
    private static PlayerPageActivity startedPage(String text) throws Exception {
        PlayerPageActivity page = launch(PlayerPageActivity.class, startedByApp());
        waitForText(page, text);
        return page;
    }

    private static void waitForTitle(final PlayerPageActivity page, final String title) throws Exception {
        waitFor(title, new Callable<Boolean>() {
            public Boolean call() {
                // String.equals is false for any CharSequence that is not a String, so a title set
                // as another type never matches.
                return title.equals(page.getSupportActionBar().getTitle());
            }
        });
    }

    /** Up or Back opened MainActivity with the way back; starts it. */
    private static MainActivity parent(PlayerPageActivity page) {
        // The intent that Up or Back started, which must carry the pseudo back stack bundle.
        Intent up = shadowOf(page).getNextStartedActivity();
        assertNotNull(up.getBundleExtra("data_for_pseudo_back_stack"));
        return launch(MainActivity.class, up);
    }

    @Test
    public void pageFromAProductListPagesPicksTogglesFavouriteAndPlays() throws Exception {
        // Logs in before MainActivity is launched.
        logIn("anna@example.com", "anna-pass");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = launch(MainActivity.class);
        waitForText(main, "Classic Comedy");
        ((ListView) main.findViewById(R.id.lv_with_indicator)).performItemClick(null, 0, 0);
        waitForText(main, "Stand-up Comedy Night");
        ((ListView) main.findViewById(R.id.lv_products)).performItemClick(null, 1, 1);
        waitForText(main, "Opening Act");
        ((ListView) main.findViewById(R.id.lv_with_indicator)).performItemClick(null, 2, 2);
        PlayerPageActivity page = launch(PlayerPageActivity.class, shadowOf(main).getNextStartedActivity());

        assertEquals("Stand-up Comedy Night", page.getSupportActionBar().getTitle());
        String texts = texts(page);
        // The title and duration must be adjacent texts, one after the other.
        assertTrue(texts, texts.contains("Family Dinners\n7:11") && texts.contains("Jokes about big family meals."));

        final GridView grid = (GridView) page.findViewById(R.id.gv_other_episodes);
        assertTrue(grid.getChildCount() > 0);
        // Dragging to the end makes the grid's next-page listener load the second page, which
        // brings the count to 7.
        dragToEnd(grid);
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 7;
            }
        });
        // The last video, whose title and duration show at once because the page has already
        // loaded.
        grid.performItemClick(null, 6, 6);
        assertTrue(texts(page).contains("Closing Act\n11:38"));

        View favourite = page.findViewById(R.id.btn_favorite);
        // The favourite icon follows the shown video: normal at first, checked after the tap,
        // normal again for the first video, and checked again on returning to the last one.
        waitForIcon(favourite, R.drawable.ic_favorite_normal);
        favourite.performClick();
        waitForIcon(favourite, R.drawable.ic_favorite_checked);
        grid.performItemClick(null, 0, 0);
        waitForIcon(favourite, R.drawable.ic_favorite_normal);
        grid.performItemClick(null, 6, 6);
        waitForIcon(favourite, R.drawable.ic_favorite_checked);

        // Play starts VideoPlayerActivity, whose first content child is the VideoView holding the
        // video's stream URL.
        page.findViewById(R.id.btn_play_video).performClick();
        VideoPlayerActivity player = launch(VideoPlayerActivity.class, shadowOf(page).getNextStartedActivity());
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:18080/api/media/videos/7.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void withoutWifiWatchShowsTheToastAndStartsNothing() throws Exception {
        PlayerPageActivity page = pageWithoutList();
        waitForText(page, "Opening Act");
        page.findViewById(R.id.btn_watch).performClick();
        assertEquals(page.getString(R.string.connection_wifi_missing), ShadowToast.getTextOfLatestToast());
        // Proves that no activity was started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void offlineShowsRetryWhichReloadsTheProductsVideos() throws Exception {
        // Offline from launch, so the page's first load fails and shows retry.
        setNetwork(-1);
        PlayerPageActivity page = pageWithoutList();
        assertTrue(page.findViewById(R.id.layout_retry).isShown());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Retry on a mobile network loads the videos.
        page.findViewById(R.id.btn_retry).performClick();
        waitForText(page, "Opening Act");
    }

    @Test
    public void shareOffersTheCurrentVideosLink() throws Exception {
        PlayerPageActivity page = pageWithoutList();
        waitForText(page, "Opening Act");
        ((GridView) page.findViewById(R.id.gv_other_episodes)).performItemClick(null, 2, 2);
        // Menu item 3 shows once a video has been picked.
        assertTrue(page.getMenu().findItem(3).isVisible());
        shadowOf(page).clickMenuItem(3);
        // Runs what the menu tap posted before the chooser intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://localhost:18080/watch/3/", send.getStringExtra(Intent.EXTRA_TEXT));
        // A successful share result must not bring up the social networks fragment.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag(SocialNetworksFragment.TAG));
    }

    @Test
    public void productNotificationFetchesTheTitleAndGoesUpToTheProduct() throws Exception {
        // Opened with the application context, as from a notification; this overload takes no
        // title, so the page must get it from the server.
        PlayerPageActivity.launch(RuntimeEnvironment.getApplication(), 101, 1, true);
        PlayerPageActivity page = startedPage("Opening Act");
        waitForTitle(page, "Stand-up Comedy Night");

        shadowOf(page).clickMenuItem(android.R.id.home);
        // A failed product request offers retry.
        server.stop();
        // The parent is started while the server is down, so its product request fails.
        MainActivity main = parent(page);
        waitFor("retry", () -> main.findViewById(R.id.btn_retry).isShown());
        // The new server is stored in the field so that the @After step stops it.
        server = CatalogueServer.start(18080);
        main.findViewById(R.id.btn_retry).performClick();
        waitForText(main, "Seven comics, one microphone.");
        waitForText(main, "Opening Act");
    }

    @Test
    public void videoNotificationFetchesVideoAndProductAndGoesBackThroughCollection() throws Exception {
        // The passed title is "Jazz", but the action bar must show "Jazz Evening", which comes
        // with the product.
        PlayerPageActivity.launch(RuntimeEnvironment.getApplication(), 23, 111, "Jazz", 6, true);
        PlayerPageActivity page = startedPage("The Full Concert\n1:15:20");
        waitForTitle(page, "Jazz Evening");

        pressBack(page);
        MainActivity main = parent(page);
        waitForText(main, "A whole concert by a jazz quartet.");
        waitForText(main, "The Full Concert");
        // Back from the product goes to its collection, and back again returns to the first
        // screen.
        pressBack(main);
        waitForText(main, "Music Live");
        pressBack(main);
        waitForText(main, "Classic Comedy");
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletVideoNotificationGoesUpToItsCollection() throws Exception {
        // On a tablet, Up from the video ends on its collection, which shows its description and
        // the product in the list.
        PlayerPageActivity.launch(RuntimeEnvironment.getApplication(), 23, 111, "Jazz Evening", 6, true);
        PlayerPageActivity page = startedPage("The Full Concert");

        shadowOf(page).clickMenuItem(android.R.id.home);
        MainActivity main = parent(page);
        waitForText(main, "Full live sets from jazz clubs, filmed close to the stage.");
        assertTrue(texts(main).contains("Jazz Evening"));
    }
}
