/*
 * Robolectric test that stores events straight into the app repository and opens EventoDetalle on
 * their ids, checking the title, colour, date line, place and body, the directions intent from the
 * map marker, and the other layout used when the event has an image URL. Events are stored before
 * each activity is built, because the activity reads the event through the ID extra.
 */
package com.syvinix.civitas.calendario;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.syvinix.canovelles.App;
import com.syvinix.civitascanovelles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stored event's detail, with and without picture, and directions from the marker.
 */
@RunWith(RobolectricTestRunner.class)
public class EventoDetalleTest {

    private static CalendarEvent store(int id, String imageUrl) {
        // clear() zeroes every field, including seconds and milliseconds, so the start is exactly
        // 18:00 on 9 March 2024 in the device's time zone; the end is 5400 s later, at 19:30,
        // which the date line must show.
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.MARCH, 9, 18, 0);
        CalendarEvent event = new CalendarEvent();
        event.setId(id);
        event.setTitle("Concierto");
        event.setBody("Audición de final de trimestre.");
        event.setPlace("Escola de Música");
        event.setTime(start.getTimeInMillis() / 1000);
        event.setTimeFinal(start.getTimeInMillis() / 1000 + 5400);
        event.setImageUrl(imageUrl);
        event.setColor("#8E24AA");
        event.setLatitude(41.6159);
        event.setLongitude(2.2846);
        // The test application is App, and its repository is also the one the activity reads.
        App app = ApplicationProvider.getApplicationContext();
        app.getRepository().insertEvents(Arrays.asList(event));
        return event;
    }

    /**
     * Builds the activity with the ID extra through setup, then idles the main looper so work
     * posted during setup has run before any assertion.
     */
    private static EventoDetalle open(int id) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EventoDetalle.class).putExtra("ID", id);
        EventoDetalle activity = Robolectric.buildActivity(EventoDetalle.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(EventoDetalle activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEventInBothLayoutsAndTheMarkerWindowOpensDirections() {
        store(31, "");
        // Only the fact that the URL is non-empty matters here: it selects the layout with the
        // image view and the collapsing toolbar.
        store(32, "http://127.0.0.1:1/img/event2.png");

        EventoDetalle plain = open(31);
        // With an empty URL the layout has no image view at all, and the title goes on the action
        // bar instead of the collapsing toolbar.
        assertNull(plain.findViewById(R.id.img_detalle_evento));
        assertEquals(plain.getString(R.string.txt_evento_title), plain.getSupportActionBar().getTitle().toString());
        assertEquals("Concierto", text(plain, R.id.txt_titulo_detalle_evento));
        assertEquals(Color.parseColor("#8E24AA"),
                ((ColorDrawable) plain.findViewById(R.id.txt_titulo_detalle_evento).getBackground()).getColor());
        // The weekday and date are written in Spanish, with the start and end times on a second
        // line.
        assertEquals("sábado, 09 marzo de 2024\n18:00 - 19:30", text(plain, R.id.txt_data_detalle_evento));
        assertEquals("Escola de Música", text(plain, R.id.txt_lloc_detalle_evento));
        assertEquals("Audición de final de trimestre.", text(plain, R.id.txt_descripcio_detalle_evento));

        // The marker's info window is open: a tap on it asks for directions to the event.
        SupportMapFragment map = (SupportMapFragment) plain.getSupportFragmentManager().findFragmentById(R.id.map_detalle_evento);
        map.getView().performClick();
        Intent directions = shadowOf(plain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The daddr query carries the stored latitude and longitude, separated by a comma, exactly
        // as they were set in store.
        assertEquals("http://maps.google.com/maps?daddr=41.6159,2.2846", directions.getDataString());

        EventoDetalle pictured = open(32);
        assertNotNull(pictured.findViewById(R.id.img_detalle_evento));
        // In the pictured layout the section title is set on the collapsing toolbar, not on the
        // action bar.
        assertEquals(pictured.getString(R.string.txt_evento_title),
                ((CollapsingToolbarLayout) pictured.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Concierto", text(pictured, R.id.txt_titulo_detalle_evento));
        assertEquals("sábado, 09 marzo de 2024\n18:00 - 19:30", text(pictured, R.id.txt_data_detalle_evento));
        assertEquals("Audición de final de trimestre.", text(pictured, R.id.txt_descripcio_detalle_evento));
    }
}
