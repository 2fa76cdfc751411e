/*
 * Turns millisecond durations into clock-style strings: hours down to milliseconds, minutes down
 * to hundredths, minutes and seconds, or a rough count in a single unit. formatTime and
 * formatShortTime delegate to the first two formats, and formatMinSec trims the output of
 * formatMinSecCentis.
 */
package com.solmedex.common.utils;

public class TimeFormatter {
    /**
     * 获取时间字符串
     */
    public static String formatWithMillis(long millis, boolean withMs) {
        // Minutes are minutes past the hour, e.g. 3,723,456 ms gives
        // "01:02:03.456".
        long hour = millis / (1000 * 60 * 60);
        long minute = (millis % (1000 * 60 * 60)) / (1000 * 60);
        long second = (millis % (1000 * 60)) / 1000;
        long remainder = millis % 1000;
        String minuteString = (minute < 10 ? ( "0" + minute) : "" + minute);
        String hourString = (hour < 10 ? ("0" + hour) : "" + hour);
        String secondString = (second < 10 ? ("0" + second) : "" + second);
        // Milliseconds are padded to three digits, so 5 gives "005" and 45 gives "045". Hours are
        // not wrapped, so 100 hours prints as "100".
        String remainderString = (remainder < 10 ? ("00" + remainder) :
                (remainder >= 10 && remainder < 100 ? ("0" + remainder) : "" + remainder));
        return hourString + ":" + minuteString + ":" + secondString + "." + remainderString;
    }

    /**
     * 获取时间字符串
     *
     */
    public static String formatTime(long millis) {
        return formatWithMillis(millis, true);
    }

    public static String formatShortTime(long millis) {
        return formatMinSecCentis(millis);
    }

    /**
     * Minutes are total minutes, not wrapped at the hour. 3,723,456 ms gives minute 62, second 3
     * and hundredth (3,723,456 - 3,720,000 - 3,000) / 10 = 45, so the result is "62:03:45".
     */
    public static String formatMinSecCentis(long millis) {
        long minute = millis / (1000 * 60);
        long second = (millis % (1000 * 60)) / 1000;
        long hundredth = (millis - minute * 60 * 1000 - second * 1000
                )/10;
        String minuteString = (minute < 10 ? ( "0" + minute) : "" + minute);
        String secondString = (second < 10 ? ("0" + second) : "" + second);
        String hundredthString = (hundredth < 10 ? ("0" + hundredth) : "" + hundredth);
        return minuteString + ":" + secondString + ":" + hundredthString;
    }

    public static String formatMinSec(long millis) {
        String minSecCentis = formatMinSecCentis(millis);
        // Drops the last three characters, which are the colon and two-digit hundredths, so the
        // example above becomes "62:03".
        return minSecCentis.substring(0, minSecCentis.length() - 3);
    }

    /**
     * Reports only the largest whole unit, truncated: 5,400,000 ms gives "1小时" and 90,000 ms gives
     * "1分钟". Anything under 1000 ms, including negative values, returns "...".
     */
    public static String formatApproxDuration(long millis) {
        String result = "...";
        if (millis >= 1000 * 3600) {
            result = millis / (3600 * 1000) + "小时";
        } else if (millis >= 1000 * 60) {
            result = millis / (60 * 1000) + "分钟";
        } else if (millis >= 1000) {
            result = millis / 1000 + "秒";
        }
        return result;
    }
}
