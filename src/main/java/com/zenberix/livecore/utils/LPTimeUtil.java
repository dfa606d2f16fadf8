package com.zenberix.livecore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LPTimeUtil {
    /** The date as the room's logs and reports write it. */
    public static String fromIndex(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
