/*
 * Drives account flows end to end: registration, validation with a code, code resend, login, and
 * the errors the server and the screens report. setUp copies everything printed to System.out into
 * a buffer, and lastCode reads the validation codes the stub server prints there. tap clicks a
 * button and pumps the main looper while a progress dialog shows, returning the toast text or
 * null. The tests build each next screen from the intent the previous one started, read with
 * started, so one activity hands over to the next as on a device.
 */
package com.syvinix.civitas.loginUsuario;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import com.syvinix.civitas.AppConstants;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.listaIncidencias.IncidenciasFragment;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidenciaTest;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.response.ApiService;
import stubs.server.CivitasServer;

import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.idle;
import static com.syvinix.civitas.listaIncidencias.IncidenciasFragmentTest.stopPulse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the drawer's incidents entry without a session, register, validate (code from the server's console), resend and login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private CivitasServer server;
    /**
     * Kept so the copy still reaches the real console and tearDown can restore it.
     */
    private final PrintStream console = System.out;
    /**
     * Collects every byte printed during the test; lastCode searches all of it.
     */
    private final ByteArrayOutputStream mails = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Each byte goes both to the buffer and to the console; the PrintStream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                mails.write(b);
                console.write(b);
            }
        }, true));
        // Started after the redirect is in place, so the server's prints land in the buffer.
        server = CivitasServer.start(0);
        ApiService.setBaseUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(console);
    }

    private String lastCode(String email) {
        // The email is quoted so its dots match literally; the dot before the code does not cross
        // line ends, so the code must be on the same line as its mail header.
        Matcher m = Pattern.compile("\\[mail to " + Pattern.quote(email) + "\\].*code: (\\d+)").matcher(mails.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegistrarUsuario fill(RegistrarUsuario register, String email, String pass, String repass) {
        type(register, R.id.txt_email_register, email);
        type(register, R.id.txt_password_register, pass);
        type(register, R.id.txt_repassword_register, repass);
        return register;
    }

    /** Taps the button, waits for the task's dialog to close; the toast shown, or null. */
    private static String tap(Activity activity, int id) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        for (int i = 0; i < 500; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Stops as soon as the latest dialog is not a progress dialog or has closed; at most
            // 500 rounds of 20 ms.
            if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) break;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started() {
        // Each call consumes one started intent, and returns null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks the drawer's incidents entry; the section changes once the drawer has closed. */
    private static void chooseIncidents(MainActivity main) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Opened without animation, then 32 frames let the drawer list lay out before its row at
        // position 1 is clicked.
        drawerLayout.openDrawer(Gravity.START, false);
        idle(500);
        ((RecyclerView) main.findViewById(R.id.recycler_drawer)).findViewHolderForAdapterPosition(1).itemView.performClick();
        drawerLayout.closeDrawer(Gravity.START, false);
        // The section only changes after the drawer has closed, hence the frames after closing.
        idle(500);
    }

    private static <T extends Activity> T open(Class<T> screen, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The email extra is set only when given, so a screen can be opened without it.
        if (email != null) intent.putExtra(AppConstants.USER_MAIL, email);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpensIncidents() {
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The incidents section is reached through MainActivity with the same push extra that
        // opens it directly.
        assertTrue(next.getBooleanExtra("pushNotification", false));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void incidentsEntryOpensLoginToRegisterValidateWithResentCodeThenLogin() throws Exception {
        String email = "marta@example.com";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseIncidents(main);
        // Without a session the incidents entry leaves the section unchanged and starts the login
        // screen instead.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IncidenciasFragment);
        LoginUsuario signIn = Robolectric.buildActivity(LoginUsuario.class, NuevaIncidenciaTest.started(main, LoginUsuario.class.getName())).setup().get();
        signIn.findViewById(R.id.btn_signup).performClick();
        Intent signUp = NuevaIncidenciaTest.started(signIn, RegistrarUsuario.class.getName());
        RegistrarUsuario register = fill(Robolectric.buildActivity(RegistrarUsuario.class, signUp).setup().get(), email, "secret", "secret");
        // A successful registration shows no toast; it starts validation with the email and
        // finishes the screen.
        assertNull(tap(register, R.id.btn_register));
        Intent validate = started();
        assertEquals(ValidarUsuario.class.getName(), validate.getComponent().getClassName());
        assertEquals(email, validate.getStringExtra(AppConstants.USER_MAIL));
        assertTrue(register.isFinishing());

        ValidarUsuario validation = Robolectric.buildActivity(ValidarUsuario.class, validate).setup().get();
        // The code printed for the registration; the resend prints a new one that must differ.
        String first = lastCode(email);
        assertEquals(text(R.string.txt_code_sent), tap(validation, R.id.btn_resend_code));
        String second = lastCode(email);
        assertNotEquals(first, second);
        type(validation, R.id.txt_user_code, first);
        // After the resend the first code is no longer accepted.
        assertEquals(text(R.string.err_user_code_132), tap(validation, R.id.btn_validate));
        type(validation, R.id.txt_user_code, second);
        assertNull(tap(validation, R.id.btn_validate));
        assertOpensIncidents();
        assertTrue(validation.isFinishing());
        UserPrefs session = UserPrefs.getInstance();
        // Validation stores a token, kept to compare with the one login stores later.
        String activationToken = session.getToken();
        assertNotNull(activationToken);

        LoginUsuario login = open(LoginUsuario.class, null);
        assertFalse(login.getSupportActionBar().isShowing());
        // The Play services check on resume shows its dialog (the host has no Play services).
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.txt_user_name, email);
        type(login, R.id.txt_user_password, "wrong");
        assertEquals(text(R.string.err_user_mal_pass_122), tap(login, R.id.btn_login));
        type(login, R.id.txt_user_password, "secret");
        assertNull(tap(login, R.id.btn_login));
        assertOpensIncidents();
        assertEquals(email, session.getEmail());
        assertNotNull(session.getToken());
        // Login replaces the token stored at validation.
        assertNotEquals(activationToken, session.getToken());

        // With the session, the next start's incidents entry goes straight to the list.
        ShadowChoreographer.setPaused(true);
        // The choreographer is paused before this screen is built, as in IncidenciasFragmentTest,
        // so the list's pulse runs in stepped frames and stopPulse can end it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseIncidents(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IncidenciasFragment);
        stopPulse(main);
    }

    @Test
    public void registrationRunningOverARotationGoesOnInTheNewScreen() throws Exception {
        ActivityController<RegistrarUsuario> controller = Robolectric.buildActivity(RegistrarUsuario.class).setup();
        fill(controller.get(), "joana@example.com", "secret", "secret");
        synchronized (server) {  // holds the server's reply back
            controller.get().findViewById(R.id.btn_register).performClick();
            // The progress dialog of the screen about to be replaced; it must not stay showing
            // after the recreate.
            Dialog old = ShadowDialog.getLatestDialog();
            controller.recreate();
            assertFalse(old.isShowing());
        }
        RegistrarUsuario register = controller.get();
        // On the new instance the tap shows no toast, exactly one validation screen is started,
        // and the screen finishes.
        assertNull(tap(register, R.id.btn_register));
        assertEquals(ValidarUsuario.class.getName(), started().getComponent().getClassName());
        assertNull(started());
        assertTrue(register.isFinishing());
    }

    @Test
    public void serverErrorsShowTheirMessages() throws Exception {
        RegistrarUsuario register = fill(open(RegistrarUsuario.class, null), "nuria@example.invalid", "x", "x");
        // An address under the .invalid domain gets the mail-not-sent error.
        assertEquals(text(R.string.err_user_mail_no_sent_112), tap(register, R.id.btn_register));
        tap(fill(register, "pau@example.com", "x", "x"), R.id.btn_register);
        // Registers the address once and discards the validation screen it starts, so the next
        // registration of it hits the exists error.
        started();
        register = fill(open(RegistrarUsuario.class, null), "pau@example.com", "x", "x");
        assertEquals(text(R.string.err_user_existe_111), tap(register, R.id.btn_register));
        assertTrue(register.isFinishing());

        LoginUsuario login = open(LoginUsuario.class, null);
        type(login, R.id.txt_user_name, "nobody@example.com");
        type(login, R.id.txt_user_password, "x");
        assertEquals(text(R.string.err_user_no_existe_121), tap(login, R.id.btn_login));
        type(login, R.id.txt_user_name, "pau@example.com");
        type(login, R.id.txt_user_password, "x");
        // An unvalidated account cannot log in; the screen also starts validation for that email.
        assertEquals(text(R.string.err_user_no_validado_123), tap(login, R.id.btn_login));
        Intent validate = started();
        assertEquals(ValidarUsuario.class.getName(), validate.getComponent().getClassName());
        assertEquals("pau@example.com", validate.getStringExtra(AppConstants.USER_MAIL));

        ValidarUsuario validation = open(ValidarUsuario.class, "nobody@example.com");
        type(validation, R.id.txt_user_code, "123456");
        assertEquals(text(R.string.err_user_no_existe_131), tap(validation, R.id.btn_validate));
        validation = open(ValidarUsuario.class, "pau@example.com");
        // Three resends are accepted; the fourth is refused with the blocked error.
        for (int i = 0; i < 3; i++) tap(validation, R.id.btn_resend_code);
        assertEquals(text(R.string.err_code_resend_blocked_143), tap(validation, R.id.btn_resend_code));
        // The last printed code still validates after the blocked resend; the started screen is
        // discarded.
        type(validation, R.id.txt_user_code, lastCode("pau@example.com"));
        tap(validation, R.id.btn_validate);
        started();
        // Once active, the account gets the no-code-sent error on resend and the already-active
        // error on any code.
        assertEquals(text(R.string.err_code_no_sent_142), tap(validation, R.id.btn_resend_code));
        type(validation, R.id.txt_user_code, "000000");
        assertEquals(text(R.string.err_user_ya_activo_133), tap(validation, R.id.btn_validate));

        // With the server gone the request fails, and the screen shows the no-connection message.
        server.stop();
        assertEquals(text(R.string.err_no_internet), tap(validation, R.id.btn_validate));
    }

    @Test
    public void fieldChecksInOrderLaterOnesWin() throws Exception {
        LoginUsuario login = open(LoginUsuario.class, null);
        // Each row holds the inputs and the resource name of the expected message; when several
        // fields fail, the message of the check run later is the one shown, so both empty gives
        // the password error.
        String[][] logins = {
                {"", "", "err_no_pass"}, {"", "p", "err_no_correct_mail"}, {"bad", "p", "err_no_correct_mail"},
                {"a@b.com", "", "err_no_pass"}};
        for (String[] c : logins) {
            type(login, R.id.txt_user_name, c[0]);
            type(login, R.id.txt_user_password, c[1]);
            // The resource name is the assert message, which names the failing case.
            assertEquals(c[2], text(c[2]), tap(login, R.id.btn_login));
        }
        RegistrarUsuario register = open(RegistrarUsuario.class, null);
        // Mismatched passwords lose to a bad email, a bad email loses to an empty password, and an
        // empty password wins over a mismatch too.
        String[][] registers = {
                {"a@b.com", "p", "q", "err_no_correct_pass"}, {"bad", "p", "q", "err_no_correct_mail"},
                {"bad", "", "", "err_no_pass"}, {"a@b.com", "", "q", "err_no_pass"}};
        for (String[] c : registers) {
            assertEquals(c[3], text(c[3]), tap(fill(register, c[0], c[1], c[2]), R.id.btn_register));
        }
        ValidarUsuario validation = open(ValidarUsuario.class, "a@b.com");
        // An empty code fails on the screen itself, so no next screen is started.
        assertEquals(text(R.string.err_no_code), tap(validation, R.id.btn_validate));
        assertNull(started());
    }

    private static String text(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Looks the string up by resource name; a name that does not exist gives id 0, and
        // getString then throws.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }
}
