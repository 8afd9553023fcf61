/*
 * Initializes the ad SDK from AppConfig's app id and hands out its TTAdManager. A static
 * initialized flag turns repeat init calls into no-ops. The same flag makes getAdManager throw a
 * RuntimeException until init has run.
 */
package com.frank.ffmpeg.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 *穿山甲 SDK 帮助类
 */

public class AdSdkHelper {

    private static boolean initialized = false;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(AppConfig.getAppId(context))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        TTAdManager ttAdManager = TTAdSdk.getAdManager();

        // When AppConfig.debug is false, each getAdManager call sets the allowed direct-download
        // network types before returning the manager.
        if (!AppConfig.debug) {
            // 设置允许直接下载的网络类型
            ttAdManager.setDirectDownloadNetworkType(4, 5, 3);
        }

        return ttAdManager;
    }

    public static void init(Context context) {
        initSdk(context);
    }
}
