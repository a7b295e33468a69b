/*
 * Runs each static ApiService call against a CivitasServer and checks both the success replies and
 * the enum error that each failure reply maps to. setUp starts a new server before every test and
 * points ApiService at it, and tearDown stops it afterwards. Most tests chain calls whose outcome
 * depends on the earlier ones: registering leaves a validation code on the server, activation
 * consumes that code, and login succeeds only after activation. The last test shows that an
 * unreachable server makes calls return null rather than a failed response.
 */
package app.api.response;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import com.syvinix.civitas.MainActivity.ErrorType;
import com.syvinix.civitas.calendario.CalendarEvent;
import com.syvinix.civitas.detalleIncidencia.DetalleIncidencia.LoadError;
import com.syvinix.civitas.loginUsuario.LoginUsuario.LoginError;
import com.syvinix.civitas.loginUsuario.RegistrarUsuario.RegisterError;
import com.syvinix.civitas.loginUsuario.ValidarUsuario.ValidateError;
import com.syvinix.civitas.model.Category;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;
import com.syvinix.civitas.utils.Geocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import stubs.server.CivitasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every ApiService call against the server replacement, with the error codes each reply maps. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * Replaced before every test; tests read server-side state from it, such as the validation
     * code sent on registration.
     */
    private CivitasServer server;

    @Before
    public void setUp() {
        server = CivitasServer.start(0);
        // setBaseUrl is static, so ApiService keeps one base URL for all calls and must be
        // repointed at each new server before any request.
        ApiService.setBaseUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, because JUnit always runs @After methods.
        server.stop();
    }

    @Test
    public void registerMailsACodeAndMapsItsErrors() {
        // A successful registration leaves a validation code on the server for the address, which
        // the next assertion reads back.
        RegisterResponse ok = ApiService.register("ana@example.com", "secret");
        assertFalse(ok.isFailed());
        assertNotNull(server.getValidationCode("ana@example.com"));
        // A second registration of the same address maps to ALREADY_REGISTERED, even with a
        // different password.
        assertEquals(RegisterError.ALREADY_REGISTERED, ApiService.register("ana@example.com", "x").getError());
        // The .invalid address maps to NO_VALIDACION_SENT, the error for a code that could not be
        // sent, not to a saving error.
        assertEquals(RegisterError.NO_VALIDACION_SENT, ApiService.register("bo@mail.invalid", "x").getError());
        // An empty password fails at saving, so the error is NO_REGISTRO.
        RegisterResponse notSaved = ApiService.register("cy@example.com", "");
        assertTrue(notSaved.isFailed());
        assertEquals(RegisterError.NO_REGISTRO, notSaved.getError());
    }

    @Test
    public void validationCodeResendAndActivation() {
        ApiService.register("ana@example.com", "secret");
        // A resend to a registered but inactive user succeeds; the code read next is the one the
        // server holds after this resend, and activation below must use it.
        assertFalse(ApiService.sendValidationCode("ana@example.com").isFailed());
        String code = server.getValidationCode("ana@example.com");
        // An unknown address maps to NO_USER both when resending and when activating.
        assertEquals(ValidateError.NO_USER, ApiService.sendValidationCode("nobody@example.com").getError());

        assertEquals(ValidateError.NO_USER, ApiService.activateUser("nobody@example.com", code).getError());
        // A wrong code for a real user maps to BAD_CODE, and the correct activation that follows
        // still works.
        assertEquals(ValidateError.BAD_CODE, ApiService.activateUser("ana@example.com", "no-code").getError());
        ActivateUserResponse activated = ApiService.activateUser("ana@example.com", code);
        assertFalse(activated.isFailed());
        assertNotNull(activated.getMessage());
        // A second activation with the same code fails with NO_ACTIVABLE, and once the user is
        // active no further code can be sent (NO_CODE_TO_MAIL).
        ActivateUserResponse again = ApiService.activateUser("ana@example.com", code);
        assertTrue(again.isFailed());
        assertEquals(ValidateError.NO_ACTIVABLE, again.getError());
        assertEquals(ValidateError.NO_CODE_TO_MAIL, ApiService.sendValidationCode("ana@example.com").getError());

        // A separate user keeps this send count apart from the one above: three resends succeed
        // and the fourth maps to BLOCKED_CODE_SEND.
        ApiService.register("bo@example.com", "secret");
        for (int i = 0; i < 3; i++) assertFalse(ApiService.sendValidationCode("bo@example.com").isFailed());
        assertEquals(ValidateError.BLOCKED_CODE_SEND, ApiService.sendValidationCode("bo@example.com").getError());
    }

    @Test
    public void loginGivesASessionTokenAndMapsItsErrors() {
        // The errors are checked in the order a user meets them: unknown address, registered but
        // not validated, validated with a wrong password, then success with LoginError.NONE.
        assertEquals(LoginError.NOT_REGISTERED, ApiService.login("ana@example.com", "secret").getLoginError());
        ApiService.register("ana@example.com", "secret");
        assertEquals(LoginError.USER_NO_VALIDATE, ApiService.login("ana@example.com", "secret").getLoginError());
        ApiService.activateUser("ana@example.com", server.getValidationCode("ana@example.com"));
        LoginResponse bad = ApiService.login("ana@example.com", "wrong");
        assertTrue(bad.isFailed());
        assertEquals(LoginError.BAD_PASS, bad.getLoginError());
        LoginResponse ok = ApiService.login("ana@example.com", "secret");
        assertFalse(ok.isFailed());
        assertEquals(LoginError.NONE, ok.getLoginError());
        // On success the message carries the session token, so it must not be empty.
        assertTrue(ok.getMessage().length() > 0);
    }

    @Test
    public void notificationsInTheLanguageWithAndWithoutPicture() throws Exception {
        // Index 0 is the same item in both languages, so its title differs only by translation.
        List<PointOfInterest> es = ApiService.fetchNotifications("es").getNotifications();
        List<PointOfInterest> ca = ApiService.fetchNotifications("ca").getNotifications();
        assertEquals(5, es.size());
        assertEquals("Corte de agua en el centro", es.get(0).getTitle());
        assertEquals("Tall d'aigua al centre", ca.get(0).getTitle());
        // The description keeps its hashtag and mention as plain text.
        assertTrue(es.get(0).getDescription().contains("#obras") && es.get(0).getDescription().contains("@ajcanovelles"));
        // An item without a picture gives an empty image URL, not null.
        assertEquals("", es.get(1).getImageUrl());
        // Timestamps are in seconds: the newest is less than 86400 s (one day) old, and the fifth
        // is less than 20 × 86400 = 1728000 s old.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(es.get(0).getTimestamp() > now - 86400 && es.get(4).getTimestamp() > now - 20 * 86400);
        // the picture it names is served
        HttpURLConnection picture = (HttpURLConnection) new URL(es.get(0).getImageUrl()).openConnection();
        assertEquals(200, picture.getResponseCode());
        InputStream in = picture.getInputStream();
        // Reading only the first byte shows that the URL returns the picture's bytes; the stream
        // is closed right after.
        assertEquals(0x89, in.read());
        in.close();
    }

    @Test
    public void eventsOfOneMonth() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to get the 1–12 month the API takes; March
        // is 2 and is sent as 3.
        int month = today.get(Calendar.MONTH) + 1, year = today.get(Calendar.YEAR);
        EventsResponse events = ApiService.fetchEvents("ca", "device-1", month, year);
        assertTrue(events.hasEvents());
        boolean todayHasOne = false;
        for (CalendarEvent event : events.getEvents()) {
            assertEquals(month, event.getMonth());
            assertEquals(year, event.getYear());
            assertTrue(event.getTimeFinal() > event.getTime());
            assertTrue(event.getColor().startsWith("#"));
            // At least one event of this month must fall on today's day of the month.
            todayHasOne |= event.getDay() == today.get(Calendar.DAY_OF_MONTH);
        }
        assertTrue(todayHasOne);
        // A month in the next year has no events yet is still a success, while month 13 is outside
        // 1–12 and fails.
        EventsResponse later = ApiService.fetchEvents("ca", "device-1", month, year + 1);
        assertFalse(later.isFailed());
        assertFalse(later.hasEvents());
        assertTrue(ApiService.fetchEvents("ca", "device-1", 13, year).isFailed());
    }

    @Test
    public void incidentCategories() {
        // The call accepts null, and each of the six categories returns its name for a language
        // code.
        List<Category> items = ApiService.fetchCategories(null).getItems();
        assertEquals(6, items.size());
        assertEquals("Alumbrado público", items.get(0).getLocalizedName("es"));
        assertEquals("Enllumenat públic", items.get(0).getLocalizedName("ca"));
    }

    /**
     * Builds an incident in category 1 with 8x8 bitmaps in slots 1 and 2 and the video path on
     * slot 2. The media-type map has key 0 → 0 and key 1 → 1. Removing key 1 leaves only the
     * picture (see incidentWithPictureOnly), so value 1 marks the video.
     */
    private Incident incident(String videoPath) {
        Incident incident = new Incident();
        incident.setDescription("Farola fosa");
        incident.setCategoryId(1);
        incident.setLatitude(41.6175);
        incident.setLongitude(2.2811);
        incident.putImage(1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        incident.putImage(2, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        incident.setVideoPath(2, videoPath);
        SparseArray<Integer> types = new SparseArray<>();
        types.put(0, 0);
        types.put(1, 1);
        incident.setMediaTypes(types);
        return incident;
    }

    /**
     * Sends in Catalan with a null third argument, fails the test on a failed reply and returns
     * the incident as stored.
     */
    private Incident send(Incident incident) {
        IncidentImagesResponse response = ApiService.sendIncidencia(RuntimeEnvironment.getApplication(), "ca", null, incident);
        assertFalse(response.isFailed());
        return response.getIncident();
    }

    @Test
    public void sendIncidentWithPictureAndVideo() throws Exception {
        // A tiny file in the app's files directory gives the video slot a real path to upload.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video_trim1.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();

        IncidentImagesResponse response = ApiService.sendIncidencia(RuntimeEnvironment.getApplication(), "ca", null, incident(video.getPath()));
        assertFalse(response.isFailed());
        Incident sent = response.getIncident();
        // The server gives a new incident a positive id, an API key starting with CNV- and status
        // 0.
        assertTrue(sent.getId() > 0);
        assertTrue(sent.getApiKey().startsWith("CNV-"));
        assertEquals(0, sent.getStatus());
        assertEquals(1, sent.getCategoryId());
        assertNotNull(sent.getImage(1));
        // Slot 1 holds only a picture, so it has no URL; slot 2 keeps both its bitmap and the
        // local video path as its URL.
        assertNull(sent.getImageUrl(1));
        assertNotNull(sent.getImage(2));
        assertEquals(video.getPath(), sent.getImageUrl(2));
        // the picture went as a cache file, which the task deletes; the video stays for the detail
        assertEquals(1, response.getNames().size());
        // The single name returned is the cached picture file, and the video path is not listed
        // among the names.
        assertTrue(new File(response.getNames().get(0)).exists());
        // Picture in the first slot, video in the last: the video is the second medium sent.
        Incident gap = incident(video.getPath());
        // Moving key 1 to key 3 leaves a gap in the keys; with keys 0 and 3 the order is still
        // picture then video, so the video stays in slot 2.
        gap.getMediaTypes().remove(1);
        gap.getMediaTypes().put(3, 1);
        assertEquals(video.getPath(), send(gap).getImageUrl(2));

        Incident noDescription = incident(video.getPath());
        // An empty description fails at saving with NO_SAVE, before any media is sent.
        noDescription.setDescription("");
        IncidentImagesResponse notSaved = ApiService.sendIncidencia(RuntimeEnvironment.getApplication(), "ca", null, noDescription);
        assertTrue(notSaved.isFailed());
        assertEquals(NuevaIncidencia.ErrorType.NO_SAVE, notSaved.getError());
        // A video path with no file behind it fails at the media stage with NO_IMG_SAVE instead.
        IncidentImagesResponse noVideo = ApiService.sendIncidencia(RuntimeEnvironment.getApplication(), "ca", null, incident("/nonexistent/video.mp4"));
        assertEquals(NuevaIncidencia.ErrorType.NO_IMG_SAVE, noVideo.getError());
    }

    @Test
    public void incidentStatusAdvancesToResolved() {
        // Each detail fetch moves the status on by one, so the three fetches read 1, 2 and 3;
        // reordering or adding fetches changes these values.
        int id = send(incidentWithPictureOnly()).getId();
        assertEquals(1, ApiService.getIncidentDetail(id).getStatus());
        assertEquals(2, ApiService.getIncidentDetail(id).getStatus());
        IncidentDetailResponse resolved = ApiService.getIncidentDetail(id);
        assertEquals(3, resolved.getStatus());
        assertTrue(resolved.getResolution().startsWith("La brigada municipal ha resolt"));
        // Id 999 is never created in this test, so it maps to NO_EXIST.
        IncidentDetailResponse unknown = ApiService.getIncidentDetail(999);
        assertTrue(unknown.isFailed());
        assertEquals(LoadError.NO_EXIST, unknown.getError());
    }

    private Incident incidentWithPictureOnly() {
        // An empty video path and no media-type key 1 leave only the slot 1 picture to send.
        Incident incident = incident("");
        incident.getMediaTypes().remove(1);
        return incident;
    }

    @Test
    public void deleteIncidentThenItNoLongerExists() {
        int id = send(incidentWithPictureOnly()).getId();
        // After a delete, the detail reports status -1 rather than a failure, while a second
        // delete or an unknown id maps to NO_EXIST.
        assertFalse(ApiService.deleteIncidencia("token", id).isFailed());
        assertEquals(-1, ApiService.getIncidentDetail(id).getStatus());
        ErrorStatusResponse again = ApiService.deleteIncidencia("token", id);
        assertTrue(again.isFailed());
        assertEquals(ErrorType.NO_EXIST, again.getError());
        assertEquals(ErrorType.NO_EXIST, ApiService.deleteIncidencia("token", 999).getError());
    }

    @Test
    public void pushTokenWithLanguage() {
        PushTokenResponse ok = ApiService.registerPushToken("push-1", "es");
        assertFalse(ok.isFailed());
        // A blank token maps to TOKEN_PUSH, and en, a language not offered, maps to LANG_ERROR.
        assertEquals(ErrorType.TOKEN_PUSH, ApiService.registerPushToken("", "es").getError());
        assertEquals(ErrorType.LANG_ERROR, ApiService.registerPushToken("push-1", "en").getError());
    }

    @Test
    public void placeCategoriesAndPagedPlacesNearestFirst() {
        // Categories come back with Catalan names and an icon name, and the first one counts five
        // places.
        List<PoiCategory> categories = ApiService.getPoiCategories("device-1", "ca").getPoiCategories();
        assertEquals(4, categories.size());
        assertEquals("Equipaments", categories.get(0).getName());
        assertEquals("fa_university", categories.get(0).getIcon());
        assertEquals(5, categories.get(0).getPoiCount());

        // next to the library
        PoisResponse first = ApiService.getPuntosInteres("device-1", "es", 41.6181, 2.2822, 1, 1);
        // Pages start at 1: page 1 holds four places and sets more, page 2 holds the one left,
        // five in all, nearest first.
        assertEquals(4, first.getPois().size());
        assertTrue(first.isMore());
        PuntoInteres nearest = first.getPois().get(0);
        assertEquals("Biblioteca Municipal", nearest.getTitle());
        // Asking from the place's own position gives the distance formatted as "0 m".
        assertEquals("0 m", nearest.getDistance());
        assertEquals("Ajuntament de Canovelles", first.getPois().get(1).getTitle());
        PoisResponse second = ApiService.getPuntosInteres("device-1", "es", 41.6181, 2.2822, 1, 2);
        assertEquals(1, second.getPois().size());
        assertFalse(second.isMore());
        // next to the sports hall, which was last
        assertEquals("Pavelló Municipal", ApiService.getPuntosInteres("device-1", "es", 41.6202, 2.2868, 1, 1).getPois().get(0).getTitle());
    }

    @Test
    public void feedback() {
        assertFalse(ApiService.sendFeedback("Ana", "ana@example.com", "Molt bé").isFailed());
        // Text made only of blanks counts as empty and maps to NO_SAVE.
        NewIncidentResponse empty = ApiService.sendFeedback("Ana", "ana@example.com", " ");
        assertTrue(empty.isFailed());
        assertEquals(NuevaIncidencia.ErrorType.NO_SAVE, empty.getError());
    }

    @Test
    public void geocoderGetsTheNearestStreetFromTheSameServer() throws Exception {
        // The geocoder reports its address to a listener asynchronously, so the result is caught
        // in a one-element array and the loop below waits for it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        final Geocoder.Address[] found = new Geocoder.Address[1];
        new Geocoder.Builder().setActivity(activity).setLatLng(new LatLng(41.6217, 2.2770))
                .setListener(address -> found[0] = address).build();
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
        // that a result posted there reaches the listener.
        for (int i = 0; i < 500 && found[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Carrer de la Font 2 Canovelles", found[0].getStreetAddress());
        assertEquals("08420", found[0].getPostalCode());
    }

    @Test
    public void noConnectionGivesNull() {
        // A server started and then stopped at once leaves a URL with nothing behind it, so each
        // call returns null instead of a failed response object.
        CivitasServer stopped = CivitasServer.start(0);
        ApiService.setBaseUrl(stopped.getUrl());
        stopped.stop();
        assertNull(ApiService.login("ana@example.com", "secret"));
        assertNull(ApiService.fetchNotifications("es"));
        assertNull(ApiService.sendIncidencia(RuntimeEnvironment.getApplication(), "es", null, incidentWithPictureOnly()));
    }
}
