/*
 * Checks the language dialog opened from the drawer entry at position 6. Choosing a different
 * language stores it in UserPrefs, finishes MainActivity, restarts it with the drawer in the new
 * language and logs one analytics event; choosing the current one does none of this. A Robolectric
 * shadow replaces FirebaseAnalytics.logEvent and records each event as one string in a static
 * list, which each test clears before it starts.
 */
package com.syvinix.civitas;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.syvinix.civitas.MainActivityTest.chooseDrawerEntry;
import static com.syvinix.civitas.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's language dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityLanguageTest.Analytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class MainActivityLanguageTest {

    /** Records the events sent to Firebase Analytics (an outside service here). */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        /**
         * Each entry joins the event name, item name and value with spaces, e.g. "select_content
         * Canvi d'idioma ca".
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(name + " " + params.getString(FirebaseAnalytics.Param.ITEM_NAME)
                    + " " + params.getString(FirebaseAnalytics.Param.VALUE));
        }
    }

    /**
     * The first drawer row's text shows the interface language: "Noticias" in es, "Notícies" in
     * ca.
     */
    private static String firstEntry(MainActivity main) {
        RecyclerView drawer = main.findViewById(R.id.recycler_drawer);
        return ((TextView) drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nav_texto))
                .getText().toString();
    }

    /** Chooses the language at this position in the drawer's dialog and accepts. */
    private static void choose(MainActivity main, int position) {
        chooseDrawerEntry(main, 6);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checking the list item selects the language before OK is clicked; in these tests
        // position 0 is es and position 1 is ca.
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work from the click, such as storing the language and starting the
        // restart.
        idle(0);
    }

    @Test
    public void otherLanguageRestartsTheMainScreenInItAndLogsTheEvent() {
        Analytics.events.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // Before any choice the interface is in es.
        assertEquals("Noticias", firstEntry(main));
        choose(main, 1);

        assertEquals("ca", UserPrefs.getInstance().getLanguage());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the one
        // addressed to MainActivity.
        while (!new ComponentName(main, MainActivity.class).equals(restart.getComponent())) {
            restart = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle(0);
        assertEquals("Notícies", firstEntry(restarted));
        assertEquals(Collections.singletonList("select_content Canvi d'idioma ca"), Analytics.events);
    }

    @Test
    public void sameLanguageChangesNothing() {
        Analytics.events.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        choose(main, 0);
        assertEquals("es", UserPrefs.getInstance().getLanguage());
        assertFalse(main.isFinishing());
        assertTrue(Analytics.events.isEmpty());
        // Drains every started intent, and none may address MainActivity, so no restart happened.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(new ComponentName(main, MainActivity.class).equals(next.getComponent()));
        }
    }
}
