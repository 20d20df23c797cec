/*
 * Lays out every menu screen as a drawer around content_frame. onCreate inflates the layout, fills
 * the drawer list from a string array and routes taps by list position. A tap closes the drawer
 * first and then asks the subclass for its collections screen, swaps in favourites, or starts the
 * login screen and finishes this one. The action bar's home item toggles the drawer, and
 * setSwipeEnabled lets subclasses lock it shut.
 */
package com.sytario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytario.R;
import com.sytario.fragments.FavoritesFragment;

/**
 * A screen with the sliding menu beside content_frame. Its entries, in the order of
 * R.array.sliding_menu_entries: Collections, Favourites, Log in.
 */
public abstract class BaseSlidingMenuActivity extends BaseActivity {
    /**
     * These are list positions, so they must follow the array order. A reordered array sends taps
     * to the wrong case, and extra entries fall through the switch and do nothing.
     */
    private static final int MENU_COLLECTIONS = 0;
    private static final int MENU_FAVORITES = 1;
    private static final int MENU_LOG_IN = 2;

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sliding_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ListView menuList = (ListView) findViewById(R.id.lv_sliding_menu);
        menuList.setAdapter(ArrayAdapter.createFromResource(this, R.array.sliding_menu_entries,
                android.R.layout.simple_list_item_1));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before acting, so the drawer is out of the way when the new content or
                // activity appears.
                drawerLayout.closeDrawers();
                onSlidingMenuItemClick(position);
            }
        });
    }

    private void onSlidingMenuItemClick(int position) {
        switch (position) {
            case MENU_COLLECTIONS:
                showCollections();
                break;
            case MENU_FAVORITES:
                // Not added to the back stack, so Back does not return to the previous content.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new FavoritesFragment(), FavoritesFragment.TAG)
                        .commit();
                break;
            case MENU_LOG_IN:
                startActivity(new Intent(this, AuthorizationActivity.class));
                // Finished so Back from the login screen does not return to this menu.
                finish();
                break;
        }
    }

    /**
     * Puts the collections screen into content_frame.
     */
    protected abstract void showCollections();

    @Override
    protected void onActionHomeClick() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void setSwipeEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED stops the swipe from opening the drawer. The home item still
        // calls openDrawer directly.
        drawerLayout.setDrawerLockMode(enabled
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
