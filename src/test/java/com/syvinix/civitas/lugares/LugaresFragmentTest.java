/*
 * Checks the places section of the main screen under Robolectric. A category already saved in the
 * app's repository shows as soon as the section's view is made. The list fetched from a local
 * CivitasServer then takes its place, both on screen and in storage. Tapping a row starts
 * ListPuntosInteresSub for that category. Each test starts the server with port 0 and points
 * ApiService at the URL it reports before any activity is built, then stops it afterwards. Replies
 * come in on another thread, so the test polls with real sleeps while calling idle from
 * MainActivityTest.
 */
package com.syvinix.civitas.lugares;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.api.response.ApiService;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.puntosinteressub.ListPuntosInteresSub;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.CivitasServer;

import static com.syvinix.civitas.MainActivityTest.chooseDrawerEntry;
import static com.syvinix.civitas.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LugaresFragmentTest {

    private CivitasServer server;

    @Before
    public void startServer() {
        // Port 0, with the address read back through getUrl. The base URL has to be set here,
        // before MainActivity is built and makes its first request.
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        // Stopped after every test; the next test starts its own server.
        server.stop();
    }

    /**
     * Reads one TextView of the row bound at position. findViewHolderForAdapterPosition returns
     * null for a row that is not laid out, so callers only ask for rows already shown.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesFromCacheThenServerAndOneOpensItsPlaces() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        PoiCategory cached = new PoiCategory();
        cached.setId(9);
        cached.setName("Guardada");
        cached.setIcon("fa_tree");
        cached.setColor("#43A047");
        cached.setPoiCount(2);
        // Seeded before the activity exists, so the section has exactly one row to show before any
        // reply arrives.
        app.getRepository().savePoiCategories(Collections.singletonList(cached));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // What the section holds when its view is made, before any reply can arrive.
        final int[] atOnce = {-1};
        // Registered before the drawer entry is chosen, so the count is taken at
        // onFragmentViewCreated, ahead of the fetch result. False limits the callback to this
        // manager's own fragments, not their children.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof LugaresFragment) {
                    atOnce[0] = ((RecyclerView) v.findViewById(R.id.rv_lugares)).getAdapter().getItemCount();
                }
            }
        }, false);
        // Drawer entry 3 is the one expected to put LugaresFragment in the container.
        chooseDrawerEntry(main, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LugaresFragment);

        // The stored category at once, then the server's, which replace it (stored by name).
        assertEquals(1, atOnce[0]);
        RecyclerView list = main.findViewById(R.id.rv_lugares);
        // Polls for up to ten seconds, sleeping 20 ms and running queued work each time, until the
        // four server categories are in the adapter. A timeout surfaces as the assertion on the
        // count below.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(0);
        }
        idle(100);
        assertEquals(4, list.getAdapter().getItemCount());
        // The check covers storage as well as the screen, and the progress view must be gone once
        // the reply is shown.
        assertEquals(4, app.getRepository().getPoiCategories().size());
        assertEquals(View.GONE, main.findViewById(R.id.progress_lugares).getVisibility());
        assertEquals("Equipamientos", row(list, 0, R.id.lugar_name));
        assertEquals("5", row(list, 0, R.id.lugar_count));
        TextView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lugar_icon);
        // The icon is a text glyph taken from a string resource. Its background colour is read as
        // an ARGB int, so 0xFF1E88E5 is the row's colour with full alpha.
        assertEquals(main.getString(R.string.fa_university), icon.getText().toString());
        assertEquals(0xFF1E88E5, ((ColorDrawable) icon.getBackground()).getColor());

        // The Intent is recorded by the shadow rather than launched. It carries the category id
        // and name as extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ListPuntosInteresSub.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("idPuntoInteres", 0));
        assertEquals("Equipamientos", started.getStringExtra("namePuntoInteres"));
    }
}
