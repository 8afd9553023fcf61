/*
 * A callback interface that receives one AudioEntityVo through onAudio.
 */
package com.frank.ffmpeg.f;

import com.frank.ffmpeg.model.AudioEntityVo;

public interface AudioCallback {
    void onAudio(AudioEntityVo audio);
}
