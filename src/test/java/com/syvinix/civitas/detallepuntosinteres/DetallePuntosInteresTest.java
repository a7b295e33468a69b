/*
 * Robolectric tests for the place detail activity, fed either with places the local server returns
 * through PuntosTask or with places built in the test and saved straight to the repository. They
 * check the detail texts and which sections show, the dialler, the mail, phone and map tabs, the
 * set of tabs for each place, recreation by the system, and the gallery with its pinch zoom. setUp
 * starts the server, points ApiService at it and stores the category through
 * ListPuntosInteresSubTest.storeCategory before any place with parent 1 is saved.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import app.api.response.ApiService;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.puntosinteressub.ListPuntosInteresSubTest;
import com.syvinix.civitas.puntosinteressub.PuntosTask;
import com.syvinix.civitas.utils.ZoomableImageView;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.CivitasServer;

import static com.syvinix.civitas.MainActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetallePuntosInteresTest {

    private CivitasServer server;
    private App app;
    private IncidenciaRepository repository;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        app = ApplicationProvider.getApplicationContext();
        repository = app.getRepository();
        ListPuntosInteresSubTest.storeCategory(repository);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the server's first page of category 1, as the place list does. */
    private void storeServerPlaces() throws Exception {
        PuntosTask task = new PuntosTask("es", "device", 41.6175, 2.2811, 1, 1);
        // The callback saves whatever page comes back; onError does nothing, so a failed fetch
        // shows up later as a missing place rather than here.
        task.setCallback(new PuntosTask.PuntosTaskCallback() {
            @Override
            public void onPuntosLoaded(List<PuntoInteres> pois, boolean isMore) {
                repository.savePuntos(pois);
            }

            @Override
            public void onError() {
            }
        });
        // get blocks for up to ten seconds, then idle(0) lets main-thread work run, so the
        // callback's save is done before open is called.
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        idle(0);
    }

    /**
     * The place id goes in the idPuntoInteresSub extra; idle(100) lets work posted after setup
     * finish before any assertion.
     */
    private DetallePuntosInteres open(int id) {
        Intent intent = new Intent(app, DetallePuntosInteres.class).putExtra("idPuntoInteresSub", id);
        DetallePuntosInteres activity = Robolectric.buildActivity(DetallePuntosInteres.class, intent).setup().get();
        idle(100);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * An empty string means no e-mail or no phone at all, and anything else becomes a one-item
     * list, so which tabs appear depends only on which arguments are non-empty.
     */
    private static PuntoInteres place(int id, String emails, String phones) {
        PuntoInteres place = new PuntoInteres();
        place.setId(id);
        place.setTitle("Lugar " + id);
        place.setParentId(1);
        place.setEmails(emails.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(emails));
        place.setPhones(phones.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(phones));
        return place;
    }

    @Test
    public void detailMailPhoneAndMapTabsOfAServerPlace() throws Exception {
        storeServerPlaces();
        DetallePuntosInteres activity = open(301);
        assertEquals("Equipamientos", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        View detail = activity.findViewById(R.id.pis_detalle_title).getRootView();
        assertEquals("Ajuntament de Canovelles", text(detail, R.id.pis_detalle_title));
        assertEquals("Plaça de l'Ajuntament, 1", text(detail, R.id.pis_detalle_address));
        assertEquals("Oficina de atención ciudadana.", text(detail, R.id.pis_detalle_description));
        assertEquals("Lunes a viernes de 9 a 14 h", text(detail, R.id.pis_detalle_horario));
        assertEquals(View.GONE, visibility(detail, R.id.layout_precios));
        assertEquals(View.VISIBLE, visibility(detail, R.id.pis_detalle_img));
        assertEquals("https://canovelles.example", text(detail, R.id.pis_detalle_web));
        assertEquals(View.GONE, visibility(detail, R.id.layout_tripadvisor));

        // Each phone opens the dialler on its number.
        LinearLayout phones = activity.findViewById(R.id.layout_phones_text);
        // Each number is its own child, and the second child dials 938 400 001.
        assertEquals(2, phones.getChildCount());
        phones.getChildAt(1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:938 400 001", dial.getData().toString());

        // Mail and phone tabs launch their apps and go back to the page shown.
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Four tabs, with mail at index 1, phone at 2 and map at 3.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(1).select();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ajuntament@canovelles.example", mail.getData().toString());
        // Selecting the mail tab only fires the intent; the selection goes back to tab 0.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).select();
        assertEquals("tel:938 400 000", shadowOf(activity).getNextStartedActivity().getData().toString());

        // Map tab: the place's marker window opens directions.
        tabs.getTabAt(3).select();
        idle(500);
        // Unlike mail and phone, the map tab stays selected and turns the pager to page 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        DetalleMapFragment mapTab = null;
        // The map fragment is found by its type among the activity's fragments; if none is found,
        // mapTab stays null and the click below throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetalleMapFragment) mapTab = (DetalleMapFragment) f;
        }
        ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map_list)).getView().performClick();
        assertEquals("http://maps.google.com/maps?daddr=41.6175,2.2811",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void mailAndPhoneTabsOnlyWhenThePlaceHasThem() {
        repository.savePuntos(Arrays.asList(place(1, "", ""), place(2, "a@b.example", ""),
                place(3, "", "600"), place(4, "a@b.example", "600")));
        // Tab custom-view ids for each place: the first and last tabs have none, and the mail and
        // phone tabs carry their own ids between them, so a place with neither has just two tabs.
        int[][] expected = {{View.NO_ID, View.NO_ID}, {View.NO_ID, R.id.pi_fa_mail, View.NO_ID},
                {View.NO_ID, R.id.pi_fa_phone, View.NO_ID}, {View.NO_ID, R.id.pi_fa_mail, R.id.pi_fa_phone, View.NO_ID}};
        for (int id = 1; id <= 4; id++) {
            TabLayout tabs = open(id).findViewById(R.id.tab_layout);
            int[] ids = new int[tabs.getTabCount()];
            for (int i = 0; i < ids.length; i++) ids[i] = tabs.getTabAt(i).getCustomView().getId();
            assertArrayEquals(expected[id - 1], ids);
        }

        // Nothing on the device handles the e-mail: a message instead.
        shadowOf(app).checkActivities(true);
        DetallePuntosInteres activity = open(2);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(activity.getString(R.string.pis_no_activity), ShadowToast.getTextOfLatestToast());
        // The failed mail tab still sends the selection back to the first tab.
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void contactSectionsShownOnlyWhenPresent() {
        PuntoInteres bare = place(1, "", "");
        PuntoInteres social = place(2, "", "600");
        social.setTwitter("https://twitter.com/x");
        social.setDescription("Texto");
        repository.savePuntos(Arrays.asList(bare, social));

        // Place 1 has no contacts, description or pictures, so all of those sections must be gone.
        View detail = open(1).findViewById(R.id.pis_detalle_title).getRootView();
        assertEquals(View.GONE, visibility(detail, R.id.layout_contact));
        assertEquals(View.GONE, visibility(detail, R.id.layout_descprition));
        assertEquals(View.GONE, visibility(detail, R.id.horizontal_scrollview));
        // No picture: the category's icon on its colour.
        assertEquals(View.GONE, visibility(detail, R.id.pis_detalle_img));
        // With no picture, the detail shows the text of R.string.fa_university from the category
        // stored in setUp.
        assertEquals(detail.getContext().getString(R.string.fa_university), text(detail, R.id.pis_detalle_fa));

        detail = open(2).findViewById(R.id.pis_detalle_title).getRootView();
        // Place 2 has only a phone, a Twitter link and a description: phones and Twitter show,
        // while mails, web, Facebook and Instagram stay gone.
        assertEquals(View.VISIBLE, visibility(detail, R.id.layout_contact));
        assertEquals(View.VISIBLE, visibility(detail, R.id.layout_phones));
        assertEquals(View.GONE, visibility(detail, R.id.layout_mails));
        assertEquals(View.GONE, visibility(detail, R.id.layout_web));
        assertEquals(View.VISIBLE, visibility(detail, R.id.pis_detalle_twitter));
        assertEquals(View.GONE, visibility(detail, R.id.pis_detalle_facebook));
        assertEquals(View.GONE, visibility(detail, R.id.pis_detalle_instagram));
        assertEquals("Texto", text(detail, R.id.pis_detalle_description));
    }

    @Test
    public void detailPageRecreatedByTheSystemShowsThePlace() {
        repository.savePuntos(Collections.singletonList(place(1, "", "")));
        Intent intent = new Intent(app, DetallePuntosInteres.class).putExtra("idPuntoInteresSub", 1);
        ActivityController<DetallePuntosInteres> controller = Robolectric.buildActivity(DetallePuntosInteres.class, intent).setup();
        // recreate destroys the activity and builds it again from saved state, as the system does;
        // the place must still be read through the intent extra and the repository.
        controller.recreate();
        idle(100);
        assertEquals("Lugar 1", text(controller.get().findViewById(R.id.pis_detalle_title).getRootView(), R.id.pis_detalle_title));
    }

    @Test
    public void galleryOpensAtTheChosenPicture() throws Exception {
        storeServerPlaces();
        DetallePuntosInteres detail = open(301);
        RecyclerView strip = detail.findViewById(R.id.horizontal_scrollview);
        // Place 301 from the server has two pictures in the strip.
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), intent.getComponent().getClassName());

        ImageGallery gallery = Robolectric.buildActivity(ImageGallery.class, intent).setup().get();
        idle(100);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // The main picture, then the two others: the second other is the chosen one.
        assertEquals(3, pager.getAdapter().getCount());
        // Item 2 because the main picture is item 0, so strip position 1 maps to pager item 2.
        assertEquals(2, pager.getCurrentItem());
        // Each picture zooms with a pinch, and a zoomed one pans before the pager turns.
        ZoomableImageView image = null;
        // Keeps the image from the last pager child; a child without full_screen_image would leave
        // image null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            image = pager.getChildAt(i).findViewById(R.id.full_screen_image);
        }
        // A 100 by 100 bitmap gives a known image that cannot pan right before any zoom.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertFalse(image.canPanHorizontally(1));
        // Spreading two fingers from 100 to 300 pixels apart zooms the image in.
        pinch(image, 100, 300);
        assertTrue(image.canPanHorizontally(1));
    }

    /**
     * Two pointers centred on the view, span apart horizontally: one goes down, then pointer index
     * 1 goes down, moves follow in steps of 20 from fromSpan to toSpan inclusive, then the
     * pointer-up and the final up. From 100 to 300 that is 11 moves (100, 120, … 300), with time
     * advancing 10 ms per event from 0.
     */
    private static void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        long t = 0;
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, props, 1, cx, cy, fromSpan));
        // The pointer index is packed into the action with ACTION_POINTER_INDEX_SHIFT, so index 1,
        // the second pointer, is the one going down or up.
        view.dispatchTouchEvent(event(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, cx, cy, fromSpan));
        for (float span = fromSpan; span <= toSpan; span += 20) {
            view.dispatchTouchEvent(event(t += 10, MotionEvent.ACTION_MOVE, props, 2, cx, cy, span));
        }
        view.dispatchTouchEvent(event(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, cx, cy, toSpan));
        view.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_UP, props, 1, cx, cy, toSpan));
    }

    /**
     * Puts pointer 0 at cx - span/2 and pointer 1 at cx + span/2 on the same y, so the two are
     * exactly span apart; with count 1 only pointer 0 is used. Down time is always 0, matching the
     * first event's time.
     */
    private static MotionEvent event(long time, int action, MotionEvent.PointerProperties[] props, int count, float cx, float cy, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - span / 2;
        coords[1].x = cx + span / 2;
        coords[0].y = coords[1].y = cy;
        return MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
