/*
 * A ViewPager that asks zoomable image pages whether they can still pan horizontally before it
 * turns the page.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.syvinix.civitas.utils.ZoomableImageView;

public class ZoomableViewPager extends ViewPager {

    public ZoomableViewPager(Context context) {
        super(context);
    }

    public ZoomableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // Si es una ZoomableImageView, ella decide si puede desplazarse internamente
        if (v instanceof ZoomableImageView) {
            ZoomableImageView zoomView = (ZoomableImageView) v;
            return zoomView.canPanHorizontally(-dx);
        }
        // Si no, panea Viewpager con normalidad
        return super.canScroll(v, checkV, dx, x, y);
    }
}
