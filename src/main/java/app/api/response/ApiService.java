package app.api.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.syvinix.civitas.model.Incident;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the town hall's server. Each call is a blocking HTTP POST to {baseUrl}/api/... (run it
 * off the main thread) and returns the reply as its response class, or null when the server can't
 * be reached or its reply can't be read, which the tasks show as "no internet".
 */
public class ApiService {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String BOUNDARY = "----CivitasBoundary7MA4YWxkTrZu0gW";

    /** The server's address: system property civitas.server.url, else this machine. */
    private static String baseUrl = System.getProperty("civitas.server.url", "http://127.0.0.1:8080");

    private interface Reader<T> {
        T read(String reply) throws JSONException;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** Logs in; the reply carries the session token. */
    public static LoginResponse login(String email, String password) {
        return call("login", params("email", email, "password", password), LoginResponse::new);
    }

    /** Creates an account; the server mails a validation code to the address. */
    public static RegisterResponse register(String email, String password) {
        return call("register", params("email", email, "password", password), RegisterResponse::new);
    }

    /** Asks the server to mail a new validation code. */
    public static ValidateUserResponse sendValidationCode(String email) {
        return call("resend-code", params("email", email), ValidateUserResponse::new);
    }

    /** Activates an account with the code mailed to it; the reply carries the session token. */
    public static ActivateUserResponse activateUser(String email, String code) {
        return call("activate", params("email", email, "code", code), ActivateUserResponse::new);
    }

    /** The town hall's news in the given language. */
    public static NotificationsResponse fetchNotifications(String language) {
        return call("notifications", params("lang", language), NotificationsResponse::new);
    }

    /** One month's events (month 1 to 12), sent with the device token. */
    public static EventsResponse fetchEvents(String language, String deviceToken, int month, int year) {
        return call("events", params("lang", language, "device", deviceToken, "month", month, "year", year),
                EventsResponse::new);
    }

    /** The incident categories. */
    public static ItemListResponse fetchCategories(String token) {
        return call("incident-categories", params("token", token), ItemListResponse::new);
    }

    /** Deletes one incident on the server; an unknown one gives 231. */
    public static ErrorStatusResponse deleteIncidencia(String token, int incidenciaId) {
        return call("incidents/delete", params("token", token, "id", incidenciaId), ErrorStatusResponse::new);
    }

    /** Status and resolution of one incident; an unknown one gives 5131. */
    public static IncidentDetailResponse getIncidentDetail(int incidenciaId) {
        return call("incidents/detail", params("id", incidenciaId), IncidentDetailResponse::new);
    }

    /** Registers the device's push token with the language of its messages. */
    public static PushTokenResponse registerPushToken(String pushToken, String language) {
        return call("push-token", params("pushToken", pushToken, "lang", language), PushTokenResponse::new);
    }

    /** The place categories, sent with the device token. */
    public static PoiCategoriesResponse getPoiCategories(String deviceToken, String languageCode) {
        return call("poi-categories", params("token", deviceToken, "lang", languageCode), PoiCategoriesResponse::new);
    }

    /** One page (from 1) of a category's places, nearest to the position first. */
    public static PoisResponse getPuntosInteres(String deviceToken, String language, double latitude, double longitude,
                                                int categoryId, int page) {
        return call("pois", params("lang", language, "device", deviceToken, "lat", latitude, "lon", longitude,
                "category", categoryId, "page", page), PoisResponse::new);
    }

    /** Sends the user's opinion. */
    public static NewIncidentResponse sendFeedback(String alias, String email, String opinion) {
        return call("feedback", params("alias", alias, "email", email, "opinion", opinion), NewIncidentResponse::new);
    }

    /**
     * Sends a new incident as multipart: its data, then one part per media slot in order, a
     * picture as a JPEG file written to the cache first, a video as its file. On success the
     * response's incident holds the pictures and, in each video's slot, the video's path; the
     * response names the cache files to delete.
     */
    public static IncidentImagesResponse sendIncidencia(Context context, String language, String sessionToken,
                                                        Incident incident) {
        SparseArray<Integer> types = incident.getMediaTypes() == null ? new SparseArray<Integer>() : incident.getMediaTypes().clone();
        List<Bitmap> images = incident.getImages();
        List<String> videoPaths = incident.getVideoPathList();
        List<String> cacheFiles = new ArrayList<>();
        SparseArray<String> videos = new SparseArray<>();
        IncidentImagesResponse response = null;
        HttpURLConnection connection = null;
        try {
            connection = open("incidents/new", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setChunkedStreamingMode(0);
            OutputStream out = connection.getOutputStream();
            JSONObject data = params("token", sessionToken, "lang", language, "category", incident.getCategoryId(),
                    "description", incident.getDescription(), "lat", incident.getLatitude(),
                    "lon", incident.getLongitude(), "address", incident.getAddress());
            writePart(out, "data", null, JSON, null);
            out.write(data.toString().getBytes("UTF-8"));
            int media = 0;
            for (int i = 0; i < 4; i++) {
                Integer type = types.get(i);
                if (type == null) continue;
                File file;
                if (type == 1) {
                    String path = videos.size() < videoPaths.size() ? videoPaths.get(videos.size()) : "";
                    videos.put(media + 1, path);
                    file = new File(path);
                    writePart(out, "media", file.getName(), "video/mp4", file);
                } else {
                    file = File.createTempFile("incidencia", ".jpg", context.getCacheDir());
                    cacheFiles.add(file.getAbsolutePath());
                    if (media < images.size()) {
                        FileOutputStream jpeg = new FileOutputStream(file);
                        images.get(media).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                        jpeg.close();
                    }
                    writePart(out, "media", file.getName(), "image/jpeg", file);
                }
                media++;
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            response = parse(readReply(connection), IncidentImagesResponse::new);
        } catch (IOException e) {
            Log.d("ApiService", "incidents/new: " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response == null) {
            for (String name : cacheFiles) new File(name).delete();
            return null;
        }
        if (!response.isFailed()) {
            response.setImageOrder(types);
            response.addImages(images);
            response.assignVideoPaths(videos);
        }
        response.setNames(cacheFiles);
        return response;
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static <T> T call(String path, JSONObject params, Reader<T> reader) {
        HttpURLConnection connection = null;
        try {
            connection = open(path, JSON);
            byte[] body = params.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return parse(readReply(connection), reader);
        } catch (IOException e) {
            Log.d("ApiService", path + ": " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static <T> T parse(String reply, Reader<T> reader) {
        try {
            return reader.read(reply);
        } catch (JSONException e) {
            Log.d("ApiService", "unreadable reply: " + reply);
            return null;
        }
    }

    private static HttpURLConnection open(String path, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/api/" + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static String readReply(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) throw new IOException("HTTP " + connection.getResponseCode());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        copy(in, text);
        in.close();
        return text.toString("UTF-8");
    }

    /** A part's header, then the file's bytes (none when it doesn't exist). */
    private static void writePart(OutputStream out, String name, String fileName, String type, File file)
            throws IOException {
        String header = (name.equals("data") ? "" : "\r\n") + "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n"
                + "Content-Type: " + type + "\r\n\r\n";
        out.write(header.getBytes("UTF-8"));
        if (file != null && file.isFile()) {
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
