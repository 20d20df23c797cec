/*
 * Answers connection questions through a singleton made by init, which keeps the given Context for
 * later ConnectivityManager lookups.
 */
package com.sytario.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionManager {
    private static InternetConnectionManager instance;

    private final Context context;

    private InternetConnectionManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new InternetConnectionManager(context);
    }

    public static InternetConnectionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        // Any connected network counts here, mobile data included.
        return RequestManager.hasInternetConnection(context);
    }

    /**
     * Videos are played over Wi-Fi only.
     */
    public boolean isRequiredConnectionPresented() {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False with no active network, while still connecting, or on mobile data; only a
        // connected Wi-Fi network gives true.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
