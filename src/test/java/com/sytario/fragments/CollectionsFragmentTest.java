/*
 * Robolectric screen tests for the collection lists in MainActivity. The action-bar dropdown
 * chooses which list is shown, and the tests cover paging with a loading footer, opening a
 * collection on a phone and coming back, the tablet layout with a product pane beside the list,
 * and Retry after going offline or after a server failure. Each test launches the activity and
 * waits for known text from the stub catalogue server. It then drives clicks and dropdown changes
 * and asserts on views. Helpers unwrap the list's header/footer adapter, read CollectionBase
 * titles by position, and read the private URL that Volley's NetworkImageView holds.
 */
package com.sytario.fragments;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.MainActivity;
import com.sytario.api.models.CollectionBase;
import com.sytario.fragments.phone.MultiproductFragment;
import com.sytario.stubserver.CatalogueServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CollectionsFragmentTest extends ScreenTest {

    @Test
    public void phoneNewEntryLoadsItsNextPageAtTheEndOfTheList() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Classic Comedy");
        final ListView list = (ListView) activity.findViewById(R.id.lv_with_indicator);
        // When a ListView has header or footer views it wraps its adapter in a
        // HeaderViewListAdapter, so the collections adapter is unwrapped here; that way a count of
        // 7 means seven collections, with footers not counted.
        final Adapter adapter = unwrap(list.getAdapter());
        // A one-element array lets the anonymous observer write the value back. It stays -1 if the
        // observer never sees seven items.
        final int[] footersWhenPage2Came = {-1};
        ((android.widget.BaseAdapter) adapter).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The footer count is recorded at the moment the seventh item arrives. This proves
                // the loading footer was still attached when page 2 landed, before the code
                // removed it.
                if (adapter.getCount() == 7) {
                    footersWhenPage2Came[0] = list.getFooterViewsCount();
                }
            }
        });

        // Dropdown entry 1 is the list named "New" in the wait label below.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        waitFor("page 2 of New", () -> adapter.getCount() == 7 && titleAt(list, 0).equals("Kids Corner"));
        // The footer goes away only after the data change, so this is a separate wait from the one
        // for page 2.
        waitFor("the footer to go", () -> list.getFooterViewsCount() == 0);

        // The exact order of all seven titles across both pages, joined by single spaces in
        // titles().
        assertEquals("Kids Corner Cooking at Home Nature Up Close Music Live Science Explained "
                + "Classic Comedy Travel Diaries", titles(list));
        // A value of 1 shows that exactly one footer, the loading one, was present when the second
        // page's data came in.
        assertEquals("footer while page 2 loaded", 1, footersWhenPage2Came[0]);
    }

    @Test
    public void phoneOpensACollectionAndBackKeepsTheDropdownEntry() throws Exception {
        final MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Classic Comedy");
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        final ListView list = (ListView) activity.findViewById(R.id.lv_with_indicator);
        // Switching the dropdown entry loads the list asynchronously, so this waits for the first
        // Popular title instead of checking at once.
        waitFor("Popular", () -> list.getCount() > 0 && titleAt(list, 0).equals("Science Explained"));

        // Clicks position 1 with id 5; the expected image path further down ends in 5.png, which
        // matches that id.
        list.performItemClick(null, 1, 5);
        waitForText(activity, "Walks through old cities and drives over high mountain passes.");
        assertEquals("Travel Diaries", activity.getSupportActionBar().getTitle());
        String texts = texts(activity);
        // These contains checks expect the collection title, the "In this collection" heading and
        // the first product to come out of texts() as consecutive lines.
        assertTrue(texts, texts.contains("Travel Diaries\nIn this collection\nWalking Through Rome"));
        assertTrue(texts, texts.contains("Mountain Roads"));
        assertTrue(texts, texts.contains("3 films\nWalks through old cities and drives over high mountain passes."));
        assertTrue(imageUrl(activity.findViewById(R.id.img_image)).endsWith("/collections/ipad1/5.png"));

        ListView products = (ListView) activity.findViewById(R.id.lv_products);
        // Opens the product at position 2 with id 110 from the collection's product list.
        products.performItemClick(null, 2, 110);
        waitFor("the product screen", () -> content(activity) instanceof MultiproductFragment);

        // The first Back leaves the product screen and the second leaves the collection, returning
        // to the list.
        pressBack(activity);
        waitFor("the collection again", () -> !(content(activity) instanceof MultiproductFragment));
        pressBack(activity);
        waitFor("the list again", () -> content(activity) instanceof CollectionsFragment);
        // The dropdown keeps entry 2 after both back steps instead of resetting to the first
        // entry.
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        // The list view is looked up again, so the wait checks whichever list is shown after the
        // pops.
        final ListView again = (ListView) activity.findViewById(R.id.lv_with_indicator);
        waitFor("Popular again", () -> again.isShown() && titleAt(again, 0).equals("Science Explained"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletShowsTheSelectedCollectionBesideTheListAndOpensItsProducts() throws Exception {
        final MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Stand-up Comedy Night");
        final ListView list = (ListView) activity.findViewById(R.id.lv_with_indicator);
        View pane = activity.findViewById(R.id.products_fragment);
        assertEquals(0, list.getCheckedItemPosition());
        assertTrue(imageUrl(pane.findViewById(R.id.img_image)).endsWith("/collections/ipad3/1.png"));

        // Position 1 with id 2; the pane then loads that collection and the row becomes the
        // checked one.
        list.performItemClick(null, 1, 2);
        waitForText(activity, "Quiet films about the animals and plants of forests and seas.");
        assertTrue(texts(activity).contains("Forest Life"));
        assertEquals(1, list.getCheckedItemPosition());
        // The checked row is marked with the bg_collection_selected colour resource.
        assertEquals(activity.getResources().getColor(R.color.bg_collection_selected),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Offline, so that the pane stays loading until Retry brings the new list.
        setNetwork(-1);
        // Changing the entry while offline starts a load that cannot finish.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        shadowIdle();
        // While the pane is still loading, its info block stays GONE.
        assertEquals(View.GONE, pane.findViewById(R.id.layout_info).getVisibility());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.btn_retry).performClick();
        waitForText(activity, "Space, chemistry and computing explained without the jargon.");
        assertEquals("Science Explained", titleAt(list, 0));
        // The new list's first row becomes checked again.
        assertEquals(0, list.getCheckedItemPosition());

        AdapterView<?> grid = (AdapterView<?>) pane.findViewById(R.id.gv_products);
        // Tapping a product in the pane's grid opens a dialog fragment tagged
        // "product_info_dialog" instead of a new screen.
        grid.performItemClick(null, 2, 107);
        shadowIdle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("product_info_dialog");
        assertTrue(dialog instanceof ProductInfoDialogFragment);
        assertTrue(((ProductInfoDialogFragment) dialog).getDialog().isShowing());
    }

    @Test
    public void offlineOrAServerErrorShowsRetryWhichLoadsTheSameEntry() throws Exception {
        // Logging in first means the later failure comes from the stopped server, not from being
        // logged out.
        logIn("anna@example.com", "anna-pass");
        setNetwork(-1);
        final MainActivity activity = launch(MainActivity.class);
        // Launching offline shows the retry layout at once.
        View retry = activity.findViewById(R.id.layout_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Changing the dropdown entry while offline keeps the retry layout up.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        shadowIdle();
        assertEquals(View.VISIBLE, retry.getVisibility());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.btn_retry).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_with_indicator);
        // Retry loads the entry that was chosen while offline (New, whose first title is Kids
        // Corner), not the default entry.
        waitFor("New", () -> list.getCount() > 0 && titleAt(list, 0).equals("Kids Corner"));
        assertEquals(View.GONE, retry.getVisibility());

        // Online and logged in, a failed load also offers retry.
        server.stop();
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        waitFor("retry", () -> retry.isShown());
        // The server is restarted on the same port that the app calls, and the shared server field
        // is replaced.
        server = CatalogueServer.start(18080);
        activity.findViewById(R.id.btn_retry).performClick();
        waitFor("Popular", () -> list.isShown() && titleAt(list, 0).equals("Science Explained"));
    }

    /**
     * Returns the wrapped adapter if header or footer views are present; otherwise returns the
     * adapter unchanged.
     */
    private static Adapter unwrap(Adapter adapter) {
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * getItemAtPosition goes through the adapter that the ListView holds, so the position counts
     * any header views.
     */
    private static String titleAt(ListView list, int position) {
        return ((CollectionBase) list.getItemAtPosition(position)).getTitle();
    }

    /**
     * Iterates the unwrapped adapter, so footer views never add a title; the titles are joined
     * with single spaces.
     */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        Adapter adapter = unwrap(list.getAdapter());
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(i > 0 ? " " : "").append(((CollectionBase) adapter.getItem(i)).getTitle());
        }
        return out.toString();
    }

    /** The URL that the NetworkImageView was given (Volley keeps it private). */
    private static String imageUrl(View view) throws Exception {
        // Reflection relies on the private field name mUrl. String.valueOf turns an unset URL into
        // "null", so a later endsWith check fails instead of throwing.
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return String.valueOf(url.get(view));
    }

    /**
     * Runs every task queued on the main looper now. The tests use it where no network answer is
     * awaited.
     */
    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
