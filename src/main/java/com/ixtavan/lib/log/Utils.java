/*
 * Converts between yyyy-MM-dd strings and epoch milliseconds with one shared formatter, and checks
 * whether a log file exists.
 */
package com.ixtavan.lib.log;

import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    private static SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
    static long ONE_DAY_MILLS = 24 * 60 * 60 * 1000;

    /**
     * Returns 0 instead of throwing when the formatter cannot parse the string.
     */
    public static long getDateTime(String time) {

        long mills = 0;
        try {
            mills = dataFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mills;

    }

    public static String getDataToString(long time) {
        return dataFormat.format(time);
    }

    public static boolean isFile(String dir, String name) {

        // A null or empty directory returns false; an existing directory with that name does not
        // count as a file.
        if (TextUtils.isEmpty(dir) ) {
            return false;
        }

        File file = new File(dir + File.separator + name);
        return file.exists() && file.isFile();
    }

}
