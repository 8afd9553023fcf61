/*
 * Lazily created singleton holding a TTAdNative built from the application context, plus an
 * activity set through chained setActivity calls. refresh posts a new AdRefreshEvent on the
 * default EventBus for its subscribers.
 */
package com.frank.ffmpeg.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.frank.ffmpeg.FFmpegApplication;

import org.greenrobot.eventbus.EventBus;

public class AdNativeLoader {

    private Activity activity;
    private static AdNativeLoader instance;
    private TTAdNative adNative = null;

    private AdNativeLoader() {
        adNative = AdSdkHelper.getAdManager()
                .createAdNative(FFmpegApplication.getAppContext());
    }

    private void postEvent() {
        AdRefreshEvent event = new AdRefreshEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * getAdManager throws until the SDK is initialized, so this must run after AdSdkHelper.init,
     * which FFmpegApplication.onCreate calls.
     */
    public static AdNativeLoader getInstance() {
        if (instance == null) {
            instance = new AdNativeLoader();
        }

        // Rebuilds adNative when an existing instance holds null.
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager()
                    .createAdNative(FFmpegApplication.getAppContext());
        }
        return instance;
    }

    public void refresh() {
        postEvent();
    }


    public AdNativeLoader setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}
