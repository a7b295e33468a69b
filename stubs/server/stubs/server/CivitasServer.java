/*
 * Serves the town hall API and a reverse-geocoding endpoint from a JSON data file and in-memory
 * state, on loopback. Unlike Google's Geocoding service, the geocode path reads no key or
 * language, returns at most one result (the data file's nearest street) with fixed region names,
 * and omits fields such as place_id.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the town hall's server of Civitas Canovelles (which can't be had) and for Google's
 * reverse-geocoding web service. Plain JDK. It answers every request of app.api.response.ApiService
 * (POST /api/..., JSON in, JSON out as {"success", "error", "data"}) and of utils.Geocoder
 * (POST /maps/api/geocode/json?latlng=lat,lng), and serves the pictures of its data file (/img/...)
 * and the media uploaded with incidents (/media/...). Its starting content is read from
 * stubs/server/data/civitas.json; everything it is sent is kept in memory while it runs.
 * Validation codes are printed on its console in place of a mail.
 *
 * Its rules: register 113 with an empty e-mail or password, 111 for a known e-mail, 112 for a
 * domain ending in .invalid (no mail can reach it); code resend 141 unknown, 142 already active,
 * 143 after three resends; activation 131 unknown, 132 wrong code, 133 already active; login 121
 * unknown, 122 wrong password, 123 not activated; activation and login return a session token.
 * A new incident needs a description, a position and a known category (else 211) and no empty
 * media part (else 212); each detail request moves it one status on (0 → 1 → 2 → 3, resolved with
 * a resolution text), deletion sets -1; detail of an unknown id gives 5131, deletion of an unknown
 * or deleted one 231. Push token: 1102 empty, 1104 language other than es/ca. Feedback: 211
 * without an opinion. Events: 301 for a month outside 1 to 12. Places: four a page.
 */
public class CivitasServer {
    private static final int PAGE_SIZE = 4;
    private static final int MAX_CODE_RESENDS = 3;

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private final Map<String, Object> data;
    private final LocalDate today = LocalDate.now();
    private final Random random = new Random();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Integer, Incident> incidents = new LinkedHashMap<>();
    private int nextIncidentId = 1;
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final Set<String> devices = new HashSet<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();

    private static class Account {
        String password;
        String code;
        boolean active;
        int resends;
    }

    private static class Incident {
        int id, category, status;
        long time;
        double lat, lon;
        String description, address, key, lang, token, resolution = "";
        final List<Part> media = new ArrayList<>();
    }

    private static class Part {
        String name, contentType = "application/octet-stream";
        byte[] bytes;
    }

    private CivitasServer(int port) throws IOException {
        File file = findDataFile();
        dataDir = file.getParentFile();
        data = map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static CivitasServer start(int port) {
        try {
            return new CivitasServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The code last "mailed" to the address (as printed on the console), or null. */
    public synchronized String getValidationCode(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.code;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        CivitasServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Civitas server replacement at " + server.getUrl() + " (data: " + server.dataDir + ")");
    }

    /** System property civitas.server.data, else stubs/server/data/civitas.json here or in a parent folder. */
    private static File findDataFile() throws IOException {
        String given = System.getProperty("civitas.server.data");
        if (given != null) return new File(given);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/server/data/civitas.json");
            if (file.isFile()) return file;
        }
        throw new IOException("stubs/server/data/civitas.json not found from " + System.getProperty("user.dir"));
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/img/") && path.substring(5).matches("[A-Za-z0-9_.-]+")) {
                File file = new File(dataDir, "img/" + path.substring(5));
                if (file.isFile()) send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                Part media = findMedia(path.substring(7));
                if (media != null) send(ex, 200, media.contentType, media.bytes);
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/geocode/json")) {
                sendJson(ex, geocode(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/api/")) {
                Map<String, Object> reply;
                synchronized (this) {
                    reply = api(path.substring(5), ex, body);
                }
                sendJson(ex, reply);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "application/json", Json.write(fail(400)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host : getUrl();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> reply) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- API -----------------------------------------------------------------------------

    private Map<String, Object> api(String name, HttpExchange ex, byte[] body) {
        if (name.equals("incidents/new")) return newIncident(ex, body);
        Map<String, Object> p = body.length == 0 ? new HashMap<>()
                : map(Json.parse(new String(body, StandardCharsets.UTF_8)));
        String lang = "ca".equals(str(p, "lang")) ? "ca" : "es";
        switch (name) {
            case "register": return register(str(p, "email"), str(p, "password"));
            case "resend-code": return resendCode(str(p, "email"));
            case "activate": return activate(str(p, "email"), str(p, "code"));
            case "login": return login(str(p, "email"), str(p, "password"));
            case "notifications": return notifications(ex, lang);
            case "events": return events(ex, lang, str(p, "device"), (int) num(p, "month"), (int) num(p, "year"));
            case "incident-categories": return incidentCategories();
            case "incidents/detail": return incidentDetail((int) num(p, "id"));
            case "incidents/delete": return deleteIncident((int) num(p, "id"));
            case "push-token": return pushToken(str(p, "pushToken"), str(p, "lang"));
            case "poi-categories": return poiCategories(lang, str(p, "token"));
            case "pois": return pois(ex, lang, str(p, "device"), num(p, "lat"), num(p, "lon"), (int) num(p, "category"), (int) num(p, "page"));
            case "feedback": return feedback(str(p, "alias"), str(p, "email"), str(p, "opinion"));
            default: return fail(404);
        }
    }

    private Map<String, Object> register(String email, String password) {
        if (email.trim().isEmpty() || password.isEmpty()) return fail(113);
        if (accounts.containsKey(email)) return fail(111);
        if (email.toLowerCase(Locale.ROOT).endsWith(".invalid")) return fail(112);
        Account account = new Account();
        account.password = password;
        account.code = newCode();
        accounts.put(email, account);
        mail(email, account.code);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> resendCode(String email) {
        Account account = accounts.get(email);
        if (account == null) return fail(141);
        if (account.active) return fail(142);
        if (account.resends >= MAX_CODE_RESENDS) return fail(143);
        account.resends++;
        account.code = newCode();
        mail(email, account.code);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> activate(String email, String code) {
        Account account = accounts.get(email);
        if (account == null) return fail(131);
        if (account.active) return fail(133);
        if (!account.code.equals(code.trim())) return fail(132);
        account.active = true;
        return ok(session(email));
    }

    private Map<String, Object> login(String email, String password) {
        Account account = accounts.get(email);
        if (account == null) return fail(121);
        if (!account.password.equals(password)) return fail(122);
        if (!account.active) return fail(123);
        return ok(session(email));
    }

    private Map<String, Object> session(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, email);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("c", token);
        return d;
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static void mail(String email, String code) {
        System.out.println("[mail to " + email + "] Civitas Canovelles validation code: " + code);
    }

    private Map<String, Object> notifications(HttpExchange ex, String lang) {
        List<Object> list = new ArrayList<>();
        for (Object o : list(data.get("notifications"))) {
            Map<String, Object> n = map(o);
            LocalDate date = today.minusDays((long) num(n, "daysAgo"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("a", n.get("id"));
            item.put("b", text(n.get("title"), lang));
            item.put("c", picture(ex, str(n, "image")));
            item.put("d", seconds(date, str(n, "hour")));
            item.put("e", text(n.get("body"), lang));
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("h", list);
        return ok(d);
    }

    private Map<String, Object> events(HttpExchange ex, String lang, String device, int month, int year) {
        if (month < 1 || month > 12) return fail(301);
        if (!device.isEmpty()) devices.add(device);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : list(data.get("events"))) {
            Map<String, Object> e = map(o);
            LocalDate date;
            if (e.containsKey("inDays")) {
                date = today.plusDays((long) num(e, "inDays"));
            } else {
                YearMonth ym = YearMonth.from(today).plusMonths((long) num(e, "month"));
                date = ym.atDay(Math.min((int) num(e, "day"), ym.lengthOfMonth()));
            }
            if (date.getMonthValue() != month || date.getYear() != year) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", e.get("id"));
            item.put("titulo", text(e.get("title"), lang));
            item.put("cuerpo", text(e.get("body"), lang));
            item.put("lugar", str(e, "place"));
            item.put("time", seconds(date, str(e, "start")));
            item.put("timeFinal", seconds(date, str(e, "end")));
            item.put("urlImage", picture(ex, str(e, "image")));
            item.put("color", str(e, "color"));
            item.put("lat", e.get("lat"));
            item.put("lon", e.get("lon"));
            items.add(item);
        }
        // grouped by day of the month, days and events in time order
        items.sort((a, b) -> Long.compare((Long) a.get("time"), (Long) b.get("time")));
        Map<String, Object> days = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            String day = String.valueOf(java.time.Instant.ofEpochSecond((Long) item.get("time")).atZone(ZoneId.systemDefault()).getDayOfMonth());
            if (!days.containsKey(day)) days.put(day, new ArrayList<>());
            list(days.get(day)).add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("events", days);
        return ok(d);
    }

    private Map<String, Object> incidentCategories() {
        List<Object> list = new ArrayList<>();
        for (Object o : list(data.get("categories"))) {
            Map<String, Object> c = map(o);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("a", c.get("id"));
            item.put("b", c.get("ca"));
            item.put("c", c.get("es"));
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("f", list);
        return ok(d);
    }

    /** Multipart: a "data" part (JSON) and one "media" part per picture or video, in order. */
    private Map<String, Object> newIncident(HttpExchange ex, byte[] body) {
        List<Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Map<String, Object> p = new HashMap<>();
        Incident incident = new Incident();
        for (Part part : parts) {
            if (part.name.equals("data")) p = map(Json.parse(new String(part.bytes, StandardCharsets.UTF_8)));
            else if (part.name.equals("media")) incident.media.add(part);
        }
        incident.category = (int) num(p, "category");
        incident.description = str(p, "description");
        incident.lat = num(p, "lat");
        incident.lon = num(p, "lon");
        incident.address = str(p, "address");
        incident.lang = "ca".equals(str(p, "lang")) ? "ca" : "es";
        incident.token = str(p, "token");
        boolean knownCategory = false;
        for (Object o : list(data.get("categories"))) knownCategory |= num(map(o), "id") == incident.category;
        if (incident.description.trim().isEmpty() || incident.lat == 0 || incident.lon == 0 || !knownCategory) return fail(211);
        for (Part media : incident.media) if (media.bytes.length == 0) return fail(212);
        incident.id = nextIncidentId++;
        incident.key = String.format("CNV-%05d", incident.id);
        incident.time = System.currentTimeMillis() / 1000;
        incidents.put(incident.id, incident);
        List<Object> urls = new ArrayList<>();
        for (int i = 0; i < incident.media.size(); i++) urls.add(base(ex) + "/media/" + incident.id + "/" + (i + 1));
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("a", incident.id);
        e.put("b", incident.category);
        e.put("c", incident.description);
        e.put("d", incident.lat);
        e.put("e", incident.lon);
        e.put("f", incident.time);
        e.put("g", incident.status);
        e.put("h", incident.key);
        e.put("i", urls);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("e", e);
        return ok(d);
    }

    private Part findMedia(String idAndNumber) {
        String[] parts = idAndNumber.split("/");
        if (parts.length != 2 || !parts[0].matches("\\d+") || !parts[1].matches("\\d+")) return null;
        synchronized (this) {
            Incident incident = incidents.get(Integer.parseInt(parts[0]));
            int n = Integer.parseInt(parts[1]);
            return incident == null || n < 1 || n > incident.media.size() ? null : incident.media.get(n - 1);
        }
    }

    /**
     * Status rule: each detail request moves a live incident one step on, 0 pending → 1 received →
     * 2 in process → 3 resolved (which brings the resolution text); deleted ones stay at -1.
     */
    private Map<String, Object> incidentDetail(int id) {
        Incident incident = incidents.get(id);
        if (incident == null) return fail(5131);
        if (incident.status >= 0 && incident.status < 3) incident.status++;
        if (incident.status == 3 && incident.resolution.isEmpty()) incident.resolution = text(data.get("resolution"), incident.lang);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("g", incident.status);
        d.put("r", incident.resolution);
        return ok(d);
    }

    private Map<String, Object> deleteIncident(int id) {
        Incident incident = incidents.get(id);
        if (incident == null || incident.status == -1) return fail(231);
        incident.status = -1;
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> pushToken(String token, String lang) {
        if (token.trim().isEmpty()) return fail(1102);
        if (!lang.equals("es") && !lang.equals("ca")) return fail(1104);
        pushTokens.put(token, lang);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> poiCategories(String lang, String device) {
        if (!device.isEmpty()) devices.add(device);
        List<Object> list = new ArrayList<>();
        for (Object o : list(data.get("placeCategories"))) {
            Map<String, Object> c = map(o);
            int count = 0;
            for (Object place : list(data.get("places"))) if (num(map(place), "category") == num(c, "id")) count++;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(c.get("id")));
            item.put("name", text(c.get("name"), lang));
            item.put("icon", str(c, "icon"));
            item.put("color", str(c, "color"));
            item.put("countPOIs", String.valueOf(count));
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("POICategories", list);
        return ok(d);
    }

    /** The category's places nearest first from (lat, lon), PAGE_SIZE a page, pages from 1. */
    private Map<String, Object> pois(HttpExchange ex, String lang, String device, double lat, double lon, int category, int page) {
        if (!device.isEmpty()) devices.add(device);
        List<Map<String, Object>> places = new ArrayList<>();
        for (Object o : list(data.get("places"))) if (num(map(o), "category") == category) places.add(map(o));
        places.sort((a, b) -> Double.compare(distance(lat, lon, a), distance(lat, lon, b)));
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, places.size());
        int to = Math.min(from + PAGE_SIZE, places.size());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> place : places.subList(from, to)) {
            double metres = distance(lat, lon, place);
            List<Object> photos = new ArrayList<>();
            for (Object photo : list(place.get("photos"))) photos.add(picture(ex, (String) photo));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", place.get("id"));
            item.put("idParent", place.get("category"));
            item.put("title", str(place, "title"));
            item.put("urlImage", picture(ex, str(place, "image")));
            item.put("lat", place.get("lat"));
            item.put("lng", place.get("lon"));
            item.put("address", str(place, "address"));
            item.put("distance", metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000));
            item.put("emails", place.get("emails"));
            item.put("phones", place.get("phones"));
            for (String key : new String[]{"web", "facebook", "twitter", "instagram", "tripadvisor", "booking"}) item.put(key, str(place, key));
            item.put("schedule", text(place.get("schedule"), lang));
            item.put("prices", text(place.get("prices"), lang));
            item.put("description", text(place.get("description"), lang));
            item.put("urlPhotos", photos);
            list.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("POIs", list);
        d.put("d", to);
        d.put("f", places.size());
        return ok(d);
    }

    private Map<String, Object> feedback(String alias, String email, String opinion) {
        if (opinion.trim().isEmpty()) return fail(211);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("alias", alias);
        item.put("email", email);
        item.put("opinion", opinion);
        feedbacks.add(item);
        System.out.println("[feedback " + feedbacks.size() + "] " + Json.write(item));
        return ok(new LinkedHashMap<>());
    }

    /** Google's reply form, with the data file's street nearest to latlng. */
    private Map<String, Object> geocode(String query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Object> results = new ArrayList<>();
        reply.put("results", results);
        String latlng = null;
        // Only latlng is read; the key and language parameters of Google's service are ignored, so
        // a missing key never gives REQUEST_DENIED here.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("latlng=")) latlng = pair.substring(7).replace("%2C", ",");
        }
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        Map<String, Object> nearest = null;
        try {
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            for (Object o : list(data.get("streets"))) {
                // Only the single nearest street is kept, so results has at most one entry, where
                // Google's service usually lists several, from street address up to country.
                if (nearest == null || distance(lat, lon, map(o)) < distance(lat, lon, nearest)) nearest = map(o);
            }
        } catch (RuntimeException e) {
            reply.put("status", "INVALID_REQUEST");
            return reply;
        }
        if (nearest == null) {
            reply.put("status", "ZERO_RESULTS");
            return reply;
        }
        List<Object> components = new ArrayList<>();
        components.add(component(str(nearest, "number"), "street_number"));
        components.add(component(str(nearest, "route"), "route"));
        components.add(component(str(nearest, "locality"), "locality", "political"));
        // Province, region and country are fixed whatever the position, whereas Google's service
        // derives them from it.
        components.add(component("Barcelona", "administrative_area_level_2", "political"));
        components.add(component("Catalunya", "administrative_area_level_1", "political"));
        components.add(component("España", "country", "political"));
        components.add(component(str(nearest, "postalCode"), "postal_code"));
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", nearest.get("lat"));
        location.put("lng", nearest.get("lon"));
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        // No place_id is added, though each result of Google's service carries one.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("address_components", components);
        result.put("formatted_address", str(nearest, "route") + ", " + str(nearest, "number") + ", "
                + str(nearest, "postalCode") + " " + str(nearest, "locality") + ", Barcelona, España");
        result.put("geometry", geometry);
        result.put("types", java.util.Collections.singletonList("street_address"));
        results.add(result);
        reply.put("status", "OK");
        return reply;
    }

    private static Map<String, Object> component(String name, String... types) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("long_name", name);
        c.put("short_name", name);
        c.put("types", java.util.Arrays.asList((Object[]) types));
        return c;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Map<String, Object> ok(Map<String, Object> d) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("error", 0);
        reply.put("data", d);
        return reply;
    }

    private static Map<String, Object> fail(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        reply.put("error", code);
        reply.put("data", new LinkedHashMap<>());
        return reply;
    }

    /** The data file's picture name as an address served here, or "" for none. */
    private String picture(HttpExchange ex, String name) {
        return name.isEmpty() ? "" : base(ex) + "/" + name;
    }

    private long seconds(LocalDate date, String hour) {
        LocalTime time = hour.isEmpty() ? LocalTime.NOON : LocalTime.parse(hour);
        return date.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static double distance(double lat, double lon, Map<String, Object> place) {
        double dLat = Math.toRadians(num(place, "lat") - lat), dLon = Math.toRadians(num(place, "lon") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(num(place, "lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String text(Object value, String lang) {
        if (value instanceof Map) return String.valueOf(map(value).get(lang));
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v.toString();
    }

    private static double num(Map<String, Object> p, String key) {
        Object v = p.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                int name = lower.startsWith("content-disposition:") ? lower.indexOf(" name=\"") : -1;
                if (name >= 0) part.name = line.substring(name + 7, line.indexOf('"', name + 7));
            }
            int end = next - 2;  // the CRLF before the delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4));
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
