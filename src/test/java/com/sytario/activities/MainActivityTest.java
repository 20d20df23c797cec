/*
 * Checks the main screen against the catalogue server, on a phone and on a large landscape tablet.
 */
package com.sytario.activities;

import android.widget.ListView;

import com.sytario.R;
import com.sytario.ScreenTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ScreenTest {

    @Test
    public void phoneShowsTheChannelsCollectionsUnderAll() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        // Waits for the first collection, which only appears after the server answers.
        waitForText(activity, "Classic Comedy");

        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
        String texts = texts(activity);
        assertTrue(texts, texts.contains("Nature Up Close") && texts.contains("Travel Diaries"));
        // Counted through getAdapter, so any header or footer rows the list wraps around its
        // adapter are included.
        assertEquals(7, ((ListView) activity.findViewById(R.id.lv_with_indicator)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletShowsTheFirstCollectionBesideTheList() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        waitForText(activity, "Stand-up Comedy Night");

        String texts = texts(activity);
        assertTrue(texts, texts.contains("Kids Corner"));
        assertTrue(texts, texts.contains("Stand-up sets and silent film shorts"));
        assertTrue(texts, texts.contains("Silent Film Gems"));
    }
}
