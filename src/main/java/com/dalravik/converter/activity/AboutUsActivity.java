/*
 * Shows the about screen: a title bar with a back button plus fixed version, support contact and
 * working-hours text. initViews finds each view through getViewById, which caches every found view
 * in views, so repeated lookups of the top bar skip findViewById.
 */
package com.dalravik.converter.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.util.AppConstants;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Cache from view id to found view, filled lazily by getViewById and kept for the activity's
     * life.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    /**
     * Back in the title bar behaves like the system back key rather than calling finish directly.
     */
    private static final void onBackClicked(AboutUsActivity activity, View it) {
        activity.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener((v) -> onBackClicked(AboutUsActivity.this, v));
        ((TextView) getViewById(ViewIds.tvVersion)).setText("V1.7");
        ((TextView) getViewById(ViewIds.tvServiceQq)).setText("客服QQ: " + AppConstants.SERVICE_QQ);
        ((TextView) getViewById(ViewIds.tvTips)).setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
                "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    // Cached findViewById lookup
    public View getViewById(int objectId) {
        Map<Integer, View> map = views;
        View view = map.get(objectId);
        // Only found views are cached; a missing id returns null and is searched again on the next
        // call, so a later-inflated view can still be found.
        if (view == null) {
            view = findViewById(objectId);
            if (view == null)
                return null;
            map.put(objectId, view);
        }
        return view;
    }

}
