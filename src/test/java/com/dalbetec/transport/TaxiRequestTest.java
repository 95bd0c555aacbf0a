/*
 * Tests the taxi flow under Robolectric. Pickup and destination are chosen in
 * DestinationSelectionActivity through the address picker dialog, then the main drawer activity
 * requests the trip; the home address is also saved and deleted. The AddressUtils singleton
 * carries the chosen addresses between screens and outlives each test, so setUp clears it first.
 * Results are checked in toasts and in the server data that BackendRule exposes. Short typed texts
 * come back stored as full place addresses.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetec.transport.models.singleton.AddressUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.trip.TripFragment;
import okhttp3.OkHttpClient;
import utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class TaxiRequestTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** AddressUtils lives as long as the process: start each test without earlier choices. */
    @Before
    public void setUp() {
        // Pickup is cleared by setting nulls, destination and home by their clear methods. The
        // tests poll getPickupLatLng for non-null, so a value left over from an earlier test would
        // end that wait at once.
        AddressUtils addresses = AddressUtils.getInstance();
        addresses.setPickupAddress(null);
        addresses.setPickupLatLng(null);
        addresses.clearDestination();
        addresses.clearHomeAddress();
    }

    /** Types an address into the address picker that is open and confirms it. */
    private static void pickAddress(String typed) {
        // Reads the latest dialog, so it must be called right after the click that opened the
        // picker. A dialog without etAddress makes this throw.
        EditText address = ShadowDialog.getLatestDialog().findViewById(R.id.etAddress);
        address.setText(typed);
        // Confirming starts the address lookup, which completes later, so callers wait afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
    }

    @Test
    public void pickupAndDestinationCreateTheTrip() throws Exception {
        backend.login("634000001", "123456");
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        MainDrawerActivity main = controller.get();
        // The where-to tap starts the destination chooser. The recorded intent is used to build
        // the chooser and later to return its result to main.
        main.findViewById(R.id.tvWhereTo).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        DestinationSelectionActivity destination = Robolectric.buildActivity(DestinationSelectionActivity.class, choose).setup().get();

        // The focused field decides whether llSetLocation sets the pickup or the destination, so
        // focus is moved before each click.
        destination.findViewById(R.id.acPickupLocation).requestFocus();
        destination.findViewById(R.id.llSetLocation).performClick();
        pickAddress("Jigjiga Yar");
        // Waits until the typed pickup has coordinates before the destination is chosen.
        BackendRule.waitFor(() -> AddressUtils.getInstance().getPickupLatLng() != null);
        destination.findViewById(R.id.acDestinationLocation).requestFocus();
        destination.findViewById(R.id.llSetLocation).performClick();
        pickAddress("airport");
        // Once both ends are set, the chooser finishes by itself with result code 1.
        BackendRule.waitFor(destination::isFinishing);
        assertEquals(1, shadowOf(destination).getResultCode());

        // Robolectric does not pass results between separately built activities, so the result is
        // handed to main with the original intent.
        shadowOf(main).receiveResult(choose, 1, null);
        // The vehicle types appear only after main has fetched them. Requesting then creates the
        // trip, and main swaps in TripFragment.
        BackendRule.waitFor(() -> main.findViewById(R.id.llVehicleTypes).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnRequestTrip).performClick();
        BackendRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contain_frame) instanceof TripFragment);

        JsonObject trip = null;
        // The trip id the app saved in AppPreferences picks the new trip among the server's trips.
        // If none matches, trip stays null and the next assert throws.
        for (JsonElement element : backend.server.data.get("trips").getAsJsonArray("trips")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(AppPreferences.getInstance(main).getTripId())) {
                trip = element.getAsJsonObject();
            }
        }
        // The typed texts were stored as full addresses.
        assertEquals("Jigjiga Yar, Hargeisa, Somaliland", trip.get("sourceAddress").getAsString());
        assertEquals("Egal International Airport, Hargeisa, Somaliland", trip.get("destinationAddress").getAsString());
        assertEquals("u1", trip.get("userId").getAsString());
        // the trip screen stops hearing the trip's pushes, which later tests send
        controller.pause().stop().destroy();
    }

    @Test
    public void destinationLaterNeedsAPickup() {
        // With no login and no pickup, choosing the destination later is refused with a toast, and
        // the screen stays open.
        DestinationSelectionActivity destination = Robolectric.buildActivity(DestinationSelectionActivity.class).setup().get();
        destination.findViewById(R.id.llDestinationLater).performClick();
        assertEquals(destination.getString(R.string.msg_plz_select_pic_up_add), ShadowToast.getTextOfLatestToast());
        assertFalse(destination.isFinishing());
    }

    @Test
    public void homeAddressIsSavedThenDeleted() throws Exception {
        backend.login("634000001", "123456");
        DestinationSelectionActivity destination = Robolectric.buildActivity(DestinationSelectionActivity.class).setup().get();
        // Held before the click so the waits can watch its visibility change.
        View deleteHome = destination.findViewById(R.id.tvDeleteHome);
        destination.findViewById(R.id.llHome).performClick();
        pickAddress("Maansoor");
        // The delete control appears only once the home address is saved.
        BackendRule.waitFor(() -> deleteHome.getVisibility() == View.VISIBLE);
        JsonObject user = backend.server.data.get("accounts").getAsJsonArray("users").get(0).getAsJsonObject();
        // The screen shows the short place name, while the server stores the full address.
        assertEquals("Maansoor Hotel", ((TextView) destination.findViewById(R.id.tvHomeAddress)).getText().toString());
        assertEquals("Maansoor Hotel, Hargeisa, Somaliland", user.get("homeAddress").getAsString());

        deleteHome.performClick();
        BackendRule.waitFor(() -> deleteHome.getVisibility() == View.GONE);
        // Deleting stores an empty string rather than removing the field, and the label goes back
        // to its add-home text.
        assertEquals("", user.get("homeAddress").getAsString());
        assertEquals(destination.getString(R.string.text_add_home), ((TextView) destination.findViewById(R.id.tvHomeAddress)).getText().toString());
    }

    @Test
    public void clearedPickupIsNotKept() {
        DestinationSelectionActivity destination = Robolectric.buildActivity(DestinationSelectionActivity.class).setup().get();
        destination.findViewById(R.id.acPickupLocation).requestFocus();
        destination.findViewById(R.id.llSetLocation).performClick();
        pickAddress("Jigjiga Yar");
        BackendRule.waitFor(() -> AddressUtils.getInstance().getPickupLatLng() != null);
        // Clearing the pickup text must also drop its coordinates. Otherwise setting the
        // destination would complete the choice and finish the screen.
        destination.findViewById(R.id.ivClearPickUpTextMap).performClick();
        destination.findViewById(R.id.acDestinationLocation).requestFocus();
        destination.findViewById(R.id.llSetLocation).performClick();
        pickAddress("airport");
        // The destination does get coordinates, yet the screen asks for a pickup instead of
        // finishing.
        BackendRule.waitFor(() -> AddressUtils.getInstance().getDestinationLatLng() != null);
        assertEquals(destination.getString(R.string.msg_plz_select_pic_up_add), ShadowToast.getTextOfLatestToast());
        assertFalse(destination.isFinishing());
    }

    @Test
    public void vehicleTypesAnsweredAfterTheMapClosed() throws Exception {
        backend.login("634000001", "123456");
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        MainDrawerActivity main = controller.get();
        // The call factory of the shared API client. Its dispatcher counts calls in flight, which
        // lets the test wait until main's startup requests are done.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        BackendRule.waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        // Takes the recorded permission request off the queue, so the next getNextStartedActivity
        // returns the chooser.
        shadowOf(main).getNextStartedActivity(); // the location permission's request
        // The pickup goes straight into AddressUtils, so the chooser does not have to be driven.
        AddressUtils.getInstance().setPickupAddress("Jigjiga Yar, Hargeisa, Somaliland");
        AddressUtils.getInstance().setPickupLatLng(new LatLng(9.5730, 44.0560));
        main.findViewById(R.id.tvWhereTo).performClick();
        // Feeding result 1 back makes main ask for the vehicle types and show a progress dialog.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); // the types are asked for
        // the user leaves before they come
        controller.pause().stop().destroy();
        // Waiting for the dispatcher to empty and then idling the main looper delivers the
        // vehicle-types answer after the activity is destroyed. The test passes if handling it
        // there throws nothing.
        BackendRule.waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
