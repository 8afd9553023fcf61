/*
 * Adds even spacing between the cells of a RecyclerView grid. Each item's left and right offsets
 * come from its column, so every column gets the same share of the horizontal gap. Items below the
 * first row also get a fixed top gap.
 */
package com.frank.ffmpeg.c;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Grid间距。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int topSpacing;

    public GridSpacingItemDecoration(int spanCount, int topSpacing, int spacing) {
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        int spanCount = this.spanCount;
        int column = childAdapterPosition % spanCount;
        int spacing = this.spacing;
        // With spanCount 3 and spacing 30, column 0 gets left 0 and right 20, column 1 gets left
        // 10 and right 10, and column 2 gets left 20 and right 0.
        rect.left = (column * spacing) / spanCount;
        rect.right = spacing - (((column + 1) * spacing) / spanCount);
        // Positions 0 to spanCount-1 form the first row, so they get no top offset.
        if (childAdapterPosition >= spanCount) {
            rect.top = this.topSpacing;
        }
    }
}
