package com.solmedex.omsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings and durations. Dates from the server and the database are "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtils {
    public static final String FORMATTER_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMATTER_FULL_PURE = "yyyyMMddHHmmss";

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String milliseconds2String(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getStringDate() {
        return format(new Date(), FORMATTER_FULL);
    }

    /** Now, as "yyyyMMdd HHmmss". */
    public static String getStringToday() {
        return format(new Date(), "yyyyMMdd HHmmss");
    }

    public static String getStringDateShort() {
        return format(new Date(), "yyyy-MM-dd");
    }

    public static String getStringDateWithoutTime() {
        return getStringDateShort();
    }

    /** Now, in the given pattern. */
    public static String getDate(String pattern) {
        return format(new Date(), pattern);
    }

    public static String getUserDate(String pattern) {
        return getDate(pattern);
    }

    public static String dateToStr(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String dateToStrLong(Date date) {
        return format(date, FORMATTER_FULL);
    }

    public static String coverMilliSecond2DayShort(long millis) {
        return dateToStr(new Date(millis));
    }

    /** A duration as ffmpeg reads it: "HH:mm:ss.SSS". */
    public static String coverMilliSecond2TimeShort(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /** A duration for display: "mm:ss". */
    public static String coverMilliSecondToTimeShort(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMATTER_FULL, Locale.CHINA).parse(date));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
        return calendar;
    }

    /**
     * A stored date as the lists show it: "HH:mm" for today, "MM-dd HH:mm" for this year,
     * "yyyy-MM-dd" before; the string itself when it doesn't parse.
     */
    public static String changeDateShow(String date) {
        Calendar then = parse(date);
        if (then == null) {
            return date;
        }
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return format(then.getTime(), "yyyy-MM-dd");
        }
        if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return format(then.getTime(), "HH:mm");
        }
        return format(then.getTime(), "MM-dd HH:mm");
    }

    /**
     * How long ago: "刚刚" under a minute, then minutes, hours, days up to a week, then the date.
     */
    public static String formatTime(String date) {
        Calendar then = parse(date);
        if (then == null) {
            return date;
        }
        long diff = (System.currentTimeMillis() - then.getTimeInMillis()) / 60000;
        if (diff < 1) {
            return "刚刚";
        } else if (diff < 60) {
            return diff + "分钟前";
        } else if (diff < 24 * 60) {
            return diff / 60 + "小时前";
        } else if (diff < 7 * 24 * 60) {
            return diff / (24 * 60) + "天前";
        }
        return format(then.getTime(), "yyyy-MM-dd");
    }

    public static boolean isThisYear(String date) {
        Calendar then = parse(date);
        return then != null && then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getYY(String date) {
        return date.substring(0, 4);
    }

    public static String getMM(String date) {
        return date.substring(5, 7);
    }

    public static String getDD(String date) {
        return date.substring(8, 10);
    }
}
