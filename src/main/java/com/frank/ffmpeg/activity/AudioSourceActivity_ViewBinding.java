/*
 * Binds the activity's topBar and list fields to views found by id in the source view, each
 * through a required lookup. unbind clears both fields and the target reference, so a second call
 * finds target null and returns at once.
 */
package com.frank.ffmpeg.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AudioSourceActivity_ViewBinding implements Unbinder {
    private AudioSourceActivity target;

    public AudioSourceActivity_ViewBinding(AudioSourceActivity target, View source) {
        this.target = target;
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AudioSourceActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.topBar = null;
        target.list = null;
    }
}
