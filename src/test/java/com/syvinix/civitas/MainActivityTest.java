/*
 * Tests the splash screen and MainActivity's drawer navigation under Robolectric and offers two
 * helpers that other test classes reuse. idle moves the main looper's clock forward so delayed
 * posts run. chooseDrawerEntry opens the drawer without animation, taps a row and closes it,
 * because the section changes only after the drawer has closed. The tests cover the splash's
 * one-second delay and tap, the default news section, the location permission request, and a
 * chosen section that survives recreation and unwinds with back.
 */
package com.syvinix.civitas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.drawer.DrawerFragment;
import com.syvinix.civitas.fragments.AboutFragment;
import com.syvinix.civitas.notification.NotificationsFragment;
import com.syvinix.civitas.splash.Splash;
import com.syvinix.civitascanovelles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs every main-looper task due within millis of simulated time; idle(0) runs only tasks
     * already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the drawer entry at this position; the section changes once the drawer has closed. */
    public static void chooseDrawerEntry(MainActivity main, int position) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open as soon as the looper is idled.
        drawerLayout.openDrawer(Gravity.START, false);
        idle(500);
        ((RecyclerView) main.findViewById(R.id.recycler_drawer)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric draws no frames: the drawer's closing slide is ended here.
        drawerLayout.closeDrawer(Gravity.START, false);
        idle(1000);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void splashOpensMainAfterOneSecondWithDrawerAndNews() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // At 900 ms nothing has started; 100 ms later, at 1000 ms, MainActivity is launched and
        // the splash is finishing.
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(0);
        RecyclerView drawer = main.findViewById(R.id.recycler_drawer);
        // Seven drawer entries, positions 0 to 6, with news shown first.
        assertEquals(7, drawer.getAdapter().getItemCount());
        assertTrue(shown(main) instanceof NotificationsFragment);

        // Location: the permission is asked for on start, and a denial is told.
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The runtime permission request appears as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // The denial is delivered directly, since no permission dialog can answer in the test.
        main.onRequestPermissionsResult(0x45, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnSplashOpensMainOnce() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A tap starts MainActivity at once, without waiting for the delay.
        splash.findViewById(R.id.splash_main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After 2000 ms the splash's timer has started nothing more, so MainActivity is launched
        // only once.
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void drawerEntryShowsSectionWhenClosedAndBackReturns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(0);
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        RecyclerView drawer = main.findViewById(R.id.recycler_drawer);

        drawerLayout.openDrawer(Gravity.START, false);
        idle(500);
        // Position 4 is the about entry.
        drawer.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(1000);
        // The section changes only once the drawer has closed (Robolectric draws no frames, so
        // the closing slide is ended here).
        assertTrue(shown(main) instanceof NotificationsFragment);
        drawerLayout.closeDrawer(Gravity.START, false);
        idle(1000);
        assertTrue(shown(main) instanceof AboutFragment);
        // The shown fragment is tagged with the btn_info string.
        assertEquals(main.getString(R.string.btn_info), shown(main).getTag());
        ViewGroup about = (ViewGroup) ((ViewGroup) shown(main).getView()).getChildAt(0);
        assertEquals(main.getString(R.string.txt_about_text), ((TextView) about.getChildAt(2)).getText().toString());
        View row = drawer.findViewHolderForAdapterPosition(4).itemView;
        // The chosen row is highlighted with the primary colour.
        assertEquals(main.getResources().getColor(R.color.mat_primary), ((ColorDrawable) row.getBackground()).getColor());

        // A rotation keeps the section, its highlight, one drawer and the back stack.
        controller.recreate();
        main = controller.get();
        idle(0);
        assertTrue(shown(main) instanceof AboutFragment);
        // Exactly one DrawerFragment after recreation, so restoring state did not add a second
        // drawer.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DrawerFragment).count());
        row = ((RecyclerView) main.findViewById(R.id.recycler_drawer)).findViewHolderForAdapterPosition(4).itemView;
        assertEquals(main.getResources().getColor(R.color.mat_primary), ((ColorDrawable) row.getBackground()).getColor());

        // The first back pops the section back to news, and the second finishes the activity.
        main.onBackPressed();
        idle(500);
        assertTrue(shown(main) instanceof NotificationsFragment);
        main.onBackPressed();
        idle(500);
        assertTrue(main.isFinishing());
    }
}
