/*
 * Part of the backend stand-in (see BackendServer): bus bookings (with or without payment) and the seats they take.
 */
package backend;

final class BookingApi {

    private BookingApi() {
    }

    static void register(BackendServer server) {
    }
}
