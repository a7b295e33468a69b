/*
 * Spaces RecyclerView items in a horizontal row. Every item gets verticalSpacing above and below
 * and horizontalSpacing on each side, doubled on the outer side of the first and last items.
 */
package com.syvinix.civitas.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalEdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public HorizontalEdgeSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = outRect.bottom = verticalSpacing;

        // The last-item test runs first, so a one-item list gets left h and right 2h. With h = 8,
        // neighbours each add 8 for a 16 gap, matching the 16 at both ends.
        if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = 2 * horizontalSpacing;
            outRect.left = horizontalSpacing;
        } else if(parent.getChildAdapterPosition(view) == 0) {
            outRect.left = 2* horizontalSpacing;
            outRect.right = horizontalSpacing;
        } else {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        }
    }
}
