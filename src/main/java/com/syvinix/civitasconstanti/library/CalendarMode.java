package com.syvinix.civitasconstanti.library;

/**
 * What a MaterialCalendarView pages through: whole months (six week rows) or single weeks.
 */
public enum CalendarMode {

    MONTHS(6),
    WEEKS(1);

    final int visibleWeeksCount;

    CalendarMode(int visibleWeeksCount) {
        this.visibleWeeksCount = visibleWeeksCount;
    }
}
