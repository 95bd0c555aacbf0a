/*
 * Part of the backend stand-in (see BackendServer): Google's distance matrix and directions, computed from the coordinates they get.
 */
package backend;

final class GoogleRouteApi {

    private GoogleRouteApi() {
    }

    static void register(BackendServer server) {
    }
}
