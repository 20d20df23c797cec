/*
 * Turns an ISO 8601 timestamp with seconds and an explicit offset into a Calendar, and gives null
 * for null or unparseable text.
 */
package com.sytario.toolbox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ISO8601DatetimeConverter {
    /**
     * Reads e.g. 2013-05-01T12:30:00Z or 2013-05-01T14:30:00+02:00; null when it can't.
     */
    public static Calendar toCalendar(String iso8601) {
        if (iso8601 == null) {
            return null;
        }
        // SimpleDateFormat's Z reads offsets like +0200, so Z first becomes +0000 and +02:00
        // becomes +0200.
        String date = iso8601.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
