/*
 * Part of the backend stand-in (see BackendServer): users, log in, OTP, password reset, profile, settings, countries, documents.
 */
package backend;

final class AccountApi {

    private AccountApi() {
    }

    static void register(BackendServer server) {
    }
}
