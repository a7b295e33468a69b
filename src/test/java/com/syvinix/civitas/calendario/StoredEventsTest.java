/*
 * Robolectric test that builds events through CalendarEvent's JSON constructor, stores them, and
 * checks how the repository files them by month and by day and what deleting one month removes.
 * The start times sit on the edges of days and months, so a month filed one off, or an hour shift
 * in local time, would move an event into a neighbouring bucket and fail the checks.
 */
package com.syvinix.civitas.calendario;

import androidx.test.core.app.ApplicationProvider;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Events are stored under the day, month (1-based) and year of their start time on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredEventsTest {

    /**
     * month is a 0-based Calendar constant, while the repository queries take 1-based months; the
     * start is local time in seconds, and the end is one hour later.
     */
    private static CalendarEvent fromServer(int id, int year, int month, int day, int hour, int minute) throws Exception {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month, day, hour, minute);
        long time = start.getTimeInMillis() / 1000;
        // Each event is titled "T" followed by its id, which the last assertion uses.
        return new CalendarEvent(new JSONObject().put("id", id).put("titulo", "T" + id).put("cuerpo", "")
                .put("lugar", "").put("time", time).put("timeFinal", time + 3600).put("urlImage", "")
                .put("color", "#000000").put("lat", 41.6).put("lon", 2.28));
    }

    private static List<Integer> ids(List<CalendarEvent> events) {
        List<Integer> ids = new ArrayList<>();
        for (CalendarEvent event : events) ids.add(event.getId());
        return ids;
    }

    @Test
    public void monthAndDayBoundariesFollowTheStartTime() throws Exception {
        IncidenciaRepository repository = ((App) ApplicationProvider.getApplicationContext()).getRepository();
        repository.insertEvents(Arrays.asList(
                fromServer(1, 2024, Calendar.DECEMBER, 31, 23, 59),
                fromServer(2, 2025, Calendar.JANUARY, 1, 0, 0),
                fromServer(3, 2025, Calendar.JANUARY, 1, 18, 0),
                fromServer(4, 2025, Calendar.JANUARY, 1, 9, 30),
                fromServer(5, 2025, Calendar.JANUARY, 31, 23, 59),
                fromServer(6, 2025, Calendar.FEBRUARY, 1, 0, 0)));

        // 23:59 on 31 December 2024 stays in December; id 2, one minute later, falls in January.
        assertEquals(Arrays.asList(1), ids(repository.getEventsByMonth(12, 2024)));
        List<Integer> january = ids(repository.getEventsByMonth(1, 2025));
        assertEquals(4, january.size());
        assertTrue(january.containsAll(Arrays.asList(2, 3, 4, 5)));
        // A day's events come earliest first.
        assertEquals(Arrays.asList(2, 4, 3), ids(repository.getEventsByDay(1, 1, 2025)));
        assertEquals(Arrays.asList(1), ids(repository.getEventsByDay(31, 12, 2024)));
        assertEquals(Arrays.asList(6), ids(repository.getEventsByDay(1, 2, 2025)));

        // Replacing a month clears only that month.
        repository.deleteEventsByMonth(1, 2025);
        assertEquals(0, repository.getEventsByMonth(1, 2025).size());
        assertEquals(Arrays.asList(1), ids(repository.getEventsByMonth(12, 2024)));
        assertEquals(Arrays.asList(6), ids(repository.getEventsByMonth(2, 2025)));
        // getEvent finds an event by id alone, whatever its month.
        assertEquals("T6", repository.getEvent(6).getTitle());
    }
}
