/*
 * Offers five ratios in a fixed order and keeps the index of the selected one. Binding colors only
 * that index, and a tap changes the index, redraws every cell and passes the tapped Ratio to the
 * listener.
 */
package com.dalravik.converter.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.converter.R;

import java.util.Arrays;
import java.util.List;

/**
 * The crop ratios of VedioCutActivity, one grid cell each: a free window and fixed x:y ratios.
 * The tapped ratio is drawn in the selected color and handed to the click listener.
 */
public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.Holder> {

    /** One ratio; the crop screen reads isFixed(), getX() and getY(). */
    public static class Ratio {
        /**
         * Shown only as the cell's text.
         */
        private final String label;
        private final int x;
        private final int y;
        private final boolean fixed;

        /**
         * The constructor is package-private, so only this package can create ratios.
         */
        Ratio(String label, int x, int y, boolean fixed) {
            this.label = label;
            this.x = x;
            this.y = y;
            this.fixed = fixed;
        }

        /** Aspect ratio x. */
        public int getX() {
            return x;
        }

        /** Aspect ratio y. */
        public int getY() {
            return y;
        }

        /** Whether the crop window keeps this ratio. */
        public boolean isFixed() {
            return fixed;
        }
    }

    public interface OnRatioClickListener {
        void onRatioClick(Ratio ratio);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The free entry still carries 1:1 but with fixed set to false, so a reader must check isFixed
     * before using x and y. It is also index 0, the default selection.
     */
    private final List<Ratio> ratios = Arrays.asList(
            new Ratio("自由", 1, 1, false),
            new Ratio("1:1", 1, 1, true),
            new Ratio("4:3", 4, 3, true),
            new Ratio("16:9", 16, 9, true),
            new Ratio("9:16", 9, 16, true));
    private int selectedColor = Color.BLUE;
    /**
     * Starts at 0, so the free entry is drawn as selected before any tap.
     */
    private int selected = 0;
    private OnRatioClickListener listener;

    /**
     * Redraws all cells so that the selected one takes the new color.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    public void setOnRatioClickListener(OnRatioClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The root of item_crop_ratio must itself be a TextView, or this cast throws.
        TextView text = (TextView) holder.itemView;
        text.setText(ratios.get(position).label);
        text.setTextColor(position == selected ? selectedColor : Color.DKGRAY);
        text.setOnClickListener(v -> {
            // The position is read when the tap happens rather than taken from binding time, so it
            // matches the current list. A full notify repaints both the old and the new selection.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onRatioClick(ratios.get(selected));
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }
}
