package com.syvinix.civitas.calendario;

import com.syvinix.canovelles.App;
import com.syvinix.civitasconstanti.library.WeekDayFormatter;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Week-day labels in the app's language, e.g. "Lun" in Spanish or "Dl." in Catalan.
 */
public class DayFormatter implements WeekDayFormatter {

    private final App app;

    public DayFormatter(App app) {
        this.app = app;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        Locale locale = new Locale(app.getLanguage());
        String name = new DateFormatSymbols(locale).getShortWeekdays()[dayOfWeek];
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
