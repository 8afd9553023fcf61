// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): the ad loader. No ad is ever available: every
// request answers onError with NO_AD.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

    /** Error code of a request that finds no ad. */
    public static final int NO_AD = 20001;

    TTAdNative() {
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(NO_AD, "no ad available");
    }
}
