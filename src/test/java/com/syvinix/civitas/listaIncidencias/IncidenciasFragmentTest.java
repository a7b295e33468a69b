/*
 * Tests the incidents list in MainActivity against a CivitasServer and the app's
 * IncidenciaRepository, which the tests fill directly. With the choreographer paused, time moves
 * only through idle, one 16 ms frame per step, so the list button's endless animation advances in
 * frames. openList records the activity in main so tearDown can stop that animation with
 * stopPulse. idle, stopPulse, waitFor and sendToServer are public and static so other test classes
 * can drive the same screen; waitFor polls background work and runs what it posts.
 */
package com.syvinix.civitas.listaIncidencias;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.model.IncidentTest.bitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The incidents section, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IncidenciasFragmentTest {

    private CivitasServer server;
    /**
     * The application cast to App, which gives the repository shared with the screen under test.
     */
    private App app;
    private IncidenciaRepository repository;
    /**
     * Set only by openList; tearDown uses it to end the pulse, and skips that when it is null.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The list's button pulses without end: frames come at their vsync times, not all at once.
        ShadowChoreographer.setPaused(true);
        // The server is started before the client is pointed at its URL, which is only known once
        // it runs.
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        app = (App) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stop();
        if (main != null) {
            stopPulse(main);
        }
    }

    /** Ends the list button's endless pulse, which would otherwise run on into the next tests. */
    public static void stopPulse(MainActivity main) throws InterruptedException {
        // The pulse starts 300 ms after the list is shown, posted from a worker thread.
        Thread.sleep(400);
        idle(0);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // If the container holds another section there is no list button to stop.
        if (list instanceof IncidenciasFragment) {
            ((IncidenciasFragment) list).fab.animate().setListener(null).cancel();
        }
    }

    /** Frame by frame: with the choreographer paused, each step of the clock brings one frame. */
    public static void idle(long millis) {
        // One 16 ms step per pass, from t = 0 up to millis: idle(0) runs one frame, idle(100) runs
        // 7 (112 ms), idle(500) runs 32, idle(1000) runs 64.
        for (long t = 0; t <= millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets background work finish and runs what it posts, until done says so. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s; each round runs one frame so results posted from
        // workers reach the screen.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            idle(0);
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(done.call());
    }

    /** An incident sent to the server through the app's client, as the server returns it. */
    public static Incident sendToServer(App app, String description) {
        // Category 1, a location and one red picture stored under key 1, with a media type entry
        // of 0 at index 0.
        Incident incident = new Incident();
        incident.setDescription(description);
        incident.setCategoryId(1);
        incident.setLatLng(new LatLng(41.6217, 2.2770));
        incident.putImage(1, bitmap(Color.RED));
        android.util.SparseArray<Integer> types = new android.util.SparseArray<>();
        types.put(0, 0);
        incident.setMediaTypes(types);
        // Runs on the calling thread and returns the incident built from the server's answer, so
        // it carries what the server assigned.
        return ApiService.sendIncidencia(app, "es", null, incident).getIncident();
    }

    /**
     * Builds an incident that exists only locally and is never sent; the picture may be null to
     * test a row without one.
     */
    private static Incident stored(int id, long time, Bitmap picture) {
        Incident incident = new Incident();
        incident.setId(id);
        incident.setDescription("Incidencia " + id);
        // Seconds since the epoch fit an int until 2_147_483_647, so the 1_700_049_600 and
        // 1_710_504_000 used here keep their value.
        incident.setTime((int) time);
        incident.putImage(1, picture);
        return incident;
    }

    /** The main screen opened on the incidents section, as a push message opens it. */
    private MainActivity openList() {
        UserPrefs.getInstance().init(app);
        UserPrefs.getInstance().setToken("session-token");
        Intent intent = new Intent(app, MainActivity.class).putExtra("pushNotification", true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IncidenciasFragment);
        return main;
    }

    private static IncidenciaViewHolder row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.lv_incidencias);
        // Null if the row at that position has not been laid out; the screen size set in the class
        // config gives the list room for the rows tested.
        return (IncidenciaViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int rows(MainActivity main) {
        // Counts the adapter's items, not only the rows on screen.
        return ((RecyclerView) main.findViewById(R.id.lv_incidencias)).getAdapter().getItemCount();
    }

    @Test
    public void emptyListFetchesCategoriesAndItsButtonOpensTheFormWhoseResultRefreshesIt() throws Exception {
        MainActivity main = openList();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_empty).getVisibility());
        // The categories come from the server after the list opens; the stub serves 6.
        waitFor(() -> repository.getCategories().size() == 6);
        assertEquals("Alumbrado público", repository.getCategory(1).getLocalizedName("es"));

        // The button appears after 300 ms; a tap grows it and then opens the form.
        Thread.sleep(400);
        idle(100);
        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // 64 frames, long enough for the tap's grow animation to finish and the form to be
        // started.
        idle(1000);
        Intent form = shadowOf(main).getNextStartedActivity();
        while (form.getComponent() == null) {
            form = shadowOf(main).getNextStartedActivity(); // the permission request
        }
        assertEquals(NuevaIncidencia.class.getName(), form.getComponent().getClassName());

        // Saved before the result is delivered, so the refresh on RESULT_OK finds one row.
        repository.saveIncidencia(stored(41, 1_700_049_600L, null));
        shadowOf(main).receiveResult(form, Activity.RESULT_OK, new Intent());
        idle(0);
        assertEquals(1, rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.img_empty).getVisibility());
    }

    @Test
    public void aFailedCategoryFetchIsToldAndTriedAgainWhenTheListIsShownAgain() throws Exception {
        // Points the client at a local address where no stub server listens, so the category fetch
        // fails.
        ApiService.setBaseUrl("http://127.0.0.1:9");
        MainActivity main = openList();
        waitFor(() -> main.getString(R.string.err_no_internet).equals(ShadowToast.getTextOfLatestToast()));
        ApiService.setBaseUrl(server.getUrl());
        stopPulse(main);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detaching and attaching the same fragment rebuilds its view, which tries the fetch
        // again; commitNow applies each change before the next line.
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitFor(() -> repository.getCategories().size() == 6);
    }

    @Test
    public void storedIncidentsShowNewestFirstWithNumberDateAndPicture() throws Exception {
        // Incident 52 has the later timestamp, so it must be row 0 even though it was saved
        // second.
        repository.saveIncidencia(stored(51, 1_700_049_600L, bitmap(Color.GREEN)));
        repository.saveIncidencia(stored(52, 1_710_504_000L, null));
        MainActivity main = openList();
        assertEquals(View.GONE, main.findViewById(R.id.img_empty).getVisibility());
        assertEquals(2, rows(main));
        assertEquals("52", row(main, 0).numIncidencias.getText().toString());
        assertEquals("15", row(main, 0).diaText.getText().toString());
        assertEquals("Marzo", row(main, 0).mesText.getText().toString());
        assertEquals("51", row(main, 1).numIncidencias.getText().toString());
        assertEquals("Noviembre", row(main, 1).mesText.getText().toString());
        // The picture is loaded in the background, so the row may first show no bitmap.
        waitFor(() -> row(main, 1).image.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.GREEN, ((BitmapDrawable) row(main, 1).image.getDrawable()).getBitmap().getPixel(2, 2));
        // A null picture must not leave a bitmap in the row.
        assertTrue(!(row(main, 0).image.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void longPressDeletesAfterConfirmationAndAnUnknownIncidentShowsItsError() throws Exception {
        // The first incident exists on the server; number 99 exists only in the repository.
        repository.saveIncidencia(sendToServer(app, "Farola fundida"));
        repository.saveIncidencia(stored(99, 1_600_000_000L, null));
        MainActivity main = openList();
        assertEquals(2, rows(main));

        row(main, 0).itemView.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.txt_dialog_delete_content),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server accepts the deletion, so the row leaves the list; the frames after it let the
        // list lay out again.
        waitFor(() -> rows(main) == 1);
        idle(100);
        assertEquals("99", row(main, 0).numIncidencias.getText().toString());

        row(main, 0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server does not know incident 99, so it answers with an error and the row stays.
        waitFor(() -> main.getString(R.string.err_incidencia_no_existe_231).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(main));
    }
}
