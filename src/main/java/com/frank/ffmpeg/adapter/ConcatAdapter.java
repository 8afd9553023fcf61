/*
 * Binds each record to an item_concat_audio row with its name and time. The delete button only
 * hands the record to the listener; the row leaves the list when removeItem is called.
 */
package com.frank.ffmpeg.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalravik.converter.R;
import com.frank.ffmpeg.f.AudioCallback;
import com.frank.ffmpeg.model.AudioEntityVo;

/**
 * Rows of the files to merge, in merge order; each row's delete button takes it off the list.
 */
public class ConcatAdapter extends BaseQuickAdapter<AudioEntityVo, BaseViewHolder> {

    private AudioCallback deleteListener;

    public ConcatAdapter() {
        super(R.layout.item_concat_audio);
    }

    public void setDeleteListener(AudioCallback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void removeItem(AudioEntityVo vo) {
        // Delegates to BaseQuickAdapter's remove, which drops the row and notifies the list.
        remove(vo);
    }

    @Override
    protected void convert(BaseViewHolder holder, AudioEntityVo item) {
        holder.setText(R.id.tvName, item.getName())
                .setText(R.id.tvTime, item.getAudioTime());
        // The listener is read at click time, so setting it after binding still takes effect.
        holder.getView(R.id.ivDelete).setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onAudio(item);
            }
        });
    }
}
