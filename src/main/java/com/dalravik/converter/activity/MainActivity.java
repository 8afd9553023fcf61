/*
 * Acts as the home screen: it sets up ads once, titles the top bar with a settings button that
 * opens MineActivity, and wires eleven feature buttons. Each button opens PickerMediaActivity with
 * a callback. When the picker returns the chosen entries as an ArrayList, a matching open method
 * starts the feature activity and hands over either the whole list or its first entry as an intent
 * extra. Every setup step looks views up through findViewCached, and the ad resources attached
 * here are released in onDestroy.
 */
package com.dalravik.converter.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.ad.AdConfig;
import com.dalravik.converter.ad.AdManager;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 主界面，音视频功能入口页
 */
public final class MainActivity extends BaseActivity {

    /**
     * Cache from view id to the View found for it, filled lazily by findViewCached. Keys are only
     * ever added, never removed, so each entry lives as long as this activity instance.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Sets the fade transition for the switch into this screen; it runs first in initViews,
        // before any view is touched.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // 初始化广告
        initAds();

        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("音视格式转换");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.home_seting, R.id.top_bar_left_image).setOnClickListener(v -> {
            openMineActivity(MainActivity.this, v);
        });

        // 绑定功能按钮点击事件
        bindFeatureButtons();
    }

    private void initAds() {
        // Returns at once when AdConfig.initialized is set, so no attach, container setup or load
        // happens in that case.
        if (AdConfig.initialized) {
            return;
        }

        AdManager adManager = AdManager.getInstance();
        adManager.attach(this);
        adManager.setEnabled(false);
        AdManager.getInstance().attach(this);
        // The container comes from the shared view cache; if activity_main has no adContainer,
        // findViewCached returns null and that null is what gets passed.
        AdManager.getInstance().setContainer((FrameLayout) findViewCached(ViewIds.adContainer));
        load();
    }

    /**
     * Settings button handler: the View argument is ignored, and the empty Pair array means
     * MineActivity starts with no extras.
     */
    private static final void openMineActivity(MainActivity activity, View it) {
        AnkoInternals.internalStartActivity(activity, MineActivity.class, new Pair[]{});
    }

    /**
     * 绑定所有功能按钮的点击事件
     */
    private void bindFeatureButtons() {
        // 音频格式转换
        findViewCached(ViewIds.btnAudioFormat).setOnClickListener(v -> startYpgszhPicker(MainActivity.this, v));

        // 视频格式转换
        findViewCached(ViewIds.btnVideoFormat).setOnClickListener(v -> startSpgszhPicker(MainActivity.this, v));

        // 音频裁剪
        findViewCached(ViewIds.btnAudioCut).setOnClickListener(v -> startYpcjPicker(MainActivity.this, v));
        // 音频拼接
        findViewCached(ViewIds.btnAudioJoin).setOnClickListener(v -> startYppjPicker(MainActivity.this, v));
        // 音频混合
        findViewCached(ViewIds.btnAudioMix).setOnClickListener(v -> startYphhPicker(MainActivity.this, v));
        // 音频变速
        findViewCached(ViewIds.btnAudioSpeed).setOnClickListener(v -> startYpspeedPicker(MainActivity.this, v));

        // 视频大小剪切
        findViewCached(ViewIds.btnVideoCrop).setOnClickListener(v -> startVediosizecutPicker(MainActivity.this, v));
        // 视频剪切
        findViewCached(ViewIds.btnVideoCut).setOnClickListener(v -> startVedioCutPicker(MainActivity.this, v));
        // 视频变速
        findViewCached(ViewIds.btnVideoSpeed).setOnClickListener(v -> startSpspeedPicker(MainActivity.this, v));

        // 视频转Gif
        findViewCached(ViewIds.btnVideoToGif).setOnClickListener(v -> startGifPicker(MainActivity.this, v));

        // 视频音频提取
        findViewCached(ViewIds.btnExtractAudio).setOnClickListener(v -> startSpyptqPicker(MainActivity.this, v));
    }

    /** 音频混合 */
    private static final void startYphhPicker(MainActivity activity, View v) {
        // Mixing and joining both pass 2, 2 where the single-file pickers pass 1, 1, and their
        // callbacks forward the whole picked list rather than its first entry.
        PickerMediaActivity.Companion.launch(activity.context, 3, 2, 2,
                it -> openYphh(activity, it));
    }

    /**
     * Hands the full picked list to YphhActivity under the "models" key, so the receiver reads a
     * list, not a single MediaModel.
     */
    private static final void openYphh(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity, YphhActivity.class,
                new Pair[]{new Pair("models", models)});
    }

    /** 音频变速 */
    private static final void startYpspeedPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 3, 1, 1,
                it -> openYpspeed(activity, it));
    }

    private static final void openYpspeed(MainActivity activity, ArrayList models) {
        // Only the first picked entry is passed on, as the "filePath" AudioSpeedActivity reads. An
        // empty list would throw IndexOutOfBoundsException here.
        AnkoInternals.internalStartActivity(
                activity, com.frank.ffmpeg.activity.AudioSpeedActivity.class,
                new Pair[]{new Pair("filePath", ((MediaModel) models.get(0)).getPath())});
    }

    /** 视频大小剪切 */
    private static final void startVediosizecutPicker(MainActivity activity, View v) {
        // Uses the same picker arguments as the other single-video features; openVediosizecut runs
        // only once the picker delivers its list.
        PickerMediaActivity.Companion.launch(activity.context, 2, 1, 1,
                it -> openVediosizecut(activity, it));
    }

    /**
     * VediosizecutActivity serves two features. This call sends istogif false with the crop title,
     * while openGifConverter sends the same model with istogif true and a GIF title, so the extras
     * alone choose the mode.
     */
    private static final void openVediosizecut(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity,
                VediosizecutActivity.class,
                new Pair[]{
                        new Pair("model", models.get(0)),
                        new Pair("istogif", false),
                        new Pair("title", "视频剪切")
                });
    }

    /** 视频剪切 */
    private static final void startVedioCutPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 2, 1, 1,
                it -> openVedioCut(activity, it));
    }

    /**
     * Passes only the first picked entry as "model"; with an empty list, models.get(0) throws
     * IndexOutOfBoundsException before any activity starts.
     */
    private static final void openVedioCut(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity, VedioCutActivity.class,
                new Pair[]{new Pair("model", models.get(0))});
    }

    /** 视频变速 */
    private static final void startSpspeedPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 2, 1, 1,
                it -> openSpspeed(activity, it));
    }

    /**
     * Same single-entry hand-off as openVedioCut under the same "model" key, so SpspeedActivity
     * receives one picked entry.
     */
    private static final void openSpspeed(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity, SpspeedActivity.class,
                new Pair[]{new Pair("model", models.get(0))});
    }

    /** 音频格式转换 */
    private static final void startYpgszhPicker(MainActivity activity, View v) {
        // Uses launchWithDefaultMin rather than launch. The whole list is passed on as "paths".
        PickerMediaActivity.Companion.launchWithDefaultMin(activity.context, 3, 1,
                it -> openYpgszh(activity, it));
    }

    /**
     * Unlike the single-model features, the whole list goes out under "paths", matching openSpgszh
     * for video.
     */
    private static final void openYpgszh(MainActivity activity, ArrayList paths) {
        AnkoInternals.internalStartActivity(
                activity, YpgszhActivity.class,
                new Pair[]{new Pair("paths", paths)});
    }

    /** 视频转 Gif */
    private static final void startGifPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 2, 1, 1,
                it -> openGifConverter(activity, it));
    }

    /**
     * Differs from openVediosizecut only in the istogif and title extras: here istogif is true and
     * the title is "转Gif", there they are false and "视频剪切".
     */
    private static final void openGifConverter(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity,
                VediosizecutActivity.class,
                new Pair[]{
                        new Pair("model", models.get(0)),
                        new Pair("istogif", true),
                        new Pair("title", "转Gif")
                });
    }

    /** 视频音频提取 */
    private static final void startSpyptqPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 2, 1, 1,
                it -> openSpyptq(activity, it));
    }

    /**
     * Sends the first picked entry as "model" together with istogif set to true.
     */
    private static final void openSpyptq(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity,
                SpyptqActivity.class,
                new Pair[]{
                        new Pair("model", models.get(0)),
                        new Pair("istogif", true)
                });
    }

    /** 视频格式转换 */
    private static final void startSpgszhPicker(MainActivity activity, View v) {
        // Video counterpart of startYpgszhPicker: the same launchWithDefaultMin call with 2 in
        // place of 3, and the full list is forwarded.
        PickerMediaActivity.Companion.launchWithDefaultMin(activity.context, 2, 1,
                it -> openSpgszh(activity, it));
    }

    private static final void openSpgszh(MainActivity activity, ArrayList paths) {
        AnkoInternals.internalStartActivity(
                activity, SpgszhActivity.class,
                new Pair[]{new Pair("paths", paths)});
    }

    /** 音频裁剪 */
    private static final void startYpcjPicker(MainActivity activity, View v) {
        // Picked with launchWithDefaultMin like format conversion, but only the first entry is passed on, as
        // "model".
        PickerMediaActivity.Companion.launchWithDefaultMin(activity.context, 3, 1,
                it -> openYpcj(activity, it));
    }

    /**
     * Only the first picked entry reaches YpcjActivity, so any further entries the picker allowed
     * are dropped here.
     */
    private static final void openYpcj(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity, YpcjActivity.class,
                new Pair[]{new Pair("model", models.get(0))});
    }

    /** 音频拼接 */
    private static final void startYppjPicker(MainActivity activity, View v) {
        PickerMediaActivity.Companion.launch(activity.context, 3, 2, 2,
                it -> openYppj(activity, it));
    }

    /**
     * Joining mirrors mixing: the full list goes to YppjActivity under "models".
     */
    private static final void openYppj(MainActivity activity, ArrayList models) {
        AnkoInternals.internalStartActivity(
                activity, YppjActivity.class,
                new Pair[]{new Pair("models", models)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AdManager singleton after the base teardown. This also runs when initAds
        // returned early, so release happens whether or not this instance attached.
        AdManager.getInstance().release();
    }

    /**
     * Looks the id up in views first and calls findViewById only on a miss, so the repeated calls
     * in initViews cost one hierarchy search per id.
     */
    public View findViewCached(int id) {
        View view = views.get(id);
        if (view == null) {
            View v = findViewById(id);
            // A missing view is returned as null and not stored, so the next call for that id
            // searches the hierarchy again.
            if (v == null) {
                return null;
            } else {
                view = v;
                views.put(id, v);
            }
        }
        return view;
    }

}
