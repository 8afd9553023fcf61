/*
 * Application entry that stores itself in a static field, then starts the HTTP client, LitePal
 * database, ad SDK, crash reporting, QMUI swipe-back and Umeng analytics in onCreate.
 * getAppContext and getInstance both return that stored instance, so they give null before
 * onCreate runs.
 */
package com.frank.ffmpeg;

import android.app.Application;
import android.content.Context;

import com.dalravik.converter.R;
import com.frank.ffmpeg.ad.AdSdkHelper;
import com.frank.ffmpeg.g.RxHttpInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

public class FFmpegApplication extends Application {

    private static FFmpegApplication appInstance;

    public static Context getAppContext() {
        return appInstance;
    }

    public static FFmpegApplication getInstance() {
        return appInstance;
    }

    public String getAudioDir(){
        // Returns the app-specific external directory named audio with a trailing slash, so
        // callers append a bare file name.
        return getExternalFilesDir("audio").getPath()+"/";
    }

    private void initUmeng(){
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls, so anything they reach through getInstance or
        // getAppContext gets a non-null value.
        appInstance = this;
        RxHttpInitializer.init(this);
        LitePal.initialize(this);
        AdSdkHelper.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        QMUISwipeBackActivityManager.init(this);
        initUmeng();
    }
}
