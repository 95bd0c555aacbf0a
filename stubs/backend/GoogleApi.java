/*
 * Part of the backend stand-in (see BackendServer): Google's distance matrix, directions and geocoding, computed from the coordinates and a small place table.
 */
package backend;

final class GoogleApi {

    private GoogleApi() {
    }

    static void register(BackendServer server) {
    }
}
