/* Stand-in for the bus server (AppConstants.SERVER_URL_KEY) and Google's directions service
 * (AppConstants.GOOGLE_URL), which can't be had here: a small working replacement on the JDK's
 * HttpServer, bound to 127.0.0.1. Its data comes from stubs/busdata.json and its state stays in memory. */
package stubs;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qualaren.almafak.busapp.tools.AppConstants;

public class BusServer {
    static final double METRES_PER_SECOND = 10;
    public final JSONObject data;
    private final HttpServer server;

    public BusServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/busdata.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the app's server and directions URLs at this replacement. */
    public void pointAppHere() {
        String here = "http://127.0.0.1:" + server.getAddress().getPort();
        // under a folder: the JDK's server refuses the paths that would start with "//" at the root
        AppConstants.SERVER_URL_KEY = here + "/busapp/";
        AppConstants.GOOGLE_URL = here;
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/busapp", "").replaceAll("^/+", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        Object answer = new JSONObject();
        try {
            JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject row;
            if (path.equals("login/")) {
                row = find("users", "email", in.optString("email"));
                if (row == null || !row.getString("password").equals(in.optString("password"))) {
                    code = 403;
                } else {
                    JSONObject bus = find("buses", "id", row.getString("busid"));
                    answer = new JSONObject().put("membertype", row.getInt("membertype")).put("id", row.getInt("id"))
                            .put("name", row.getString("name")).put("busid", row.getString("busid"))
                            .put("schoollocation", bus == null ? "" : bus.getString("schoollocation"))
                            .put("childrenid", row.getString("childrenid"));
                }
            } else if (path.startsWith("getAllBusStudents/")) {
                answer = students("busid", Arrays.asList(path.substring(18)));
            } else if (path.startsWith("getAllSons/")) {
                answer = students("id", Arrays.asList(path.substring(11).split(",")));
                if (((JSONArray) answer).length() == 0) code = 204;
            } else if (path.equals("studentlog/") && (row = find("students", "studentid", in.optString("studentid"))) != null) {
                row.put("studentstatus", in.getString("studentstatus")).put("timestamp", "" + System.currentTimeMillis())
                        .put("currentlatitude", in.getString("currentlatitude")).put("currentlongitude", in.getString("currentlongitude"));
            } else if (path.equals("buslog/") && (row = find("buses", "id", in.optString("busid"))) != null) {
                row.put("currentlatitude", in.getString("currentlatitude")).put("currentlongitude", in.getString("currentlongitude"));
            } else if (path.equals("GCM/") && (row = find("users", "id", in.optString("userid"))) != null) {
                row.put("token", in.getString("token"));
            } else if (path.equals("directions/json")) {
                answer = directions(exchange.getRequestURI().getQuery());
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (code != 204) out.write(bytes);
        }
    }

    private JSONArray students(String key, List<String> values) throws JSONException {
        JSONArray all = data.getJSONArray("students"), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (values.contains(all.getJSONObject(i).getString(key))) found.put(all.getJSONObject(i));
        }
        return found;
    }

    /** One leg per pair of consecutive points: origin, the waypoints, destination. */
    private JSONObject directions(String query) throws JSONException {
        JSONObject params = new JSONObject();
        for (String pair : query.split("&")) {
            params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        List<String> stops = new ArrayList<>();
        stops.add(params.getString("origin"));
        if (params.has("waypoints")) stops.addAll(Arrays.asList(params.getString("waypoints").split("\\|")));
        stops.add(params.getString("destination"));

        List<LatLng> points = new ArrayList<>();
        for (String stop : stops) {
            // Stops must be literal "lat,lng" pairs, whereas Google's directions service also
            // takes place names and addresses, which this stub does not geocode.
            String[] latLng = stop.split(",");
            points.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
        }
        JSONArray legs = new JSONArray();
        for (int i = 1; i < points.size(); i++) {
            // Unlike Google's service, which follows roads and estimates travel time, each leg
            // here is the great-circle distance between consecutive stops, and its duration
            // assumes a fixed 10 m/s; a 1234 m leg reports round(123.4) = 123 s.
            long metres = Math.round(SphericalUtil.computeDistanceBetween(points.get(i - 1), points.get(i)));
            legs.put(new JSONObject().put("distance", new JSONObject().put("value", metres))
                    .put("duration", new JSONObject().put("value", Math.round(metres / METRES_PER_SECOND))));
        }
        // The encoded overview polyline is straight lines through the stops, not a road path.
        JSONObject route = new JSONObject().put("legs", legs)
                .put("overview_polyline", new JSONObject().put("points", PolyUtil.encode(points)));
        // Status is always OK with one route, whereas the real service can answer other statuses
        // such as ZERO_RESULTS.
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }
}
