/*
 * Robolectric tests for the place list screen, ListPuntosInteresSub, opened on category 1. They
 * check that stored places show at once and stay when the server cannot be reached, that a pull to
 * refresh replaces them with the server's first page, that scrolling to the last row fetches one
 * more page until none is left, and that the map tab has one marker per stored place whose info
 * window opens the detail screen. setUp gives each test a fresh CivitasServer and the stored
 * category, and stopServer stops that server afterwards. waitFor and settle sleep and call idle so
 * that background loads land before the assertions.
 */
package com.syvinix.civitas.puntosinteressub;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import app.api.response.ApiService;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.detallepuntosinteres.DetallePuntosInteres;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.CivitasServer;

import static com.syvinix.civitas.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListPuntosInteresSubTest {

    /**
     * Each test gets a new server in setUp, and stopServer stops it after the test.
     */
    private CivitasServer server;
    private App app;
    private IncidenciaRepository repository;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        // App requests go to this test's server unless a test points the base URL elsewhere.
        ApiService.setBaseUrl(server.getUrl());
        app = ApplicationProvider.getApplicationContext();
        repository = app.getRepository();
        // Without the stored category, the row at 164 would have no icon name to show.
        storeCategory(repository);
    }

    /** The stored place category the place screens show: "Equipamientos", id 1. */
    public static void storeCategory(IncidenciaRepository repository) {
        PoiCategory category = new PoiCategory();
        category.setId(1);
        category.setName("Equipamientos");
        category.setIcon("fa_university");
        category.setColor("#1E88E5");
        // The icon name is the one compared with R.string.fa_university for a row without a
        // picture.
        repository.savePoiCategories(Collections.singletonList(category));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 10000 ms, calling idle(0) each round. It then calls idle(100)
     * once more and asserts the condition, so a timeout fails the test instead of returning
     * quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(0);
        }
        idle(100);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets a load the last layout may have started finish. */
    private static void settle() throws InterruptedException {
        // This is a fixed wait, not a poll. It is used where the test checks that nothing more
        // arrives, such as no further page.
        Thread.sleep(300);
        idle(100);
    }

    /**
     * Looks only at the activity's own fragments and returns the first of the type, or null. The
     * map inside MapFragment is a child fragment, so it is fetched at 215 instead.
     */
    private static <T> T find(ListPuntosInteresSub activity, Class<T> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Every place belongs to parent 1, the category the screen opens, and sits at the same point.
     */
    private static PuntoInteres place(int id, String title) {
        PuntoInteres place = new PuntoInteres();
        place.setId(id);
        place.setTitle(title);
        place.setParentId(1);
        place.setLatitude(41.62);
        place.setLongitude(2.28);
        return place;
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for rows off screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private ListPuntosInteresSub start() {
        // The name extra becomes the toolbar title checked at 136.
        Intent intent = new Intent(app, ListPuntosInteresSub.class)
                .putExtra("idPuntoInteres", 1).putExtra("namePuntoInteres", "Equipamientos");
        ListPuntosInteresSub activity = Robolectric.buildActivity(ListPuntosInteresSub.class, intent).setup().get();
        idle(0);
        return activity;
    }

    @Test
    public void storedPlacesAtOnceKeptOnFailureThenServerPageReplacesThemAndRowOpensDetail() throws Exception {
        // Stored before the screen opens, so it can be shown with no server reply.
        repository.savePuntos(Collections.singletonList(place(999, "Guardado")));
        Location here = new Location("");
        // The stored place lies 0.0025° north and 0.0011° west of this point, about 278 m and 92
        // m, which the row shows as "292 m".
        here.setLatitude(41.6175);
        here.setLongitude(2.2811);
        app.updateLocation(here);
        // A server started and stopped at once gives a URL where nothing answers, so the first
        // load fails.
        CivitasServer down = CivitasServer.start(0);
        down.stop();
        ApiService.setBaseUrl(down.getUrl());

        ListPuntosInteresSub activity = start();
        assertEquals("Equipamientos", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(R.id.rv_encuestas);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Lets the failing load finish; the stored row must still be the only one.
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Guardado", text(list, 0, R.id.pis_title));
        // No distance from the server for a stored place: it is computed from the location.
        assertEquals("292 m", text(list, 0, R.id.pis_distance));

        // Pull to refresh: page 1 (4 places, nearest first) replaces the stored ones.
        ApiService.setBaseUrl(server.getUrl());
        // onRefresh is called directly, so the spinner is set by hand here. The check at 150 then
        // shows that the fragment clears it once the page arrives.
        swipe.setRefreshing(true);
        find(activity, PuntosListFragment.class).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        assertFalse(swipe.isRefreshing());
        // The stored place 999 is removed from the repository, not just hidden, when the server
        // page comes in.
        assertNull(repository.getPuntoInteres(999));
        assertEquals("Ajuntament de Canovelles", text(list, 0, R.id.pis_title));
        assertEquals("Plaça de l'Ajuntament, 1", text(list, 0, R.id.pis_address));
        assertEquals("0 m", text(list, 0, R.id.pis_distance));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pis_image).getVisibility());

        // A place without picture shows its category's icon.
        int noPicture = -1;
        // getItemId is used as the place id to find the first row whose stored place has an empty
        // main image. If none of the 4 has one, noPicture stays -1 and the next line fails.
        for (int i = 0; i < 4 && noPicture < 0; i++) {
            if (repository.getPuntoInteres((int) list.getAdapter().getItemId(i)).getMainImage().isEmpty()) noPicture = i;
        }
        TextView icon = list.findViewHolderForAdapterPosition(noPicture).itemView.findViewById(R.id.pis_no_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(activity.getString(R.string.fa_university), icon.getText().toString());

        // Row 0 is "Ajuntament de Canovelles", so the detail screen must get its id, 301.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetallePuntosInteres.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, detail.getIntExtra("idPuntoInteresSub", 0));
    }

    /**
     * A screen only 320dp high keeps the fourth row off screen, so no second page is requested
     * before the scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void morePagesOnScrollWhileThereAreMore() throws Exception {
        ListPuntosInteresSub activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_encuestas);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Gives a wrongly started next-page load time to show up before the count is checked.
        settle();
        // The last row is not on screen yet: no second page.
        assertEquals(4, list.getAdapter().getItemCount());

        // Bringing the last row (index 3) on screen triggers page 2. That page adds one place,
        // shown in the list and stored, for 5 in all.
        list.scrollToPosition(3);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(5, repository.getPuntos(1).size());

        // No more pages after the last one.
        list.scrollToPosition(4);
        // Scrolling to the new last row must not request anything more, so the count stays 5.
        settle();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void mapTabHasAMarkerPerPlaceWhoseWindowOpensThePlace() throws Exception {
        ListPuntosInteresSub activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_encuestas);
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        settle();

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Gives the map tab time to be created and its posted map callback time to run.
        idle(500);
        MapFragment mapTab = find(activity, MapFragment.class);
        // markerToPuntoId is a private field of MapFragment read by reflection, so renaming it
        // breaks this test.
        Field field = MapFragment.class.getDeclaredField("markerToPuntoId");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Marker, Integer> markers = (Map<Marker, Integer>) field.get(mapTab);
        // One marker for each place stored under category 1.
        assertEquals(repository.getPuntos(1).size(), markers.size());

        Marker marker = null;
        for (Map.Entry<Marker, Integer> e : markers.entrySet()) {
            // If no marker maps to place 302, marker stays null and the next line fails.
            if (e.getValue() == 302) marker = e.getKey();
        }
        assertEquals("Biblioteca Municipal", marker.getSnippet());
        // A marker tap shows its window; a tap on the window opens that place.
        marker.showInfoWindow();
        // In the stub SupportMapFragment, a click on its view goes to the info window listener of
        // the marker whose window is shown.
        SupportMapFragment map = (SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map_list);
        map.getView().performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetallePuntosInteres.class.getName(), detail.getComponent().getClassName());
        assertEquals(302, detail.getIntExtra("idPuntoInteresSub", 0));
    }
}
