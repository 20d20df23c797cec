/*
 * Gives every screen the same action bar. Up is enabled, Search is always shown, Share and Forward
 * are added hidden for subclasses to reveal through getMenu, and Feedback sits in the overflow.
 * Share and Feedback are handled here by pushing a fragment into content_frame on the back stack.
 * Up goes to the feedback form's own back handling while that form is showing, otherwise to
 * onActionHomeClick. Search and Forward fall through to the superclass unless a subclass catches
 * them.
 */
package com.sytario.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sytario.R;
import com.sytario.fragments.FeedbackDialogFragment;
import com.sytario.fragments.SocialNetworksFragment;

/**
 * The action bar and menu that every screen shares: Search (id 2) and Share (id 3) as action
 * items, a hidden Forward item (id 4), and Feedback in the overflow.
 */
public class BaseActivity extends SherlockFragmentActivity {
    public static final int MENU_SEARCH = 2;
    public static final int MENU_SHARE = 3;
    public static final int MENU_FORWARD = 4;
    private static final int MENU_FEEDBACK = 5;

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Resources for plural texts, for code that has no Context at hand.
     */
    public static Resources pluralizer;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by every screen's onCreate, so it holds the Resources of the most recently
        // created activity and is null until one exists.
        pluralizer = getResources();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share).setVisible(false)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // No show-as-action is set here, unlike the other items.
        menu.add(Menu.NONE, MENU_FORWARD, Menu.NONE, R.string.forward).setVisible(false);
        menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.feedback)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Kept so item visibility can be changed later. getMenu returns null until the options
        // menu has been created.
        this.menu = menu;
        return true;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up on the feedback form does what Back does there.
                Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (content instanceof FeedbackDialogFragment) {
                    ((FeedbackDialogFragment) content).onBackClick();
                } else {
                    onActionHomeClick();
                }
                return true;
            case MENU_SHARE:
                // The share screen has no view of its own, so the page stays under it.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, new SocialNetworksFragment(getUrlToShare()),
                                SocialNetworksFragment.TAG)
                        .addToBackStack(null)
                        .commit();
                return true;
            case MENU_FEEDBACK:
                // replace takes the current content out and the back stack entry restores it on
                // Back. The fade pair is given for both the push and the pop direction.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.content_frame, new FeedbackDialogFragment(), FeedbackDialogFragment.TAG)
                        .addToBackStack(null)
                        .commit();
                return true;
            default:
                // Search, Forward and unknown ids reach the superclass here and are not consumed
                // by this class.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The link that Share offers; null where the screen has none.
     */
    protected String getUrlToShare() {
        // With null, SocialNetworksFragment is built with no link. Override this wherever Share is
        // made visible.
        return null;
    }

    /**
     * Called for the home item of the action bar.
     */
    protected void onActionHomeClick() {
    }
}
