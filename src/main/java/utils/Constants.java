package utils;

/**
 * Addresses of the services the app calls. They are settings: a run points them at the
 * backend it uses (the tests and the start point them at the stand-in in stubs/).
 */
public final class Constants {
    public static String BASE_URL = "http://localhost/";
    public static String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/";
    public static String SOCKET_URL = "http://localhost/";
    // set from the backend's settings (ResponseHandler.applySettings)
    public static String imageBaseUrl = "";

    private Constants() {
    }
}
