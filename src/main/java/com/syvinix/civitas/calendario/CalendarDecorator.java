package com.syvinix.civitas.calendario;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import com.syvinix.civitascanovelles.R;
import com.syvinix.civitasconstanti.library.CalendarDay;
import com.syvinix.civitasconstanti.library.DayViewDecorator;
import com.syvinix.civitasconstanti.library.DayViewFacade;

/**
 * Gives every day the round selection mark, inset by the given offset from the tile's left and
 * right edges so that it stays round in a tile wider than high.
 */
public class CalendarDecorator implements DayViewDecorator {

    private final Context context;
    private final int offsetFromEdge;

    public CalendarDecorator(Context context, int offsetFromEdge) {
        this.context = context;
        this.offsetFromEdge = offsetFromEdge;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(new InsetDrawable(ContextCompat.getDrawable(context, R.drawable.calendar_selected_day), offsetFromEdge, 0, offsetFromEdge, 0));
    }
}
