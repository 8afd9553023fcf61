package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarAutoPlay;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Assigns each annotated view of AudioTransformActivity by id, so those fields cannot be private.
 * layoutProgress and txtProgress are not bound here, and initViews looks them up instead.
 */
public class AudioTransformActivity_ViewBinding implements Unbinder {

    public AudioTransformActivity_ViewBinding(AudioTransformActivity target, View source) {
        target.topBar = c.c(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        target.tvAudioName = c.c(source, R.id.tvAudioName, "field 'tvAudioName'", TextView.class);
        target.tvStartTime = c.c(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = c.c(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
        target.tvPlayTime = c.c(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
        target.tvMp3 = c.c(source, R.id.tvMp3, "field 'tvMp3'", TextView.class);
        target.tvWav = c.c(source, R.id.tvWav, "field 'tvWav'", TextView.class);
        target.tvM4a = c.c(source, R.id.tvM4a, "field 'tvM4a'", TextView.class);
        target.tvAac = c.c(source, R.id.tvAac, "field 'tvAac'", TextView.class);
        target.seekBar = c.c(source, R.id.seekBar, "field 'seekBar'", SeekBarAutoPlay.class);
        target.btnPlay = c.c(source, R.id.btnPlay, "field 'btnPlay'", Button.class);
    }
}
