/*
 * Converts a directions-style JSON response into coordinate lists: parseDirections walks routes,
 * legs and steps, passes each step's encoded "points" string to decodePolyline, and stores every
 * decoded point as a string map keyed "lat" and "lng". Each route becomes one list holding the
 * points of all its legs and steps in order.
 */
package app.api;

import utils.AppLogger;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {
    /**
     * Method Decode Polyline
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            // Reads one value: each character minus 63 gives a 6-bit chunk whose low 5 bits are
            // appended at increasing shifts, and bit 0x20 means more chunks follow.
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign; for example '@' gives b=1 and result=1, which is odd,
            // so dLat is ~0 = -1.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas, so lat and lng accumulate across points; for example "??" decodes
            // to (0,0).
            lat += dLat;
            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dLng;
            // Dividing by 1E5 turns the integers into degrees with five decimals, so -1 becomes
            // -0.00001.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }


    public List<List<HashMap<String, String>>> parseDirections(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try {


            jRoutes = jObject.getJSONArray("routes");

            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline;
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps
                                .get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString((list.get(l)).latitude));
                            hm.put("lng", Double.toString((list.get(l)).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            AppLogger.handleException("ParserPathJSON", e);
        }
        return routes;
    }

}
