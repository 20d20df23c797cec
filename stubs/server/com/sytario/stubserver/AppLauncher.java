/*
 * The start command's host: Robolectric stands in for an Android device. It starts the stand-in
 * catalogue server, launches MainActivity as a phone (or, with #tablet, as a 10-inch tablet),
 * waits until the screen settles and prints what it shows. Run it as the README says.
 */
package com.sytario.stubserver;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.sytario.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void phone() throws Exception {
        run();
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        run();
    }

    private void run() throws Exception {
        CatalogueServer server = CatalogueServer.start(18080);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // Settled: the texts stayed the same for a second, or 15 s passed.
            String shown = "";
            long settled = System.currentTimeMillis() + 1000;
            long deadline = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < settled && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                String now = texts(root, new StringBuilder()).toString();
                if (!now.equals(shown)) {
                    shown = now;
                    settled = System.currentTimeMillis() + 1000;
                }
            }
            ActionBar actionBar = activity.getSupportActionBar();
            System.out.println("Action bar title: " + actionBar.getTitle());
            if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                String[] entries = activity.getResources().getStringArray(
                        com.sytario.R.array.action_list_collections);
                System.out.println("Navigation entry: " + entries[actionBar.getSelectedNavigationIndex()]);
            }
            Menu menu = activity.getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(" [").append(menu.getItem(i).getTitle()).append(']');
                }
            }
            System.out.println("Menu items:" + items);
            System.out.println("Screen:\n" + shown);
        } finally {
            server.stop();
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
