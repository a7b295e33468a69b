package com.syvinix.civitasconstanti.library;

/**
 * Called when a MaterialCalendarView shows another page: the first day of the month, or of the week
 * in CalendarMode.WEEKS.
 */
public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
