/*
 * Startup screen that fetches remote configuration, decides whether ads are shown, and then shows
 * a splash ad or opens MainActivity. initViews picks one of two config queries; each retries
 * through the shared retryCount and, on any response or after the third failed request, calls
 * scheduleSplash. scheduleSplash waits one second and runs initAdAndSplash, which initialises the
 * ad SDK if needed and loads the splash ad, or goes straight to gotoMain. Results land in static
 * fields of AdConfig and AdTimer that the later steps read, and the ad error, timeout, skip and
 * end paths all call gotoMain.
 */
package com.dalravik.converter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.dalravik.converter.ad.AdConfig;
import com.dalravik.converter.ad.AdSdkManager;
import com.dalravik.converter.ad.AdTimer;
import com.dalravik.converter.ad.ScreenUtils;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.AppConstants;
import com.dalravik.converter.util.UserManager;
import com.dalravik.converter.loginAndVip.model.AdConfigModel;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {


    /**
     * Filled by LauncherActivity_ViewBinding; onSplashAdLoad still checks it for null before
     * adding the ad view.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;


    /**
     * Request counter shared by queryAdConfig and fetchAppConfig: starting at 1, the first and
     * second errors bump it to 2 and 3 and retry, and the third error (3 > 2) gives up and calls
     * scheduleSplash, so at most three requests are made.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks for an ad only four fifths of the screen height.
     */
    private boolean shrinkSplash = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Starts MainActivity and finishes the launcher, so back from main does not return here;
     * several ad callbacks lead here.
     */
    private void gotoMain() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    private void queryAdConfig() {
        // Queries the remote config under AdConfig.getConfigKey(); RxLife.toMain delivers the
        // callbacks on the main thread and ties the subscription to this activity's lifecycle.
        RxHttpFormParam postRequest = RxHttp.postForm("api/queryConfigByKey");
        postRequest.add("key", AdConfig.getConfigKey());
        postRequest.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onError(Throwable e) {
                // After two retries the flow moves on with whatever AdConfig already holds.
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    retryCount++;
                    queryAdConfig();
                }
            }

            @Override
            public void onNext(AdConfigModel adConfigModel) {

                // Only code 200 with a non-null obj map applies the detailed rules; any other
                // reply sets adClosed from closeAd alone.
                if (adConfigModel.getCode() == 200) {
                    Map<String, String> configs = adConfigModel.getObj();
                    if (configs != null) {
                        //configs非空说明 有配置项
                        String status = configs.get("status");
                        // Status "0" together with this channel's entry equal to "1.7" (case
                        // ignored) closes ads outright. Example: channel "oppo", status "0", oppo
                        // entry "1.7" gives adClosed true.
                        if ("0".equals(status) && "1.7".equalsIgnoreCase(configs.get(getString(R.string.channel)))) {
                            AdConfig.adClosed = true;
                        } else {
                            String channel = getString(R.string.channel);
                            // closeAd -1 lets the per-channel entry decide; any other closeAd
                            // value is used directly only on the huawei and vivo channels, while
                            // other channels still compare their entry with "1.7".
                            if (adConfigModel.getCloseAd() == -1) {
                                AdConfig.adClosed = ("1.7".equalsIgnoreCase(configs.get(getString(R.string.channel))));
                            } else {
                                if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                    AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);
                                } else {
                                    AdConfig.adClosed = ("1.7".equalsIgnoreCase(configs.get(getString(R.string.channel))));
                                }
                            }
                        }


                        // Optional integer flags: a missing or empty value keeps the previous
                        // AdConfig value, and a non-numeric one is logged and likewise ignored.
                        String meizu = configs.get("meizu");
                        if (!TextUtils.isEmpty(meizu)) {
                            try {
                                AdConfig.meizuFlag = Integer.parseInt(meizu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String baidu = configs.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdConfig.baiduFlag = Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Vacation maps to the ad timer interval: 0 to 120000 ms, 1 to 60000 ms, 2
                        // to 30000 ms, and any other value leaves AdTimer.interval as it was.
                        // Status "0" forces 120000 ms and vacation 0, which also makes
                        // loadSplashAd use download type 1.
                        AdConfig.vacation = adConfigModel.getVacation();
                        if (TextUtils.equals(status, "0")) {
                            AdTimer.interval = 120000L;
                            AdConfig.vacation = 0;
                        } else {
                            if (AdConfig.vacation == 0) {
                                AdTimer.interval = 120000L;
                            } else if (AdConfig.vacation == 1) {
                                AdTimer.interval = 60000L;
                            } else if (AdConfig.vacation == 2) {
                                AdTimer.interval = 30000L;
                            }
                        }

                    } else {

                        // No config map: only the server's closeAd flag counts, 1 meaning closed.
                        AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);
                    }
                } else {

                    AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);
                }
                // Runs after every reply, successful or not, so the launcher moves on once any
                // response arrives.
                scheduleSplash();

            }

            @Override
            public void onComplete() {
            }

        });

    }

    /**
     * Initialises the analytics SDK with the channel string resource and automatic page
     * collection; called only when ads are enabled.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Reached from scheduleSplash once config is settled. With ads closed it goes straight to
     * main; otherwise it loads the splash ad, initialising the ad SDK first when it is not yet
     * ready.
     */
    private void initAdAndSplash() {
        if (!AdConfig.adClosed) {
            initUmeng();

            Log.i("广告TAG", "开始初始化");

            //step1:初始化sdk
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // Init failure sets adClosed, so later checks of that flag treat ads as
                        // off, and skips the splash.
                        AdConfig.adClosed = true;
                        gotoMain();
                    }
                });
            }
        } else {
            gotoMain();
        }
    }



    /**
     * Builds the ad request sized to the full real screen, in dp for express ads and in pixels for
     * image ads, and shows the result in mSplashContainer.
     */
    private void loadSplashAd() {
        //step2:创建TTAdNative对象，用于调用广告请求接口
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        int imgeWidth = ScreenUtils.getScreenWidthPx(this);


        int imgeHeight = ScreenUtils.getScreenHeightPx(this);
        float expressViewHeight = ScreenUtils.pxToDp(this, imgeHeight);

        // Example: a 2400 px high screen requests 1920 px; the dp height is scaled by the same
        // four fifths.
        if (shrinkSplash) {
            expressViewHeight = (expressViewHeight * 4) / 5.0f;
            imgeHeight = (int) ((imgeHeight * 4) / 5.0f);
        }

        // Download type is 0 only when vacation is 2 and 1 otherwise. The trailing 3000 passed to
        // loadSplashAd is the SDK's load timeout in milliseconds, after which onTimeout is called.
        TTAdNative mTTAdNative = AdSdkManager.getAdManager().createAdNative(this);
        //step3:创建广告请求参数AdSlot

        AdSlot adSlot = new AdSlot.Builder()

                .setCodeId(AdConfig.getSplashCodeId())  // 开屏广告位id
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imgeWidth, imgeHeight)
                .setDownloadType(AdConfig.vacation == 2 ? 0 : 1)


                .build();


        //step4:请求广告，对请求回调的广告作渲染处理

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                gotoMain();

            }

            @Override
            public void onTimeout() {
                gotoMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                //广告渲染
                if (ad == null) {
                    // A null ad returns here without navigating anywhere.
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is attached only while the activity is alive and the container is
                // bound; otherwise the flow moves straight on to main.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // With ads closed the ad still shows, but neither the container nor the ad
                    // view accepts clicks.
                    if (AdConfig.adClosed) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    gotoMain();

                }


                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    // Skipping or the ad's countdown running out are the normal exits from a shown
                    // splash.
                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        gotoMain();

                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        gotoMain();

                    }
                });


                // The download listener is attached only for interaction type 4, and it only
                // records in active that a download has started.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean active = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!active) {
                                active = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }


            }
        }, 3000);

    }

    /**
     * Used when the config key is "1" or no splash id is known; it queries the fixed key
     * "com.dalravik.converter".
     */
    private void fetchAppConfig() {
        // Same request, main-thread delivery and retry pattern as queryAdConfig, sharing its
        // retryCount.
        RxHttpFormParam postRequest = RxHttp.postForm("api/queryConfigByKey");
        postRequest.add("key", "com.dalravik.converter");
        postRequest.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {

            @Override
            public void onError(Throwable e) {
                if (retryCount > 2) {
                    scheduleSplash();
                } else {
                    retryCount++;
                    fetchAppConfig();
                }
            }

            @Override
            public void onNext(AdConfigModel adConfigModel) {
                if (adConfigModel.getCode() == 200) {
                    Map<String, String> configs = adConfigModel.getObj();
                    if (configs != null) {
                        // App name and per-vendor configs are stored as raw strings, null when a
                        // key is absent from the map.
                        AdConfig.setAppName(configs.get("appName"));
                        AdConfig.setHuaweiConfig(configs.get("huawei"));
                        AdConfig.setVivoConfig(configs.get("vivo"));
                        AdConfig.setXiaomiConfig(configs.get("xiaomi"));
                        AdConfig.setOppoConfig(configs.get("oppo"));

                        String channel = getString(R.string.channel);
                        // Same closeAd rules as queryAdConfig but without its status "0" shortcut,
                        // so here status affects only the timer.
                        if (adConfigModel.getCloseAd() == -1) {
                            AdConfig.adClosed = ("1.7".equalsIgnoreCase(configs.get(getString(R.string.channel))));
                        } else {
                            if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);
                            } else {
                                AdConfig.adClosed = ("1.7".equalsIgnoreCase(configs.get(getString(R.string.channel))));
                            }

                        }




                        AdConfig.vacation = adConfigModel.getVacation();

                        // Same vacation-to-interval mapping as queryAdConfig, with status "0"
                        // forcing 120000 ms and vacation 0.
                        if (TextUtils.equals(configs.get("status"), "0")) {
                            AdTimer.interval = 120000L;
                            AdConfig.vacation = 0;
                        } else {
                            if (AdConfig.vacation == 0) {
                                AdTimer.interval = 120000L;
                            } else if (AdConfig.vacation == 1) {
                                AdTimer.interval = 60000L;
                            } else if (AdConfig.vacation == 2) {
                                AdTimer.interval = 30000L;
                            }
                        }


                        String meizu = configs.get("meizu");
                        if (!TextUtils.isEmpty(meizu)) {
                            try {
                                AdConfig.meizuFlag = Integer.parseInt(meizu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String baidu = configs.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdConfig.baiduFlag = Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);
                    }

                } else {

                    AdConfig.adClosed = (adConfigModel.getCloseAd() == 1);

                }
                // As in queryAdConfig, every reply ends in scheduleSplash.
                scheduleSplash();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 进行下一步逻辑处理， 显示广告SplashAd 或者 跳转进入MainActivity
     */


    private void scheduleSplash() {
        // No splash id means there is nothing to load, so ads are forced off and initAdAndSplash
        // will go straight to main.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adClosed = true;
        }
        // Runs after a one-second delay on the main looper, so the ad UI work stays on the main
        // thread, unless the user has left the launcher by then.
        new Handler(getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) initAdAndSplash();
        }, 1000);
    }


    @Override
    protected void initViews() {

        // When this launch only brought an existing task forward, the launcher closes at once
        // instead of repeating startup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }


        // Ad show and click counters restart at zero on each launch, before constants and the
        // saved user are loaded.
        AdConfig.adShowCount = 0;
        AdConfig.adClickCount = 0;
        AppConstants.init();
        UserManager.getInstance().load();
        // Config key "1" or an empty splash id selects the fixed-key query, which also fills app
        // name and vendor configs; otherwise the ad config is queried under the configured key.
        if ("1".equals(AdConfig.getConfigKey()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            fetchAppConfig();
        } else {
            queryAdConfig();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the switch to main happen without a transition.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Detaches the ad view before teardown so the container no longer holds it.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();

    }


}
