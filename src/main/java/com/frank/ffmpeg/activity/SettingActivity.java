/*
 * Builds the settings screen from setting_ui: a top bar with a title and a back arrow, and two
 * rows whose clicks BaseActivity routes to onViewClick, which opens the matching screen.
 */
package com.frank.ffmpeg.activity;

import android.content.Intent;
import android.view.View;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Settings: a back button and two rows, opening AboutActivity and FeedbackActivity.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = requireView(R.id.topbar);
        topBar.setTitle(getString(R.string.frank_setting));
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // requireView throws if either id is missing from the layout.
        setClickListeners(R.id.tvAbout, R.id.tvFeedback);
    }

    @Override
    int getLayoutId() {
        return R.layout.setting_ui;
    }

    @Override
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tvAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tvFeedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is picked on this screen, so the required callback stays empty.
     */
    @Override
    void onFilePicked(String path) {
    }
}
