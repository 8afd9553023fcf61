/*
 * Receives the begin, progress and end events of an ffmpeg run. The end event carries a result
 * code and a reason.
 */
package com.frank.ffmpeg.f;

/**
 * Description: 回调
 */
public interface FFmpegCallback {
    public void onBegin();

    public void onProgress(int progress, int duration);

    public void onEnd(int resultCode, String failReason);
}
