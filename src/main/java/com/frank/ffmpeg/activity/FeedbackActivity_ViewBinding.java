package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity_ViewBinding implements Unbinder {

    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        target.topBar = c.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.etContent = c.c(source, R.id.etContent, "field 'etContent'", EditText.class);
        target.etTel = c.c(source, R.id.etTel, "field 'etTel'", EditText.class);
        View view;
        // Submit clicks are forwarded to onViewClick, so it must stay non-private and keep its
        // R.id.btnSubmit case.
        view = c.b(source, R.id.btnSubmit, "method 'onViewClick'");
        view.setOnClickListener(new b() {

            @Override
            public void a(View onClick) {
                target.onViewClick(onClick);
            }
        });
    }
}
