package com.dalravik.converter.util;

import java.util.Locale;

/** Media positions in milliseconds as "HH:mm:ss" (a form ffmpeg also reads), and ranges of them. */
public class TimeFormat {

    public static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String format(int ms) {
        return format((long) ms);
    }

    public static String formatTime(long ms) {
        return format(ms);
    }

    public static String formatTime(int ms) {
        return format((long) ms);
    }

    public static String formatRange(String start, String end) {
        return start + "-" + end;
    }
}
