package com.dalravik.converter.util;

/** Fixed values of the app (imported as common and util AppConstants). */
public class AppConstants {

    /** Customer-service QQ shown on the about page and in the legal pages. */
    public static final String QQ = "YOUR_SERVICE_QQ";
    public static final String SERVICE_QQ = QQ;

    /** Called at start-up; the constants need no loading. */
    public static void init() {
    }
}
