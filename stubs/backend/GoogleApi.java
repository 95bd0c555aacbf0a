/*
 * Part of the backend stand-in (see BackendServer): Google's geocoding, from a small place table.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class GoogleApi {

    private GoogleApi() {
    }

    static void register(BackendServer server) {
        server.route("maps/api/geocode/json", request -> geocode(server, request));
    }

    /** The place nearest to the point, and how far it is in km (as "distance"). */
    static JsonObject nearestPlace(BackendServer server, double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : server.data.get("places").getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double km = Math.sqrt(dLat * dLat + dLng * dLng) * 111.2;
            if (km < best) {
                best = km;
                nearest = place.deepCopy();
                nearest.addProperty("distance", km);
            }
        }
        return nearest;
    }

    /** "address": the first place whose address contains it or whose name it contains; "latlng": the nearest place. */
    private static JsonObject geocode(BackendServer server, BackendServer.Request request) {
        JsonObject found = null;
        String address = request.get("address");
        if (address != null) {
            String query = address.toLowerCase(Locale.ROOT);
            for (JsonElement element : server.data.get("places").getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                // Only the first matching place is answered, whereas Google's geocoder can return
                // several results for one query.
                if (found == null && (place.get("address").getAsString().toLowerCase(Locale.ROOT).contains(query)
                        || query.contains(place.get("name").getAsString().toLowerCase(Locale.ROOT)))) {
                    found = place;
                }
            }
        } else if (request.get("latlng") != null) {
            String[] latLng = request.get("latlng").split(",");
            found = nearestPlace(server, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.addProperty("status", found == null ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        if (found == null) return answer;
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", found.get("address").getAsString());
        JsonObject location = new JsonObject();
        location.add("lat", found.get("lat"));
        location.add("lng", found.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        JsonArray components = new JsonArray();
        components.add(component(found.get("city").getAsString(), found.get("city").getAsString(), "locality"));
        // The country is fixed here, whereas Google's geocoder gives the country of the place it
        // found.
        components.add(component("Somaliland", "SO", "country"));
        result.add("address_components", components);
        results.add(result);
        return answer;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }
}
