package com.brimero.yoyo.controller.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display forms of times given in milliseconds, in the device's time zone.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Time of a post or notice: 刚刚 under a minute (or in the future), "N分钟前" under an hour,
     * "N小时前" earlier today, "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        Date date = new Date(time);
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (isToday(date)) {
            return diff / HOUR + "小时前";
        } else if (isYeaterday(date)) {
            return "昨天 " + format("HH:mm", time);
        } else if (isThisYear(date)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Time of a conversation's last message in the chat list: "HH:mm" today, 昨天, "MM-dd" this
     * year, else "yyyy-MM-dd". 0 (no message yet) gives "".
     */
    public static String formatChatTime(long time) {
        if (time <= 0) {
            return "";
        }
        Date date = new Date(time);
        if (isToday(date)) {
            return format("HH:mm", time);
        } else if (isYeaterday(date)) {
            return "昨天";
        } else if (isThisYear(date)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    public static boolean isToday(Date date) {
        return date.getTime() >= startOfDay(0) && date.getTime() < startOfDay(1);
    }

    public static boolean isYeaterday(Date date) {
        return date.getTime() >= startOfDay(-1) && date.getTime() < startOfDay(0);
    }

    /** Any time before yesterday began. */
    public static boolean isBeforeday(Date date) {
        return date.getTime() < startOfDay(-1);
    }

    private static boolean isThisYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    /** Midnight starting the day that is dayOffset days from today. */
    private static long startOfDay(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
