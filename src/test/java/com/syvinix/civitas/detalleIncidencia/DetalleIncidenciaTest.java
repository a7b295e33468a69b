/*
 * Robolectric tests that open DetalleIncidencia for an incident sent to the local server and check
 * the status shown as it changes, the one-time notification dialog, sharing through a content URI,
 * and opening a picture and a video. setUp stores a category, sends the incident with
 * sendToServer, then adds a video in slot 2 and saves the incident again, so both tests start from
 * the same record. Every call to open() asks the server for the status again; the first test
 * expects successive opens to return received, then in process, then resolved.
 */
package com.syvinix.civitas.detalleIncidencia;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.sendToServer;
import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.waitFor;
import static com.syvinix.civitas.model.IncidentTest.bitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An incident's detail, its status from the server replacement, its pictures and video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetalleIncidenciaTest {

    private CivitasServer server;
    private IncidenciaRepository repository;
    private Incident incident;
    private File video;
    /**
     * Static, so it outlives each test instance; the folder is created only on the first setUp and
     * reused after that.
     */
    private static java.nio.file.Path external;

    @Before
    public void setUp() throws Exception {
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        // As on a device: one external storage (the file provider keeps the folder it first saw),
        // with the public folders (Download, where shared pictures go) in it.
        if (external == null) external = Files.createTempDirectory("external");
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        App app = (App) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
        Category lighting = new Category();
        lighting.setId(1);
        lighting.setCatalanName("Enllumenat públic");
        lighting.setSpanishName("Alumbrado público");
        // Category 1 supplies the Spanish name the detail shows in txt_categoria.
        repository.saveCategories(Collections.singletonList(lighting));
        // Sent with a picture; the video in slot 2 keeps its thumbnail and its file's path.
        incident = sendToServer(app, "Farola fundida");
        video = File.createTempFile("video", ".mp4");
        // Three bytes, so the size the provider reports for the video can be checked as exactly 3.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Slot 2 is shown by addImage_01, and the picture from sendToServer sits in slot 1, shown
        // by addImage_00.
        incident.putImage(2, bitmap(Color.BLUE));
        incident.putImageUrl(2, video.getAbsolutePath());
        // Saved again so the repository holds the video slot that the detail reads.
        repository.saveIncidencia(incident);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DetalleIncidencia open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleIncidencia.class)
                .putExtra("idIncidencia", incident.getId());
        DetalleIncidencia detail = Robolectric.buildActivity(DetalleIncidencia.class, intent).setup().get();
        // Waits until progress_estado is gone, meaning the status request has finished, before any
        // assertion runs.
        waitFor(() -> detail.findViewById(R.id.progress_estado).getVisibility() == View.GONE);
        return detail;
    }

    private static String text(DetalleIncidencia detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static Object shareItem(DetalleIncidencia detail) {
        // Null while the toolbar menu has no share entry, as for an incident that is not resolved.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share);
    }

    private static boolean notified(DetalleIncidencia detail) {
        // Non-null only when a fragment tagged NotifDialog has been added to this activity's
        // fragment manager.
        return detail.getSupportFragmentManager().findFragmentByTag("NotifDialog") != null;
    }

    /** A file URI may not leave the app on Android 7 and later: the picture goes as the provider's content URI. */
    private static void assertSharesAPictureByContentUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent carries the picture
        // in EXTRA_STREAM.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue(size(picture) > 0);
    }

    /** The size the app's provider gives for a file it serves. */
    private static long size(Uri uri) {
        // Queries the provider with no projection; try-with-resources closes the cursor, and a
        // null cursor would throw NullPointerException.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void statusComesFromTheServerAndAResolvedIncidentNotifiesOnceAndShares() throws Exception {
        DetalleIncidencia received = open();
        assertEquals("Farola fundida", text(received, R.id.txt_descripcio));
        assertEquals("Alumbrado público", text(received, R.id.txt_categoria));
        // The toolbar title must end with the code CNV-00001.
        assertTrue(((Toolbar) received.findViewById(R.id.toolbar)).getTitle().toString().endsWith(" CNV-00001"));
        assertEquals(received.getString(R.string.txt_estado_recibida), text(received, R.id.txt_estado));
        assertEquals(View.GONE, received.findViewById(R.id.txt_resolucion).getVisibility());
        assertNull(shareItem(received));
        assertTrue(!notified(received));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) received.getSupportFragmentManager().findFragmentById(R.id.detalle_incidencia_mapa))
                .getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The map camera must be centred on the incident's position.
        assertEquals(new LatLng(41.6217, 2.2770), map[0].getCameraPosition().target);

        // The second open gets the in-process status.
        assertEquals(received.getString(R.string.txt_estado_proceso), text(open(), R.id.txt_estado));
        // The third open gets resolved: the resolution text appears, the dialog shows, and status
        // 3, viewed 1 and the resolution text are written back to the repository.
        DetalleIncidencia resolved = open();
        assertEquals(resolved.getString(R.string.txt_estado_completa), text(resolved, R.id.txt_estado));
        assertEquals(View.VISIBLE, resolved.findViewById(R.id.txt_resolucion).getVisibility());
        assertTrue(notified(resolved));
        Incident stored = repository.getIncidencia(incident.getId());
        assertEquals(3, stored.getStatus());
        assertEquals(1, stored.getViewed());
        assertEquals(text(resolved, R.id.txt_resolucion), stored.getResolution());

        assertNotNull(shareItem(resolved));
        shadowOf(resolved).clickMenuItem(R.id.menu_share);
        // The share menu item and the dialog's share button must both send the picture by content
        // URI.
        assertSharesAPictureByContentUri(shadowOf(resolved).getNextStartedActivity());
        ((DialogFragment) resolved.getSupportFragmentManager().findFragmentByTag("NotifDialog")).requireView()
                .findViewById(R.id.btn_share_notif_dialog).performClick();
        assertSharesAPictureByContentUri(shadowOf(resolved).getNextStartedActivity());

        // With viewed already set to 1, reopening still shows the resolution but shows no new
        // dialog.
        DetalleIncidencia again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_resolucion).getVisibility());
        assertTrue(!notified(again));
    }

    @Test
    public void pictureOpensTheZoomAndVideoWithItsPlayMarkOpensAPlayer() throws Exception {
        DetalleIncidencia detail = open();
        // Slot 1 has a picture and no overlay icon; slot 2's icon is the play drawable, which
        // marks the video.
        assertNull(((ImageView) detail.findViewById(R.id.addIcon_00)).getDrawable());
        assertEquals(R.drawable.play,
                shadowOf(((ImageView) detail.findViewById(R.id.addIcon_01)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.addImage_00).performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZoomImage.class.getName(), zoom.getComponent().getClassName());
        ZoomImage zoomImage = Robolectric.buildActivity(ZoomImage.class, zoom).setup().get();
        ImageView zoomable = zoomImage.findViewById(R.id.img_detalle_incidencia_zoom);
        // The zoom activity must show the slot-1 bitmap, compared here by width.
        assertEquals(incident.getImage(1).getWidth(), ((BitmapDrawable) zoomable.getDrawable()).getBitmap().getWidth());

        detail.findViewById(R.id.addImage_01).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        // The video's file path goes out as a content URI, whose size is the 3 bytes written in
        // setUp.
        assertEquals("content", player.getData().getScheme());
        assertEquals(3, size(player.getData()));
    }
}
