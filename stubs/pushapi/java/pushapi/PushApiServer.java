/*
 * Stand-in for the push API server, for the tests and the example: a small HTTP server on the
 * loopback address. It serves the passes, pass templates, notifications and regions it holds (from
 * stubs/pushapi/data/store.json or put in by the caller), keeps the devices, locations, events,
 * triggers, inbox marks and replies it receives, and answers /oauth/token password grants against
 * its own clients and users. Every answer is computed from what it holds.
 */
package pushapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushApiServer {
    /** Distance in metres a device moves before the server asks it to refresh its geofences. */
    public static final double GEOFENCE_REFRESH_DISTANCE = 1000;

    public final Map<String, String> clients = new ConcurrentHashMap<>();
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> passes = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> templates = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> notifications = new ConcurrentHashMap<>();
    public final List<JSONObject> regions = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> triggers = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, Boolean> inboxMarks = new ConcurrentHashMap<>();
    public final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<String> tokenUserAgents = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    /** Listens on the loopback port that the base URL names. */
    public PushApiServer(String baseUrl) throws IOException {
        int port = URI.create(baseUrl).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Loads clients, users, passes, templates, notifications and regions from a JSON file. */
    public PushApiServer load(File file) throws IOException, JSONException {
        JSONObject store = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        putAll(clients, store.optJSONObject("clients"));
        putAll(users, store.optJSONObject("users"));
        JSONArray list = store.optJSONArray("passes");
        for (int i = 0; list != null && i < list.length(); i++) {
            putPass(list.getJSONObject(i));
        }
        list = store.optJSONArray("templates");
        for (int i = 0; list != null && i < list.length(); i++) {
            templates.put(list.getJSONObject(i).getString("_id"), list.getJSONObject(i));
        }
        list = store.optJSONArray("notifications");
        for (int i = 0; list != null && i < list.length(); i++) {
            notifications.put(list.getJSONObject(i).getString("_id"), list.getJSONObject(i));
        }
        list = store.optJSONArray("regions");
        for (int i = 0; list != null && i < list.length(); i++) {
            regions.add(list.getJSONObject(i));
        }
        return this;
    }

    private static void putAll(Map<String, String> map, JSONObject values) throws JSONException {
        for (java.util.Iterator<String> keys = values != null ? values.keys() : Collections.<String>emptyIterator(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, values.getString(key));
        }
    }

    public void putPass(JSONObject pass) throws JSONException {
        passes.put(pass.getString("serial"), pass);
    }

    /** The events received of the given type. */
    public List<JSONObject> events(String type) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (events) {
            for (JSONObject event : events) {
                if (type.equals(event.optString("type"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer;
        try {
            String body = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/oauth/token")) {
                tokenUserAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
                answer = token(exchange.getRequestHeaders().getFirst("Authorization"), form(body));
            } else if (client(exchange.getRequestHeaders().getFirst("Authorization")) == null) {
                answer = error(401, "unauthorized", "unknown application key or secret");
            } else {
                String[] parts = path.substring(1).split("/");
                answer = route(exchange.getRequestMethod(), parts, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
            status = answer.optInt("status", 200);
            answer.remove("status");
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject route(String method, String[] p, JSONObject body) throws JSONException {
        switch (method + " " + p[0]) {
            case "GET pass":
                return found("pass", passes.get(decode(p[2])));
            case "GET passbook":
                return found("passbook", templates.get(decode(p[1])));
            case "GET notification":
                return found("notification", notifications.get(decode(p[1])));
            case "PUT notification":
                inboxMarks.put(decode(p[2]), body.optBoolean("opened"));
                return new JSONObject();
            case "POST event":
                events.add(body);
                return new JSONObject();
            case "POST device":
                if (!body.isNull("oldDeviceID")) {
                    devices.remove(body.getString("oldDeviceID"));
                }
                devices.put(body.getString("deviceID"), body);
                return new JSONObject();
            case "DELETE device":
                return devices.remove(decode(p[1])) != null ? new JSONObject() : error(404, "not_found", "unknown device");
            case "PUT device":
                return updateLocation(devices.get(decode(p[1])), body);
            case "GET region":
                return nearestRegions(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
            case "POST trigger":
                triggers.add(new JSONObject(body.toString()).put("type", decode(p[1])));
                return new JSONObject();
            case "POST reply":
                replies.add(body);
                return new JSONObject();
            default:
                return error(404, "not_found", "no such resource");
        }
    }

    private static JSONObject found(String key, JSONObject value) throws JSONException {
        return value != null ? new JSONObject().put(key, value) : error(404, "not_found", key + " not found");
    }

    /** Keeps the device's location; asks for a geofence refresh on its first location or after a move. */
    private JSONObject updateLocation(JSONObject device, JSONObject location) throws JSONException {
        if (device == null) {
            return error(404, "not_found", "unknown device");
        }
        boolean refresh = !device.has("refreshLatitude") || distance(device.getDouble("refreshLatitude"), device.getDouble("refreshLongitude"),
                location.getDouble("latitude"), location.getDouble("longitude")) > GEOFENCE_REFRESH_DISTANCE;
        device.put("latitude", location.get("latitude")).put("longitude", location.get("longitude")).put("country", location.opt("country"));
        if (refresh) {
            device.put("refreshLatitude", location.get("latitude")).put("refreshLongitude", location.get("longitude"));
        }
        return new JSONObject().put("refreshGeofences", refresh);
    }

    /** The ten regions whose centres are nearest to the point, nearest first. */
    private JSONObject nearestRegions(final double latitude, final double longitude) throws JSONException {
        List<JSONObject> sorted;
        synchronized (regions) {
            sorted = new ArrayList<>(regions);
        }
        final Map<JSONObject, Double> distances = new HashMap<>();
        for (JSONObject region : sorted) {
            JSONArray c = region.getJSONObject("geometry").getJSONArray("coordinates");
            distances.put(region, distance(latitude, longitude, c.getDouble(1), c.getDouble(0)));
        }
        sorted.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
        return new JSONObject().put("regions", new JSONArray(sorted.subList(0, Math.min(10, sorted.size()))));
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Password grant: the client's Basic auth, then the user's password. */
    private JSONObject token(String authorization, Map<String, String> form) throws JSONException {
        if (client(authorization) == null) {
            return error(401, "invalid_client", "Invalid client credentials");
        }
        if (!"password".equals(form.get("grant_type"))) {
            return error(400, "unsupported_grant_type", "Only the password grant is supported");
        }
        String password = users.get(String.valueOf(form.get("username")));
        if (password == null || !password.equals(form.get("password"))) {
            return error(400, "invalid_grant", "Invalid username or password");
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, form.get("username"));
        return new JSONObject().put("access_token", accessToken).put("token_type", "Bearer")
                .put("expires_in", 3600).put("refresh_token", UUID.randomUUID().toString());
    }

    /** The client key of a valid Basic Authorization header, else null. */
    private String client(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(clients.get(pair[0])) ? pair[0] : null;
    }

    private static JSONObject error(int status, String error, String description) throws JSONException {
        return new JSONObject().put("status", status).put("error", error).put("error_description", description);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(decode(kv[0]), decode(kv[1]));
            }
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
