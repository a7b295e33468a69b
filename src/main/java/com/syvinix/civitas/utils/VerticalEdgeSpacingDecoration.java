/*
 * Spaces RecyclerView items in a vertical list. Every item gets horizontalSpacing on both sides
 * and verticalSpacing above and below, doubled at the top of the first item and the bottom of the
 * last.
 */
package com.syvinix.civitas.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalEdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public VerticalEdgeSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = outRect.right = horizontalSpacing;

        // This test runs before the position-0 test, so a single item gets top v and bottom 2v.
        // With v = 6, inner gaps are 12, the same as both list edges.
        if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = 2 * verticalSpacing;
            outRect.top = verticalSpacing;
        } else if(parent.getChildAdapterPosition(view) == 0) {
            outRect.bottom = verticalSpacing;
            outRect.top = 2 * verticalSpacing;
        } else {
            outRect.bottom = verticalSpacing;
            outRect.top = verticalSpacing;
        }
    }
}
