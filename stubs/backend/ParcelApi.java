/*
 * Part of the backend stand-in (see BackendServer): parcel areas and prices per city, and the parcels sent.
 */
package backend;

final class ParcelApi {

    private ParcelApi() {
    }

    static void register(BackendServer server) {
    }
}
