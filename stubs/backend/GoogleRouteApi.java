/*
 * Part of the backend stand-in (see BackendServer): Google's distance matrix and directions, computed from the coordinates they get.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Answers the distance matrix and directions calls from coordinates alone, unlike Google's
 * services, which measure along roads. Distance is the great-circle distance between the points,
 * and duration assumes a steady SPEED.
 */
final class GoogleRouteApi {
    /** the speed (km/h) the durations are computed with */
    static final double SPEED = 30;
    /** how many straight pieces a route is made of */
    private static final int PIECES = 4;

    private GoogleRouteApi() {
    }

    static void register(BackendServer server) {
        server.route("maps/api/distancematrix/json", request -> distanceMatrix(server, request));
        server.route("maps/api/directions/json", request -> directions(request));
    }

    /** The distance in km along the earth between two "lat,lng" points. */
    static double km(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0]))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        object.addProperty("text", text);
        return object;
    }

    /** distance in metres, duration in seconds at SPEED */
    private static void addDistanceAndDuration(JsonObject target, double km) {
        long minutes = Math.round(km / SPEED * 60);
        target.add("distance", valueText(Math.round(km * 1000), String.format(Locale.US, "%.1f km", km)));
        target.add("duration", valueText(minutes * 60, minutes + " mins"));
    }

    private static String address(BackendServer server, double[] point) {
        JsonObject place = GoogleApi.nearestPlace(server, point[0], point[1]);
        return place == null ? point[0] + "," + point[1] : place.get("address").getAsString();
    }

    private static JsonObject distanceMatrix(BackendServer server, BackendServer.Request request) {
        // Google also accepts addresses and several places per request. Here each value must be
        // one "lat,lng" pair, and any other text throws NumberFormatException.
        double[] origin = point(request.get("origins"));
        double[] destination = point(request.get("destinations"));
        JsonObject element = new JsonObject();
        element.addProperty("status", "OK");
        addDistanceAndDuration(element, km(origin, destination));
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("origin_addresses", single(address(server, origin)));
        answer.add("destination_addresses", single(address(server, destination)));
        answer.add("rows", rows);
        return answer;
    }

    private static JsonArray single(String text) {
        JsonArray array = new JsonArray();
        array.add(text);
        return array;
    }

    /** One route of one leg: straight from origin to destination, in PIECES steps. */
    private static JsonObject directions(BackendServer.Request request) {
        double[] origin = point(request.get("origin"));
        double[] destination = point(request.get("destination"));
        JsonArray steps = new JsonArray();
        for (int i = 0; i < PIECES; i++) {
            double[] from = between(origin, destination, (double) i / PIECES);
            double[] to = between(origin, destination, (double) (i + 1) / PIECES);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(from, to));
            JsonObject step = new JsonObject();
            step.add("polyline", polyline);
            addDistanceAndDuration(step, km(from, to));
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        addDistanceAndDuration(leg, km(origin, destination));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(origin, destination));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        // Directions never fail here: any two points give status OK and one straight route, while
        // Google answers ZERO_RESULTS when no route exists.
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    private static double[] between(double[] from, double[] to, double fraction) {
        return new double[]{from[0] + (to[0] - from[0]) * fraction, from[1] + (to[1] - from[1]) * fraction};
    }

    /** Google's encoded polyline of the points. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
