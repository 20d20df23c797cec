/*
 * Drives the product screens of MainActivity through their own views, tapping and waiting as a
 * user would. The phone tests reach a product by tapping a collection and then a product row. The
 * tablet test reaches it through the product dialog opened from the product grid. Every Watch tap
 * is checked through the intent it starts: assertPlayerShows launches PlayerPageActivity from that
 * intent and waits for the expected title. Favourites are checked by the button's icon, which must
 * survive leaving and reopening the product.
 */
package com.sytario.fragments;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.MainActivity;
import com.sytario.activities.PlayerPageActivity;
import com.sytario.api.models.TvVideoList;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductScreensTest extends ScreenTest {

    /** Phone: collection 1, as the user taps it. */
    private MainActivity openPhoneCollection() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        // The first row is tapped only after "Classic Comedy" is on screen, so the list has items
        // to click; the product title is then awaited as proof that the collection opened.
        waitForText(activity, "Classic Comedy");
        ((ListView) activity.findViewById(R.id.lv_with_indicator)).performItemClick(null, 0, 0);
        waitForText(activity, "Stand-up Comedy Night");
        return activity;
    }

    /** Phone: collection 1, then its first product, as the user taps them. */
    private MainActivity openPhoneProduct() throws Exception {
        MainActivity activity = openPhoneCollection();
        ((ListView) activity.findViewById(R.id.lv_products)).performItemClick(null, 1, 1);
        // "Opening Act" is the product's first video (the header row opens it below), so seeing it
        // means the product screen has loaded its videos.
        waitForText(activity, "Opening Act");
        return activity;
    }

    @Test
    public void phoneProductScreenPagesTogglesFavouriteAndWatches() throws Exception {
        // Logging in comes first; the logged-out test below expects the favourite button to be
        // hidden.
        logIn("anna@example.com", "anna-pass");
        MainActivity activity = openPhoneProduct();
        assertEquals("Stand-up Comedy Night", activity.getSupportActionBar().getTitle());
        assertTrue(texts(activity).contains("Seven comics, one microphone."));
        // Tapping cb_description collapses the description, so its text must drop out of the shown
        // texts.
        activity.findViewById(R.id.cb_description).performClick();
        assertFalse(texts(activity).contains("Seven comics, one microphone."));

        final ListView list = (ListView) activity.findViewById(R.id.lv_with_indicator);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reporting first visible 0 with a visible count equal to the total tells the listener the
        // end is in view, which asks for the next page. Eight rows means the header plus 5 videos
        // from the first page and 2 from the second.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 8; // the header and 7 videos
            }
        });

        activity.findViewById(R.id.btn_watch).performClick();
        // getNextStartedActivity takes the intent that Watch started, so each check consumes
        // exactly one start.
        PlayerPageActivity page = assertPlayerShows(shadowOf(activity).getNextStartedActivity(), "Opening Act");
        GridView grid = (GridView) page.findViewById(R.id.gv_other_episodes);
        dragToEnd(grid);
        // All 7 were handed on, so no further page is asked for.
        assertFalse(page.findViewById(R.id.pb_grid_view).isShown());
        assertEquals(7, grid.getCount());
        // Row 0 is the header, so position 3 is the third video.
        list.performItemClick(null, 3, 3);
        assertPlayerShows(shadowOf(activity).getNextStartedActivity(), "Office Life");
        // The header row opens the first video, as Watch does.
        list.performItemClick(null, 0, 0);
        assertPlayerShows(shadowOf(activity).getNextStartedActivity(), "Opening Act");

        View favourite = activity.findViewById(R.id.btn_favorite);
        // The icon must start unticked, so this test relies on the user having no favourite for
        // this video yet.
        waitForIcon(favourite, R.drawable.ic_favorite_normal);
        favourite.performClick();
        waitForIcon(favourite, R.drawable.ic_favorite_checked);
        pressBack(activity);
        // Going back and reopening the same product must still show the ticked icon.
        waitForText(activity, "Stand-up Comedy Night");
        ((ListView) activity.findViewById(R.id.lv_products)).performItemClick(null, 1, 1);
        waitForText(activity, "Opening Act");
        favourite = activity.findViewById(R.id.btn_favorite);
        waitForIcon(favourite, R.drawable.ic_favorite_checked);
        // The last tap unticks the favourite, so the state ends as it was found.
        favourite.performClick();
        waitForIcon(favourite, R.drawable.ic_favorite_normal);
    }

    @Test
    public void phoneProductOpenedOfflineRetriesAndLoggedOutHidesTheFavouriteButton() throws Exception {
        MainActivity activity = openPhoneCollection();
        // The network is switched before the tap, so the product screen opens offline and shows
        // the retry layout once the looper has idled.
        setNetwork(-1);
        ((ListView) activity.findViewById(R.id.lv_products)).performItemClick(null, 1, 1);
        // Idling runs the posted work at once, so retry visibility can be asserted without a wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.layout_retry).isShown());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.btn_retry).performClick();
        waitForText(activity, "Episodes\nOpening Act");
        final View progress = activity.findViewById(R.id.pb_favorite);
        // No one is logged in, so the favourites call fails; the spinner turning GONE marks that
        // this failure has been handled before the button is checked.
        waitFor("the failed favourites call", new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        assertFalse(activity.findViewById(R.id.btn_favorite).isShown());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletProductDialogTogglesFavouriteAndWatches() throws Exception {
        logIn("boris@example.com", "boris-pass");
        MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Stand-up Comedy Night");
        GridView grid = (GridView) activity.findViewById(R.id.gv_products);
        grid.performItemClick(null, 0, 0);
        // Before the video list arrives, Watch passes the product id alone.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CollectionsFragment.TAG_PRODUCT_INFO_DIALOG);
        dialog.getView().findViewById(R.id.btn_watch).performClick();
        Intent early = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, early.getBundleExtra("startup_arguments").getInt("product_id"));
        assertFalse(early.getBundleExtra("startup_arguments").containsKey("video_list"));
        // Watch also closes the dialog; waiting until it is gone ensures the next click opens a
        // fresh one.
        waitFor("the dialog to close", gone(activity));

        grid.performItemClick(null, 0, 0);
        // This second dialog is given time to load, so Watch now passes the video list as well.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CollectionsFragment.TAG_PRODUCT_INFO_DIALOG);
        View view = dialog.getView();
        assertEquals("Stand-up Comedy Night", text(view, R.id.tv_title));
        assertEquals("Seven comics, one microphone.", text(view, R.id.tv_full_description));
        View favourite = view.findViewById(R.id.btn_favorite);
        waitForIcon(favourite, R.drawable.ic_favorite_normal);
        favourite.performClick();
        waitForIcon(favourite, R.drawable.ic_favorite_checked);

        view.findViewById(R.id.btn_watch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        waitFor("the dialog to close", gone(activity));
        // Only the 5 videos of the first page are handed over, yet the player's grid reaches 7
        // after being dragged to its end. Unlike the phone case, the player has to ask for the
        // later page itself.
        assertEquals(5, ((TvVideoList) intent.getBundleExtra("startup_arguments")
                .getParcelable("video_list")).getVideos().size());
        final GridView episodes = (GridView) assertPlayerShows(intent, "Opening Act")
                .findViewById(R.id.gv_other_episodes);
        // Rows must be laid out before dragToEnd can scroll the grid.
        assertTrue(episodes.getChildCount() > 0);
        dragToEnd(episodes);
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return episodes.getCount() == 7;
            }
        });
    }

    /**
     * True once the dialog tag finds no fragment, which means the dialog was dismissed and
     * removed.
     */
    private static Callable<Boolean> gone(final MainActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager()
                        .findFragmentByTag(CollectionsFragment.TAG_PRODUCT_INFO_DIALOG) == null;
            }
        };
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    /**
     * Checks that the intent targets PlayerPageActivity, launches it from that same intent so its
     * extras reach the page, and waits for the title; the page is returned for further checks.
     */
    private static PlayerPageActivity assertPlayerShows(Intent intent, String title) throws Exception {
        assertEquals(PlayerPageActivity.class.getName(), intent.getComponent().getClassName());
        PlayerPageActivity page = launch(PlayerPageActivity.class, intent);
        waitForText(page, title);
        return page;
    }
}
