/*
 * Assigns each of the ten annotated views of AudioSpeedActivity from the source view: the four
 * speed labels, the name label, the three time labels, the seek bar and the play button, each
 * found by id through a required, typed lookup. The export and back buttons and the two progress
 * views are not bound here, since the activity reaches them by id itself. unbind clears its own
 * target reference first and then every field, so a repeated call returns at once. The constructor
 * and unbind cover the same ten fields.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;
import com.frank.ffmpeg.view.SeekBarAutoPlay;

public class AudioSpeedActivity_ViewBinding implements Unbinder {
    private AudioSpeedActivity target;

    public AudioSpeedActivity_ViewBinding(AudioSpeedActivity target, View source) {
        this.target = target;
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

    @Override
    public void unbind() {
        AudioSpeedActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.tvAudioName = null;
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.tvPlayTime = null;
        target.tv1 = null;
        target.tv2 = null;
        target.tv3 = null;
        target.tv4 = null;
        target.seekBar = null;
        target.btnPlay = null;
    }
}
