/*
 * Fetches a route between two coordinates from the directions service and hands it, as a line to
 * draw, to the listener given at construction. getRoute builds the origin, destination and key
 * query and sends it asynchronously. A valid answer's raw body text goes to a PolylineParserTask,
 * which parses it off the main thread. Its onPostExecute then calls the listener with the line,
 * that raw text and the event type. A failed call, a refused answer or an unreadable body is only
 * logged, and the listener is not called.
 */
package route;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.dalbetec.transport.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.DirectionsParser;
import app.api.ResponseHandler;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.AppPreferences;
import utils.Constants;

/**
 * The route between two points, from Google's directions service, as a polyline to draw.
 */
public class RouteHelper {
    /** the event type of a route just fetched from the directions service */
    public static final int ROUTE_FETCHED = 7;

    public interface OnRouteListener {
        /**
         * @param options     the route's line
         * @param encodedPath the directions the line was made from, as the service gave them
         * @param eventType   7 for a route just fetched, else the type its parser was given
         */
        void onRouteReady(PolylineOptions options, String encodedPath, int eventType);
    }

    private final Context context;
    private final OnRouteListener listener;

    public RouteHelper(Context context, OnRouteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void getRoute(LatLng from, LatLng to, boolean drawPath) {
        // Nothing is sent when drawing is off or either point is missing, so the listener never
        // hears of such a request.
        if (!drawPath || from == null || to == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Points go as "lat,lng"; for example, latitude 9.56 and longitude 44.06 give
        // "9.56,44.06".
        params.put("origin", from.latitude + "," + from.longitude);
        params.put("destination", to.latitude + "," + to.longitude);
        // The key is read from preferences on each call, so a key stored later is used by the next
        // request.
        params.put("key", AppPreferences.getInstance(context).getGoogleServerKey());
        // A new client is built per call from GOOGLE_BASE_URL as it stands at that moment, so
        // changing that setting, as the test rule does, takes effect on the next call.
        new ApiClient().getGoogleClient(Constants.GOOGLE_BASE_URL).create(ApiService.class)
                .getGoogleDirections(params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only an answer that ResponseHandler accepts is parsed; any other ends
                        // here without calling the listener.
                        if (ResponseHandler.getInstance().isResponseValid(response)) {
                            try {
                                // The body text is read here, and the parsing moves to the
                                // background task, which is tagged with ROUTE_FETCHED.
                                new PolylineParserTask(ROUTE_FETCHED).execute(response.body().string());
                            } catch (IOException e) {
                                AppLogger.handleException(RouteHelper.class.getSimpleName(), e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppLogger.handleThrowable(RouteHelper.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * Makes the line of the first route of a directions answer.
     */
    public class PolylineParserTask extends AsyncTask<String, Void, PolylineOptions> {
        /**
         * Handed back unchanged to the listener, so it can tell what the line was parsed for.
         */
        private final int eventType;
        /**
         * Set in doInBackground, which runs before onPostExecute, so the listener gets the same
         * text the line was made from.
         */
        private String path;

        public PolylineParserTask(int eventType) {
            this.eventType = eventType;
        }

        @Override
        protected PolylineOptions doInBackground(String... data) {
            // Only the first string given to execute is used.
            path = data[0];
            try {
                List<List<HashMap<String, String>>> routes = new DirectionsParser().parseDirections(new JSONObject(path));
                // When there are no routes, the result is null, and onPostExecute still passes
                // that null to the listener.
                if (routes.isEmpty()) {
                    return null;
                }
                PolylineOptions options = new PolylineOptions();
                // Only the first route's points are used, in order; each is a map whose "lat" and
                // "lng" strings are parsed as doubles.
                for (HashMap<String, String> point : routes.get(0)) {
                    options.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
                options.color(ContextCompat.getColor(context, R.color.color_app_red_path));
                options.width(15);
                return options;
            } catch (JSONException e) {
                AppLogger.handleException(RouteHelper.class.getSimpleName(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(PolylineOptions options) {
            // Runs on the main thread, so the listener may touch map views; options can be null
            // here.
            listener.onRouteReady(options, path, eventType);
        }
    }
}
