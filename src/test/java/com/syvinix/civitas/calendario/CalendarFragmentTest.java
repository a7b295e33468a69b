/*
 * Robolectric tests that open the calendar section through the main activity's drawer, with
 * ApiService pointed at a local server, and check what the month and week calendars mark, what the
 * event list shows, and how swipes fold the month. setUp starts the server and resets the
 * fragment's static monthVisible flag, so a fold left by one test does not reach the next.
 * openCalendar must run before any helper that reads activity or repository, because it sets both
 * fields. finishLoad follows every action that starts a month fetch, so stored and marked days are
 * read only after the fetch, the storing and the refresh have all finished.
 */
package com.syvinix.civitas.calendario;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitascanovelles.R;
import com.syvinix.civitasconstanti.library.DotSpan;
import com.syvinix.civitasconstanti.library.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.MainActivityTest.chooseDrawerEntry;
import static com.syvinix.civitas.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar section from the drawer, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CalendarFragmentTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; ApiService is given its URL so every
     * request in the test goes to it.
     */
    private CivitasServer server;
    /**
     * Set by openCalendar; storedDays and store read repository, so they fail with
     * NullPointerException if called before it.
     */
    private MainActivity activity;
    private IncidenciaRepository repository;

    @Before
    public void setUp() throws Exception {
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        // monthVisible is static and outlives a test; the first test folds and unfolds the month,
        // so each test starts with the flag true.
        CalendarFragment.monthVisible = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds MainActivity through its full lifecycle, calls idle(0), picks drawer entry 2 and
     * returns whatever fragment sits in the container; the cast throws ClassCastException if that
     * entry shows something other than the calendar.
     */
    private CalendarFragment openCalendar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        repository = ((App) activity.getApplication()).getRepository();
        idle(0);
        chooseDrawerEntry(activity, 2);
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the month load, its storing thread and the refresh on the main thread. */
    private void finishLoad(CalendarFragment fragment) throws Exception {
        // loadTask is null when no fetch was started; otherwise the wait is capped at ten seconds,
        // and a timeout throws TimeoutException out of the test.
        if (fragment.loadTask != null) {
            fragment.loadTask.get(10, TimeUnit.SECONDS);
        }
        idle(0);
        // Polls at most 200 times with 20 ms pauses, about four seconds, because the progress bar
        // is hidden only by the refresh that follows the task; the assert after the loop fails if
        // it is still showing.
        for (int i = 0; i < 200 && fragment.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
    }

    /** The visible day tiles of a calendar, by their day number. */
    private static List<TextView> tiles(View view, List<TextView> out) {
        // Walks the view tree depth first and appends matches to out in tree order; a tile must be
        // a clickable, visible TextView whose whole text is digits, so weekday names and the month
        // title never match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tiles(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.isClickable() && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().matches("\\d+")) {
            out.add((TextView) view);
        }
        return out;
    }

    /**
     * Returns the first tile in tree order with that number; when no visible tile matches it
     * throws AssertionError, so a missing day fails the test instead of returning null.
     */
    private static TextView tile(MaterialCalendarView calendar, int day) {
        for (TextView tile : tiles(calendar, new ArrayList<TextView>())) {
            if (tile.getText().toString().equals(String.valueOf(day))) return tile;
        }
        throw new AssertionError("no tile " + day);
    }

    /**
     * A day counts as marked only when its text is a Spanned carrying at least one DotSpan; plain
     * String text never counts. The TreeSet keeps the days sorted and unique, so it can be
     * compared with storedDays using equals.
     */
    private static TreeSet<Integer> markedDays(MaterialCalendarView calendar) {
        TreeSet<Integer> days = new TreeSet<>();
        for (TextView tile : tiles(calendar, new ArrayList<TextView>())) {
            CharSequence text = tile.getText();
            if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0) {
                days.add(Integer.parseInt(text.toString()));
            }
        }
        return days;
    }

    private TreeSet<Integer> storedDays(Calendar month) {
        TreeSet<Integer> days = new TreeSet<>();
        // Calendar.MONTH is 0-based and the repository takes 1-based months, hence the +1: March
        // is 2 in Calendar and 3 here.
        for (CalendarEvent event : repository.getEventsByMonth(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR))) {
            days.add(event.getDay());
        }
        return days;
    }

    private static void swipe(View view, float fromY, float toY) {
        // Only a down and an up event are sent, 100 ms apart at x = 100, with no move events
        // between them, so the fragment has to judge the swipe from those two points alone.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static View withDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose content description contains the text, ignoring case; found.get(0)
        // throws IndexOutOfBoundsException when nothing matches.
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void monthLoadsMarksListsFoldsAndOpensAnEvent() throws Exception {
        CalendarFragment fragment = openCalendar();
        MaterialCalendarView month = activity.findViewById(R.id.calendarView_month);
        MaterialCalendarView week = activity.findViewById(R.id.calendarView_week);
        CustomRecyclerView list = activity.findViewById(R.id.rv_calendario);
        Calendar today = Calendar.getInstance();
        assertTrue(month.getChildAt(0) instanceof ViewGroup);
        // The month calendar's first child is a header group whose second child is the title,
        // which must start with the name at index Calendar.MONTH (0-based) of R.array.months.
        assertTrue(((TextView) ((ViewGroup) month.getChildAt(0)).getChildAt(1)).getText().toString()
                .startsWith(activity.getResources().getStringArray(R.array.months)[today.get(Calendar.MONTH)]));

        // The current month is fetched, stored and marked on the days that have events.
        finishLoad(fragment);
        TreeSet<Integer> stored = storedDays(today);
        // The server's month must include days 5, 14, 26 and today, and the marked days must equal
        // the stored days exactly, so one missing or extra dot fails the test.
        assertTrue(stored.containsAll(Arrays.asList(5, 14, 26, today.get(Calendar.DAY_OF_MONTH))));
        assertEquals(stored, markedDays(month));
        // Only today is checked on the week strip, because the strip covers just one week.
        assertTrue(markedDays(week).contains(today.get(Calendar.DAY_OF_MONTH)));

        // The chosen day's events are listed, earliest first; the week strip follows the choice.
        tile(month, 14).performClick();
        idle(0);
        assertTrue(((android.widget.Checkable) tile(month, 14)).isChecked());
        assertTrue(((android.widget.Checkable) tile(week, 14)).isChecked());
        // RecyclerView creates its children only after measure and layout; 1080 by 1000 pixels
        // leaves room for both items, so getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        // Day 14 has two events, and the first child must be the one starting at 17:30.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Concierto de alumnos", ((TextView) first.findViewById(R.id.txt_titol_calendari)).getText().toString());
        assertEquals("17:30 - 19:00", ((TextView) first.findViewById(R.id.hora_calendari)).getText().toString());
        assertEquals("14", ((TextView) first.findViewById(R.id.dia_calendari)).getText().toString());

        // A tap on an event opens its detail with its id.
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoDetalle.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is missing, so a missing ID fails this
        // comparison with 204.
        assertEquals(204, opened.getIntExtra("ID", 0));

        // A tap whose finger drifts a pixel upwards is no swipe.
        int unfolded = month.getLayoutParams().height;
        swipe(list, 600, 599);
        // idle(600) runs before the layout height is read.
        idle(600);
        assertTrue(CalendarFragment.monthVisible);
        assertEquals(unfolded, month.getLayoutParams().height);

        // A swipe up on the list folds the month, a swipe down unfolds it.
        swipe(list, 600, 200);
        idle(600);
        assertFalse(CalendarFragment.monthVisible);
        // Folded means the month's layout height is 0.
        assertEquals(0, month.getLayoutParams().height);
        swipe(list, 200, 600);
        idle(600);
        assertTrue(CalendarFragment.monthVisible);
        assertEquals(unfolded, month.getLayoutParams().height);
    }

    @Test
    public void monthArrivingAfterLeavingIsStoredAndMarkedOnReturn() throws Exception {
        // Declared outside the block so finishLoad can use the fragment after the lock is
        // released.
        CalendarFragment fragment;
        synchronized (server) {  // holds the server's reply back
            fragment = openCalendar();
            // Moves to drawer entry 4 while the reply is still held, so the month data arrives
            // after the calendar has been left.
            chooseDrawerEntry(activity, 4);
        }
        // finishLoad reads the fragment's own loadTask and progressBar even though the fragment is
        // no longer on screen.
        finishLoad(fragment);
        TreeSet<Integer> stored = storedDays(Calendar.getInstance());
        assertFalse(stored.isEmpty());

        // Going back shows the calendar again, and its marks must come from the events stored
        // while it was away.
        activity.onBackPressed();
        idle(1000);
        assertEquals(stored, markedDays((MaterialCalendarView) activity.findViewById(R.id.calendarView_month)));
    }

    @Test
    public void monthChangeReplacesThatMonthOnly() throws Exception {
        Calendar next = Calendar.getInstance();
        // Setting day 1 before add(MONTH) avoids the clamping add applies when the day is past the
        // end of the target month, such as 31 January becoming 28 or 29 February. It keeps next,
        // empty (three months earlier) and later (six months later) on the first of their months.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        Calendar empty = (Calendar) next.clone();
        empty.add(Calendar.MONTH, -3);
        Calendar later = (Calendar) next.clone();
        later.add(Calendar.MONTH, 6);
        CalendarFragment fragment = openCalendar();
        finishLoad(fragment);

        // Stored before the month changes: an event that next month's reply no longer holds, one
        // in a month the server has nothing for, one in a month never shown.
        store(next, 901);
        store(empty, 902);
        store(later, 903);

        MaterialCalendarView month = activity.findViewById(R.id.calendarView_month);
        // Finds the next-month arrow by its content description; finishLoad then waits for that
        // month's fetch.
        withDescription(month, activity.getString(R.string.calendar_next)).performClick();
        finishLoad(fragment);
        List<Integer> ids = new ArrayList<>();
        for (CalendarEvent event : repository.getEventsByMonth(next.get(Calendar.MONTH) + 1, next.get(Calendar.YEAR))) {
            ids.add(event.getId());
        }
        assertTrue(ids.contains(208));
        // 901 was stored under next month before the change; it is gone because the reply replaced
        // that month's events.
        assertFalse(ids.contains(901));
        assertTrue(markedDays(month).containsAll(storedDays(next)));

        // Three steps back from next land on the month of empty.
        for (int i = 0; i < 3; i++) {
            withDescription(month, activity.getString(R.string.calendar_previous)).performClick();
            finishLoad(fragment);
        }
        // 902 is removed once the fetch for its month returns, even though the server has nothing
        // for that month.
        assertNull(repository.getEvent(902));
        // The month of 903 was never shown, so its event is left untouched.
        assertEquals(903, repository.getEventsByMonth(later.get(Calendar.MONTH) + 1, later.get(Calendar.YEAR)).get(0).getId());
    }

    /**
     * Builds a minimal event with every text field non-empty or blank, starting one hour and
     * ending two hours after the given instant; times are in seconds, hence the division by 1000.
     */
    private void store(Calendar day, int id) {
        CalendarEvent event = new CalendarEvent();
        event.setId(id);
        event.setTitle("Stale");
        event.setBody("");
        event.setPlace("");
        event.setTime(day.getTimeInMillis() / 1000 + 3600);
        event.setTimeFinal(day.getTimeInMillis() / 1000 + 7200);
        event.setImageUrl("");
        event.setColor("#000000");
        repository.insertEvents(Arrays.asList(event));
    }
}
