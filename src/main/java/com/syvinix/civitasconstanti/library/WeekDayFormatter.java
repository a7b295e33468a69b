package com.syvinix.civitasconstanti.library;

/**
 * Gives the label of a week-day column.
 */
public interface WeekDayFormatter {

    /**
     * @param dayOfWeek a java.util.Calendar day constant, Calendar.SUNDAY to Calendar.SATURDAY
     */
    CharSequence format(int dayOfWeek);
}
