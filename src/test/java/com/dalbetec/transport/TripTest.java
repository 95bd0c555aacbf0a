/*
 * Follows a taxi trip on the trip screen of the main drawer activity. openTrip creates the trip
 * through the app's own API client and moves it up the driver statuses by posting to the server's
 * driver endpoints. Only then does it build the main activity, which finds the trip and opens
 * TripFragment listening on the socket. Tests then post statuses or positions as the driver would
 * and wait for the screen, dialogs, toasts or the server's trip record to change. closeTrip
 * destroys the activity held in controller after each test.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalbetec.transport.components.ConfirmDialog;
import com.dalbetec.transport.components.TripStatusDialog;
import com.dalbetec.transport.models.datamodels.Message;
import com.dalbetec.transport.models.responsemodels.CreateTripResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;
import app.trip.MainMapFragment;
import app.trip.TripFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import utils.Constants;
import utils.SocketHelper;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Set by openTrip. A test that recreates the activity must store the new controller here so
     * that closeTrip destroys the live one.
     */
    private ActivityController<MainDrawerActivity> controller;
    private MainDrawerActivity main;
    /**
     * The server's id for the trip openTrip created; driver posts and trip() use it to find the
     * trip.
     */
    private String tripId;

    /**
     * The map's trip request (Jigjiga Yar to the airport), a driver moves it to the status; the main
     * window opens on the trip screen, which follows the trip's socket.
     */
    private void openTrip(int status) throws Exception {
        backend.login("634000001", "123456");
        // The body carries the logged-in user's token, read from the server's account data, along
        // with pickup and destination coordinates.
        JSONObject body = new JSONObject().put("user_id", "u1").put("token", user().get("token").getAsString())
                .put("service_type_id", "type1").put("source_address", "Jigjiga Yar, Hargeisa, Somaliland").put("latitude", 9.5730)
                .put("longitude", 44.0560).put("destination_address", "Egal International Airport, Hargeisa, Somaliland")
                .put("d_latitude", 9.5182).put("d_longitude", 44.0888);
        // execute() blocks on the test thread. Passing the response to ResponseHandler lets the
        // app record the trip the way it does after its own request, so the main activity built
        // below finds it.
        CreateTripResponse created = ApiClient.getClient().create(ApiService.class).createTrip(ApiClient.makeJSONRequestBody(body)).execute().body();
        ResponseHandler.getInstance().handleCreateTripResponse(created);
        tripId = created.getTripId();
        // Steps run in order, up to the target only. For example, status 6 posts 1, 2, 4 and 6,
        // status 0 posts none, and a target of 3 stops after 2.
        for (int step : new int[]{1, 2, 4, 6, 9}) {
            if (step <= status) drive(step);
        }
        // Built after the driver steps, so the activity opens on a trip already at the wanted
        // status.
        controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        main = controller.get();
        shadowOf(main).getNextStartedActivity(); // the location permission's request
        BackendRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof TripFragment);
        // With a status above 0 a driver is assigned and the driver's name appears; at 0 only the
        // pickup address can be waited for.
        BackendRule.waitFor(() -> status > 0 ? text(R.id.tvDriverName).equals("Mahad Cali") : !text(R.id.tvPickupAddress).isEmpty());
        // Waiting for the socket connection means later driver posts reach this screen as pushes.
        BackendRule.waitFor(SocketHelper.getInstance()::isConnected);
    }

    /** Closes the screen, so that it doesn't hear the next test's trip. */
    @After
    public void closeTrip() {
        // controller is null when openTrip threw before building the activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    private JsonObject user() {
        // Index 0 is the account openTrip logs in, whose token the trip request sends.
        return backend.server.data.get("accounts").getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Scans the server's live trips array on each call, so asserts see the app's latest changes.
     * It returns null when no trip matches, and callers then throw.
     */
    private JsonObject trip() {
        for (com.google.gson.JsonElement trip : backend.server.data.get("trips").getAsJsonArray("trips")) {
            if (trip.getAsJsonObject().get("id").getAsString().equals(tripId)) return trip.getAsJsonObject();
        }
        return null;
    }

    /** What the driver's app sends the backend: the trip's new status, or its position. */
    private void driver(String call, JSONObject body) throws Exception {
        // A separate OkHttpClient plays the driver's app, and every body gets the trip id.
        // execute() blocks until the server answers; the response is closed at once because only
        // the server-side effect matters.
        new OkHttpClient().newCall(new Request.Builder().url(backend.server.url() + "driver/trips/" + call)
                .post(ApiClient.makeJSONRequestBody(body.put("trip_id", tripId))).build()).execute().close();
    }

    private void drive(int status) throws Exception {
        driver("status", new JSONObject().put("status", status));
    }

    /** The driver is at the point; the map's markers get there when their animation ends. */
    private void driveTo(double latitude, double longitude, GoogleMap map) throws Exception {
        // The bearing is fixed at 30; only the position is checked.
        driver("location", new JSONObject().put("latitude", latitude).put("longitude", longitude).put("bearing", 30));
        BackendRule.waitFor(() -> {
            // Each poll advances the main looper's clock by 500 ms, so the marker animation can
            // run through its posted frames to the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Marker marker : map.getMarkers()) {
                // A marker has arrived when its latitude and longitude differences sum below 1e-9
                // degrees, in effect an exact match.
                if (Math.abs(marker.getPosition().latitude - latitude) + Math.abs(marker.getPosition().longitude - longitude) < 1e-9) return true;
            }
            return false;
        });
    }

    private String text(int id) {
        TextView view = main.findViewById(id);
        // A view absent from the current layout reads as empty. A wait on a screen not yet shown
        // then keeps polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    private String statusShown() {
        // getShownDialogs also keeps dismissed dialogs, so isShowing picks the status dialog still
        // open. The result is empty when none is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TripStatusDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(R.id.tvTripStatusMessage)).getText().toString();
            }
        }
        return "";
    }

    /**
     * Returns the latest dialog, which is the one this click opened only if the click opens it
     * synchronously.
     */
    private Dialog click(int id) {
        main.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void followsTheTripToItsStart() throws Exception {
        openTrip(0);
        // Before status 1, no driver is shown.
        assertEquals("", text(R.id.tvDriverName));
        drive(1);
        BackendRule.waitFor(() -> text(R.id.tvDriverName).equals("Mahad Cali"));
        // The title becomes the trip-number label followed by the server's uniqueId for this trip.
        assertEquals(main.getString(R.string.text_trip_number) + trip().get("uniqueId").getAsString(), main.tvTitle.getText().toString());
        assertEquals("4.8", text(R.id.tvRatting));
        assertEquals("Waxa U dhameeyey 212 Socdaal ", text(R.id.lblTotalComplete));
        assertEquals("Jigjiga Yar", text(R.id.tvPickupAddress));
        assertEquals("Egal International Airport", text(R.id.tvDestinationAddress));
        // getMapAsync hands the map to a callback. A one-slot array holds it because a lambda can
        // only capture effectively final variables.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.tripMapView)).getMapAsync(ready -> map[0] = ready);
        BackendRule.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        // Only the first point's latitude and the last point's longitude are checked, each within
        // 1e-5; 9.5730 is the pickup latitude openTrip sent.
        List<LatLng> route = map[0].getPolylines().get(0).getPoints(); // the driver's way to the pickup
        assertEquals(9.5730, route.get(0).latitude, 1e-5);
        assertEquals(44.0620, route.get(route.size() - 1).longitude, 1e-5);

        drive(2);
        BackendRule.waitFor(() -> statusShown().equals(main.getString(R.string.text_driver_started)));
        // The position is posted between the driver-started status and arrival.
        driveTo(9.5650, 44.0600, map[0]);
        drive(4);
        BackendRule.waitFor(() -> statusShown().equals(main.getString(R.string.text_driver_arrvied)));
        drive(6);
        BackendRule.waitFor(() -> statusShown().equals(main.getString(R.string.text_trip_started)));
        // Once the trip has started, the cancel button becomes the SOS button.
        assertEquals(main.getString(R.string.text_sos), text(R.id.btnTripCancel));
        driveTo(9.5600, 44.0650, map[0]);
        // A positive distance shows the server counted the move posted after status 6.
        double km = trip().get("totalDistance").getAsDouble(); // from the pickup
        assertTrue(km > 0);
        assertEquals(main.getString(R.string.text_total_distance), text(R.id.tvLabelCarId));
        // Shown with two decimals in the US locale; for example, 0.8123 would read "0.81 km".
        BackendRule.waitFor(() -> text(R.id.tvCarNumber).equals(String.format(Locale.US, "%.2f km", km)));

        main.findViewById(R.id.ivEtaShare).performClick();
        BackendRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The share goes through a chooser, so the message is in the chooser intent's
        // EXTRA_INTENT. The minutes come from the estimate requested from
        // Constants.GOOGLE_BASE_URL, which sosWithoutALocationAndEtaAfterAFailedEstimate redirects
        // to make fail.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I will reach Egal International Airport, Hargeisa, Somaliland with Mahad Cali in 14 mins",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // the main window asked for the location when it opened; the user grants it
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made on the application before the result is delivered, so any permission
        // check the activity makes afterwards passes.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant started location updates, so a listener is now registered.
        assertFalse(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.55);
        here.setLongitude(44.07);
        // SOS uses the last known GPS fix. Without one it shows the GPS-off toast, as
        // sosWithoutALocationAndEtaAfterAFailedEstimate checks.
        shadowOf(main.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main.findViewById(R.id.btnTripCancel).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        // The stored alert carries a maps link built from the fix's coordinates.
        BackendRule.waitFor(() -> backend.server.data.get("trips").has("sosAlerts"));
        assertEquals("https://www.google.co.in/maps/place/9.55,44.07",
                backend.server.data.get("trips").getAsJsonArray("sosAlerts").get(0).getAsJsonObject().get("map").getAsString());
    }

    @Test
    public void promoPaymentDestinationAndCall() throws Exception {
        // isPaymentModeCard is set on the first city in the server data before the trip screen
        // opens.
        backend.server.data.get("trips").getAsJsonArray("cities").get(0).getAsJsonObject().addProperty("isPaymentModeCard", 1);
        openTrip(1);
        ((EditText) click(R.id.ivBtnPromo).findViewById(R.id.etDialogInput)).setText("HARGEISA1");
        // Confirming the code makes the server record promoId on the trip, and the button text
        // changes to the applied label.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        BackendRule.waitFor(() -> trip().has("promoId"));
        BackendRule.waitFor(() -> text(R.id.ivBtnPromo).startsWith(main.getString(R.string.text_promo_applied)));
        // Tapping the applied promo again removes it, which restores the have-a-promo label.
        click(R.id.ivBtnPromo);
        BackendRule.waitFor(() -> text(R.id.ivBtnPromo).equals(main.getString(R.string.text_have_promocode)));

        click(R.id.ivSelectPayment).findViewById(R.id.btnPaymentCard).performClick();
        // Choosing card is written to the server's trip as paymentMode 0 before the label changes.
        BackendRule.waitFor(() -> trip().get("paymentMode").getAsInt() == 0);
        BackendRule.waitFor(() -> text(R.id.tvSelectPayment).equals(main.getString(R.string.text_card)));

        ((EditText) click(R.id.tvDestinationAddress).findViewById(R.id.etAddress)).setText("Maansoor");
        // A destination typed on the trip screen is looked up, and the full address is written to
        // the server's trip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        BackendRule.waitFor(() -> trip().get("destinationAddress").getAsString().startsWith("Maansoor Hotel"));

        main.findViewById(R.id.btnCallDriver).performClick();
        // The call and chat buttons both use the driver's number with its country prefix.
        assertEquals("tel:+252634555777", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btnCallWhatsappDriver).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+252634555777&text=", shadowOf(main).getNextStartedActivity().getDataString());
        // Each tap starts one activity only; a second start from the chat button would show up
        // here.
        assertNull(shadowOf(main).getNextStartedActivity()); // WhatsApp opens once
    }

    @Test
    public void cancelWithAReasonReturnsToTheMap() throws Exception {
        openTrip(1);
        // A reason must be checked before btnIamSure cancels the trip.
        Dialog reasons = click(R.id.btnTripCancel);
        ((RadioButton) reasons.findViewById(R.id.rbReasonTwo)).setChecked(true);
        reasons.findViewById(R.id.btnIamSure).performClick();
        // After the cancel, main returns to the map fragment and the app title.
        BackendRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof MainMapFragment);
        assertEquals(main.getString(R.string.app_name), main.tvTitle.getText().toString());
        assertEquals(1, trip().get("isTripCancelled").getAsInt());
        // The server stores the text of the chosen reason, not its position.
        assertEquals(main.getString(R.string.text_cancel_reason_two), trip().get("cancelReason").getAsString());
        // the app left the trip's room on the socket
        BackendRule.waitFor(() -> backend.server.data.get("trips").has("left"));
        assertEquals(tripId, backend.server.data.get("trips").getAsJsonArray("left").get(0).getAsJsonObject().get("trip_id").getAsString());
    }

    @Test
    public void refusedPaymentChangeKeepsThePaymentType() throws Exception {
        backend.server.data.get("trips").getAsJsonArray("cities").get(0).getAsJsonObject().addProperty("isPaymentModeCard", 1);
        openTrip(1);
        assertEquals(main.getString(R.string.text_cash), text(R.id.tvSelectPayment));
        // Marking the trip cancelled directly in the server data makes the next payment change
        // fail with the error the toast shows.
        trip().addProperty("isTripCancelled", 1); // the driver cancelled meanwhile
        main.findViewById(R.id.ivBtnCard).performClick();
        BackendRule.waitFor(() -> main.getString(R.string.error_code_804).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the shown payment type stays cash.
        assertEquals(main.getString(R.string.text_cash), text(R.id.tvSelectPayment));
    }

    @Test
    public void sosWithoutALocationAndEtaAfterAFailedEstimate() throws Exception {
        openTrip(6);
        // No last known location is set in this test, so SOS stops at the GPS-off toast and posts
        // no alert.
        main.findViewById(R.id.btnTripCancel).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertEquals(main.getString(R.string.msg_gps_off), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.server.data.get("trips").has("sosAlerts"));

        String google = Constants.GOOGLE_BASE_URL;
        // The estimate's base URL points at a path the server answers with 404, so the ETA share
        // fails with a toast ending in the HTTP code. The static URL is restored before the retry
        // so that later calls in the process reach the real estimate again.
        Constants.GOOGLE_BASE_URL = backend.server.url() + "down/";
        main.findViewById(R.id.ivEtaShare).performClick();
        BackendRule.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(HTTP 404)"));
        Constants.GOOGLE_BASE_URL = google;
        main.findViewById(R.id.ivEtaShare).performClick();
        BackendRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // After the failure, the next tap still reaches the share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void tripIsShownAgainWhenTheMainWindowOpens() throws Exception {
        openTrip(1);
        // Opening bus booking from the menu and pressing back starts main again. The old main is
        // destroyed first, as the system would do.
        main.findViewById(R.id.tvMenuBookBus).performClick();
        home_booking booking = Robolectric.buildActivity(home_booking.class, shadowOf(main).getNextStartedActivity()).setup().get();
        booking.onBackPressed();
        controller.pause().stop().destroy();
        // Stored in the field so that closeTrip destroys this new activity.
        controller = Robolectric.buildActivity(MainDrawerActivity.class, shadowOf(booking).getNextStartedActivity()).setup();
        main = controller.get();
        BackendRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof TripFragment);
        // The title shows the trip number again, so the trip was reloaded rather than the map
        // shown.
        BackendRule.waitFor(() -> main.tvTitle.getText().toString().equals(main.getString(R.string.text_trip_number) + trip().get("uniqueId").getAsString()));
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A rotation recreates the activity, and the trip fragment must still fill the frame
        // afterwards.
        controller.configurationChange(landscape);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof TripFragment);
    }

    @Test
    public void cancelWithoutAReasonIsRefused() throws Exception {
        openTrip(1);
        click(R.id.btnTripCancel).findViewById(R.id.btnIamSure).performClick();
        // Without a reason, the dialog refuses with a toast, and the server's trip stays
        // uncancelled.
        assertEquals(main.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(0, trip().get("isTripCancelled").getAsInt());
    }

    @Test
    public void sosWithoutEmergencyContacts() throws Exception {
        // Removes the first of the server's emergency contacts, so SOS finds no contact for this
        // user, as the toast below expects.
        backend.server.data.get("trips").getAsJsonArray("emergencyContacts").remove(0);
        openTrip(6);
        assertEquals(main.getString(R.string.text_sos), text(R.id.btnTripCancel));
        main.findViewById(R.id.btnTripCancel).performClick();
        BackendRule.waitFor(() -> main.getString(R.string.text_no_emergency_contact).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unreadDriverMessageShowsTheBadge() throws Exception {
        openTrip(1);
        View badge = main.findViewById(R.id.ivHaveMessage);
        assertEquals(View.GONE, badge.getVisibility());
        // Messages for a trip live under the trip id in the Firebase database. A new one written
        // there reaches the screen's listener and shows the unread badge.
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child(tripId);
        String key = chat.push().getKey();
        chat.child(key).setValue(new Message(key, "I am outside", "2026-12-10T15:55:04.000Z", 11, false));
        BackendRule.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void completedTripShowsItsInvoice() throws Exception {
        openTrip(6);
        drive(9);
        // The invoice layout exists only after the completion status is pushed, so the wait checks
        // that the view is present before casting and counting its rows.
        BackendRule.waitFor(() -> main.findViewById(R.id.llInvoiceLines) != null
                && ((LinearLayout) main.findViewById(R.id.llInvoiceLines)).getChildCount() > 0);
        LinearLayout lines = main.findViewById(R.id.llInvoiceLines);
        JsonObject trip = trip();
        // Expected rows in order: base price, distance cost, time cost, then the total under the
        // cash label. Each is "SHL" with two decimals in the US locale; a total of 5.5 would read
        // "SHL 5.50".
        String[][] expected = {
                {main.getString(R.string.text_base_price), "SHL 2.00"},
                {main.getString(R.string.text_distance_cost), String.format(Locale.US, "SHL %.2f", trip.get("distanceCost").getAsDouble())},
                {main.getString(R.string.text_time_cost), String.format(Locale.US, "SHL %.2f", trip.get("timeCost").getAsDouble())},
                {main.getString(R.string.text_cash), String.format(Locale.US, "SHL %.2f", trip.get("total").getAsDouble())}};
        assertEquals(expected.length, lines.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], ((TextView) lines.getChildAt(i).findViewById(R.id.tvInvoiceTitle)).getText().toString());
            assertEquals(expected[i][1], ((TextView) lines.getChildAt(i).findViewById(R.id.tvInvoicePrice)).getText().toString());
        }
        // A total above the 2.00 base price shows that distance and time added cost.
        assertTrue(trip.get("total").getAsDouble() > 2);
        assertEquals(expected[3][1], text(R.id.tvInvoiceTotal));

        // Done closes the invoice and returns to the map fragment and the app title.
        main.findViewById(R.id.btnInvoiceDone).performClick();
        BackendRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof MainMapFragment);
        assertEquals(main.getString(R.string.app_name), main.tvTitle.getText().toString());
    }
}
