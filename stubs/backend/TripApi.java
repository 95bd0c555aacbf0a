/*
 * Part of the backend stand-in (see BackendServer): taxi trips: vehicle types, trip creation, status, driver, scheduled trips, addresses.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves the taxi calls of the app against the "trips" data of BackendServer. Every route first
 * looks up the session user through AccountApi.user and answers INVALID_SESSION without one. A
 * pickup point belongs to the city of its nearest place, and only when that place lies within
 * SERVICE_RADIUS km. Vehicle types and new trips are accepted only for that city. Trips are kept
 * in one shared list, which the create, scheduled and cancel calls all read or change in place.
 */
final class TripApi {
    /** errorCode of a call without a valid session, of a pickup with no service, of an unknown vehicle type, of an unknown trip */
    static final int INVALID_SESSION = 801, NO_SERVICE = 802, UNKNOWN_TYPE = 803, UNKNOWN_TRIP = 804;
    /** how far (km) from a known place the service reaches */
    private static final double SERVICE_RADIUS = 30;

    private TripApi() {
    }

    static void register(BackendServer server) {
        server.route("types", request -> types(server, request));
        server.route("trips/create", request -> createTrip(server, request));
        server.route("trips/scheduled", request -> scheduledTrips(server, request));
        server.route("trips/cancel", request -> cancelTrip(server, request));
        server.route("address", request -> updateAddress(server, request));
    }

    static JsonObject data(BackendServer server) {
        return server.data.get("trips");
    }

    static JsonObject findTrip(BackendServer server, String tripId) {
        for (JsonElement trip : data(server).getAsJsonArray("trips")) {
            if (trip.getAsJsonObject().get("id").getAsString().equals(tripId)) return trip.getAsJsonObject();
        }
        return null;
    }

    static JsonObject cityDetail(BackendServer server, String city) {
        for (JsonElement detail : data(server).getAsJsonArray("cities")) {
            if (detail.getAsJsonObject().get("city").getAsString().equals(city)) return detail.getAsJsonObject();
        }
        return null;
    }

    /** The city the point lies in (its nearest place's), when the service reaches it. */
    private static String cityAt(BackendServer server, String latitude, String longitude) {
        JsonObject place = GoogleApi.nearestPlace(server, Double.parseDouble(latitude), Double.parseDouble(longitude));
        return place == null || place.get("distance").getAsDouble() > SERVICE_RADIUS ? null : place.get("city").getAsString();
    }

    private static JsonObject types(BackendServer server, BackendServer.Request request) {
        if (AccountApi.user(server, request) == null) return BackendServer.result(false, INVALID_SESSION);
        String city = cityAt(server, request.get("latitude"), request.get("longitude"));
        JsonArray cityTypes = new JsonArray();
        for (JsonElement type : data(server).getAsJsonArray("types")) {
            if (type.getAsJsonObject().get("city").getAsString().equals(city)) cityTypes.add(type);
        }
        if (cityTypes.size() == 0 || cityDetail(server, city) == null) return BackendServer.result(false, NO_SERVICE);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("cityTypes", cityTypes);
        answer.add("cityDetail", cityDetail(server, city));
        answer.addProperty("serverTime", iso.format(new Date()));
        return answer;
    }

    private static JsonObject createTrip(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_SESSION);
        JsonObject type = null;
        for (JsonElement element : data(server).getAsJsonArray("types")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.get("service_type_id"))) type = element.getAsJsonObject();
        }
        if (type == null) return BackendServer.result(false, UNKNOWN_TYPE);
        if (!type.get("city").getAsString().equals(cityAt(server, request.get("latitude"), request.get("longitude")))) {
            return BackendServer.result(false, NO_SERVICE);
        }
        JsonArray trips = data(server).getAsJsonArray("trips");
        JsonObject trip = new JsonObject();
        trip.addProperty("id", "trip" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        trip.addProperty("uniqueId", String.valueOf(1001 + trips.size()));
        trip.addProperty("userId", user.get("userId").getAsString());
        trip.addProperty("typeId", type.get("id").getAsString());
        trip.addProperty("city", type.get("city").getAsString());
        trip.addProperty("scheduled", false);
        trip.addProperty("sourceAddress", request.get("source_address"));
        trip.add("sourceLocation", point(request.get("latitude"), request.get("longitude")));
        trip.addProperty("destinationAddress", request.get("destination_address"));
        trip.add("destinationLocation", request.get("d_latitude") == null ? new JsonArray() : point(request.get("d_latitude"), request.get("d_longitude")));
        trip.addProperty("currencycode", user.get("walletCurrencyCode").getAsString());
        trip.addProperty("unit", 1);
        trip.addProperty("paymentMode", 1);
        trip.addProperty("isTripCancelled", 0);
        trip.addProperty("isTripEnd", 0);
        trip.addProperty("isProviderAccepted", 0);
        trip.addProperty("isProviderStatus", 0);
        trips.add(trip);
        JsonObject answer = BackendServer.result(true, 0);
        answer.addProperty("tripId", trip.get("id").getAsString());
        return answer;
    }

    private static JsonArray point(String latitude, String longitude) {
        JsonArray point = new JsonArray();
        point.add(Double.parseDouble(latitude));
        point.add(Double.parseDouble(longitude));
        return point;
    }

    /** The user's scheduled trips that are not cancelled. */
    private static JsonObject scheduledTrips(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_SESSION);
        JsonArray scheduled = new JsonArray();
        for (JsonElement element : data(server).getAsJsonArray("trips")) {
            JsonObject trip = element.getAsJsonObject();
            if (trip.get("userId").getAsString().equals(user.get("userId").getAsString()) && trip.get("scheduled").getAsBoolean()
                    && trip.get("isTripCancelled").getAsInt() == 0) {
                scheduled.add(trip);
            }
        }
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("scheduledTrips", scheduled);
        return answer;
    }

    /** Cancels one of the user's trips, keeping the reason. */
    private static JsonObject cancelTrip(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_SESSION);
        JsonObject trip = findTrip(server, request.get("trip_id"));
        if (trip == null || !trip.get("userId").getAsString().equals(user.get("userId").getAsString())) {
            return BackendServer.result(false, UNKNOWN_TRIP);
        }
        trip.addProperty("isTripCancelled", 1);
        trip.addProperty("cancelReason", request.get("cancel_reason"));
        return BackendServer.result(true, 0);
    }

    /** Saves (or, with an empty address, deletes) the user's home or work address. */
    private static JsonObject updateAddress(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_SESSION);
        for (String kind : new String[]{"home", "work"}) {
            if (request.json.has(kind + "_address")) {
                user.addProperty(kind + "Address", request.get(kind + "_address"));
                user.addProperty(kind + "Latitude", Double.parseDouble(request.get(kind + "_latitude")));
                user.addProperty(kind + "Longitude", Double.parseDouble(request.get(kind + "_longitude")));
            }
        }
        return BackendServer.result(true, 0);
    }
}
