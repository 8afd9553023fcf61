/*
 * Shows a GIF whose file path arrives in the "gifpath" intent extra and lets the user save or
 * share it. initViews reads the path once, loads it with Glide into the image view, and captures
 * the same path in the save and share handlers, so all three act on one file. Views come from
 * getViewById, which caches each found view in views.
 */
package com.dalravik.converter.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.FileOpener;
import com.dalravik.converter.util.FileUtils;
import com.dalravik.converter.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GifviewActivity extends BaseActivity {
    public Map<Integer, View> views = new LinkedHashMap<>();

    private static final void onBackClicked(GifviewActivity activity, View it) {
        activity.finish();
    }

    /**
     * Saves through FileOpener and then shows a success toast; the toast depends only on save
     * returning without throwing, no result is checked.
     */
    private static final void onSaveClicked(GifviewActivity activity, String gifpath, View it) {
        FileOpener.save(activity.mActivity, gifpath);

        ToastUtils.INSTANCE.show("保存成功");
    }

    /**
     * Hands the same path to FileUtils.share with the activity as context.
     */
    private static final void onShareClicked(GifviewActivity activity, String gifpath, View it) {
        FileUtils.share(activity.mActivity, gifpath);
    }

    @Override
    protected void initViews() {
        // May be null when the extra is absent; it is final so the click lambdas can capture it.
        final String gifpath = getIntent().getStringExtra("gifpath");

        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).setTitle("转Gif");
        Log.i("88999", "init: " + gifpath);
        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener((v) -> onBackClicked(GifviewActivity.this, v));
        // Glide.with(this) ties the load to this activity's lifecycle, and asGif decodes the file
        // as an animated GifDrawable.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(this).asGif();

        // load the GIF from the given path
        requestBuilder.load(gifpath);
        // into starts the request and displays the result in the GIF image view.
        requestBuilder.into((ImageView) getViewById(ViewIds.ivGif));


        ((QMUIAlphaImageButton) getViewById(ViewIds.btnSave)).setOnClickListener((v) -> onSaveClicked(GifviewActivity.this, gifpath, v));
        ((QMUIAlphaImageButton) getViewById(ViewIds.btnShare)).setOnClickListener((v) -> onShareClicked(GifviewActivity.this, gifpath, v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gifview;
    }

    // Cached findViewById lookup
    public View getViewById(int objectId) {
        Map<Integer, View> map = views;
        View view = map.get(objectId);
        if (view == null) {
            view = findViewById(objectId);
            if (view == null)
                return null;
            map.put(objectId, view);
        }
        return view;
    }

}
