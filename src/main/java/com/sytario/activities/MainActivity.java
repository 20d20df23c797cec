/*
 * Chooses the first content from the intent and the screen size. With no saved state and no pseudo
 * back stack bundle it shows collections. Otherwise it builds the product or collection screen
 * from that bundle. After a restart with saved state nothing is added, because the fragment
 * manager restores content_frame itself. Search replaces the content under a named back stack
 * entry, and Back is offered to the content fragment before the activity's default.
 */
package com.sytario.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;
import com.sytario.R;
import com.sytario.fragments.BaseContentFragment;
import com.sytario.fragments.CollectionsFragment;
import com.sytario.fragments.FeedbackDialogFragment;
import com.sytario.fragments.MainFragment;
import com.sytario.fragments.SearchFragment;
import com.sytario.fragments.phone.MultiproductFragment;
import com.sytario.toolbox.ScreenMetrics;

/**
 * The launcher: collections on a phone, collections beside the chosen one on a tablet. An intent
 * with "data_for_pseudo_back_stack" (Up from a player page opened by a notification) opens the
 * product's screen on a phone and its collection on a tablet instead.
 */
public class MainActivity extends BaseSlidingMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, where the restored fragment already fills content_frame.
        // Adding again would replace it with a fresh one.
        if (savedInstanceState == null) {
            Bundle data = getIntent().getBundleExtra("data_for_pseudo_back_stack");
            if (data == null) {
                showCollections();
            } else if (ScreenMetrics.getInstance().isPhone()) {
                // Without a product the screen loads it by "product_id" first.
                data.putBoolean("load_product_videos", !data.containsKey("product"));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, MultiproductFragment.newInstance(data),
                                MultiproductFragment.TAG)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, MainFragment.createFragment(data.getInt("collection_id")),
                                MainFragment.TAG)
                        .commit();
            }
        }
    }

    @Override
    protected void showCollections() {
        // A phone gets only the collection list. A tablet gets MainFragment, which is created
        // without a collection id here.
        if (ScreenMetrics.getInstance().isPhone()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CollectionsFragment.createFragment())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MainFragment.createFragment(), MainFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // BaseActivity has no case for Search, so it is handled only here.
        if (item.getItemId() == MENU_SEARCH) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new SearchFragment(), SearchFragment.TAG)
                    .addToBackStack("search_state")
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Locks the sliding menu closed.
     */
    @Deprecated
    public void disableSwipeForMenu() {
        setSwipeEnabled(false);
    }

    @Deprecated
    public void enableSwipeForMenu() {
        setSwipeEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The content fragment handles Back first, as in PlayerPageActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Only these two fragment types are asked. Any other content, or an empty frame,
            // leaves result false.
            if (fragment instanceof BaseContentFragment) {
                result = ((BaseContentFragment) fragment).onBackClick();
            } else if (fragment instanceof FeedbackDialogFragment) {
                result = ((FeedbackDialogFragment) fragment).onBackClick();
            }
        }
        // The || short-circuits, so the default key handling runs only when the fragment did not
        // consume Back. For every other key result stays false and the default runs.
        return result || super.onKeyDown(keyCode, event);
    }
}
