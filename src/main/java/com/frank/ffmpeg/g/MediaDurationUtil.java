/*
 * Measures an audio file's duration in milliseconds by preparing a MediaPlayer on its path and
 * reading getDuration. The player is released in finally on every path. An IOException while
 * setting or preparing the source yields 0.
 */
package com.frank.ffmpeg.g;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Description: 获取音频时长
 */
public class MediaDurationUtil {

    public static int getAudioDuration(String audioPath) {
        // 创建MediaPlayer
        MediaPlayer player = new MediaPlayer();

        try {
            // 设置数据源为音频文件路径
            player.setDataSource(audioPath);

            // 预备播放器
            player.prepare();

            // 获取音频文件的时长（单位：毫秒）
            return player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return 0;
    }
}
