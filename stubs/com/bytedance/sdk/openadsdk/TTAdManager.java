// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): the ad manager that makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public TTAdManager setDirectDownloadNetworkType(int... networkTypes) {
        return this;
    }
}
