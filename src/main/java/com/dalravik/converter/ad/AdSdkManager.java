package com.dalravik.converter.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dalravik.converter.App;

/**
 * The ad SDK (Pangle) for com.dalravik.converter, and the user's personalised-recommendation
 * switch (kept in preferences, on until the user turns it off).
 */
public class AdSdkManager {

    private static final String PREFS = "ad_sdk";
    private static final String KEY_RECOMMEND = "recommend_enabled";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRecommendEnabled() {
        return prefs().getBoolean(KEY_RECOMMEND, true);
    }

    public static void setRecommendEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_RECOMMEND, enabled).apply();
    }

    /** Initialises the SDK with the app context and reports the outcome to the callback. */
    public static void init(TTAdSdk.InitCallback callback) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .build();
        TTAdSdk.init(App.getContext(), config);
        if (TTAdSdk.isInitSuccess()) {
            callback.success();
        } else {
            callback.fail(-1, "init failed");
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
