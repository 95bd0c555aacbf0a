/*
 * Part of the backend stand-in (see BackendServer): the ongoing taxi trip: status, driver, path, promo, payment type, destination, SOS, emergency contacts.
 */
package backend;

final class TripProgressApi {

    private TripProgressApi() {
    }

    static void register(BackendServer server) {
    }
}
