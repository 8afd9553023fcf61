// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): the SDK entry.
// init always succeeds; the ad manager it gives never has an ad to show.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static boolean isInitSuccess() {
        return adManager != null;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
