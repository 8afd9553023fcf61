/*
 * Binds only AudioConcatActivity's list field to the RecyclerView with id list in source. The
 * activity looks up its progress views itself with requireView.
 */
package com.frank.ffmpeg.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravik.converter.R;

public class AudioConcatActivity_ViewBinding implements Unbinder {

    public AudioConcatActivity_ViewBinding(AudioConcatActivity target, View source) {
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);

    }



    @Override
    public void unbind() {

    }
}
