/*
 * Gives every RecyclerView item the same offsets, horizontalSpacing left and right and
 * verticalSpacing top and bottom, so the gap between neighbours is twice the outer margin.
 */
package com.syvinix.civitas.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = outRect.right = horizontalSpacing;
        outRect.top = outRect.bottom = verticalSpacing;
    }
}
