package com.syvinix.civitasconstanti.library;

import androidx.annotation.NonNull;

/**
 * Called when the user taps a day of a MaterialCalendarView.
 */
public interface OnDateSelectedListener {

    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
