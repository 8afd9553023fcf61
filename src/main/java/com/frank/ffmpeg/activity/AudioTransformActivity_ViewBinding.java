/*
 * Assigns the activity's annotated view fields by looking up each view id in the source view and
 * casting it to the field's type. It attaches no click listeners, because the activity registers
 * its clicks itself through setClickListeners in initViews. unbind is empty, so the fields keep
 * their views after it is called.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarAutoPlay;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AudioTransformActivity_ViewBinding implements Unbinder {

    public AudioTransformActivity_ViewBinding(AudioTransformActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.tvAudioName, "field 'tvAudioName'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
        target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
        target.tvMp3 = Utils.findRequiredViewAsType(source, R.id.tvMp3, "field 'tvMp3'", TextView.class);
        target.tvWav = Utils.findRequiredViewAsType(source, R.id.tvWav, "field 'tvWav'", TextView.class);
        target.tvM4a = Utils.findRequiredViewAsType(source, R.id.tvM4a, "field 'tvM4a'", TextView.class);
        target.tvAac = Utils.findRequiredViewAsType(source, R.id.tvAac, "field 'tvAac'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBarAutoPlay.class);
        target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", Button.class);
    }

    /**
     * Nothing is cleared here, so the bound fields stay set.
     */
    @Override
    public void unbind() {
    }
}
