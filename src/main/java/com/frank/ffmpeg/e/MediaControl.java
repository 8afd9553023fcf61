/*
 * A playback-control stub whose seekTo and setLooping both throw NullPointerException when called.
 */
package com.frank.ffmpeg.e;

/**
 * 播放控制
 */
public class MediaControl {

    public void seekTo(long position) {
        throw null;
    }

    public void setLooping(boolean loop) {
        throw null;
    }
}
