/*
 * Binds saved-audio records to item_my_audio rows and tracks which ones are checked. A play button
 * passes its record to the listener; the icon comes from the record's playing flag, so the caller
 * has to set that flag and refresh the row. The checked state lives in selectedIds, not in the
 * views, and getSelectedList filters the current data against it.
 */
package com.frank.ffmpeg.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalravik.converter.R;
import com.frank.ffmpeg.f.AudioListener;
import com.frank.ffmpeg.g.FileUtil;
import com.frank.ffmpeg.model.AudioEntityVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the saved-audio list: name, time and size, a play/stop button, and in select mode
 * (selectMode 1) a check box that marks the record as chosen.
 */
public class MyAudioAdapter extends BaseQuickAdapter<AudioEntityVo, BaseViewHolder> {

    /**
     * −1 by default, which hides the check boxes; only the value 1 shows them. Changing it does
     * not redraw the rows by itself.
     */
    private int selectMode = -1;
    private AudioListener clickListener;
    /**
     * Ids of the checked records, so the choice survives a reload of the list.
     */
    private final Set<Integer> selectedIds = new HashSet<>();

    public MyAudioAdapter() {
        super(R.layout.item_my_audio);
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setClickListener(AudioListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The checked records, in list order.
     */
    public List<AudioEntityVo> getSelectedList() {
        List<AudioEntityVo> selected = new ArrayList<>();
        for (AudioEntityVo vo : getData()) {
            // Ids of records no longer in the data are skipped, so removed records drop out of the
            // result.
            if (selectedIds.contains(vo.getId())) {
                selected.add(vo);
            }
        }
        return selected;
    }

    @Override
    protected void convert(BaseViewHolder holder, AudioEntityVo item) {
        holder.setText(R.id.tvName, item.getName())
                .setText(R.id.tvTime, item.getAudioTime())
                .setText(R.id.tvSize, FileUtil.formatFileSize(item.getFileSize()))
                .setBackgroundResource(R.id.ivPlay, item.isPlaying() ? R.mipmap.pause : R.mipmap.play);
        holder.getView(R.id.ivPlay).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onAudio(item);
            }
        });

        CheckBox cbSelect = holder.getView(R.id.cbSelect);
        holder.setGone(R.id.cbSelect, selectMode != 1);
        // Cleared before setChecked because a recycled view still holds the previous row's
        // listener, which would otherwise add or remove that row's id.
        cbSelect.setOnCheckedChangeListener(null);
        cbSelect.setChecked(selectedIds.contains(item.getId()));
        cbSelect.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.add(item.getId());
            } else {
                selectedIds.remove(item.getId());
            }
        });
    }
}
