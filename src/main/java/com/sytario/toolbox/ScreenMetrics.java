/*
 * Classifies the device by the smallest screen width, read once in init; getInstance returns null
 * until init has run.
 */
package com.sytario.toolbox;

import android.content.Context;

/**
 * The kind of screen, from its smallest width: under 600dp a phone, under 720dp a 7-inch tablet,
 * else a 10-inch tablet.
 */
public class ScreenMetrics {
    private static ScreenMetrics instance;

    /**
     * Read once, so configuration changes after init are not seen.
     */
    private final int smallestWidthDp;

    private ScreenMetrics(Context context) {
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static void init(Context context) {
        instance = new ScreenMetrics(context);
    }

    public static ScreenMetrics getInstance() {
        return instance;
    }

    public boolean isPhone() {
        return smallestWidthDp < 600;
    }

    public boolean is7InchTablet() {
        // For example, 600dp and 719dp count as 7-inch tablets, but 720dp does not.
        return smallestWidthDp >= 600 && smallestWidthDp < 720;
    }

    public boolean is10InchTablet() {
        return smallestWidthDp >= 720;
    }
}
