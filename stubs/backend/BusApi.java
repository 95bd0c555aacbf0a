/*
 * Part of the backend stand-in (see BackendServer): the bus routes (from, to, date, times, bus,
 * seats, price, transit price) kept in data/buses.json, answered by the route query. The file
 * gives each route's day as days from today. Bookings and their seats: BookingApi.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class BusApi {

    private BusApi() {
    }

    static void register(BackendServer server) {
        for (JsonElement route : allRoutes(server)) {
            JsonObject fields = route.getAsJsonObject();
            fields.addProperty("routeDate", LocalDate.now().plusDays(fields.remove("inDays").getAsInt()).toString());
        }
        server.route("routes", request -> routes(server, request));
    }

    static JsonArray allRoutes(BackendServer server) {
        return server.data.get("buses").getAsJsonArray("routes");
    }

    /** The routes from -> to on the date; the date is compared as a date, so 2027-1-5 is 2027-01-05. */
    private static JsonArray routes(BackendServer server, BackendServer.Request request) {
        JsonArray found = new JsonArray();
        String date = day(request.get("date"));
        for (JsonElement element : allRoutes(server)) {
            JsonObject route = element.getAsJsonObject();
            if (route.get("departure").getAsString().equals(request.get("from"))
                    && route.get("arrival").getAsString().equals(request.get("to"))
                    && day(route.get("routeDate").getAsString()).equals(date)) {
                found.add(route.deepCopy());
            }
        }
        return found;
    }

    private static String day(String date) {
        if (date == null) return "";
        String[] parts = date.trim().split("-");
        if (parts.length != 3) return date;
        try {
            return Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return date;
        }
    }
}
