/*
 * Part of the backend stand-in (see BackendServer): Google's geocoding, from a small place table.
 */
package backend;

final class GoogleApi {

    private GoogleApi() {
    }

    static void register(BackendServer server) {
    }
}
