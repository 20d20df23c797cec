/*
 * Initialises the request, connectivity, authorization and screen-metrics singletons with the
 * application Context in onCreate, which runs before any activity is created, so later getInstance
 * calls find them ready.
 */
package com.sytario;

import android.app.Application;

import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.InternetConnectionManager;
import com.sytario.network.RequestManager;
import com.sytario.toolbox.ScreenMetrics;

/**
 * Creates the singletons that need a Context.
 */
public class SytarioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this);
        InternetConnectionManager.init(this);
        AuthorizationManager.init(this);
        ScreenMetrics.init(this);
    }
}
