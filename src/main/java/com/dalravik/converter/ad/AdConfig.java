package com.dalravik.converter.ad;

import com.dalravik.converter.App;
import com.dalravik.converter.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad settings of the running app (imported as ad.AdConfig and config.AdConfig). LauncherActivity
 * fills them from the server's config; the per-store configs hold the splash ad code of each store.
 */
public class AdConfig {

    public static boolean initialized;
    public static boolean adClosed;
    public static boolean showAd = true;
    public static int meizuFlag;
    public static int baiduFlag;
    public static int vacation;
    public static int adShowCount;
    public static int adClickCount;

    /** "1" asks LauncherActivity for the app's whole config (key = package name). */
    private static final String CONFIG_KEY = "1";

    private static String appName;
    private static final Map<String, String> storeConfigs = new HashMap<>();

    public static String getConfigKey() {
        return CONFIG_KEY;
    }

    /** The splash ad code of the store this build is for (R.string.channel), or null. */
    public static String getSplashCodeId() {
        return storeConfigs.get(App.getContext().getString(R.string.channel));
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setHuaweiConfig(String config) {
        storeConfigs.put("huawei", config);
    }

    public static void setVivoConfig(String config) {
        storeConfigs.put("vivo", config);
    }

    public static void setXiaomiConfig(String config) {
        storeConfigs.put("xiaomi", config);
    }

    public static void setOppoConfig(String config) {
        storeConfigs.put("oppo", config);
    }
}
