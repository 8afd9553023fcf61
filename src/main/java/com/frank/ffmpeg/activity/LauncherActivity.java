/*
 * Splash screen. It runs full screen, initializes the ad SDK and downloads a JSON config. Settings
 * from the entry that matches the app's channel are written into AppConfig. One second after the
 * config is handled, or after repeated failures, it opens AudioSourceActivity and closes itself.
 */
package com.frank.ffmpeg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.frank.ffmpeg.ad.AdSdkHelper;
import com.frank.ffmpeg.ad.AppConfig;
import com.rxjava.rxlife.RxLife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {

    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    private int retryCount = 1;

    private final Handler jumpHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so both calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    void onFilePicked(String path) {

    }

    @Override
    void onViewClick(View view) {
       
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the splash disappear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initViews() {
        AdSdkHelper.init(this);
        // When the intent only brings an existing task to the front, the splash closes without
        // loading the config or moving on.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        requestConfig();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_launcher;
    }

    private void goToMain() {
        Intent intent = new Intent(context, AudioSourceActivity.class);
        startActivity(intent);
        finish();
    }

    private void requestConfig() {
        String url = "https://config.example/adConfig.json?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=36001611404859&Signature=YOUR_SIGNATURE";
        // RxLife.toMain delivers the result on the main thread and ties the request to this
        // activity's lifecycle.
        RxHttp.get(url).asClass(String.class)
                .to(RxLife.toMain(this))
                .subscribe(result -> parseConfig(result), error -> onConfigError(error));
    }

    private void parseConfig(String result) throws Throwable {
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(result, JsonObject.class);
            for (JsonElement data : json.getAsJsonArray("data")) {
                JsonObject item = data.getAsJsonObject();
                // Only entries that carry both a key and this app's channel field are considered,
                // and the first key that matches the channel ignoring case wins.
                if (item.has("key") && item.has(getString(R.string.channel))) {
                    String channel = AppConfig.getChannel(context);
                    String key = item.get("key").getAsString();
                    if (channel.equalsIgnoreCase(key)) {
                        String channelValue = item.get(getString(R.string.channel)).getAsString();
                        // A channel value of exactly "1.0" turns on review mode, which fixes both
                        // counts. Any other value lets the entry's own counts, when present,
                        // override the current ones.
                        AppConfig.reviewMode = "1.0".equals(channelValue);
                        if (AppConfig.reviewMode) {
                            AppConfig.videoCount = 5;
                            AppConfig.dialogCount = 10;
                        } else {
                            if (item.has("videoCount")) AppConfig.videoCount = item.get("videoCount").getAsInt();
                            if (item.has("dialogCount")) AppConfig.dialogCount = item.get("dialogCount").getAsInt();
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The jump is scheduled even when parsing throws, so a bad config still leads to the
            // main screen.
            scheduleJump();
        }
    }

    private void onConfigError(Throwable error) throws Throwable {
        // retryCount starts at 1, so errors 1 to 3 each retry, and the fourth error schedules the
        // jump.
        if (retryCount > 3) {
            scheduleJump();
        } else {
            requestConfig();
        }
        retryCount++;
    }

    private void jumpToMain() {
        goToMain();
    }

    private void scheduleJump() {
        // Posted on jumpHandler so that onDestroy can cancel a pending jump.
        jumpHandler.postDelayed(() -> jumpToMain(), 1000);
    }

    @Override
    protected void onDestroy() {
        if (mSplashContainer != null) mSplashContainer.removeAllViews();
        // Removes a pending delayed jump so that it cannot start the main screen after this
        // activity is gone.
        jumpHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
