/*
 * Gates entry on PrivacyDialog.showPrivacy. When it returns false, LauncherActivity opens at once;
 * when it returns true, agreeing opens LauncherActivity and declining only closes this screen.
 */
package com.dalravik.converter.activity;

import com.dalravik.converter.R;
import com.dalravik.converter.base.BaseActivity;
import com.dalravik.converter.view.PrivacyDialog;

import kotlin.Pair;

import java.util.LinkedHashMap;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 启动页，负责隐私协议确认与跳转。
 */
public final class StartActivity extends BaseActivity {

    public StartActivity() {
        new LinkedHashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // 用户同意隐私协议后进入应用入口页
                AnkoInternals.internalStartActivity(
                        StartActivity.this,
                        LauncherActivity.class,
                        new Pair[] {});
                // Finishing right after the start keeps this screen off the back stack, so Back
                // does not return to it.
                finish();
            }

            @Override
            public void onNegtiveClick() {
                // Declining finishes this screen without starting anything else.
                finish();
            }
        })) {
            // showPrivacy 返回 false 时直接进入入口页
            AnkoInternals.internalStartActivity(
                    StartActivity.this,
                    LauncherActivity.class,
                    new Pair[] {});
            finish();
        }
    }
}
