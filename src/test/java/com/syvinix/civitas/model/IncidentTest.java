/*
 * Robolectric tests of the Incident model and of what the app repository does with it. validate
 * reports the first missing part through an error resource. Incidents and categories saved in the
 * repository read back field by field. IncidentImagesResponse combines a JSON reply with the
 * grid's slot types, bitmaps and video paths to build an Incident whose slots follow the grid. The
 * static helpers bitmap and category are also imported by NuevaIncidenciaTest.
 */
package com.syvinix.civitas.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitascanovelles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.api.response.IncidentImagesResponse;

import static org.junit.Assert.*;

/** The rules the incident screens rest on: validation, storage, and the slots of a sent incident. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest {

    /**
     * A 4 by 4 bitmap of one colour, so a slot's content can be identified by reading any single
     * pixel.
     */
    public static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void validateNamesTheFirstMissingPart() {
        // validate checks description, then location, then media, in that order. After each
        // failure getErrorResId names the first part still missing.
        Incident incident = new Incident();
        assertFalse(incident.validate());
        assertEquals(R.string.error_no_description, incident.getErrorResId());
        incident.setDescription("Farola fundida");
        assertFalse(incident.validate());
        assertEquals(R.string.error_no_localizacion, incident.getErrorResId());
        incident.setLatLng(new LatLng(41.62, 2.27));
        assertFalse(incident.validate());
        assertEquals(R.string.error_no_image, incident.getErrorResId());
        // A video path alone, in slot 2, satisfies the media check; no picture is needed.
        incident.setVideoPath(2, "/data/video3.mp4");
        assertTrue(incident.validate());
    }

    @Test
    public void storedIncidentsAndCategoriesComeBackAsSaved() {
        IncidenciaRepository repository = ((App) RuntimeEnvironment.getApplication()).getRepository();
        Incident older = new Incident();
        older.setId(4);
        // The older incident has only an id and a time. The newer one has both the larger id and
        // the later time, and it is expected first in the list.
        older.setTime(1_600_000_000);
        Incident newer = new Incident();
        newer.setId(9);
        newer.setCategoryId(2);
        newer.setDescription("Farola fundida");
        newer.setLatLng(new LatLng(41.62, 2.27));
        newer.setApiKey("CNV-00009");
        newer.setStatus(3);
        newer.setViewed(1);
        newer.setTime(1_700_000_000);
        newer.setResolution("Reparada");
        // Slot 2 holds a picture and slot 3 a path, while slot 1 stays empty. Reading back checks
        // that empty slots give null and filled ones keep their slot number.
        newer.putImage(2, bitmap(Color.RED));
        newer.putImageUrl(3, "/data/video1.mp4");
        repository.saveIncidencia(older);
        repository.saveIncidencia(newer);

        List<Incident> all = repository.getIncidencias();
        assertEquals(2, all.size());
        assertEquals(9, all.get(0).getId());
        Incident back = repository.getIncidencia(9);
        assertEquals("Farola fundida", back.getDescription());
        assertEquals(2, back.getCategoryId());
        assertEquals(41.62, back.getLatitude(), 0);
        assertEquals(2.27, back.getLongitude(), 0);
        assertEquals("CNV-00009", back.getApiKey());
        assertEquals(3, back.getStatus());
        assertEquals(1, back.getViewed());
        assertEquals(1_700_000_000, back.getTime());
        assertEquals("Reparada", back.getResolution());
        assertNull(back.getImage(1));
        // Pixel (1,1) of the read-back picture is still red, so the bitmap content survives
        // storage.
        assertEquals(Color.RED, back.getImage(2).getPixel(1, 1));
        assertEquals("/data/video1.mp4", back.getImageUrl(3));

        // Deleting through the read-back object removes id 9 and leaves the older incident in
        // place.
        repository.deleteIncidencia(back);
        assertNull(repository.getIncidencia(9));
        assertEquals(1, repository.getIncidencias().size());

        // Saving a second list replaces the first. After a list of two and then a list of one,
        // only id 3 remains.
        repository.saveCategories(Arrays.asList(category(1, "Enllumenat", "Alumbrado"), category(2, "Neteja", "Limpieza")));
        repository.saveCategories(Collections.singletonList(category(3, "Altres", "Otros")));
        assertEquals(1, repository.getCategories().size());
        // getLocalizedName returns the Spanish name for "es" and the Catalan name for "ca".
        assertEquals("Otros", repository.getCategory(3).getLocalizedName("es"));
        assertEquals("Altres", repository.getCategory(3).getLocalizedName("ca"));
    }

    /**
     * The second argument goes to setCatalanName and the third to setSpanishName.
     */
    public static Category category(int id, String other, String spanish) {
        Category category = new Category();
        category.setId(id);
        category.setCatalanName(other);
        category.setSpanishName(spanish);
        return category;
    }

    @Test
    public void sentIncidentGetsPicturesInOrderAndVideosInTheirSlots() throws Exception {
        // The response is built straight from the JSON text of a reply.
        IncidentImagesResponse response = new IncidentImagesResponse("{\"success\":true,\"error\":0,\"data\":{\"e\":"
                + "{\"a\":7,\"b\":1,\"c\":\"Farola\",\"d\":41.6,\"e\":2.2,\"f\":1700000000,\"g\":0,\"h\":\"CNV-00007\"}}}");
        // Grid slots: picture, empty, video, video.
        SparseArray<Integer> types = new SparseArray<>();
        // Slot types are keyed by grid position: 0 for a picture, 1 for a video. Position 1 has no
        // entry, so it stays empty.
        types.put(0, 0);
        types.put(2, 1);
        types.put(3, 1);
        SparseArray<String> videos = new SparseArray<>();
        videos.put(2, "/data/video1.mp4");
        videos.put(3, "/data/video2.mp4");
        response.setImageOrder(types);
        // Incident image slots count from 1 and grid positions from 0. Grid position 0 becomes
        // slot 1 and gets the first, red bitmap; the third, blue bitmap is found in slot 3.
        response.addImages(Arrays.asList(bitmap(Color.RED), bitmap(Color.GREEN), bitmap(Color.BLUE)));
        // The video paths come back under their grid keys: 2 and 3 read back at getImageUrl(2) and
        // (3), while 1 and 4 stay null.
        response.assignVideoPaths(videos);

        Incident incident = response.getIncident();
        assertEquals(7, incident.getId());
        assertEquals("CNV-00007", incident.getApiKey());
        assertEquals(Color.RED, incident.getImage(1).getPixel(0, 0));
        assertEquals(Color.BLUE, incident.getImage(3).getPixel(0, 0));
        assertNull(incident.getImageUrl(1));
        assertEquals("/data/video1.mp4", incident.getImageUrl(2));
        assertEquals("/data/video2.mp4", incident.getImageUrl(3));
        assertNull(incident.getImageUrl(4));
    }
}
