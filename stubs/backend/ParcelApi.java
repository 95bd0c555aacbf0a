/*
 * Part of the backend stand-in (see BackendServer): the areas of each city with their parcel price
 * (data/parcels.json "areas"), the parcels the app sends (kept under "sent", each as sent, with the
 * sender's phone and its status) and the alerts about new parcels (kept under "alerts").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ParcelApi {
    /** errorCode of a parcel whose receiver area the receiver city doesn't have, or that has no sender phone */
    static final int UNKNOWN_AREA = 601, NO_SENDER = 602;

    private ParcelApi() {
    }

    static void register(BackendServer server) {
        server.route("parcels/areas", request -> areas(server, request.get("city")));
        server.route("parcels", request -> addParcel(server, request));
        server.route("parcels/alert", request -> addAlert(server, request));
        server.route("parcels/sent", request -> sentParcels(server, request.get("phone")));
    }

    private static JsonObject parcels(BackendServer server) {
        return server.data.get("parcels");
    }

    private static JsonArray list(BackendServer server, String name) {
        if (!parcels(server).has(name)) parcels(server).add(name, new JsonArray());
        return parcels(server).getAsJsonArray(name);
    }

    /** The areas of a city with their price; none for a city the company doesn't serve. */
    private static JsonArray areas(BackendServer server, String city) {
        JsonObject areas = parcels(server).getAsJsonObject("areas");
        return city != null && areas.has(city) ? areas.getAsJsonArray(city).deepCopy() : new JsonArray();
    }

    private static JsonObject addParcel(BackendServer server, BackendServer.Request request) {
        String phone = request.get("senderPhoneNumber");
        if (phone == null || phone.isEmpty()) return BackendServer.result(false, NO_SENDER);
        boolean served = false;
        for (JsonElement area : areas(server, request.get("receiverCity"))) {
            served |= area.getAsJsonObject().get("area").getAsString().equals(request.get("receiverArea"));
        }
        if (!served) return BackendServer.result(false, UNKNOWN_AREA);
        JsonObject parcel = request.json.deepCopy();
        JsonArray sent = list(server, "sent");
        parcel.addProperty("id", "p" + (sent.size() + 1));
        sent.add(parcel);
        return BackendServer.result(true, 0);
    }

    private static JsonObject addAlert(BackendServer server, BackendServer.Request request) {
        list(server, "alerts").add(request.json.deepCopy());
        return BackendServer.result(true, 0);
    }

    /** The parcels sent from a phone, as they were sent, with their status. */
    private static JsonArray sentParcels(BackendServer server, String phone) {
        JsonArray found = new JsonArray();
        for (JsonElement parcel : list(server, "sent")) {
            if (parcel.getAsJsonObject().get("senderPhoneNumber").getAsString().equals(phone)) found.add(parcel.deepCopy());
        }
        return found;
    }
}
