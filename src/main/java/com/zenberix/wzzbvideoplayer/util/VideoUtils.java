/*
 * Static helpers for the player. They turn a count of seconds into an hh:mm:ss string, stamp a
 * Date as a compact digit string, read the system navigation bar height and the full screen size,
 * and test whether a URL contains the video course detail path. The methods share no state, and
 * each reads only its arguments, the given Context or the build version.
 */
package com.zenberix.wzzbvideoplayer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtils {

    private static final String Tag = VideoUtils.class.getSimpleName();


    /**
     * Delegates with the flag off, so the output matches the plain branch of the two-argument
     * form.
     */
    public static String formatDuration(int duration) {
        return formatDuration(duration,false);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds; hours do not wrap at 24, so 90061
     * gives "25:01:01". Negative input is formatted by its magnitude with a "- " prefix, so -75
     * gives "- 00:01:15".
     */
    public static String formatDuration(int duration, boolean isZB) {
        // 处理负数
        boolean negativeFlag = false;
        if (duration < 0) {
            duration = -duration;
            negativeFlag = true;
        }
        int remain = 0;
        int hour = duration / 3600;
        remain = duration % 3600;
        int minute = remain / 60;
        int second = remain % 60;
        String formatDuration = "";
        if ( isZB ) {
            formatDuration = String.format("%02d:%02d:%02d", hour, minute, second % 60 % 60);
        }else{
            formatDuration = String.format("%02d:%02d:%02d", hour, minute, second);
        }

        return negativeFlag ? "- " + formatDuration : formatDuration;
    }

    public static String formatReportTime(Date date) {
        // The pattern yields 14 digits, year through seconds on a 24-hour clock, in the default
        // time zone. A new formatter is built on each call, so no SimpleDateFormat instance, which
        // is not thread-safe, is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    /**
     * 获取navigation bar 高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimension by name in the "android" package; getDimensionPixelSize
        // converts it to whole pixels for the current density.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Returns {width, height} in pixels. It starts from DisplayMetrics, which may leave out system
     * decorations, then overwrites those values with the raw display size where the platform
     * offers it. If a reflective lookup or call fails, it silently keeps the earlier values.
     */
    public static int[] getScreenSize(Context context) {
        int[] screenSize = new int[2];
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        Display screenDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        screenDisplay.getMetrics(outMetrics);
        int realWidth = outMetrics.widthPixels;
        int realHeight = outMetrics.heightPixels;
        int currentapiVersion = Build.VERSION.SDK_INT;
        // On API levels 14 to 16 the raw size is only reachable through getRawWidth and
        // getRawHeight, called by reflection.
        if (currentapiVersion >= 14 && currentapiVersion < 17) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth", new Class[0]);
                Method mGetRawH = Display.class.getMethod("getRawHeight", new Class[0]);
                realWidth = ((Integer)mGetRawW.invoke(screenDisplay, new Object[0])).intValue();
                realHeight = ((Integer)mGetRawH.invoke(screenDisplay, new Object[0])).intValue();
            } catch (Exception ignored) {
                ;
            }
        }

        // From API 17 on, getRealSize fills the Point with the full display size.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point e = new Point();
                Method mGetRealSize = Display.class.getMethod("getRealSize", new Class[]{Point.class});
                mGetRealSize.invoke(screenDisplay, new Object[]{e});
                realWidth = e.x;
                realHeight = e.y;
            } catch (Exception ignored) {
                ;
            }
        }

        screenSize[0] = realWidth;
        screenSize[1] = realHeight;
        return screenSize;
    }


    /**
     * Matches the path fragment anywhere in the URL, including in a query string; a null url
     * throws NullPointerException.
     */
    public static boolean isStartNativeVideoCourseDetail(String url){
        if(url.indexOf("/video_course/getcourseshowdetail") > -1){
            return true;
        }
        return false;
    }



}
