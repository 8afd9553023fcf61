package com.dalravik.converter.c;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalravik.converter.R;
import com.dalravik.converter.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picker's grid: one cell per MediaModel. A tap picks or unpicks the cell; while
 * maxCount cells are picked, further cells are not picked. Every tap calls the selection listener.
 */
public final class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    private final int maxCount;
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private Runnable onSelectionChanged;

    public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
        super(R.layout.item_media_picker, data);
        this.maxCount = maxCount;
        setOnItemClickListener((adapter, view, position) -> toggle(position));
    }

    public void setOnSelectionChanged(Runnable onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    /** The picked media, in the order they were picked. */
    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    private void toggle(int position) {
        MediaModel item = getItem(position);
        if (!selectedItems.remove(item) && selectedItems.size() < maxCount) {
            selectedItems.add(item);
        }
        notifyItemChanged(position);
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setGone(R.id.tv_checked, !selectedItems.contains(item));
        Glide.with(holder.itemView).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_thumb));
    }
}
