/*
 * Part of the backend stand-in (see BackendServer): users, log in, OTP, password reset, profile,
 * settings, countries, documents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountApi {
    /** errorCode of a log in with a wrong password, or of a phone no user has */
    static final int WRONG_PASSWORD = 111, UNKNOWN_USER = 112;

    private AccountApi() {
    }

    static void register(BackendServer server) {
        server.route("login", request -> login(server, request));
    }

    static JsonArray users(BackendServer server) {
        return server.data.get("accounts").getAsJsonArray("users");
    }

    static JsonObject findUser(BackendServer server, String field, String value) {
        for (JsonElement user : users(server)) {
            if (value != null && value.equals(user.getAsJsonObject().get(field).getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    /** The user a call names by user_id, when its token is that user's session token. */
    static JsonObject user(BackendServer server, BackendServer.Request request) {
        JsonObject user = findUser(server, "userId", request.get("user_id"));
        return user != null && user.has("token") && user.get("token").getAsString().equals(request.get("token")) ? user : null;
    }

    /** The user's data as the app reads it (UserData): everything but the password. */
    static JsonObject userData(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        return data;
    }

    private static JsonObject login(BackendServer server, BackendServer.Request request) {
        JsonObject user = findUser(server, "phone", request.get("email"));
        if (user == null) return BackendServer.result(false, UNKNOWN_USER);
        if (!user.get("password").getAsString().equals(request.get("password"))) {
            return BackendServer.result(false, WRONG_PASSWORD);
        }
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("userData", userData(user));
        return answer;
    }
}
