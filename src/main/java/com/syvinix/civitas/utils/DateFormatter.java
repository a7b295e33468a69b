/*
 * Turns a Unix timestamp in seconds into text: it is scaled by 1000 to milliseconds, then
 * formatted with the given pattern and locale.
 */
package com.syvinix.civitas.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatTimestamp(Locale locale, long timestamp, String format) {
        Date time = new Date(timestamp*1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        return dateFormat.format(time);
    }
}
