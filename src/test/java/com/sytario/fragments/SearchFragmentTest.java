/*
 * Tests the search screen, opened through menu item 2 and run by typing a query and pressing Enter
 * or the keyboard's search action. The results grid is read back as one string of bracketed
 * section headers and titles, and waits compare that string with the expected one. The tests cover
 * matches, the empty message, a picked suggestion, and opening a result on a phone. On a phone,
 * search replaces the content, hides the menu item and locks the drawer. On a tablet, a product
 * opens a dialog and a collection is checked in the side list. An offline search shows Retry.
 */
package com.sytario.fragments;

import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytario.R;
import com.sytario.ScreenTest;
import com.sytario.activities.MainActivity;
import com.sytario.fragments.phone.MultiproductFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends ScreenTest {

    @Test
    public void showsBothSectionsOrNothingFoundAndSearchesAPickedSuggestion() throws Exception {
        // A visible, focused window, as on a device, so that the suggestions can drop down.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true).get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        final AutoCompleteTextView query = openSearch(activity);

        search(activity, "comedy", "[Collections] Classic Comedy [Products] Stand-up Comedy Night");

        // The keyboard's search action starts a search just as Enter does.
        query.setText("zebra");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(activity, "Nothing was found.");
        // The grid is hidden or empty here, so results yields "".
        assertEquals("", results(activity));

        // Focus is restored so that typing can drop down the suggestions, which arrive later and
        // are therefore awaited.
        query.requestFocus();
        query.setText("trav");
        waitFor("suggestions", () -> query.isPopupShowing());
        assertEquals("Travel Diaries", query.getAdapter().getItem(0));
        query.setListSelection(0);
        // Idling between selecting and completing lets the posted list update run before the
        // suggestion is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Completion puts "Travel Diaries" into the field, and the results show that it also
        // starts a search.
        query.performCompletion();
        waitForResults(activity, "[Collections] Travel Diaries");
        assertFalse(texts(activity).contains("Nothing was found."));
    }

    @Test
    public void phoneOpensACollectionAndAProductFromResults() throws Exception {
        final MainActivity activity = launch(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        openSearch(activity);
        // Item 2 is the item openSearch clicks. While search is open it is hidden and the drawer
        // is locked closed.
        assertFalse(activity.getMenu().findItem(2).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        search(activity, "forest", "[Collections] Nature Up Close [Products] Forest Life");
        clickResult(activity, "Nature Up Close");
        waitForText(activity, "Quiet films about the animals and plants of forests and seas.");
        assertEquals("Nature Up Close", activity.getSupportActionBar().getTitle());

        pressBack(activity);
        // Back leaves search for the collections list and brings back the menu item and the
        // unlocked drawer.
        waitFor("the collections list", () -> content(activity) instanceof CollectionsFragment);
        assertTrue(activity.getMenu().findItem(2).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        openSearch(activity);
        search(activity, "forest", "[Collections] Nature Up Close [Products] Forest Life");
        clickResult(activity, "Forest Life");
        waitFor("the product screen", () -> content(activity) instanceof MultiproductFragment);
        pressBack(activity);
        // Back from the product returns to the same results, not to the collections list.
        waitForResults(activity, "[Collections] Nature Up Close [Products] Forest Life");
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletOpensAProductDialogAndTheCollectionBesideTheList() throws Exception {
        final MainActivity activity = launch(MainActivity.class);
        openSearch(activity);
        search(activity, "forest", "[Collections] Nature Up Close [Products] Forest Life");

        clickResult(activity, "Forest Life");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("product_info_dialog");
        // On a tablet a product result opens a dialog over the results instead of replacing the
        // content.
        assertTrue(((ProductInfoDialogFragment) dialog).getDialog().isShowing());
        ((ProductInfoDialogFragment) dialog).dismiss();

        // The dialog is dismissed first, so this tap reaches the grid.
        clickResult(activity, "Nature Up Close");
        waitForText(activity, "Quiet films about the animals and plants of forests and seas.");
        assertTrue(content(activity) instanceof MainFragment);
        // The collection is shown beside the list, with its row (position 1) checked in
        // lv_with_indicator.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_with_indicator)).getCheckedItemPosition());
        assertTrue(activity.getMenu().findItem(2).isVisible());
        // The collection view is the main screen now: Back leaves the app.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsRetryWhichRepeatsTheSameQuery() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        AutoCompleteTextView query = openSearch(activity);
        // Going offline before Enter makes the search fail and show the retry layout.
        setNetwork(-1);
        query.setText("comedy");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_retry).getVisibility());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The field is changed to "zebra" before Retry, yet the comedy results return, so Retry
        // repeats the failed query rather than reading the field.
        query.setText("zebra");
        activity.findViewById(R.id.btn_retry).performClick();
        waitForResults(activity, "[Collections] Classic Comedy [Products] Stand-up Comedy Night");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_retry).getVisibility());
    }

    /**
     * Clicks the menu item and idles so the search views exist before et_search is looked up.
     */
    private static AutoCompleteTextView openSearch(MainActivity activity) {
        shadowOf(activity).clickMenuItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AutoCompleteTextView) activity.findViewById(R.id.et_search);
    }

    /** Types the query, presses Enter and waits for the results. */
    private static void search(MainActivity activity, String query, String expected) throws Exception {
        TextView field = (TextView) activity.findViewById(R.id.et_search);
        field.setText(query);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForResults(activity, expected);
    }

    private static void waitForResults(final MainActivity activity, final String expected) throws Exception {
        waitFor(expected, () -> results(activity).equals(expected));
    }

    private static ViewGroup grid(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.gv_search_results);
    }

    /** The grid's section headers in brackets and its results' titles (a header is its row's tag). */
    private static String results(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        ViewGroup grid = grid(activity);
        // The isShown guard makes a hidden grid read as "". Only laid-out children are read.
        for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
            Object header = grid.getChildAt(i).getTag();
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.tv_title);
            // A row whose tag holds a TextView is a section header and is written in brackets. Any
            // other row contributes its tv_title text, and rows with neither are skipped. For
            // "forest" this gives "[Collections] Nature Up Close [Products] Forest Life".
            if (header instanceof TextView || title != null) {
                out.append(out.length() > 0 ? " " : "").append(header instanceof TextView
                        ? "[" + ((TextView) header).getText() + "]" : title.getText());
            }
        }
        return out.toString();
    }

    /** Taps the result that shows the title. */
    private static void clickResult(MainActivity activity, String title) {
        GridView grid = (GridView) grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) {
                // Only laid-out children are searched, so the adapter position is the first
                // visible position plus the child index.
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        fail("No result " + title);
    }
}
