/*
 * Formats a length in seconds as a clock-style string for display.
 */
package com.sytario.toolbox;

import java.util.Locale;

public class DurationManager {
    /**
     * m:ss under an hour, else h:mm:ss; e.g. 75 gives 1:15 and 3725 gives 1:02:05.
     */
    public static String getDuration(int seconds) {
        int hours = seconds / 3600;
        // The hours are taken out first, so minutes stay within 0 to 59.
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
