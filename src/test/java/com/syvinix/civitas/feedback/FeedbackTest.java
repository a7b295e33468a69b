/*
 * Tests the feedback screen end to end against a CivitasServer that each test starts and points
 * ApiService at. setUp seeds UserPrefs with a name and an email before building the activity, so
 * the form opens prefilled from them. send taps the send menu item and pumps the main looper until
 * a toast or the closing dialog ends the request; check ticks the consent box and answers the
 * consent dialog it opens. The tests cover a successful send, the client-side checks in their
 * order, a server refusal, and a send that spans a recreate.
 */
package com.syvinix.civitas.feedback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.notification.NotificationsFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback form against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no state on the server carries over
     * between tests.
     */
    private CivitasServer server;
    private UserPrefs prefs;
    private Feedback activity;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        // Set after the server starts, because its URL is only known then; every request the
        // activity makes goes to this server.
        ApiService.setBaseUrl(server.getUrl());
        prefs = UserPrefs.getInstance();
        // Prefs must be initialised and seeded before the activity is built at the next steps,
        // since the form reads them when created (checked by the first two asserts of the first
        // test).
        prefs.init(RuntimeEnvironment.getApplication());
        prefs.setName("Anna");
        prefs.setEmail("anna@example.com");
        // setup() takes the activity through create, start and resume, so its views and menu are
        // ready for the helpers.
        activity = Robolectric.buildActivity(Feedback.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the text of the toast the send produced, or null if none appeared; the reset first
     * makes sure an older toast is never returned.
     */
    private String send() throws InterruptedException {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Loops only while no toast has appeared and a dialog is showing: a field error toasts at
        // once, so the loop runs zero rounds; a server call runs at most 500 rounds of 20 ms,
        // about 10 s.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null
                && (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            // Runs what the background request posted to the main thread, which is where the toast
            // and the dialog dismissal happen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void check(boolean accept) {
        ((CheckBox) activity.findViewById(R.id.checkbox_rgpd)).setChecked(true);
        // Ticking the box must open a dialog holding the consent text; accept chooses its positive
        // button, otherwise its negative one.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing() && consent.findViewById(R.id.text_rgpd) != null);
        consent.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the button's handler finish, so the box state reflects the answer before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prefilledFormSendsSavesAndCloses() throws Exception {
        assertEquals("Anna", field(R.id.feedback_alias_edittext).getText().toString());
        assertEquals("anna@example.com", field(R.id.feedback_mail_edittext).getText().toString());
        // The changed alias is what the last assert expects to find saved in prefs after a
        // successful send.
        field(R.id.feedback_alias_edittext).setText("Anna B");
        field(R.id.feedback_opinion_edittext).setText("Más bancos en el parque");
        check(true);
        assertEquals(activity.getString(R.string.txt_ok_feedback), send());
        assertTrue(activity.isFinishing());
        assertEquals("Anna B", prefs.getName());
    }

    @Test
    public void eachFieldCheckConsentAndServerErrorKeepTheForm() throws Exception {
        // Checks run alias, email, opinion, consent: each step fills one field and expects the
        // next one's error.
        field(R.id.feedback_alias_edittext).setText("");
        assertEquals(activity.getString(R.string.txt_error_feedback_alias), send());
        field(R.id.feedback_alias_edittext).setText("Joan");
        field(R.id.feedback_mail_edittext).setText("");
        assertEquals(activity.getString(R.string.txt_error_feedback_email), send());
        field(R.id.feedback_mail_edittext).setText("joan@example.com");
        assertEquals(activity.getString(R.string.txt_error_feedback_opinion), send());
        // Whitespace passes the client's opinion check, so the next error is the consent one; the
        // server's refusal of it is tested below.
        field(R.id.feedback_opinion_edittext).setText("   ");
        assertEquals(activity.getString(R.string.checkbox_rgpd_error), send());
        // Rejecting the consent text unchecks the box.
        check(false);
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_rgpd)).isChecked());
        // With the box unchecked again, the consent error comes back.
        assertEquals(activity.getString(R.string.checkbox_rgpd_error), send());

        // The server refuses a blank opinion: no message, the form stays, nothing is saved.
        check(true);
        // Null because send stops when the progress dialog closes without any toast.
        assertEquals(null, send());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The alias was changed to another name earlier, but prefs still hold the seeded one.
        assertEquals("Anna", prefs.getName());
    }

    @Test
    public void sendRunningOverARotationEndsOnTheNewScreen() throws Exception {
        // A controller is kept so the screen can be recreated; the activity from setUp stays as it
        // was.
        ActivityController<Feedback> controller = Robolectric.buildActivity(Feedback.class).setup();
        activity = controller.get();
        field(R.id.feedback_opinion_edittext).setText("Más luz en la plaza");
        check(true);
        ShadowToast.reset();
        synchronized (server) {  // holds the server's reply back
            shadowOf(activity).clickMenuItem(R.id.menu_send);
            // Recreated while the request is still pending, so its result must be delivered to the
            // new instance.
            controller.recreate();
        }
        // The controller now holds the new instance; the old reference would show nothing.
        activity = controller.get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_ok_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No progress dialog may be left showing on any screen, the old one's included.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
