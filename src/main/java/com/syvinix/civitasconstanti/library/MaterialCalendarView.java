/*
 * Builds everything in code: a top bar, a week-day row and a grid of week rows of CheckedTextView
 * tiles. Each setter stores its value and calls rebuild, which discards and recreates the labels
 * and tiles from currentPage, mode, base's first day of the week, the decorators and selectedDate.
 * Paging goes through showPage, which rebuilds and tells the month listener only when the page
 * really changes. currentPage holds the first day of the shown month or week. base is the Calendar
 * whose time zone and first day of the week every date computation copies by cloning. Flings are
 * read in dispatchTouchEvent before the children get the touch.
 */
package com.syvinix.civitasconstanti.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.syvinix.civitascanovelles.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar widget: a title bar with the month and arrows to the previous and next page, a row of
 * week-day labels and a grid of day tiles, either a whole month (six week rows) or one week
 * (CalendarMode.WEEKS). Every row is one tile high. A tapped day is selected; decorators change
 * how the days they choose are drawn. A horizontal fling also pages.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * State set for which the tiles draw the selection background and white text.
     */
    private static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };

    private final TextView buttonPast;
    private final TextView title;
    private final TextView buttonFuture;
    private final LinearLayout topbar;
    private final LinearLayout weekDaysRow;
    private final LinearLayout grid;
    private final GestureDetector gestureDetector;

    /**
     * Applied in insertion order to every tile on each rebuild.
     */
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /**
     * Cloned for every date computation, so all of them share its time zone and first day of the
     * week; its own date is never moved.
     */
    private final Calendar base;
    private CalendarMode mode = CalendarMode.MONTHS;
    private CalendarDay currentPage;
    private CalendarDay selectedDate;
    /**
     * Row height in pixels, 44dp until setTileHeight is called: 132 px on an xxhdpi screen
     * (density 3).
     */
    private int tileHeight;
    private int selectionColor;
    /**
     * Month names for the title, indexed by the 0-based month; while null, the locale's month
     * names are used.
     */
    private CharSequence[] titleMonths;
    private WeekDayFormatter weekDayFormatter;
    private int weekDayTextAppearance;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        base = Calendar.getInstance();
        tileHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        selectionColor = Color.GRAY;

        topbar = new LinearLayout(context);
        topbar.setOrientation(HORIZONTAL);
        // Arrow glyphs for the header buttons, with string resources as their spoken descriptions.
        buttonPast = newHeaderButton("\u2039", R.string.calendar_previous);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        buttonFuture = newHeaderButton("\u203A", R.string.calendar_next);
        // Weights of 1, 5 and 1 give each arrow a seventh of the bar's width and the title the
        // rest.
        topbar.addView(buttonPast, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        topbar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5));
        topbar.addView(buttonFuture, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        buttonPast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(-1);
            }
        });
        buttonFuture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPage(1);
            }
        });

        weekDaysRow = new LinearLayout(context);
        weekDaysRow.setOrientation(HORIZONTAL);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(topbar);
        addView(weekDaysRow);
        addView(grid);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the first event of the gesture was not seen, so no distance
                // can be measured.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Turns the page only when the fling is mostly horizontal and longer than one day
                // column, a seventh of the width; a swipe to the left shows the next page.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 7f) {
                    goToPage(dx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });

        // Starts on the page that holds today.
        currentPage = pageStart(CalendarDay.from(Calendar.getInstance()));
        rebuild();
    }

    private TextView newHeaderButton(String arrow, int description) {
        TextView button = new TextView(getContext());
        button.setText(arrow);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setGravity(Gravity.CENTER);
        button.setContentDescription(getContext().getString(description));
        return button;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees the touches before the tiles and buttons, which still get them, so a
        // fling across the tiles pages while taps keep working.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    // Setters used by the app ------------------------------------------------------------------

    /**
     * Height in pixels of each row: the title bar, the week-day labels and every week.
     */
    public void setTileHeight(int height) {
        tileHeight = height;
        rebuild();
    }

    /**
     * Shows the month, or the week, holding this day; weeks start on the calendar's first day of
     * the week from now on.
     */
    public void setCurrentDate(Calendar calendar) {
        // This setter is the only place that changes the first day of the week. rebuild is called
        // even when the page is unchanged, so the labels and rows follow the new start.
        base.setFirstDayOfWeek(calendar.getFirstDayOfWeek());
        showPage(pageStart(CalendarDay.from(calendar)));
        rebuild();
    }

    /**
     * Shows the month, or the week, holding this day.
     */
    public void setCurrentDate(CalendarDay day) {
        // Rebuilds and notifies the listener only if the page changes.
        showPage(pageStart(day));
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        // The new selection is not reported to the date listener; only taps are.
        rebuild();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        rebuild();
    }

    public void setCalendarDisplayMode(CalendarMode mode) {
        this.mode = mode;
        // Anchors the page for the new mode on the selected day, or else on the current page's
        // first day, so switching to weeks with no selection shows the week holding the 1st; the
        // month listener is not told.
        currentPage = pageStart(selectedDate != null ? selectedDate : currentPage);
        rebuild();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        rebuild();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        rebuild();
    }

    /**
     * @param arrayRes an array of the twelve month names, January first
     */
    public void setTitleMonths(int arrayRes) {
        // Indexed by Calendar's 0-based month, so the array needs twelve entries for every month
        // to have a title.
        titleMonths = getResources().getTextArray(arrayRes);
        rebuild();
    }

    public void setHeaderTextAppearance(int resId) {
        // The title view survives rebuilds, so its appearance is set directly without one.
        TextViewCompat.setTextAppearance(title, resId);
    }

    public void setWeekDayTextAppearance(int resId) {
        weekDayTextAppearance = resId;
        rebuild();
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    // Paging ------------------------------------------------------------------------------------

    /**
     * The first day of the month, or of the week, that holds this day.
     */
    private CalendarDay pageStart(CalendarDay day) {
        if (mode == CalendarMode.MONTHS) {
            // In month mode the page is the 1st of the day's month.
            return CalendarDay.from(day.getYear(), day.getMonth(), 1);
        }
        Calendar calendar = day.toCalendar(base);
        // Steps back one day at a time, at most six, to the calendar's first day of the week; with
        // Monday first, a Thursday the 14th goes back to Monday the 11th.
        while (calendar.get(Calendar.DAY_OF_WEEK) != base.getFirstDayOfWeek()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return CalendarDay.from(calendar);
    }

    private void goToPage(int offset) {
        Calendar calendar = currentPage.toCalendar(base);
        if (mode == CalendarMode.MONTHS) {
            // Adding months to a 1st always lands on a 1st, so no day clamping happens; a week
            // start plus seven days stays a week start.
            calendar.add(Calendar.MONTH, offset);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 7 * offset);
        }
        showPage(CalendarDay.from(calendar));
    }

    private void showPage(CalendarDay page) {
        // Skips the rebuild and the listener call when the page is unchanged, for example when
        // setCurrentDate is given a day of the shown month.
        if (page.equals(currentPage)) {
            return;
        }
        currentPage = page;
        rebuild();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, currentPage);
        }
    }

    // Drawing -----------------------------------------------------------------------------------

    private void rebuild() {
        // The layout params exist because topbar was added in the constructor.
        topbar.getLayoutParams().height = tileHeight;
        // The title uses the page's first day, so a week spanning two months is titled with the
        // month that week's first day falls in.
        CharSequence month = titleMonths != null ? titleMonths[currentPage.getMonth()]
                : new DateFormatSymbols(getResources().getConfiguration().locale).getMonths()[currentPage.getMonth()];
        title.setText(month + " " + currentPage.getYear());

        weekDaysRow.removeAllViews();
        // The grid starts at the week start on or before the page's first day: a month beginning
        // on a Wednesday, with Monday as the first day, starts two days earlier.
        Calendar calendar = pageStart(currentPage).toCalendar(base);
        while (calendar.get(Calendar.DAY_OF_WEEK) != base.getFirstDayOfWeek()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // A copy walks the seven week days for the labels, so calendar stays on the grid's first
        // day.
        Calendar weekDay = (Calendar) calendar.clone();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = weekDay.get(Calendar.DAY_OF_WEEK);
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            if (weekDayTextAppearance != 0) {
                TextViewCompat.setTextAppearance(label, weekDayTextAppearance);
            }
            label.setText(weekDayFormatter != null ? weekDayFormatter.format(dayOfWeek)
                    : new DateFormatSymbols(getResources().getConfiguration().locale).getShortWeekdays()[dayOfWeek]);
            weekDaysRow.addView(label, new LayoutParams(0, tileHeight, 1));
            weekDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        weekDaysRow.getLayoutParams().height = tileHeight;

        grid.removeAllViews();
        // Six rows in month mode cover any month: a 31-day month starting on the last day of the
        // week touches six weeks.
        for (int row = 0; row < mode.visibleWeeksCount; row++) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                CalendarDay day = CalendarDay.from(calendar);
                View tile = newDayTile(day);
                // Days of neighbouring months keep their space but are hidden, so the columns stay
                // aligned.
                if (mode == CalendarMode.MONTHS && day.getMonth() != currentPage.getMonth()) {
                    tile.setVisibility(INVISIBLE);
                }
                week.addView(tile, new LayoutParams(0, tileHeight, 1));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, tileHeight));
        }
        // The children were replaced, so a new layout pass is requested.
        requestLayout();
    }

    private View newDayTile(final CalendarDay day) {
        // A fresh facade per tile collects what each matching decorator adds: spans accumulate,
        // while a later selection drawable replaces an earlier one.
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }

        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            // Each span covers the whole day number.
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Drawable selection = facade.selectionDrawable;
        // With no decorator drawable, selection shows an oval filled with the selection colour.
        if (selection == null) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(selectionColor);
            selection = oval;
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(STATE_CHECKED, selection);
        // The empty state set matches any state and StateListDrawable takes the first match, so it
        // has to come after the checked state.
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));

        CheckedTextView tile = new CheckedTextView(getContext());
        tile.setGravity(Gravity.CENTER);
        tile.setText(text);
        tile.setBackground(background);
        tile.setTextColor(new ColorStateList(new int[][] { STATE_CHECKED, new int[0] },
                new int[] { Color.WHITE, 0xDE000000 }));
        tile.setChecked(day.equals(selectedDate));
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sets the selection and rebuilds the whole grid, which re-checks the tapped
                // tile; the listener is called afterwards, always with selected true.
                selectedDate = day;
                rebuild();
                if (dateListener != null) {
                    dateListener.onDateSelected(MaterialCalendarView.this, day, true);
                }
            }
        });
        return tile;
    }
}
