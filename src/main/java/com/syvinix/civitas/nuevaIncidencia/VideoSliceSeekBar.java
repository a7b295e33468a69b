/*
 * Draws a horizontal range selector over an image view: two slice thumbs mark a left and a right
 * progress on a track, and an optional marker shows the current video position. Progress runs from
 * 0 to maxValue and maps to pixels between thumbPadding and width minus thumbPadding. Touch moves
 * the thumbs in pixels, and validateThumbs converts them back and notifies the
 * SliceChangeListener. updateLayout needs the view's size, so it runs on window focus change and
 * whenever a thumb bitmap is replaced.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvinix.civitascanovelles.R;

public class VideoSliceSeekBar extends AppCompatImageView {

    public interface SliceChangeListener {
        public void onSliceChanged(int leftProgress, int rightProgress);
    }

    private Bitmap sliceThumb = BitmapFactory.decodeResource(getResources(), R.drawable.apptheme_scrubber_control_normal_holo);
    private Bitmap currentVideoThumb = BitmapFactory.decodeResource(getResources(), R.drawable.leftthumb);

    private SliceChangeListener sliceListener;

    private boolean currentThumbVisible;

    /**
     * These are the smallest and largest allowed gaps between the thumbs, in progress units.
     * minDiffPx and maxDiffPx hold the same limits in pixels.
     */
    private int minProgressDiff = 1;
    private int maxProgressDiff = 100;
    private int progressColor = getResources().getColor(R.color.estado_proceso);
    private int secondaryProgressColor = getResources().getColor(R.color.mat_primary);
    /**
     * This is half the bar thickness: the bar spans from progressHeight above the vertical center
     * to progressHeight below it.
     */
    private int progressHeight = 3;
    private int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.size_dialog_title);
    private int maxValue = 100;

    private int minDiffPx;
    private int maxDiffPx;

    private int sliceHalfWidth;
    private int currentThumbHalfWidth;

    private int sliceTop;
    private int currentThumbTop;

    private int barTop;
    private int barBottom;

    /**
     * Thumb and marker positions are x coordinates in pixels. leftProgress and rightProgress hold
     * the same thumbs in progress units.
     */
    private int leftPos;
    private int rightPos;
    private int currentPos;

    private int leftProgress;
    private int rightProgress;

    /**
     * When set, the thumbs are not drawn and touches leave them where they are.
     */
    private boolean sliceBlocked;

    private Paint progressPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    // 0: nothing dragged, 1: left thumb, 2: right thumb
    private int dragMode = 0;

    /**
     * Paints the bitmap's shape in one solid color. SRC_IN keeps each pixel's alpha and takes the
     * color, and the result is a new ARGB_8888 bitmap of the same size.
     */
    public static Bitmap tint(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    private int progressToX(int value) {
        // Maps a progress value onto the track. With width 1000, padding 50 and maxValue 100,
        // value 25 gives 900 / 100 * 25 + 50 = 275.
        return (int) ((getWidth() - 2.0 * thumbPadding) / maxValue * value) + thumbPadding;
    }

    private void updateProgressValues() {
        // This is the inverse of progressToX, using integer division so values round down. On the
        // same track, leftPos 275 gives 100 * 225 / 900 = 25.
        leftProgress = (maxValue * (leftPos - thumbPadding)) / (getWidth() - thumbPadding * 2);
        rightProgress = maxValue * (rightPos - thumbPadding) / (getWidth() - thumbPadding * 2);
    }

    private void updateLayout() {
        sliceThumb = tint(sliceThumb, getResources().getColor(R.color.mat_primary));
        if (sliceThumb.getHeight() > getHeight()) {
            getLayoutParams().height = sliceThumb.getHeight();
        }
        sliceTop = getHeight() / 2 - sliceThumb.getHeight() / 2;
        currentThumbTop = getHeight() / 2 - currentVideoThumb.getHeight() / 2;
        sliceHalfWidth = sliceThumb.getWidth() / 2;
        currentThumbHalfWidth = currentVideoThumb.getWidth() / 2;
        // Zero means the thumbs were never placed, so they start at the two ends of the track.
        if (leftPos == 0 || rightPos == 0) {
            leftPos = thumbPadding;
            rightPos = getWidth() - thumbPadding;
        }
        // These are the gap limits in pixels, measured from the track start. On the track above, a
        // minimum of 1 gives 9 px and a maximum of 100 gives 900 px.
        minDiffPx = progressToX(minProgressDiff) - thumbPadding;
        maxDiffPx = progressToX(maxProgressDiff) - thumbPadding;
        barTop = getHeight() / 2 - progressHeight;
        barBottom = getHeight() / 2 + progressHeight;
        invalidate();
    }

    /**
     * Clamps both thumbs to the track but does not keep left at or before right, recomputes the
     * progress values and tells the listener, if one is set.
     */
    private void validateThumbs() {
        if (leftPos < thumbPadding) {
            leftPos = thumbPadding;
        }
        if (rightPos < thumbPadding) {
            rightPos = thumbPadding;
        }
        if (leftPos > getWidth() - thumbPadding) {
            leftPos = getWidth() - thumbPadding;
        }
        if (rightPos > getWidth() - thumbPadding) {
            rightPos = getWidth() - thumbPadding;
        }
        invalidate();
        updateProgressValues();
        if (sliceListener != null) {
            sliceListener.onSliceChanged(leftProgress, rightProgress);
        }
    }

    public void hideCurrentVideoPosition() {
        currentThumbVisible = false;
        invalidate();
    }

    public void showCurrentVideoPosition(int position) {
        currentThumbVisible = true;
        currentPos = progressToX(position);
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        progressPaint.setColor(progressColor);
        canvas.drawRect(new Rect(thumbPadding, barTop, leftPos, barBottom), progressPaint);
        canvas.drawRect(new Rect(rightPos, barTop, getWidth() - thumbPadding, barBottom), progressPaint);
        progressPaint.setColor(secondaryProgressColor);
        canvas.drawRect(new Rect(leftPos, barTop, rightPos, barBottom), progressPaint);
        if (!sliceBlocked) {
            canvas.drawBitmap(sliceThumb, leftPos - sliceHalfWidth, sliceTop, bitmapPaint);
            canvas.drawBitmap(sliceThumb, rightPos - sliceHalfWidth, sliceTop, bitmapPaint);
        }


        if(currentThumbVisible){
              canvas.drawBitmap(currentVideoThumb, currentPos - currentThumbHalfWidth, currentThumbTop, bitmapPaint);
          }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True is returned even when the slice is blocked, so this view keeps consuming the touch
        // stream.
        if (!sliceBlocked) {
            int pos = (int) event.getX();
            switch (event.getAction()) {
                // Picks the thumb to drag. A touch on or left of the left thumb takes the left
                // one, and a touch on or right of the right thumb takes the right one. Between
                // them, the thumb with the nearer inner edge wins. For example, with left 200,
                // right 600, half width 20 and a touch at 300, the distances are 80 against 280,
                // so the left thumb moves. On an exact tie dragMode is left as it was.
                case MotionEvent.ACTION_DOWN:
                    if (pos >= leftPos - sliceHalfWidth && pos <= leftPos + sliceHalfWidth) {
                        dragMode = 1;
                    } else if (pos < leftPos - sliceHalfWidth) {
                        dragMode = 1;
                    } else if (pos >= rightPos - sliceHalfWidth && pos <= rightPos + sliceHalfWidth) {
                        dragMode = 2;
                    } else {
                        if (pos < rightPos + sliceHalfWidth) {
                            if (pos - leftPos - sliceHalfWidth < rightPos - sliceHalfWidth - pos) {
                                dragMode = 1;
                            } else if (pos - leftPos - sliceHalfWidth > rightPos - sliceHalfWidth - pos) {
                                dragMode = 2;
                            }
                        } else {
                            dragMode = 2;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag stops rather than clamps once the gap, counting the thumb half
                    // widths, would drop below minDiffPx or rise above maxDiffPx. It does not
                    // resume until the next press.
                    if (pos <= leftPos + sliceHalfWidth + minDiffPx && dragMode == 2 || pos >= rightPos - sliceHalfWidth - minDiffPx && dragMode == 1) {
                        dragMode = 0;
                    }
                    if (pos >= leftPos + sliceHalfWidth + maxDiffPx && dragMode == 2 || pos <= rightPos - sliceHalfWidth - maxDiffPx && dragMode == 1) {
                        dragMode = 0;
                    }
                    if (dragMode == 1) {
                        leftPos = pos;
                    } else if (dragMode == 2) {
                        rightPos = pos;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragMode = 0;
                    break;
            }
            // This runs for every event, including the press and the release, so the listener
            // hears of each one.
            validateThumbs();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        updateLayout();
    }

    public void setLeftProgress(int value) {
        // Only values strictly between rightProgress - maxProgressDiff and rightProgress -
        // minProgressDiff are accepted. With right at 80 and limits of 1 and 100, 50 moves the
        // thumb but 79 does not. In both cases the thumbs are revalidated and the listener is
        // called.
        if (value < rightProgress - minProgressDiff && value > rightProgress - maxProgressDiff) {
            leftPos = progressToX(value);
        }
        validateThumbs();
    }

    public void setMaxValue(int max) {
        // The pixel gap limits keep the old scale until updateLayout or a diff setter runs again.
        maxValue = max;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressHeight(int height) {
        // The caller passes the full bar thickness and half of it is stored: 6 gives a bar from 3
        // above the center to 3 below.
        progressHeight = height / 2;
        barTop = getHeight() / 2 - progressHeight;
        barBottom = getHeight() / 2 + progressHeight;
        invalidate();
    }

    public void setProgressMaxDiff(int diff) {
        maxProgressDiff = diff;
        maxDiffPx = progressToX(diff) - thumbPadding;
    }

    public void setProgressMinDiff(int diff) {
        minProgressDiff = diff;
        minDiffPx = progressToX(diff) - thumbPadding;
    }

    public void setRightProgress(int value) {
        // Only the lower limit is checked here: the value must exceed leftProgress +
        // minProgressDiff.
        if (value > leftProgress + minProgressDiff) {
            rightPos = progressToX(value);
        }
        validateThumbs();
    }

    public void setSecondaryProgressColor(int color) {
        secondaryProgressColor = color;
        invalidate();
    }

    public void setSeekBarChangeListener(SliceChangeListener sliceListener) {
        this.sliceListener = sliceListener;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
        invalidate();
    }

    public void setThumbCurrentVideoPosition(Bitmap bitmap) {
        currentVideoThumb = bitmap;
        updateLayout();
    }

    public void setThumbPadding(int padding) {
        // Positions and pixel gap limits keep the values computed with the old padding until
        // updateLayout runs.
        thumbPadding = padding;
        invalidate();
    }

    public void setThumbSlice(Bitmap bitmap) {
        sliceThumb = bitmap;
        updateLayout();
    }

    public VideoSliceSeekBar(Context context) {
        super(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
