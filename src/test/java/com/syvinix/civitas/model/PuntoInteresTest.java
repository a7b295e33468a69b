/*
 * Robolectric tests of PuntoInteres. getDistanceTo writes a distance to a Location in metres below
 * a kilometre and in kilometres above. A place saved through the app repository keeps its email,
 * phone and image lists. A place saved without lists reads back empty lists, which must not be
 * null because isEmpty is called on each.
 */
package com.syvinix.civitas.model;

import android.location.Location;

import androidx.test.core.app.ApplicationProvider;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PuntoInteresTest {

    @Test
    public void distanceTextInMetresBelowAKilometreElseKilometres() {
        PuntoInteres place = new PuntoInteres();
        place.setLatitude(41.6175);
        place.setLongitude(2.2811);
        Location here = new Location("");
        here.setLatitude(41.6175);
        // Same latitude, 0.003 degrees of longitude apart. At about 41.6 degrees that is 0.003 ×
        // 111320 × cos(41.6°) ≈ 250 m, so the text is three digits starting with 2, followed by m.
        here.setLongitude(2.2841);
        assertTrue(place.getDistanceTo(here).matches("2\\d\\d m"));
        // Moving 0.018 degrees north adds about 2000 m; with the 250 m east, that gives roughly
        // 2015 m, shown as 2.0 km. The pattern accepts either a point or a comma as the decimal
        // mark.
        here.setLatitude(41.6355);
        assertTrue(place.getDistanceTo(here).matches("2[.,]\\d km"));
    }

    @Test
    public void storedPlaceKeepsItsListsOfContactsAndPictures() {
        IncidenciaRepository repository = ((App) ApplicationProvider.getApplicationContext()).getRepository();
        PuntoInteres full = new PuntoInteres();
        full.setId(1);
        full.setParentId(7);
        full.setEmails(Arrays.asList("a@b.example", "c@d.example"));
        full.setPhones(Collections.singletonList("938 400 000"));
        full.setImages(Arrays.asList("http://x/1.png", "http://x/2.png"));
        PuntoInteres bare = new PuntoInteres();
        bare.setId(2);
        bare.setParentId(7);
        // Both places are saved in one call under parent 7. The bare one never had its lists set.
        repository.savePuntos(Arrays.asList(full, bare));

        PuntoInteres read = repository.getPuntoInteres(1);
        assertEquals(Arrays.asList("a@b.example", "c@d.example"), read.getEmails());
        assertEquals(Collections.singletonList("938 400 000"), read.getPhones());
        assertEquals(Arrays.asList("http://x/1.png", "http://x/2.png"), read.getImages());
        read = repository.getPuntoInteres(2);
        // Each list of the bare place is non-null and empty.
        assertTrue(read.getEmails().isEmpty() && read.getPhones().isEmpty() && read.getImages().isEmpty());
    }
}
