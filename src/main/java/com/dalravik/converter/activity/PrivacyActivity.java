/*
 * Shows a bundled HTML page in a WebView chosen by the "type" intent extra. After each page
 * finishes loading, it calls page JavaScript functions to fill in the company name, app name and
 * QQ number from resources and AppConstants. Callers start it through PrivacyActivity.launch or
 * Companion.launch, which put the type into the intent. The WebViewClient is set before loadUrl,
 * so the first load already triggers those calls.
 */
package com.dalravik.converter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.AppConstants;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 显示隐私政策/使用条款的页面，支持多个类型展示。
 */
public final class PrivacyActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);

    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    private static final void onBackClick(PrivacyActivity activity, View it) {
        activity.finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(PrivacyActivity.this, view));
        // A missing extra reads as 0, so a start that carries no type shows the privacy policy.
        int type = getIntent().getIntExtra("type", 0);

        WebView webView = (WebView) findViewCached(ViewIds.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on because the evaluateJavascript calls in onPageFinished need it
        // to run.
        webSettings.setJavaScriptEnabled(true);

        ((WebView) findViewCached(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((WebView) findViewCached(ViewIds.webView))
                        .evaluateJavascript(
                                "setCompany('" + getString(R.string.companyname) + "')", it -> {});
                ((WebView) findViewCached(ViewIds.webView))
                        .evaluateJavascript(
                                "textModify('" + getString(R.string.app_name) + "')", it -> {});

                ((WebView) findViewCached(ViewIds.webView))
                        .evaluateJavascript(
                                "setQQ('" + AppConstants.QQ + "')", it -> {});
                // Only the purchase notes page, type 2, also gets the VIP content text and a
                // second QQ call through setqq.
                if (type == 2) {
                    ((WebView) findViewCached(ViewIds.webView))
                            .evaluateJavascript(
                                    "setVipContent('音频格式转换，视频格式转换，音频编辑，视频编辑')",
                                    it -> {});
                    ((WebView) findViewCached(ViewIds.webView))
                            .evaluateJavascript(
                                    "setqq('" + AppConstants.QQ + "')", it -> {});
                }
            }
        });

        // Type 0 picks the privacy policy and type 2 the purchase notes; any other value, 1
        // included, reaches default and loads the user agreement.
        switch (type) {
            case 0:// 隐私政策
                ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("隐私政策");
                ((WebView) findViewCached(ViewIds.webView))
                        .loadUrl("file:///android_asset/privacy_policy.html");
                break;
            default:// 用户协议
                ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("用户协议");
                ((WebView) findViewCached(ViewIds.webView))
                        .loadUrl("file:///android_asset/user_agreement.html");
                break;
            case 2: // 购买须知
                ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("购买须知");
                ((WebView) findViewCached(ViewIds.webView))
                        .loadUrl("file:///android_asset/vip.html");
                break;
        }
    }

    /**
     * Same lazy id-to-View cache as the other screens; a null lookup is returned without being
     * stored.
     */
    public View findViewCached(int id) {
        View view = views.get(id);
        if (view == null) {
            View v = findViewById(id);
            if (v == null) {
                return null;
            } else {
                view = v;
                views.put(id, v);
            }
        }
        return view;
    }

    /** 外部调用入口 */
    public static final void launch(Context context, int type) {
        Companion.launch(context, type);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor; this is what creates the static Companion
         * instance.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context makes launch do nothing; otherwise type goes into the "type" extra that
         * initViews reads.
         */
        public final void launch(Context context, int type) {
            if (context != null) {
                AnkoInternals.internalStartActivity(
                        context,
                        PrivacyActivity.class,
                        new Pair[] {new Pair("type", type)}
                );
            }
        }
    }
}
