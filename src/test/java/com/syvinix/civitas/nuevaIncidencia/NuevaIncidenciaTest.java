/*
 * Robolectric tests of the NuevaIncidencia form at a fixed phone-sized configuration. They cover
 * the map's starting point and the place picker, the order of messages on send and the stored
 * result, filling, refilling and removing photo and video slots, and the video trim and record
 * screens, plus the drag limits of VideoSliceSeekBar. setUp starts a CivitasServer, points
 * ApiService at it and saves two categories; open then builds the form. The form's incident is
 * read through the static NuevaIncidencia.getIncident. Other screens do not run by themselves: the
 * tests take each started Intent, build the target activity or answer it with receiveResult, and
 * the Gallery and Documents providers answer queries for picked content URIs.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.Category;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.idle;
import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.waitFor;
import static com.syvinix.civitas.model.IncidentTest.bitmap;
import static com.syvinix.civitas.model.IncidentTest.category;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The new incident form, its media, map and sending, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NuevaIncidenciaTest {

    private CivitasServer server;
    private App app;
    private IncidenciaRepository repository;
    /**
     * Set by open; comeBack drives this same controller through the return from another screen.
     */
    private ActivityController<NuevaIncidencia> controller;
    private NuevaIncidencia form;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        app = (App) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
        // Saved with id 4 first. The spinner is still expected to list Alumbrado, id 1, first.
        repository.saveCategories(Arrays.asList(category(4, "Parcs", "Parques"), category(1, "Enllumenat", "Alumbrado")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so the form is on screen when
        // open returns.
        controller = Robolectric.buildActivity(NuevaIncidencia.class).setup();
        form = controller.get();
    }

    /** The activity's map, once its own map callback has run (before the address comes back). */
    private static GoogleMap map(AppCompatActivity activity, int id) {
        // A one-element array lets the lambda hand the map back. The main looper is stepped one
        // task at a time until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        while (map[0] == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return map[0];
    }

    /** The next activity started with this class or action, past the permission requests. */
    public static Intent started(Activity activity, String name) {
        // Passes over started Intents until one whose action or component class name equals name.
        // If none matches, getNextStartedActivity returns null and the next getAction call throws,
        // failing the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (!name.equals(intent.getAction())
                && (intent.getComponent() == null || !name.equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** Taps a media slot and picks a button of the media dialog. */
    private void chooseMedia(int slot, int button) {
        ((GridView) form.findViewById(R.id.grid_addImage)).performItemClick(null, slot, slot);
        // BUTTON_POSITIVE leads to the camera, BUTTON_NEUTRAL to a content picker and
        // BUTTON_NEGATIVE to the video recorder, as shown by the Intent each one starts in the
        // tests below.
        press(button);
    }

    private void takePhoto(int slot) throws Exception {
        // A null answer: the camera reports success with no data Intent.
        takePhoto(slot, null);
    }

    /** The camera writes the photo, then answers with this Intent. */
    private void takePhoto(int slot, Intent answer) throws Exception {
        // The camera app never runs. The file named by EXTRA_OUTPUT is written with a one-colour
        // PNG, and only then is RESULT_OK delivered, so the form finds a real picture at that
        // path.
        chooseMedia(slot, DialogInterface.BUTTON_POSITIVE);
        Intent capture = started(form, MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The parent folder of the chosen path is created first so the write cannot fail on a
        // missing directory.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap(0xFF336699).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // answer is null for a plain capture, or an empty Intent to check that an answer without
        // data still counts as a photo.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, answer);
    }

    private void longPressAndConfirm(int slot) {
        GridView grid = form.findViewById(R.id.grid_addImage);
        // The long-click listener is called directly with the slot as position; confirming the
        // dialog that follows removes that slot's media.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, slot, slot);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void send() {
        // Clicks the send menu item through the shadow, as a toolbar tap would.
        shadowOf(form).clickMenuItem(R.id.menu_send);
    }

    /** The form comes back from another screen. */
    private void comeBack() {
        // pause, stop, restart, resume are the lifecycle steps of returning from another activity,
        // so whatever the form does on coming back has run before the checks.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void markerIsAtTheLocationFixElseAtTheDefaultWithItsAddress() throws Exception {
        open();
        // With no location yet, the camera starts at 41.6217327, 2.2770504.
        assertEquals(new LatLng(41.6217327, 2.2770504), map(form, R.id.nueva_incidencia_mapa).getCameraPosition().target);

        Location fix = new Location("fused");
        fix.setLatitude(41.6301);
        fix.setLongitude(2.2852);
        // A location passed to the App before the second open becomes the new starting point. The
        // address for it is then looked up through ApiService and arrives later.
        app.onLocationChanged(fix);
        open();
        assertEquals(new LatLng(41.6301, 2.2852), map(form, R.id.nueva_incidencia_mapa).getCameraPosition().target);
        waitFor(() -> !NuevaIncidencia.getIncident().getAddress().isEmpty());
    }

    @Test
    public void mapTapOpensThePickerWhoseChoiceMovesTheMarker() throws Exception {
        // No address yet: the marker's window stays closed, so the stand-in map gives the tap to the map.
        ApiService.setBaseUrl("http://127.0.0.1:9");
        open();
        GoogleMap formMap = map(form, R.id.nueva_incidencia_mapa);
        ApiService.setBaseUrl(server.getUrl());
        // A click on the map fragment's view counts as a map tap. It starts NuevaIncidenciaMapa
        // with the current latitude in the LAT extra.
        form.getSupportFragmentManager().findFragmentById(R.id.nueva_incidencia_mapa).getView().performClick();
        Intent pick = started(form, NuevaIncidenciaMapa.class.getName());
        assertEquals(41.6217327, pick.getDoubleExtra("LAT", 0), 0);

        // The picker is built from the same Intent. Moving its camera, tapping its map and
        // accepting finishes it, and its result code and Intent are handed back to the form.
        NuevaIncidenciaMapa picker = Robolectric.buildActivity(NuevaIncidenciaMapa.class, pick).setup().get();
        GoogleMap pickerMap = map(picker, R.id.mapa_nueva_incidencia);
        pickerMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.6250, 2.2800), 17f));
        picker.getSupportFragmentManager().findFragmentById(R.id.mapa_nueva_incidencia).getView().performClick();
        picker.findViewById(R.id.btn_aceptar_mapa).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Both the form's map and the incident take the picked point, and a new address is fetched
        // for it.
        assertEquals(new LatLng(41.6250, 2.2800), formMap.getCameraPosition().target);
        assertEquals(41.6250, NuevaIncidencia.getIncident().getLatitude(), 0);
        assertEquals(2.2800, NuevaIncidencia.getIncident().getLongitude(), 0);
        waitFor(() -> !NuevaIncidencia.getIncident().getAddress().isEmpty());
    }

    @Test
    public void sendShowsEachMissingPartThenStoresTheSentIncident() throws Exception {
        open();
        Spinner categories = form.findViewById(R.id.spin_categoria);
        // Both saved categories fill the spinner.
        assertEquals(2, categories.getCount());
        assertEquals("Alumbrado", ((Category) categories.getItemAtPosition(0)).getSpanishName());

        // Each send shows the first missing part as a toast: description, then picture, then the
        // consent checkbox. No location message appears because the default point is already set.
        send();
        assertEquals(form.getString(R.string.error_no_description), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.descripcioIncidencia_EditText)).setText("Farola fundida");
        send();
        assertEquals(form.getString(R.string.error_no_image), ShadowToast.getTextOfLatestToast());
        takePhoto(0);
        // Grid position 0 fills incident slot 1.
        assertNotNull(NuevaIncidencia.getIncident().getImage(1));
        send();
        assertEquals(form.getString(R.string.checkbox_rgpd_error), ShadowToast.getTextOfLatestToast());

        // Ticking the checkbox opens a dialog, and its positive button has to be pressed before
        // send goes through.
        form.findViewById(R.id.checkbox_rgpd).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        send();
        // Once the server answers, the form finishes with RESULT_OK. The stored incident carries
        // the key the server returned and id 1, the first category in the spinner.
        waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(form.getString(R.string.txt_ok_incidencia), ShadowToast.getTextOfLatestToast());

        Incident stored = repository.getIncidencias().get(0);
        assertEquals("Farola fundida", stored.getDescription());
        assertEquals(1, stored.getCategoryId());
        assertEquals("CNV-00001", stored.getApiKey());
        assertEquals(41.6217327, stored.getLatitude(), 0);
        assertNotNull(stored.getImage(1));
    }

    @Test
    public void removingAPictureEmptiesOnlyItsSlotAndARefilledSlotIsSentWithTheOthers() throws Exception {
        open();
        // Photos at grid positions 0 and 1 land in incident slots 1 and 2.
        takePhoto(0);
        takePhoto(1);
        Incident incident = NuevaIncidencia.getIncident();
        android.graphics.Bitmap second = incident.getImage(2);
        // Removing position 0 empties slot 1 alone; slot 2 keeps the very same Bitmap object. A
        // new photo at position 0 goes back into slot 1 without touching slot 2.
        longPressAndConfirm(0);
        assertNull(incident.getImage(1));
        assertSame(second, incident.getImage(2));
        takePhoto(0);
        assertSame(second, incident.getImage(2));

        ((EditText) form.findViewById(R.id.descripcioIncidencia_EditText)).setText("Banco roto");
        form.findViewById(R.id.checkbox_rgpd).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Both pictures are sent, so the stored incident has two images.
        send();
        waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2, repository.getIncidencias().get(0).getImages().size());
    }

    @Test
    public void trimmedAndRecordedVideosFillTheirSlotsAndRemovingOneDeletesItsFile() throws Exception {
        // The gallery provider answers for this content URI. ShadowMediaExtractor is given a
        // two-second avc track whose eight sample bytes are what the trimmed file must contain.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Uri galleryVideo = Uri.parse("content://gallery.test/video/7");
        byte[] samples = {1, 2, 3, 4, 5, 6, 7, 8};
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, galleryVideo, null), format, samples);
        open();
        // Video file names come from the UserPrefs counter: the trimmed file uses counter, and the
        // recorded one uses counter + 1.
        int counter = com.syvinix.civitas.utils.UserPrefs.getInstance().getVidCounter();

        // Slot 1: a gallery video, trimmed.
        chooseMedia(0, DialogInterface.BUTTON_NEUTRAL);
        Intent gallery = started(form, Intent.ACTION_GET_CONTENT);
        // The form is brought back before the gallery's answer is delivered. That answer then
        // starts VideoEditActivity.
        comeBack();
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryVideo));
        Intent edit = started(form, VideoEditActivity.class.getName());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        // OK in the editor writes video_trim plus the counter plus .mp4 in the form's files
        // directory. waitFor covers the editor finishing only after that write.
        editor.findViewById(R.id.btn_video_edit_ok).performClick();
        waitFor(editor::isFinishing);
        comeBack();
        File trimmed = new File(form.getFilesDir(), "video_trim" + counter + ".mp4");
        assertArrayEquals(samples, Files.readAllBytes(trimmed.toPath()));
        assertEquals(trimmed.getAbsolutePath(), NuevaIncidencia.getIncident().getVideoPath(1));

        // Slot 2: a recorded video.
        chooseMedia(1, DialogInterface.BUTTON_NEGATIVE);
        Intent record = started(form, VideoActivity.class.getName());
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, record).setup().get();
        Intent capture = started(recorder, MediaStore.ACTION_VIDEO_CAPTURE);
        File camera = File.createTempFile("camera", ".mp4");
        Files.write(camera.toPath(), samples);
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(camera)));
        assertTrue(recorder.isFinishing());
        comeBack();
        File recorded = new File(form.getFilesDir(), "video" + (counter + 1) + ".mp4");
        assertTrue(recorded.exists());
        assertEquals(recorded.getAbsolutePath(), NuevaIncidencia.getIncident().getVideoPath(2));

        // Removing position 0 deletes the trimmed file from disk and clears slot 1. The recorded
        // video in slot 2 stays.
        longPressAndConfirm(0);
        assertFalse(trimmed.exists());
        assertNull(NuevaIncidencia.getIncident().getVideoPath(1));
        assertEquals(recorded.getAbsolutePath(), NuevaIncidencia.getIncident().getVideoPath(2));
    }

    @Test
    public void aRetakenPhotoCountsOnceAnEmptyCameraAnswerIsAPhotoAndADocumentsVideoIsTrimmed() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "documents.test");
        open();
        // All four positions get photos. Retaking position 0 with an empty answer Intent still
        // stores a new Bitmap in slot 1.
        for (int slot = 0; slot < 4; slot++) takePhoto(slot);
        Incident incident = NuevaIncidencia.getIncident();
        android.graphics.Bitmap first = incident.getImage(1);
        takePhoto(0, new Intent());
        assertNotSame(first, incident.getImage(1));

        // The grid is full, not past full: a slot can still be filled again.
        chooseMedia(2, DialogInterface.BUTTON_NEUTRAL);
        // No max_media toast: a full grid still lets a filled slot be chosen again.
        assertNotEquals(form.getString(R.string.max_media), ShadowToast.getTextOfLatestToast());
        Uri document = Uri.parse("content://documents.test/document/7");
        // Documents answers with only a display name. The content URI itself reaches
        // VideoEditActivity as the Uri extra.
        shadowOf(form).receiveResult(started(form, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(document.toString(), started(form, VideoEditActivity.class.getName()).getStringExtra("Uri"));
    }

    @Test
    public void sliceThumbsKeepTheirGapsOnATrackWithPadding() {
        // A 600-pixel bar with 100 pixels of thumb padding has its track from 100 to 500, which is
        // 4 pixels per progress step. So 500 is progress 100, and 480 is (480 − 100) / 4 = 95.
        VideoSliceSeekBar bar = new VideoSliceSeekBar(app);
        bar.setLayoutParams(new android.view.ViewGroup.LayoutParams(600, 100));
        bar.layout(0, 0, 600, 100);
        bar.setThumbPadding(100);
        bar.onWindowFocusChanged(true);
        bar.setSeekBarChangeListener((left, right) -> { });
        // The right thumb, at 500 (progress 100), is dragged to 480 (95), then onto the left thumb.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 480}, {MotionEvent.ACTION_MOVE, 110}}) {
            // All events are at y 50. The last move, onto the left thumb at 110, leaves the right
            // thumb at 95, so it keeps its gap rather than following the finger.
            bar.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 50, 0));
        }
        assertEquals(95, bar.getRightProgress());
    }

    /** A document picker's answer: neither the path nor the type column. */
    public static class Documents extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Only DISPLAY_NAME is offered; getType, inherited from Gallery, still reports
            // video/mp4.
            MatrixCursor cursor = new MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"video.mp4"});
            return cursor;
        }
    }

    /** The gallery's content provider: what it says of a picked video. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI is typed video/mp4, and the write methods change nothing.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // One row holding a file path and a MIME type for any query, whatever projection is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE});
            cursor.addRow(new Object[]{"/sdcard/DCIM/video.mp4", "video/mp4"});
            return cursor;
        }
    }
}
