/*
 * Holds the one RequestQueue, the ImageLoader and the API base URL, built once by init and reached
 * through getInstance. Requests go in through performRequest, and tagged ones can be dropped
 * together with cancelRequests.
 */
package com.sytario.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sytario.R;

/**
 * The one Volley queue of the app, with an image loader that keeps images in memory.
 */
public class RequestManager {
    /**
     * LruCache counts entries by default, so this allows 32 bitmaps whatever their size.
     */
    private static final int IMAGE_CACHE_SIZE = 32;

    private static RequestManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    private final String apiBaseUrl;

    private RequestManager(Context context) {
        // Volley.newRequestQueue also starts the queue's threads.
        requestQueue = Volley.newRequestQueue(context);
        // Read once here; url() in SytarioRequest puts it in front of every path.
        apiBaseUrl = context.getString(R.string.api_base_url);
        // ImageLoader looks here before downloading and stores each decoded bitmap afterwards, so
        // a hit skips the network.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache
                    = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Must run before any getInstance call, or that call returns null.
     */
    public static void init(Context context) {
        instance = new RequestManager(context);
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void performRequest(Request<?> request) {
        requestQueue.add(request);
    }

    /**
     * Requests whose tag equals this one are cancelled and never delivered.
     */
    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Static, so it works before init.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
