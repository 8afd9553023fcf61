/*
 * Shows a feedback screen with a title bar and a submit button; the shown submit handler reads
 * nothing from the form, it only shows a thank-you toast and closes the activity. Views are found
 * through getViewById, which caches each found view in views.
 */
package com.dalravik.converter.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.converter.R;
import com.dalravik.converter.ViewIds;
import com.dalravik.converter.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FeedbackActivity extends BaseActivity {
    public Map<Integer, View> views = new LinkedHashMap<>();

    /**
     * Back closes the screen with finish, not onBackPressed.
     */
    private static final void onBackClicked(FeedbackActivity activity, View it) {
        activity.finish();
    }

    private static final void onSubmitClicked(FeedbackActivity activity, View it) {
        // The toast is shown before finish, so it appears over the screen the user returns to.
        Toast.makeText(activity, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).setTitle("给点意见");
        ((QMUITopBarLayout) getViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener((v) -> onBackClicked(FeedbackActivity.this, v));
        ((TextView) getViewById(ViewIds.btnSubmit)).setOnClickListener((v) -> onSubmitClicked(FeedbackActivity.this, v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    // Cached findViewById lookup
    public View getViewById(int objectId) {
        Map<Integer, View> map = views;
        View view = map.get(objectId);
        // Only non-null results are cached; a missing id is looked up again next time.
        if (view == null) {
            view = findViewById(objectId);
            if (view == null)
                return null;
            map.put(objectId, view);
        }
        return view;
    }

}
