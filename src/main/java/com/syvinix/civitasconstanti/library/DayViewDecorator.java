package com.syvinix.civitasconstanti.library;

/**
 * Changes how chosen days of a MaterialCalendarView are drawn.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
