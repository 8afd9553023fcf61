package com.dalravik.converter.ad;

/** Interval between ad refreshes in milliseconds, set from the server config by LauncherActivity. */
public class AdTimer {

    public static long interval = 120000L;
}
