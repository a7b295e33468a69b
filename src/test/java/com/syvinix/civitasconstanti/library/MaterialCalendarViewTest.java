/*
 * Builds a MaterialCalendarView in week mode under Catalan, with Thursday 2 January 2025 as both
 * current and selected date. It checks the title, the weekday labels, the day row, the checked day
 * and the event dots. It then presses the next arrow and taps a day, checking what the two
 * listeners report. The test expects this child layout: the top bar at index 0 (title at 1, next
 * arrow at 2), the weekday labels at 1, and a pager at 2 whose first child is the shown week row.
 */
package com.syvinix.civitasconstanti.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.calendario.DayFormatter;
import com.syvinix.civitas.calendario.EventDecorator;
import com.syvinix.civitascanovelles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The week strip: its days, labels, paging, selection and marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ca")
public class MaterialCalendarViewTest {

    /**
     * Reads each child's text in order; a child that is not a TextView throws ClassCastException.
     */
    private static List<String> texts(ViewGroup row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) texts.add(((TextView) row.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void weekStripPagesSelectsAndMarks() {
        App app = ApplicationProvider.getApplicationContext();
        app.saveLanguage("ca");
        MaterialCalendarView view = new MaterialCalendarView(app);
        Calendar thursday = Calendar.getInstance(new java.util.Locale("ca", "ES"));
        // clear() zeroes every field first, so the date is midnight with no time of day left over.
        thursday.clear();
        thursday.set(2025, Calendar.JANUARY, 2);
        view.setCurrentDate(thursday);
        view.setSelectedDate(thursday);
        view.setCalendarDisplayMode(CalendarMode.WEEKS);
        view.setTitleMonths(R.array.months);
        view.setWeekDayFormatter(new DayFormatter(app));
        // Months are 0-based: December 2024 and January 2025.
        view.addDecorator(new EventDecorator(0xFF0000FF, 6, Arrays.asList(CalendarDay.from(2024, 11, 31), CalendarDay.from(2025, 0, 3))));
        // Both listeners add to this one list, so the month change lands at index 0 and the tapped
        // day at index 1.
        final List<CalendarDay> reported = new ArrayList<>();
        view.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                reported.add(date);
            }
        });
        view.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                reported.add(date);
            }
        });

        ViewGroup topbar = (ViewGroup) view.getChildAt(0);
        ViewGroup labels = (ViewGroup) view.getChildAt(1);
        ViewGroup week = (ViewGroup) ((ViewGroup) view.getChildAt(2)).getChildAt(0);
        // The title is December although the set date is in January: the week starts on Monday 30
        // December, and the title follows that first day.
        assertEquals("Desembre 2024", ((TextView) topbar.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("Dl.", "Dt.", "Dc.", "Dj.", "Dv.", "Ds.", "Dg."), texts(labels));
        // A Monday-first week from 30 December to 5 January puts Thursday 2 January at index 3,
        // the cell checked next.
        assertEquals(Arrays.asList("30", "31", "1", "2", "3", "4", "5"), texts(week));
        assertTrue(((CheckedTextView) week.getChildAt(3)).isChecked());
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            CharSequence text = ((TextView) week.getChildAt(i)).getText();
            // A cell counts as marked when its text is a Spanned with a DotSpan. Index 1 is 31
            // December and index 4 is 3 January, the two decorated days.
            if (((android.text.Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) marked.add(i);
        }
        assertEquals(Arrays.asList(1, 4), marked);

        // The next arrow shows the following week and reports its first day.
        topbar.getChildAt(2).performClick();
        // The row is read again because the pager now shows a different page.
        week = (ViewGroup) ((ViewGroup) view.getChildAt(2)).getChildAt(0);
        assertEquals(Arrays.asList("6", "7", "8", "9", "10", "11", "12"), texts(week));
        assertEquals("Gener 2025", ((TextView) topbar.getChildAt(1)).getText().toString());
        // The week now starts on 6 January, so both the title and the reported date move to
        // January.
        assertEquals(CalendarDay.from(2025, 0, 6), reported.get(0));

        // A tapped day is selected and reported.
        week.getChildAt(2).performClick();
        week = (ViewGroup) ((ViewGroup) view.getChildAt(2)).getChildAt(0);
        // Index 2 of the week starting 6 January is the 8th, which must be the only checked cell.
        assertTrue(((CheckedTextView) week.getChildAt(2)).isChecked());
        assertFalse(((CheckedTextView) week.getChildAt(3)).isChecked());
        assertEquals(CalendarDay.from(2025, 0, 8), reported.get(1));
        assertEquals(View.VISIBLE, week.getChildAt(0).getVisibility());
    }
}
