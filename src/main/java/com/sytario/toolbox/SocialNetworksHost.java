/*
 * An activity that hosts social network screens, giving them its menu and ways to open the main
 * screen or a login view.
 */
package com.sytario.toolbox;

import com.actionbarsherlock.view.Menu;
import com.sytario.social.SocialNetworkLinker;

/**
 * An activity that social network screens can work in.
 */
public interface SocialNetworksHost {
    Menu getMenu();

    void startMainActivity();

    void showLoginView(boolean shouldSocialNetworkBeLinked, SocialNetworkLinker socialNetworkLinker,
                       String email);
}
