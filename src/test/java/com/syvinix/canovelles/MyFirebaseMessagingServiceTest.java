/*
 * Drives MyFirebaseMessagingService as the platform would: a RECEIVE broadcast reaches the app's
 * Firebase receiver, which starts a MESSAGING_EVENT service intent, and the test builds the
 * service from that intent and runs one start command. New-token messages are checked through the
 * shared UserPrefs, whose push token and sent flag MainActivity uses on start to register the
 * token with the server. Data messages are checked through the notification they post and the
 * section its intent opens. setUp must start the server and initialise UserPrefs before anything
 * is delivered.
 */
package com.syvinix.canovelles;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.listaIncidencias.IncidenciasFragment;
import com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest;
import com.syvinix.civitas.notification.NotificationsFragment;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.notification.NotificationsFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push token and data messages, delivered the way Firebase delivers them. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private CivitasServer server;
    /**
     * The UserPrefs singleton shared with the service and MainActivity; the tests observe the
     * stored token and the sent flag through it.
     */
    private UserPrefs session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
        session = UserPrefs.getInstance();
        session.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The broadcast Firebase's receiver gets, then the service it starts. */
    private void deliver(Intent broadcast) throws InterruptedException {
        // Aimed at this app's package, so only its own receiver gets the broadcast.
        app.sendBroadcast(broadcast.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        Intent[] started = new Intent[1];
        // Each call pops one started service, so any service started with another action is
        // skipped until the messaging one appears.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && "com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction()));
        // startCommand with flags 0 and start id 1 hands the intent to the service, as a real
        // start would.
        Robolectric.buildService(MyFirebaseMessagingService.class, started[0]).create().startCommand(0, 1);
    }

    private void newToken(String token) throws InterruptedException {
        // The NEW_TOKEN intent travels wrapped inside the broadcast under the wrapped_intent
        // extra.
        deliver(new Intent().putExtra("wrapped_intent",
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)));
        waitFor(() -> token.equals(session.getPushToken()));
    }

    private String startMain() throws InterruptedException {
        // Cleared first, so the toast returned can only come from this start; a null return means
        // no error was shown.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep lets the background send begin, then the wait ends on either outcome: token
        // sent or error toast.
        Thread.sleep(300);
        waitFor(() -> session.isRegistrationIdSent() || ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newTokenIsStoredAndSentOnceAtTheNextMainStart() throws Exception {
        // A blank token is still stored, but it is not marked as sent.
        newToken(" ");
        assertFalse(session.isRegistrationIdSent());
        // The server refuses a blank token: the error is shown and the token stays unsent.
        assertEquals(app.getString(R.string.err_token_push), startMain());
        assertFalse(session.isRegistrationIdSent());

        newToken("fcm-token-1");
        assertNull(startMain());
        assertTrue(session.isRegistrationIdSent());
        // Already sent: a later start sends nothing (nothing could reach the stopped server).
        server.stop();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A send attempt against the stopped server would show an error toast, so the absence of a
        // toast shows that none was made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void dataMessageShowsANotificationOpeningIncidentsOrNewsForType1() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both message types post notification id 1, so cancelAll before each delivery keeps the
        // wait from finding the previous one.
        String[] types = {"1", "2"};
        session.setToken("session-token");
        for (String type : types) {
            manager.cancelAll();
            deliver(new Intent()
                    .putExtra("type", type).putExtra("title", "Aviso " + type).putExtra("msg", "Texto " + type));
            waitFor(() -> shadowOf(manager).getNotification(1) != null);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("Aviso " + type, notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Texto " + type, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The saved intent is what tapping the notification would open, and it starts
            // MainActivity as a tap would.
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            // Frames only on request: the incidents button's endless pulse never lets an idle end.
            ShadowChoreographer.setPaused(type.equals("2"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
            // Type 1 must open NotificationsFragment and type 2 IncidenciasFragment in the main
            // container.
            Class<?> section = type.equals("1") ? NotificationsFragment.class : IncidenciasFragment.class;
            assertEquals(section, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // Stops the incidents button's endless pulse so that later idling on the main looper
            // can end.
            IncidenciasFragmentTest.stopPulse(main);
        }
    }
}
