package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarAutoPlay;

/**
 * Puts each view found by id into the activity's fields, which must therefore not be private.
 * unbind clears nothing, so the activity keeps the views.
 */
public class AudioMixMusicActivity_ViewBinding implements Unbinder {

  public AudioMixMusicActivity_ViewBinding(AudioMixMusicActivity target, View source) {
    target.tvAudioName = c.c(source, R.id.tvAudioName, "field 'tvAudioName'", TextView.class);
    target.tvStartTime = c.c(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = c.c(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
    target.tvPlayTime = c.c(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
    target.tv1 = c.c(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = c.c(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.tv3 = c.c(source, R.id.tv3, "field 'tv3'", TextView.class);
    target.tv4 = c.c(source, R.id.tv4, "field 'tv4'", TextView.class);
    target.seekBar = c.c(source, R.id.seekBar, "field 'seekBar'", SeekBarAutoPlay.class);
    target.btnPlay = c.c(source, R.id.btnPlay, "field 'btnPlay'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
