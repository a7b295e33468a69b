/*
 * Marks a fixed set of calendar days: the view calls shouldDecorate for each day and decorate for
 * those that return true.
 */
package com.syvinix.civitas.calendario;

import com.syvinix.civitasconstanti.library.CalendarDay;
import com.syvinix.civitasconstanti.library.DayViewDecorator;
import com.syvinix.civitasconstanti.library.DayViewFacade;
import com.syvinix.civitasconstanti.library.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the given days with a dot of the given colour and radius in pixels.
 */
public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final int size;
    private final HashSet<CalendarDay> dates;

    public EventDecorator(int color, int size, Collection<CalendarDay> dates) {
        this.color = color;
        this.size = size;
        // Copied into a set so later changes to the caller's collection do not change the marked
        // days; lookups use CalendarDay's equals and hashCode.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(size, color));
    }
}
