/*
 * A listener interface with a single onAudio method that takes an AudioEntityVo.
 */
package com.frank.ffmpeg.f;

import com.frank.ffmpeg.model.AudioEntityVo;

public interface AudioListener {
    void onAudio(AudioEntityVo audio);
}
