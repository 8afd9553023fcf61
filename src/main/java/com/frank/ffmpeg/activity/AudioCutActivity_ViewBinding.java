/*
 * Binds AudioCutActivity's seekBar, ivPlay, tvPlayTime and tvAudioName fields to the views with
 * matching ids in source. findRequiredViewAsType looks up each view and casts it to the field's
 * declared class. unbind is empty, so the fields keep their views afterwards.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarPressure;

public class AudioCutActivity_ViewBinding implements Unbinder {

    public AudioCutActivity_ViewBinding(AudioCutActivity target, View source) {
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBarPressure.class);
        target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
        target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tvPlayTime, "field 'tvPlayTime'", TextView.class);
        target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.tvAudioName, "field 'tvAudioName'", TextView.class);
    }



    @Override
    public void unbind() {

    }
}
