package com.frank.ffmpeg.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.frank.ffmpeg.ad.AdSdkHelper;
import com.frank.ffmpeg.ad.AppConfig;

/**
 * Base of the com.frank.ffmpeg screens: shows getLayoutId(), binds its views with ButterKnife,
 * then calls initViews(). Clicks registered through setClickListeners go to onViewClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    abstract int getLayoutId();

    protected abstract void initViews();

    abstract void onViewClick(View v);

    abstract void onFilePicked(String path);

    /**
     * Runs when the ad opened by showAdDialog is closed.
     */
    protected void onAdClosed() {
    }

    void setClickListeners(int... ids) {
        for (int id : ids) {
            requireView(id).setOnClickListener(this::onViewClick);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends View> T requireView(int id) {
        View view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view with id " + getResources().getResourceName(id));
        }
        return (T) view;
    }

    View findView(int id) {
        return findViewById(id);
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * These screens draw their own title row, so any action bar is hidden.
     */
    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Asks the ad SDK for an ad and shows it in a dialog when one loads; onAdClosed runs when it
     * is skipped or runs out. Without an ad nothing happens.
     */
    void showAdDialog() {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppConfig.getDialogCodeId()).build();
        AdSdkHelper.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null || ad.getSplashView() == null || isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(BaseActivity.this);
                dialog.setContentView(ad.getSplashView());
                dialog.setOnDismissListener(d -> onAdClosed());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdTimeOver() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }, 3000);
    }
}
