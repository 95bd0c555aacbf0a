/*
 * Part of the backend stand-in (see BackendServer): bus bookings (with or without payment) and the seats they take.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

final class BookingApi {
    /** errorCode of a booking of a seat that is already taken, or of no seat at all */
    static final int SEATS_TAKEN = 501, NO_SEAT = 502;
    /** what the app sends -> the key the booking is kept and answered under (BookingResponse.Booking) */
    private static final String[][] FIELDS = {{"Departure", "departure"}, {"Arrival", "arrival"},
            {"departureTime", "departureTime"}, {"arrivalTime", "arrivalTime"}, {"DepartureDate", "departureDate"},
            {"Seats", "seats"}, {"Bus_name", "bus_name"}, {"TotalAmount", "totalAmount"},
            {"CurrencyType", "currencyType"}, {"route_id", "route_id"}, {"phone", "phone"},
            {"PassengerName", "passengerName"}, {"PassengerPhoneNumber", "passengerPhoneNumber"},
            {"request_id", "request_id"}, {"created_on", "created_on"}};

    private BookingApi() {
    }

    static void register(BackendServer server) {
        server.route("routes/bookedseats", request -> bookedSeats(server, request.get("route_id")));
        server.route("bookings", request -> book(server, request, false));
        server.route("bookings/payment", request -> book(server, request, true));
    }

    /** The stored bookings (buses.json may seed some). */
    static JsonArray bookings(BackendServer server) {
        JsonObject buses = server.data.get("buses");
        if (!buses.has("bookings")) buses.add("bookings", new JsonArray());
        return buses.getAsJsonArray("bookings");
    }

    /** The seat numbers of a seat list such as "4,5". */
    static List<Integer> seats(String text) {
        List<Integer> seats = new ArrayList<>();
        for (String seat : String.valueOf(text).split("\\D+")) {
            if (!seat.isEmpty()) seats.add(Integer.valueOf(seat));
        }
        return seats;
    }

    /** The seats the stored bookings of a route take. */
    static List<Integer> bookedSeats(BackendServer server, String routeId) {
        TreeSet<Integer> taken = new TreeSet<>();
        for (JsonElement booking : bookings(server)) {
            JsonObject stored = booking.getAsJsonObject();
            if (Objects.equals(routeId, stored.get("route_id").getAsString())) {
                taken.addAll(seats(stored.get("seats").getAsString()));
            }
        }
        return new ArrayList<>(taken);
    }

    /**
     * Stores a booking. A booking with payment holds its seats until its payment arrives: the
     * paid booking (with the payment's request_id) of the same passenger, route and seats completes it.
     */
    private static JsonObject book(BackendServer server, BackendServer.Request request, boolean withPayment) {
        List<Integer> seats = seats(request.get("Seats"));
        if (seats.isEmpty()) return BackendServer.result(false, NO_SEAT);
        JsonObject booking = request.get("request_id") == null ? null : heldFor(server, request);
        if (booking == null) {
            if (!Collections.disjoint(bookedSeats(server, request.get("route_id")), seats)) {
                return BackendServer.result(false, SEATS_TAKEN);
            }
            booking = new JsonObject();
            booking.addProperty("id", "BK" + (1001 + bookings(server).size()));
            bookings(server).add(booking);
        }
        for (String[] field : FIELDS) {
            if (request.get(field[0]) != null) booking.addProperty(field[1], request.get(field[0]));
        }
        booking.addProperty("paymentPending", withPayment);
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("booking", booking.deepCopy());
        return answer;
    }

    private static JsonObject heldFor(BackendServer server, BackendServer.Request request) {
        for (JsonElement booking : bookings(server)) {
            JsonObject stored = booking.getAsJsonObject();
            if (stored.get("paymentPending").getAsBoolean()
                    && Objects.equals(request.get("route_id"), stored.get("route_id").getAsString())
                    && Objects.equals(request.get("phone"), stored.get("phone").getAsString())
                    && seats(request.get("Seats")).equals(seats(stored.get("seats").getAsString()))) {
                return stored;
            }
        }
        return null;
    }
}
