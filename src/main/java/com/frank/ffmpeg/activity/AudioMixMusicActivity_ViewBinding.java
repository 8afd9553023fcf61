/*
 * Fills the views of AudioMixMusicActivity from its inflated layout: the name, start, end and
 * play-time labels, the four background tabs, the seek bar and the play button.
 * findRequiredViewAsType fails when an id is absent from the layout or the view has another type.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarAutoPlay;

public class AudioMixMusicActivity_ViewBinding implements Unbinder {

  /**
   * Every assignment runs before the activity uses these fields, and each one looks up one id in
   * the given source view.
   */
  public AudioMixMusicActivity_ViewBinding(AudioMixMusicActivity target, View source) {
    target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.tvAudioName, "field 'tvAudioName'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
    target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
    target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBarAutoPlay.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", Button.class);
  }

  /**
   * Does nothing, so the bound fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
