/*
 * Formats and compares times using java.util.Date, Calendar and SimpleDateFormat in the device's
 * default time zone. Parsing of "yyyy-MM-dd HH:mm" strings goes through formatTimeSec, which
 * returns null on bad input; getCenterTime and getMinutes build on it. The current-time methods
 * read System.currentTimeMillis and pull fields through the Date getters, padding minutes to two
 * digits through format2.
 */
package com.zenberix.live.videomeeting.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * Gives the midpoint of the two parsed times in epoch milliseconds, so 10:00 and 11:00 on the
     * same day give 10:30. A string that formatTimeSec cannot parse makes getTime throw
     * NullPointerException.
     */
    private static long getCenterTime(String startTime, String endTime) {
        long startTimeLong = formatTimeSec(startTime).getTime();
        long endTimeLong = formatTimeSec(endTime).getTime();
        return (startTimeLong + endTimeLong) / 2;
    }

    //Calendar是一个抽象基类，更方便的操作日期, 将给定的日期与设置的时间段进行比较
    public static boolean belongCalendar(Date nowTime, Date startTime, Date endTime) {
        // Both bounds are exclusive, so a nowTime equal to startTime or endTime returns false.
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);

        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        //处于开始时间之后并且处于结束时间之前，即在区间内
        return date.after(begin) && date.before(end);
    }

    /**
     * Builds a new formatter on each call. parse reads from the start of the string, so trailing
     * seconds such as ":30" are ignored. Input that does not match returns null after the stack
     * trace is printed.
     */
    public static Date formatTimeSec(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The hour is not padded but the minutes are, so 9:05 comes out as "9:05".
     */
    public static String getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        return date.getHours() + ":" + format2(date.getMinutes());
    }

    public static String getHour(long mill) {
        Date date = new Date(mill);
        return format2(date.getHours());
    }

    /**
     * Returns the milliseconds from now until the given "yyyy-MM-dd HH:mm:ss" time, negative once
     * that time has passed. A parse failure returns 0, the same result as a time equal to now.
     */
    public static long getTimeDifference(String time) {
        long startTime = 0;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            startTime = date.getTime();
            Date syData = new Date();
            Long serviceTime = syData.getTime();
            return startTime - serviceTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True once the current time reaches the midpoint of the two times; the catch turns a parse
     * failure into false.
     */
    public static boolean preSufCalendar(String startTime, String endTime) {
        try {
            Date nowDate = new Date();
            return nowDate.getTime() >= getCenterTime(startTime, endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the two-digit minute of the parsed time, or "00" when parsing fails.
     */
    public static String getMinutes(String time) {
        Date date = formatTimeSec(time);
        if (date != null) {
            return format2(date.getMinutes());
        }
        return "00";
    }

    public static String getCurrentHour() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        return String.valueOf(date.getHours());
    }

    public static String getCurrentMinutes() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        return format2(date.getMinutes());
    }

    private static String format2(int value) {
        return String.format("%02d", value);
    }

    /**
     * 按小时返回时段：凌晨，上午，中午，下午，傍晚，晚上
     */
    public static String getTimeInterval(long mill) {
        // The branches cover hours 0–5, 6–10, 11–12, 13–15 and 16–17, and every hour from 18 on
        // falls to the last branch; for example, hour 11 returns the noon label.
        Date date = new Date(mill);
        int hour = date.getHours();//单位：小时
        if (0 <= hour && hour < 6) {
            return "凌晨";
        } else if (6 <= hour && hour < 11) {
            return "上午";
        } else if (11 <= hour && hour < 13) {
            return "中午";
        } else if (13 <= hour && hour < 16) {
            return "下午";
        } else if (16 <= hour && hour < 18) {
            return "傍晚";
        } else {
            return "晚上";
        }
    }

    public static String getCurrentTimeInterval() {
        // Uses the same hour ranges as getTimeInterval, applied to the current time.
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        int hour = date.getHours();//单位：小时
        if (0 <= hour && hour < 6) {
            return "凌晨";
        } else if (6 <= hour && hour < 11) {
            return "上午";
        } else if (11 <= hour && hour < 13) {
            return "中午";
        } else if (13 <= hour && hour < 16) {
            return "下午";
        } else if (16 <= hour && hour < 18) {
            return "傍晚";
        } else {
            return "晚上";
        }
    }

    /**
     * duration is in seconds: 3725 splits into 1 hour, 2 minutes and 5 seconds, giving "01:02:05",
     * or "02:05" without showHour, since the hour part is then dropped rather than folded into the
     * minutes.
     */
    public static String sec2Time(long duration, boolean showHour)
    {
        String format;
        long hour = duration / 3600;
        long minute = duration % 3600 / 60;
        long second = duration % 60 % 60;

        if (!showHour)
        {
            format = String.format("%02d:%02d", minute, second);
        }
        else
        {
            format = String.format("%02d:%02d:%02d", hour, minute, second);
        }

        if (duration < 0)
        {
            return "- " + format;
        }
        else
        {
            return format;
        }
    }
}
