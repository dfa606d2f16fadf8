package com.baijiahulian.live.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the room (class start times) as the room server writes them.
 */
public class DateUtils2 {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (or without seconds); null when the text is neither.
     */
    public static Date parseDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
