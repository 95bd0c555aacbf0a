/*
 * Part of the backend stand-in (see BackendServer): bus routes, booked seats and bookings.
 */
package backend;

final class BusApi {

    private BusApi() {
    }

    static void register(BackendServer server) {
    }
}
