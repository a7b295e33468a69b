package com.syvinix.civitas.calendario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches vertical swipes on the event list to collapse or expand the month calendar. Every touch
 * is still passed on to the list.
 */
public class CustomRecyclerView extends RecyclerView {

    // Used to calculate if the user performed a swipe up or down
    private float touchDownY;
    private float touchUpY;

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // handle swipe logic
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 0 means "no DOWN recorded", so an UP with no earlier DOWN is ignored, and so is a
            // DOWN at exactly y = 0.
            if (touchDownY != 0.0f) {

                // Only the start and end Y are compared. A difference within the touch slop, as in
                // a tap, changes nothing.
                touchUpY = event.getY();
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // user performed a swipe up
                if (touchDownY - touchUpY > touchSlop) {
                    // The flag is checked first so that repeated swipes in the same direction
                    // don't restart the animation.
                    if (CalendarFragment.monthVisible) {
                        CalendarFragment.monthVisible = false;
                        CalendarFragment.collapseMonth();
                    }
                }
                // user performed a swipe down
                else if (touchUpY - touchDownY > touchSlop) {
                    if (!CalendarFragment.monthVisible) {
                        CalendarFragment.monthVisible = true;
                        CalendarFragment.expandMonth();
                    }
                }
                // Reset so that the next gesture needs a fresh DOWN.
                touchDownY = 0.0f;
                touchUpY = 0.0f;
            }

        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
        }

        // pass event to child
        return super.dispatchTouchEvent(event);
    }
}
