/*
 * Copies the video_player view from the inflated layout into AudioExtractActivity.videoPlayer;
 * findRequiredViewAsType fails if the view is absent or of another type, and unbind does nothing.
 */
package com.frank.ffmpeg.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class AudioExtractActivity_ViewBinding implements Unbinder {

  public AudioExtractActivity_ViewBinding(AudioExtractActivity target, View source) {
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", StandardGSYVideoPlayer.class);
  }

  @Override
  public void unbind() {
  }
}
