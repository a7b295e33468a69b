package com.syvinix.civitasconstanti.library;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DayViewDecorator may change on a day tile: spans over its number and the drawable shown
 * while the day is selected.
 */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable selectionDrawable;

    DayViewFacade() {
    }

    /**
     * Adds a span over the day's number, e.g. a DotSpan.
     */
    public void addSpan(Object span) {
        spans.add(span);
    }

    /**
     * The drawable behind the day while it is selected, in place of the selection colour.
     */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }
}
