/*
 * Part of the backend stand-in (see BackendServer): taxi trips: vehicle types, trip creation, status, driver, scheduled trips, addresses.
 */
package backend;

final class TripApi {

    private TripApi() {
    }

    static void register(BackendServer server) {
    }
}
