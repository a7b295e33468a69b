/*
 * Keeps one Matrix as the image matrix of the view. fitToView resets it to a centred fit whenever
 * the drawable or the view size changes. A ScaleGestureDetector multiplies it by pinch factors
 * around the fingers' focus, and one-finger moves translate it while zoomed in. After each zoom or
 * pan, applyMatrix shifts the mapped picture so it leaves no gap it could cover.
 * canPanHorizontally reads those same mapped bounds to tell whether there is picture left to
 * scroll to.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture to the view, zooms it with a pinch (up to four times) and pans
 * the zoomed picture with a finger.
 */
public class ZoomableImageView extends AppCompatImageView {

    /**
     * Upper bound for zoom, the product of all pinch factors since the last fit; the lower bound
     * is 1, the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted picture: fitToView resets it to 1 and onScale keeps it between 1
     * and MAX_ZOOM.
     */
    private float zoom = 1f;
    /**
     * Last touch position, used to turn each move event into a pan distance.
     */
    private float lastX, lastY;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinch factor so the new zoom stays within 1 and MAX_ZOOM: at zoom 3 a
                // factor of 2 becomes 4/3 (zoom 4), and at zoom 1.2 a factor of 0.5 becomes 1/1.2
                // (zoom 1).
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus can leave an edge inside the view; applyMatrix pulls it
                // back.
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable has a different intrinsic size, so the fit is recomputed; while the view
        // has no size yet, fitToView returns early and onSizeChanged does the fit later.
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every size change, which also discards any zoom and pan.
        fitToView();
    }

    /** Shows the whole picture centred, unzoomed. */
    private void fitToView() {
        Drawable drawable = getDrawable();
        // Without a drawable, a laid-out size or a positive intrinsic size no fit can be computed,
        // so the matrix is left as it is.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        zoom = 1f;
        // CENTER scales both axes alike so the whole picture fits, then centres it: a 2000x1000
        // picture in a 1000x1000 view is scaled by 0.5 and moved down by 250.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /** The picture's bounds on the view under the current zoom and pan. */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
                drawable == null ? 0 : drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Keeps the picture over the view: centred where it is smaller, edge to edge where larger. */
    private void applyMatrix() {
        RectF bounds = imageBounds();
        float dx = 0, dy = 0;
        if (bounds.width() <= getWidth()) {
            // On each axis a picture no larger than the view is centred; otherwise a gap at either
            // edge is closed. Example: view 1000 wide, picture spanning 100..2100, so dx is -100
            // and it then spans 0..2000.
            dx = (getWidth() - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.height() <= getHeight()) {
            dy = (getHeight() - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Whether the zoomed picture can still move in this direction: a negative direction shows more
     * of its left side, a positive one more of its right side.
     */
    public boolean canPanHorizontally(int direction) {
        RectF bounds = imageBounds();
        if (direction < 0) {
            // The one-pixel margins absorb float rounding, so an edge lying flush with the view
            // does not count as scrollable.
            return bounds.left < -1;
        }
        return bounds.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first so it can track pinches; the switch below
        // handles panning.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed in and not during a pinch, so two fingers scaling do not
                // also drag the picture.
                if (!scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the finger that stays becomes the reference point, so the
                // next move does not jump by the distance between the fingers; the index picks the
                // other one of the first two pointers.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Consumes every event, so the rest of the gesture keeps reaching this view.
        return true;
    }
}
