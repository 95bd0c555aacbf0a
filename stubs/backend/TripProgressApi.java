/*
 * Part of the backend stand-in (see BackendServer): the ongoing taxi trip: status, driver, path, promo, payment type, destination, SOS, emergency contacts.
 * It also serves the driver's app's calls that move a trip through its statuses ("driver/trips/status")
 * and send the driver's position ("driver/trips/location"); each is told to the app on the socket,
 * as the event '<tripId>'.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class TripProgressApi {
    /** errorCode of an unknown or unusable promo code, of an unknown driver, of a user without emergency contacts */
    static final int INVALID_PROMO = 901, UNKNOWN_PROVIDER = 902, NO_EMERGENCY_CONTACT = 903;

    private TripProgressApi() {
    }

    static void register(BackendServer server) {
        server.route("trips/status", request -> tripStatus(server, request));
        server.route("trips/provider", request -> provider(server, request));
        server.route("trips/path", request -> path(server, request));
        server.route("trips/path/set", request -> setPath(server, request));
        server.route("trips/promo/apply", request -> applyPromo(server, request));
        server.route("trips/promo/remove", request -> removePromo(server, request));
        server.route("trips/payment", request -> changePayment(server, request));
        server.route("trips/destination", request -> changeDestination(server, request));
        server.route("emergencycontacts", request -> emergencyContacts(server, request));
        server.route("trips/sos", request -> sos(server, request));
        server.route("driver/trips/status", request -> moveTrip(server, request));
        server.route("driver/trips/location", request -> moveDriver(server, request));
    }

    private static JsonArray list(BackendServer server, String name) {
        JsonObject data = TripApi.data(server);
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private static JsonObject find(BackendServer server, String list, String field, String value) {
        for (JsonElement element : list(server, list)) {
            JsonElement fieldValue = element.getAsJsonObject().get(field);
            if (fieldValue != null && fieldValue.getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The user's latest trip that is not booked for later and not cancelled. */
    private static JsonObject currentTrip(BackendServer server, JsonObject user) {
        JsonObject current = null;
        for (JsonElement element : list(server, "trips")) {
            JsonObject trip = element.getAsJsonObject();
            if (trip.get("userId").getAsString().equals(user.get("userId").getAsString()) && !trip.get("scheduled").getAsBoolean()) {
                current = trip;
            }
        }
        return current == null || current.get("isTripCancelled").getAsInt() == 1 ? null : current;
    }

    /** The trip a call names by trip_id, when it is the session's user's current trip. */
    private static JsonObject userTrip(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        JsonObject trip = user == null ? null : currentTrip(server, user);
        return trip != null && trip.get("id").getAsString().equals(request.get("trip_id")) ? trip : null;
    }

    private static JsonObject message(String text) {
        JsonObject answer = BackendServer.result(true, 0);
        answer.addProperty("message", text);
        return answer;
    }

    private static JsonObject tripStatus(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, TripApi.INVALID_SESSION);
        JsonObject trip = currentTrip(server, user);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        JsonObject type = find(server, "types", "id", trip.get("typeId").getAsString());
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("trip", trip);
        answer.add("tripService", type);
        answer.add("cityDetail", TripApi.cityDetail(server, trip.get("city").getAsString()));
        answer.add("paymentGateway", new JsonArray());
        answer.add("priceForWaitingTime", type.get("priceForWaitingTime"));
        answer.addProperty("totalWaitTime", trip.has("arrivedAt") && trip.get("isProviderStatus").getAsInt() == 4
                ? (System.currentTimeMillis() - trip.get("arrivedAt").getAsLong()) / 1000 : 0);
        answer.addProperty("cancellationFee", type.has("cancellationFee") ? type.get("cancellationFee").getAsDouble() : 0);
        answer.addProperty("isPromoUsed", trip.has("promoId") ? 1 : 0);
        answer.addProperty("mapPinImageUrl", "");
        return answer;
    }

    private static JsonObject provider(BackendServer server, BackendServer.Request request) {
        JsonObject provider = find(server, "providers", "id", request.get("provider_id"));
        if (provider == null) return BackendServer.result(false, UNKNOWN_PROVIDER);
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("provider", provider);
        return answer;
    }

    private static JsonObject path(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        JsonObject location = new JsonObject();
        location.addProperty("googlePickUpLocationToDestinationLocation",
                trip.has("googlePath") ? trip.get("googlePath").getAsString() : "");
        location.add("startTripToEndTripLocations", trip.has("driverPath") ? trip.get("driverPath") : new JsonArray());
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("triplocation", location);
        return answer;
    }

    private static JsonObject setPath(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        trip.addProperty("googlePath", request.get("googlePickUpLocationToDestinationLocation"));
        return BackendServer.result(true, 0);
    }

    /** A promo code of the trip's city, when the city takes promos for the trip's payment type. */
    private static JsonObject applyPromo(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        JsonObject promo = find(server, "promos", "code", request.get("promocode"));
        JsonObject city = TripApi.cityDetail(server, trip.get("city").getAsString());
        String allowed = trip.get("paymentMode").getAsInt() == 0 ? "isPromoApplyForCard" : "isPromoApplyForCash";
        if (promo == null || !promo.get("city").getAsString().equals(trip.get("city").getAsString()) || city.get(allowed).getAsInt() == 0) {
            return BackendServer.result(false, INVALID_PROMO);
        }
        trip.addProperty("promoId", promo.get("id").getAsString());
        JsonObject answer = message("Promo code " + promo.get("code").getAsString() + " applied");
        answer.addProperty("promoId", promo.get("id").getAsString());
        return answer;
    }

    private static JsonObject removePromo(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        trip.remove("promoId");
        return message("Promo code removed");
    }

    private static JsonObject changePayment(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        trip.addProperty("paymentMode", Integer.parseInt(request.get("payment_type")));
        return message("Payment type changed");
    }

    private static JsonObject changeDestination(BackendServer server, BackendServer.Request request) {
        JsonObject trip = userTrip(server, request);
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        JsonArray location = new JsonArray();
        location.add(Double.parseDouble(request.get("d_latitude")));
        location.add(Double.parseDouble(request.get("d_longitude")));
        trip.add("destinationLocation", location);
        trip.addProperty("destinationAddress", request.get("destination_address"));
        JsonObject answer = message("Destination changed");
        answer.add("destinationLocation", location);
        return answer;
    }

    private static JsonArray contactsOf(BackendServer server, JsonObject user) {
        JsonArray contacts = new JsonArray();
        for (JsonElement contact : list(server, "emergencyContacts")) {
            if (contact.getAsJsonObject().get("userId").getAsString().equals(user.get("userId").getAsString())) contacts.add(contact);
        }
        return contacts;
    }

    private static JsonObject emergencyContacts(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, TripApi.INVALID_SESSION);
        JsonArray contacts = contactsOf(server, user);
        if (contacts.size() == 0) return BackendServer.result(false, NO_EMERGENCY_CONTACT);
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("emergencyContactData", contacts);
        return answer;
    }

    /** Keeps the alert (with the user's map link) for the user's emergency contacts. */
    private static JsonObject sos(BackendServer server, BackendServer.Request request) {
        JsonObject user = AccountApi.user(server, request);
        if (user == null) return BackendServer.result(false, TripApi.INVALID_SESSION);
        JsonArray contacts = contactsOf(server, user);
        if (contacts.size() == 0) return BackendServer.result(false, NO_EMERGENCY_CONTACT);
        JsonObject alert = new JsonObject();
        alert.addProperty("userId", user.get("userId").getAsString());
        alert.addProperty("map", request.get("map"));
        alert.add("contacts", contacts);
        list(server, "sosAlerts").add(alert);
        return message("SOS sent to " + contacts.size() + " emergency contact(s)");
    }

    /**
     * What the driver's app sends: the trip's new status (1 accepted, 2 started towards the pickup,
     * 4 arrived, 6 trip started, 9 completed). The first move gives the trip a driver; the driver
     * is at the pickup from 4 on and at the destination at 9, when the fare is computed.
     */
    private static JsonObject moveTrip(BackendServer server, BackendServer.Request request) {
        JsonObject trip = find(server, "trips", "id", request.get("trip_id"));
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        int status = Integer.parseInt(request.get("status"));
        if (!trip.has("confirmedProvider")) {
            JsonArray providers = list(server, "providers");
            if (providers.size() == 0) return BackendServer.result(false, UNKNOWN_PROVIDER);
            trip.addProperty("confirmedProvider", providers.get(0).getAsJsonObject().get("id").getAsString());
        }
        JsonObject provider = find(server, "providers", "id", trip.get("confirmedProvider").getAsString());
        trip.addProperty("isProviderAccepted", 1);
        trip.addProperty("isProviderStatus", status);
        if (status == 4) {
            trip.addProperty("arrivedAt", System.currentTimeMillis());
        }
        if (status >= 4) {
            provider.add("providerLocation", trip.get(status == 9 ? "destinationLocation" : "sourceLocation"));
        }
        if (status >= 6) {
            if (!trip.has("driverPath")) trip.add("driverPath", new JsonArray());
            trip.getAsJsonArray("driverPath").add(provider.get("providerLocation"));
        }
        if (status == 9) {
            complete(server, trip);
        }
        Map<String, Object> event = new HashMap<>();
        event.put("isTripUpdated", true);
        server.emit("'" + trip.get("id").getAsString() + "'", event);
        return BackendServer.result(true, 0);
    }

    /**
     * The driver's position on the way, with the bearing of the car. During the trip (status 6) it
     * lengthens the trip's path and distance. The app hears it with the trip's distance so far.
     */
    private static JsonObject moveDriver(BackendServer server, BackendServer.Request request) {
        JsonObject trip = find(server, "trips", "id", request.get("trip_id"));
        if (trip == null) return BackendServer.result(false, TripApi.UNKNOWN_TRIP);
        if (!trip.has("confirmedProvider")) return BackendServer.result(false, UNKNOWN_PROVIDER);
        JsonObject provider = find(server, "providers", "id", trip.get("confirmedProvider").getAsString());
        double latitude = Double.parseDouble(request.get("latitude")), longitude = Double.parseDouble(request.get("longitude"));
        JsonArray location = new JsonArray();
        location.add(latitude);
        location.add(longitude);
        provider.add("providerLocation", location);
        double distance = trip.has("totalDistance") ? trip.get("totalDistance").getAsDouble() : 0;
        if (trip.get("isProviderStatus").getAsInt() == 6) {
            JsonArray path = trip.getAsJsonArray("driverPath");
            JsonArray last = path.get(path.size() - 1).getAsJsonArray();
            double km = GoogleRouteApi.km(new double[]{last.get(0).getAsDouble(), last.get(1).getAsDouble()}, new double[]{latitude, longitude});
            distance = round(distance + km);
            trip.addProperty("totalDistance", distance);
            path.add(location);
        }
        Map<String, Object> event = new HashMap<>();
        event.put("isTripUpdated", false);
        event.put("providerLocations", new double[]{latitude, longitude});
        event.put("bearing", Double.parseDouble(request.get("bearing")));
        event.put("totalDistance", distance);
        server.emit("'" + trip.get("id").getAsString() + "'", event);
        return BackendServer.result(true, 0);
    }

    /** The fare of the trip from its vehicle type: base price, distance and time, tax, promo. */
    private static void complete(BackendServer server, JsonObject trip) {
        JsonObject type = find(server, "types", "id", trip.get("typeId").getAsString());
        JsonArray from = trip.getAsJsonArray("sourceLocation"), to = trip.getAsJsonArray("destinationLocation");
        double km = to.size() < 2 ? 0 : GoogleRouteApi.km(new double[]{from.get(0).getAsDouble(), from.get(1).getAsDouble()},
                new double[]{to.get(0).getAsDouble(), to.get(1).getAsDouble()});
        long minutes = Math.round(km / GoogleRouteApi.SPEED * 60);
        double distanceCost = round(Math.max(0, km - type.get("basePriceDistance").getAsDouble()) * type.get("pricePerUnitDistance").getAsDouble());
        double timeCost = round(minutes * type.get("priceForTotalTime").getAsDouble());
        double fare = type.get("basePrice").getAsDouble() + distanceCost + timeCost;
        double taxFee = round(fare * type.get("tax").getAsDouble() / 100);
        double userTaxFee = round(fare * type.get("userTax").getAsDouble() / 100);
        JsonObject promo = trip.has("promoId") ? find(server, "promos", "id", trip.get("promoId").getAsString()) : null;
        double promoPayment = promo == null ? 0 : Math.min(promo.get("value").getAsDouble(), fare);
        double total = round(fare + taxFee + userTaxFee - promoPayment);
        trip.addProperty("totalDistance", round(km));
        trip.addProperty("totalTime", minutes);
        trip.addProperty("distanceCost", distanceCost);
        trip.addProperty("timeCost", timeCost);
        trip.addProperty("taxFee", taxFee);
        trip.addProperty("userTaxFee", userTaxFee);
        trip.addProperty("promoPayment", promoPayment);
        trip.addProperty("total", total);
        trip.addProperty(trip.get("paymentMode").getAsInt() == 0 ? "cardPayment" : "cashPayment", total);
        trip.addProperty("isTripEnd", 1);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
