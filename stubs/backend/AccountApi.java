/*
 * Part of the backend stand-in (see BackendServer): users, log in, OTP, password reset, profile,
 * settings, countries, documents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountApi {
    /** errorCode of a log in with a wrong password, or of a phone no user has */
    static final int WRONG_PASSWORD = 111, UNKNOWN_USER = 112;
    /** errorCode of a wrong one-time code, of a call without a valid session, of an unknown document */
    static final int WRONG_OTP = 113, INVALID_TOKEN = 114, UNKNOWN_DOCUMENT = 115;
    /** verification types: 1 a new phone of the profile, 2 a forgotten password */
    private static final String TYPE_FORGOT_PASSWORD = "2";
    private static final Random random = new Random();

    private AccountApi() {
    }

    static void register(BackendServer server) {
        server.route("login", request -> login(server, request));
        server.route("verification", request -> sendVerification(server, request));
        server.route("password/reset", request -> resetPassword(server, request));
        server.route("profile", request -> updateProfile(server, request));
        server.route("settings", request -> settings(server, request));
        server.route("countries", request -> countries(server));
        server.route("documents", request -> documents(server, request));
        server.route("documents/upload", request -> uploadDocument(server, request));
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

    /** The user's data as the app reads it (UserData): everything but the password and documents. */
    static JsonObject userData(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        data.remove("documents");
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

    // region one-time codes and the forgotten password
    private static JsonObject otps(BackendServer server) {
        JsonObject accounts = server.data.get("accounts");
        if (!accounts.has("otps")) accounts.add("otps", new JsonObject());
        return accounts.getAsJsonObject("otps");
    }

    /** Makes a code for the phone (a text message would carry it, not the answer) and keeps it until it is used. */
    private static JsonObject sendVerification(BackendServer server, BackendServer.Request request) {
        String phone = request.get("phone");
        if (TYPE_FORGOT_PASSWORD.equals(request.get("type")) && findUser(server, "phone", phone) == null) {
            return BackendServer.result(false, UNKNOWN_USER);
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps(server).addProperty(request.get("country_phone_code") + phone, otp);
        return BackendServer.result(true, 0);
    }

    private static JsonObject resetPassword(BackendServer server, BackendServer.Request request) {
        String key = request.get("country_phone_code") + request.get("phone");
        JsonElement otp = otps(server).get(key);
        if (otp == null || !otp.getAsString().equals(request.get("otp"))) return BackendServer.result(false, WRONG_OTP);
        JsonObject user = findUser(server, "phone", request.get("phone"));
        if (user == null) return BackendServer.result(false, UNKNOWN_USER);
        otps(server).remove(key);
        user.addProperty("password", request.get("password"));
        user.remove("token");
        return BackendServer.result(true, 0);
    }
    // endregion

    // region profile and settings
    private static JsonObject updateProfile(BackendServer server, BackendServer.Request request) {
        JsonObject user = user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_TOKEN);
        if (!user.get("password").getAsString().equals(request.get("old_password"))) {
            return BackendServer.result(false, WRONG_PASSWORD);
        }
        // a new phone needs the code texted to it, when the admin asks for SMS verification
        String phoneKey = request.get("country_phone_code") + request.get("phone");
        boolean newPhone = !phoneKey.equals(user.get("countryPhoneCode").getAsString() + user.get("phone").getAsString());
        JsonElement otp = otps(server).get(phoneKey);
        if (newPhone && server.data.get("accounts").getAsJsonObject("adminSettings").get("isSmsVerification").getAsBoolean()) {
            if (otp == null || !otp.getAsString().equals(request.get("otp"))) return BackendServer.result(false, WRONG_OTP);
            otps(server).remove(phoneKey);
        }
        String[][] fields = {{"first_name", "firstName"}, {"last_name", "lastName"}, {"email", "email"},
                {"phone", "phone"}, {"country_phone_code", "countryPhoneCode"}, {"city", "city"}};
        for (String[] field : fields) {
            if (request.get(field[0]) != null) user.addProperty(field[1], request.get(field[0]));
        }
        String newPassword = request.get("new_password");
        if (newPassword != null && !newPassword.isEmpty()) user.addProperty("password", newPassword);
        if (request.files.containsKey("pictureData")) {
            user.addProperty("picture", "uploads/profile_" + user.get("userId").getAsString() + "_" + System.currentTimeMillis() + ".jpg");
        }
        JsonObject answer = BackendServer.result(true, 0);
        answer.addProperty("message", "Profile updated");
        answer.add("userData", userData(user));
        return answer;
    }

    /** The admin's settings; for a logged-in user also the user's data with the counts of bookings, parcels and completed trips. */
    private static JsonObject settings(BackendServer server, BackendServer.Request request) {
        JsonObject answer = BackendServer.result(true, 0);
        JsonObject adminSettings = server.data.get("accounts").getAsJsonObject("adminSettings").deepCopy();
        adminSettings.addProperty("imageBaseUrl", server.url());
        answer.add("adminSettings", adminSettings);
        JsonObject user = user(server, request);
        if (user != null) {
            JsonObject userData = userData(user);
            userData.addProperty("total_booking", String.valueOf(count(server, "buses", "bookings", user, null)));
            userData.addProperty("total_parcel", String.valueOf(count(server, "parcels", "sent", user, null)));
            userData.addProperty("completed_request", String.valueOf(count(server, "trips", "trips", user, "isTripEnd")));
            answer.add("userData", userData);
        }
        return answer;
    }

    /**
     * How many entries of an area's list (an array, or an object by id) carry the user's id or phone
     * (with or without the country code), and, when a flag is named, have it set to 1.
     */
    private static int count(BackendServer server, String area, String list, JsonObject user, String flag) {
        JsonObject areaData = server.data.get(area);
        JsonElement entries = areaData == null ? null : areaData.get(list);
        List<JsonElement> items = new ArrayList<>();
        if (entries != null && entries.isJsonArray()) {
            entries.getAsJsonArray().forEach(items::add);
        } else if (entries != null && entries.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : entries.getAsJsonObject().entrySet()) items.add(entry.getValue());
        }
        String userId = user.get("userId").getAsString();
        String phone = user.get("phone").getAsString();
        String fullPhone = user.get("countryPhoneCode").getAsString().replace("+", "") + phone;
        int count = 0;
        for (JsonElement item : items) {
            if (!item.isJsonObject()) continue;
            if (flag != null && !(item.getAsJsonObject().has(flag) && "1".equals(item.getAsJsonObject().get(flag).getAsString()))) continue;
            for (Map.Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                if (!field.getValue().isJsonPrimitive()) continue;
                String value = field.getValue().getAsString();
                if (value.equals(userId) || value.equals(phone) || value.replace("+", "").equals(fullPhone)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static JsonObject countries(BackendServer server) {
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("country", server.data.get("accounts").getAsJsonArray("countries").deepCopy());
        return answer;
    }
    // endregion

    // region documents
    private static JsonArray documentTypes(BackendServer server) {
        return server.data.get("accounts").getAsJsonArray("documentTypes");
    }

    /** What the user has uploaded for a document type, made when first asked for. */
    private static JsonObject userDocument(JsonObject user, String documentId) {
        if (!user.has("documents")) user.add("documents", new JsonArray());
        for (JsonElement document : user.getAsJsonArray("documents")) {
            if (documentId.equals(document.getAsJsonObject().get("documentId").getAsString())) return document.getAsJsonObject();
        }
        JsonObject document = new JsonObject();
        document.addProperty("documentId", documentId);
        user.getAsJsonArray("documents").add(document);
        return document;
    }

    /** A document as the app reads it (Document): its type and what the user uploaded for it ("" where nothing yet). */
    private static JsonObject document(JsonObject type, JsonObject user) {
        JsonObject document = type.deepCopy();
        JsonObject uploaded = userDocument(user, type.get("id").getAsString());
        for (String field : new String[]{"documentPicture", "expiredDate", "uniqueCode"}) {
            document.addProperty(field, uploaded.has(field) ? uploaded.get(field).getAsString() : "");
        }
        document.addProperty("isUploaded", uploaded.has("documentPicture") ? 1 : 0);
        return document;
    }

    private static JsonObject documents(BackendServer server, BackendServer.Request request) {
        JsonObject user = user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_TOKEN);
        JsonArray documents = new JsonArray();
        for (JsonElement type : documentTypes(server)) documents.add(document(type.getAsJsonObject(), user));
        JsonObject answer = BackendServer.result(true, 0);
        answer.add("documents", documents);
        return answer;
    }

    /** Keeps the number, expiry date and picture of one document; the user's documents are all uploaded once each has a picture. */
    private static JsonObject uploadDocument(BackendServer server, BackendServer.Request request) {
        JsonObject user = user(server, request);
        if (user == null) return BackendServer.result(false, INVALID_TOKEN);
        JsonObject type = null;
        for (JsonElement item : documentTypes(server)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(request.get("document_id"))) type = item.getAsJsonObject();
        }
        if (type == null) return BackendServer.result(false, UNKNOWN_DOCUMENT);
        JsonObject uploaded = userDocument(user, type.get("id").getAsString());
        if (request.get("unique_code") != null) uploaded.addProperty("uniqueCode", request.get("unique_code"));
        if (request.get("expired_date") != null) uploaded.addProperty("expiredDate", request.get("expired_date"));
        if (request.files.containsKey("pictureData")) {
            uploaded.addProperty("documentPicture", "uploads/document_" + user.get("userId").getAsString() + "_" + type.get("id").getAsString()
                    + "_" + request.files.get("pictureData").length + ".jpg");
        }
        int allUploaded = 1;
        for (JsonElement item : documentTypes(server)) {
            if (document(item.getAsJsonObject(), user).get("isUploaded").getAsInt() == 0) allUploaded = 0;
        }
        user.addProperty("isDocumentUploaded", allUploaded);
        JsonObject answer = document(type, user);
        answer.addProperty("success", true);
        answer.addProperty("isDocumentUploaded", allUploaded);
        return answer;
    }
    // endregion
}
