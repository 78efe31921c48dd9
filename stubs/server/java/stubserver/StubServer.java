// Stand-in for the app's backend server (and for the geocoding and cab-estimate hosts it calls): plain JDK HTTP server, data in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private final HttpServer http;
    private final Backend backend = new Backend();
    private final List<String[]> places = new ArrayList<>(); // {name, state, lat, lng}

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("pooligos.port", 8080));
        System.out.println("[stub-server] listening on http://127.0.0.1:" + server.port() + "/pooligos/");
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/places.txt"), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#")) places.add(line.split("\\|"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/pooligos/", this::pooligos);
        http.createContext("/maps/api/geocode/json", this::geocode);
        http.createContext("/cab/estimates/", this::cab);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The OTP last "sent" to the account with this e-mail or mobile number, or null when none is pending. */
    public String otpFor(String emailOrMobile) {
        synchronized (backend) {
            return backend.otpFor(emailOrMobile);
        }
    }

    /** The GCM data payloads ("msg" JSON) pushed to the user so far, oldest first. */
    public List<String> pushesTo(String userId) {
        synchronized (backend) {
            return Backend.of(backend.pushes, userId);
        }
    }

    /** The feedback texts the user sent. */
    public List<String> feedbackFrom(String userId) {
        synchronized (backend) {
            return Backend.of(backend.feedback, userId);
        }
    }

    /** The ratings the user was given, each the JSON body of the Rating request, oldest first. */
    public List<String> reviewsOf(String userId) {
        synchronized (backend) {
            return Backend.of(backend.reviews, userId);
        }
    }

    /** The SMS and e-mails sent to the user's emergency contact, each as "SMS to <mobile>: <text>" or "E-mail to <email>: <text>". */
    public List<String> emergencyMessagesOf(String userId) {
        synchronized (backend) {
            return Backend.of(backend.forwards, userId);
        }
    }

    /** The user's push setting: "1" on, "0" off, null for an unknown user. */
    public String notificationSettingOf(String userId) {
        synchronized (backend) {
            Backend.User u = backend.users.get(userId);
            return u == null ? null : u.notification;
        }
    }

    private void pooligos(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/pooligos/".length());
            String method = ex.getRequestMethod();
            System.out.println("[stub-server] " + method + " /pooligos/" + name);
            if (name.startsWith("images/") || name.startsWith("audio/")) {
                synchronized (backend) {
                    if (name.startsWith("audio/") && (method.equals("PUT") || method.equals("POST"))) {
                        backend.files.put(name, read(ex));
                        JsonObject result = new JsonObject();
                        result.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/pooligos/" + name);
                        sendJson(ex, 200, Backend.ok("Uploaded", result));
                    } else if (backend.files.containsKey(name)) {
                        send(ex, 200, name.startsWith("images/") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                                : name.endsWith(".3gp") ? "audio/3gpp" : "audio/mp4", backend.files.get(name));
                    } else {
                        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
                return;
            }
            String body = new String(read(ex), StandardCharsets.UTF_8);
            JsonObject request;
            try {
                JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
                request = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                sendJson(ex, 400, Backend.fail("Invalid request"));
                return;
            }
            JsonObject answer;
            synchronized (backend) {
                answer = backend.handle(name, request, "http://" + ex.getRequestHeaders().getFirst("Host") + "/pooligos/");
            }
            if (answer == null) sendJson(ex, 404, Backend.fail("No such endpoint: " + name));
            else sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Backend.fail("Server error"));
        }
    }

    /**
     * GET /maps/api/geocode/json?address=..&sensor=false answers, like Google's geocoder,
     * {"status":"OK","results":[{"formatted_address":"Pune, Maharashtra, India","geometry":{"location":{"lat":18.5204,"lng":73.8567}}}]}
     * or {"status":"ZERO_RESULTS","results":[]} for a place not in stubs/server/places.txt.
     */
    private void geocode(HttpExchange ex) throws IOException {
        String address = query(ex).getOrDefault("address", "").toLowerCase();
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        for (String[] p : places)
            if (!address.isEmpty() && address.contains(p[0].toLowerCase())) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", Double.parseDouble(p[2]));
                location.addProperty("lng", Double.parseDouble(p[3]));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", p[0] + ", " + p[1] + ", India");
                result.add("geometry", geometry);
                results.add(result);
                // Only the first listed place found in the address is returned, so an address
                // naming two listed places still gets one result.
                break;
            }
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        sendJson(ex, 200, answer);
    }

    /**
     * GET /cab/estimates/price?start_latitude=&start_longitude=&end_latitude=&end_longitude= answers
     * {"prices":[{"display_name":"UberGo","estimate":"₹120-150","low_estimate":120,"high_estimate":150,"duration":secs,"distance":miles},
     *            {"display_name":"UberX",...}]}
     * GET /cab/estimates/time?start_latitude=&start_longitude= answers
     * {"times":[{"display_name":"UberGo","estimate":secs},{"display_name":"UberX","estimate":secs}]}
     * A missing or bad coordinate answers 400 {"message":"..."}.
     */
    private void cab(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String kind = ex.getRequestURI().getPath().substring("/cab/estimates/".length());
        String[] names = {"UberGo", "UberX"};
        int[] base = {40, 55}, perKm = {10, 13}, wait = {240, 360};
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        try {
            // No Authorization token is checked here, unlike Uber's estimate endpoints, which
            // refuse requests without one.
            double startLat = Double.parseDouble(q.get("start_latitude")), startLng = Double.parseDouble(q.get("start_longitude"));
            if (kind.equals("price")) {
                double km = Backend.metres(startLat, startLng, Double.parseDouble(q.get("end_latitude")),
                        Double.parseDouble(q.get("end_longitude"))) / 1000;
                for (int i = 0; i < names.length; i++) {
                    // Prices come from a fixed formula rather than live fares. For 5 km, UberGo
                    // gives low round(40 + 10 × 5) = 90 and high round(90 × 1.25) = 113, and the
                    // answer carries no product_id, currency_code or surge fields.
                    long low = Math.round(base[i] + perKm[i] * km), high = Math.round(low * 1.25);
                    JsonObject o = new JsonObject();
                    o.addProperty("display_name", names[i]);
                    o.addProperty("estimate", "\u20b9" + low + "-" + high);
                    o.addProperty("low_estimate", low);
                    o.addProperty("high_estimate", high);
                    o.addProperty("duration", Math.round(km / 25 * 3600));
                    o.addProperty("distance", Math.round(km * 0.621371 * 100) / 100.0);
                    list.add(o);
                }
                answer.add("prices", list);
            } else if (kind.equals("time")) {
                for (int i = 0; i < names.length; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("display_name", names[i]);
                    // Wait times are fixed per product and ignore the start coordinates, which are
                    // parsed only to reject bad input.
                    o.addProperty("estimate", wait[i]);
                    list.add(o);
                }
                answer.add("times", list);
            } else {
                answer.addProperty("message", "No such estimate: " + kind);
                sendJson(ex, 404, answer);
                return;
            }
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("message", "start_latitude, start_longitude (and for prices end_latitude, end_longitude) must be numbers");
            sendJson(ex, 400, answer);
            return;
        }
        sendJson(ex, 200, answer);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return q;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
