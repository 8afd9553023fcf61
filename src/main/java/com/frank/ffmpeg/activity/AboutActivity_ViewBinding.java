/*
 * Binds AboutActivity's topBar and tvVersion fields to the views with those ids in source.
 * findRequiredViewAsType looks up each view and casts it to the field's type, and unbind does
 * nothing.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AboutActivity_ViewBinding implements Unbinder {

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    }



    @Override
    public void unbind() {

    }
}
