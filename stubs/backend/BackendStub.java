/*
 * Stand-in for the app's backends, written for this project: the app backend (auth, trip sync,
 * GCM registrations, api list), the places backend, the news backend and the KML track server, all
 * in one small JDK HttpServer. The state is in memory, seeded from the data files beside this file
 * (read from stubs/backend/ under the working directory). Point the app at it with the system
 * properties ampo.backend = url(), ampo.places = url() + "/webservices", ampo.news = url() and
 * ampo.tracks = url() + "/kml".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub implements HttpHandler {

    private static final String DATA_DIR = "stubs/backend/";
    private static final String[] TRIP_ITEMS = {"Expense", "Bankroll", "Transfer", "Exchange"};

    private final HttpServer server;
    private final Gson gson = new Gson();

    private final JsonArray users;
    private final JsonArray places;
    private final JsonObject news;
    private final byte[] apiList;
    private final byte[] track;

    /** userId -> trip uid -> trip in the DownloadSyncTrip shape (Trip, Expense, Bankroll...). */
    private final Map<String, Map<String, JsonObject>> trips = new HashMap<String, Map<String, JsonObject>>();
    /** expense uid -> uploaded image. */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** udid -> GCM registration id. */
    private final Map<String, String> gcmRegistrations = new LinkedHashMap<String, String>();

    private int nextId = 1;
    private int nextUserId = 1000;

    private BackendStub(int port) throws IOException {
        users = JsonParser.parseString(readFile("users.json")).getAsJsonArray();
        places = JsonParser.parseString(readFile("places.json")).getAsJsonArray();
        news = JsonParser.parseString(readFile("news.json")).getAsJsonObject();
        apiList = Files.readAllBytes(Paths.get(DATA_DIR + "api_list.json"));
        track = Files.readAllBytes(Paths.get(DATA_DIR + "track.kml"));

        JsonObject seed = JsonParser.parseString(readFile("trips.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> user : seed.entrySet()) {
            for (JsonElement trip : user.getValue().getAsJsonArray()) {
                storeTrip(user.getKey(), trip.getAsJsonObject());
            }
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    /** e.g. "http://127.0.0.1:40123", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A stored trip in the DownloadSyncTrip shape, as updateTripFromCloud sends it, or null. */
    public synchronized JsonObject getTrip(String userId, String uid) {
        JsonObject trip = userTrips(userId).get(uid);
        return trip == null ? null : withImageNames(trip);
    }

    public synchronized byte[] getImage(String expenseUid) {
        return images.get(expenseUid);
    }

    /** udid -> registration id of the devices registered now. */
    public synchronized Map<String, String> getGcmRegistrations() {
        return new LinkedHashMap<String, String>(gcmRegistrations);
    }

    public synchronized String getNan(String userId) {
        JsonObject user = findUser("userId", userId);
        return user == null ? null : str(user, "nan");
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + stub.url());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = Forms.readAll(exchange.getRequestBody());

        if ("POST".equals(method)) {
            switch (path) {
                case "/users/api_login.json":
                    json(exchange, login(Forms.parseUrlEncoded(body)));
                    return;
                case "/register":
                    json(exchange, register(Forms.parseUrlEncoded(body)));
                    return;
                case "/forgotPassword":
                    json(exchange, forgotPassword(Forms.parseUrlEncoded(body)));
                    return;
                case "/users/api_update_dni.json":
                    json(exchange, updateDni(Forms.parseUrlEncoded(body)));
                    return;
                case "/gcm/register.json":
                    json(exchange, gcmRegister(Forms.parseUrlEncoded(body)));
                    return;
                case "/gcm/unregister.json":
                    json(exchange, gcmUnregister(Forms.parseUrlEncoded(body)));
                    return;
                case "/trips/checkTripsStatus.json":
                    json(exchange, checkTripsStatus(parseJson(body)));
                    return;
                case "/trips/updateTripFromCloud.json":
                    json(exchange, updateTripFromCloud(parseJson(body)));
                    return;
                case "/trips/updateTripFromDevice.json":
                    json(exchange, updateTripFromDevice(parseJson(body)));
                    return;
                case "/trips/updateImg.json":
                    json(exchange, updateImg(Forms.parseMultipart(
                            exchange.getRequestHeaders().getFirst("Content-Type"), body)));
                    return;
                case "/informations/news.json":
                    json(exchange, news(Forms.parseUrlEncoded(body)));
                    return;
                default:
                    break;
            }
        } else if ("GET".equals(method)) {
            String[] seg = path.split("/");
            if (path.equals("/api_list")) {
                send(exchange, 200, "application/json; charset=UTF-8", apiList);
                return;
            }
            if (path.equals("/kml")) {
                send(exchange, 200, "application/vnd.google-earth.kml+xml", track);
                return;
            }
            // Images stored by updateImg, at the URL that the downloaded expenses name.
            if (seg.length == 4 && path.startsWith("/trips/img/") && images.containsKey(seg[3])) {
                send(exchange, 200, "image/jpeg", images.get(seg[3]));
                return;
            }
            // /webservices/<call>/<lang>/...
            if (seg.length >= 5 && seg[1].equals("webservices")) {
                JsonElement result = places(seg[2], seg);
                if (result != null) {
                    json(exchange, result);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", ("Not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
    }

    // Auth

    private JsonObject login(Map<String, String> form) {
        JsonObject user = findUser("username", form.get("username"));
        JsonObject result = new JsonObject();
        if (user != null && form.get("password") != null && form.get("password").equals(str(user, "password"))) {
            result.addProperty("result", "success");
            result.addProperty("message", "Logged in");
            result.addProperty("userId", str(user, "userId"));
        } else {
            result.addProperty("result", "error");
            result.addProperty("message", "Wrong user name or password");
        }
        return result;
    }

    /** A new user logs in with the email as user name. */
    private JsonObject register(Map<String, String> form) {
        String email = form.get("email");
        boolean ok = email != null && !email.isEmpty()
                && findUser("email", email) == null && findUser("username", email) == null;
        if (ok) {
            JsonObject user = new JsonObject();
            user.addProperty("username", email);
            user.addProperty("password", form.get("password"));
            user.addProperty("userId", String.valueOf(nextUserId++));
            user.addProperty("nan", "");
            user.addProperty("email", email);
            user.addProperty("name", form.get("name"));
            user.addProperty("phone", form.get("phone"));
            users.add(user);
        }
        return result(ok ? "success" : "error", null);
    }

    private JsonObject forgotPassword(Map<String, String> form) {
        return result(findUser("email", form.get("email")) != null ? "success" : "error", null);
    }

    /** Stores new_dni when old_dni is the user's NAN now (an absent field counts as ""). */
    private JsonObject updateDni(Map<String, String> form) {
        JsonObject user = findUser("userId", form.get("userId"));
        String oldDni = form.containsKey("old_dni") ? form.get("old_dni") : "";
        if (user != null && str(user, "nan").equals(oldDni)) {
            user.addProperty("nan", form.containsKey("new_dni") ? form.get("new_dni") : "");
            return result("success", null);
        }
        return result("error", null);
    }

    // GCM

    private JsonObject gcmRegister(Map<String, String> form) {
        gcmRegistrations.put(form.get("udid"), form.get("regid"));
        return result("ok", "Registered");
    }

    private JsonObject gcmUnregister(Map<String, String> form) {
        gcmRegistrations.remove(form.get("udid"));
        return result("ok", "Unregistered");
    }

    // Trip sync

    /**
     * down: the user's server trips that the device lacks or has with an older timestamp (with the
     * server's timestamp). up: the device's trips that the server lacks or has older (with the
     * device's timestamp). Equal timestamps transfer nothing.
     */
    private JsonObject checkTripsStatus(JsonObject request) {
        Map<String, JsonObject> stored = userTrips(str(request, "userId"));
        Map<String, String> device = new LinkedHashMap<String, String>();
        if (request.has("trips")) {
            for (JsonElement e : request.getAsJsonArray("trips")) {
                device.put(str(e.getAsJsonObject(), "uid"), str(e.getAsJsonObject(), "timestamp"));
            }
        }

        JsonArray down = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : stored.entrySet()) {
            String serverTs = str(entry.getValue().getAsJsonObject("Trip"), "timestamp");
            if (!device.containsKey(entry.getKey()) || toLong(device.get(entry.getKey())) < toLong(serverTs)) {
                down.add(statusEntry(entry.getKey(), serverTs));
            }
        }
        JsonArray up = new JsonArray();
        for (Map.Entry<String, String> entry : device.entrySet()) {
            JsonObject trip = stored.get(entry.getKey());
            if (trip == null || toLong(str(trip.getAsJsonObject("Trip"), "timestamp")) < toLong(entry.getValue())) {
                up.add(statusEntry(entry.getKey(), entry.getValue()));
            }
        }

        JsonObject result = new JsonObject();
        result.add("down", down);
        result.add("up", up);
        return result;
    }

    /** The full stored trips of the user whose uids are asked for; unknown uids are left out. */
    private JsonObject updateTripFromCloud(JsonObject request) {
        Map<String, JsonObject> stored = userTrips(str(request, "userId"));
        JsonArray list = new JsonArray();
        if (request.has("trips")) {
            for (JsonElement uid : request.getAsJsonArray("trips")) {
                JsonObject trip = stored.get(uid.getAsString());
                if (trip != null) {
                    list.add(withImageNames(trip));
                }
            }
        }
        JsonObject result = result("success", list.size() + " trips");
        result.add("trips", list);
        return result;
    }

    /** Stores each uploaded trip unless the server's copy is as new or newer. */
    private JsonObject updateTripFromDevice(JsonObject request) {
        String userId = str(request, "userId");
        if (userId == null) {
            return result("error", "userId is needed");
        }
        int count = 0;
        if (request.has("trips")) {
            for (JsonElement e : request.getAsJsonArray("trips")) {
                if (e.getAsJsonObject().has("Trip") && storeTrip(userId, e.getAsJsonObject())) {
                    count++;
                }
            }
        }
        return result("success", count + " trips stored");
    }

    private JsonObject updateImg(Map<String, byte[]> parts) {
        if (!parts.containsKey("uid") || !parts.containsKey("image")) {
            return result("error", "uid and image are needed");
        }
        images.put(new String(parts.get("uid"), StandardCharsets.UTF_8), parts.get("image"));
        return result("success", "Image stored");
    }

    /**
     * Turns an uploaded trip (UploadSyncTrip shape) into the stored DownloadSyncTrip shape: adds
     * id, user_id, created and modified to the trip and id, trip_id, created and modified to each
     * item. A replaced trip keeps its id and created.
     */
    private boolean storeTrip(String userId, JsonObject upload) {
        JsonObject header = upload.getAsJsonObject("Trip").deepCopy();
        String uid = str(header, "uid");
        JsonObject existing = userTrips(userId).get(uid);
        if (existing != null && toLong(str(existing.getAsJsonObject("Trip"), "timestamp")) >= toLong(str(header, "timestamp"))) {
            return false;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String tripId = existing != null ? str(existing.getAsJsonObject("Trip"), "id") : String.valueOf(nextId++);
        header.addProperty("id", tripId);
        header.addProperty("user_id", userId);
        header.addProperty("created", existing != null ? str(existing.getAsJsonObject("Trip"), "created") : now);
        header.addProperty("modified", now);

        JsonObject trip = new JsonObject();
        trip.add("Trip", header);
        for (String key : TRIP_ITEMS) {
            JsonArray items = new JsonArray();
            if (upload.has(key) && upload.get(key).isJsonArray()) {
                for (JsonElement e : upload.getAsJsonArray(key)) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.addProperty("id", String.valueOf(nextId++));
                    item.addProperty("trip_id", tripId);
                    item.addProperty("created", now);
                    item.addProperty("modified", now);
                    items.add(item);
                }
            }
            trip.add(key, items);
        }
        userTrips(userId).put(uid, trip);
        return true;
    }

    /** A copy whose expenses name their uploaded image (image_file_name), or "" without one. */
    private JsonObject withImageNames(JsonObject trip) {
        JsonObject copy = trip.deepCopy();
        for (JsonElement e : copy.getAsJsonArray("Expense")) {
            String uid = str(e.getAsJsonObject(), "uid");
            e.getAsJsonObject().addProperty("image_file_name",
                    images.containsKey(uid) ? url() + "/trips/img/" + uid : "");
        }
        return copy;
    }

    private Map<String, JsonObject> userTrips(String userId) {
        Map<String, JsonObject> map = trips.get(userId);
        if (map == null) {
            map = new LinkedHashMap<String, JsonObject>();
            trips.put(userId, map);
        }
        return map;
    }

    private static JsonObject statusEntry(String uid, String timestamp) {
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", uid);
        entry.addProperty("timestamp", timestamp);
        return entry;
    }

    // Places, news

    /**
     * get_inmueble_data/lang/id: the detail (InmuebleDetail shape); get_inmuebles_near_coord/lang/
     * lat/lng: {"inmuebles": [...]} nearest first; get_inmuebles_from_municipio/lang/id: those of
     * the municipality. null for anything else.
     */
    private JsonElement places(String call, String[] seg) {
        String lang = seg[3];
        if (call.equals("get_inmueble_data") && seg.length == 5) {
            for (JsonElement p : places) {
                if (seg[4].equals(str(p.getAsJsonObject(), "id"))) {
                    return detail(p.getAsJsonObject(), lang);
                }
            }
            return null;
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (call.equals("get_inmuebles_near_coord") && seg.length == 6) {
            final double lat = Double.parseDouble(seg[4]);
            final double lng = Double.parseDouble(seg[5]);
            for (JsonElement p : places) {
                found.add(p.getAsJsonObject());
            }
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
        } else if (call.equals("get_inmuebles_from_municipio") && seg.length == 5) {
            for (JsonElement p : places) {
                if (seg[4].equals(str(p.getAsJsonObject(), "municipio"))) {
                    found.add(p.getAsJsonObject());
                }
            }
        } else {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            JsonObject d = detail(p, lang);
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "lat", "lng", "denominacion", "tipo_inmueble", "termino_municipal"}) {
                item.add(key, d.get(key));
            }
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("inmuebles", list);
        return result;
    }

    /** The place's common fields with the texts of the language (Basque when it has none). */
    private static JsonObject detail(JsonObject place, String lang) {
        JsonObject d = place.deepCopy();
        d.remove("texts");
        d.remove("municipio");
        JsonObject texts = place.getAsJsonObject("texts");
        JsonObject own = texts.has(lang) ? texts.getAsJsonObject(lang) : texts.getAsJsonObject("eu");
        for (Map.Entry<String, JsonElement> e : own.entrySet()) {
            d.add(e.getKey(), e.getValue());
        }
        return d;
    }

    /** Great-circle distance in km. */
    private static double distance(JsonObject place, double lat, double lng) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The news of the language, a JSON array (empty for an unknown language). */
    private JsonArray news(Map<String, String> form) {
        String lang = form.get("language");
        return lang != null && news.has(lang) ? news.getAsJsonArray(lang) : new JsonArray();
    }

    // Helpers

    private JsonObject findUser(String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : users) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject parseJson(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
