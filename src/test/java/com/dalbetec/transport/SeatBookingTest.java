/*
 * Drives the bus seat screen under Robolectric against the server that BackendRule runs. Each test
 * logs in, puts the from and to cities into AppPreferences, and opens SeatsActivity with intent
 * extras copied from the first route in the server's data. Seats are found by the number they show
 * in the grid. The tests then click seats and the book button and check the toast, the payment
 * dialog, the activity started next and the bookings array the server keeps. The package-visible
 * static helpers need only a BackendRule, so they work without an instance of this class.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.AppPreferences;

/** Choose seats of a route and book them without payment. */
@RunWith(RobolectricTestRunner.class)
public class SeatBookingTest {
    /**
     * The field initializer runs for each test instance, so every test gets its own BackendRule.
     * The asserts read its server's data to see what the app sent.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Logged in, with the search Hargeisa -> Berbera made (Berbera: the transit price applies). */
    @Before
    public void logIn() throws Exception {
        // Logs in before any activity is built, so the payment dialog can prefill this account's
        // name, as the first test checks.
        backend.login("634000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted, the seat screen starts no permission request on open.
        // Otherwise the first activity recorded after booking would be that request, not the
        // success screen; refusedSmsPermissionIsNotAskedAgain denies RECEIVE_SMS to get that
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        // The success screen shows these two cities joined as "Hargeisa - Berbera".
        AppPreferences.getInstance(app).setFromCity("Hargeisa");
        AppPreferences.getInstance(app).setToCity("Berbera");
    }

    /** Opens the seats of the stand-in's route r1 with the extras its row in the bus list puts. */
    static SeatsActivity openSeats(BackendRule backend) {
        // setup() runs the screen through create, start and resume. The grid fills only after its
        // data arrives, so this polls until it has child views; otherwise seat() would find
        // nothing.
        SeatsActivity activity = Robolectric.buildActivity(SeatsActivity.class, seatsIntent(backend)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rcvSeat);
        BackendRule.waitFor(() -> grid.getChildCount() > 0);
        return activity;
    }

    private static Intent seatsIntent(BackendRule backend) {
        // Copies from the first route in the server's data, so the screen shows the same route the
        // server later books against.
        JsonObject route = backend.server.data.get("buses").getAsJsonArray("routes").get(0).getAsJsonObject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeatsActivity.class);
        // Each pair maps an intent extra key to the route's JSON field name; some differ in case,
        // e.g. departuretime and departureTime. Every value goes in as a String through
        // getAsString, numbers such as price included.
        String[][] extras = {{"route_id", "id"}, {"price", "price"}, {"transitPrice", "transitPrice"}, {"busName", "busName"},
                {"departure", "departure"}, {"arrival", "arrival"}, {"departuretime", "departureTime"},
                {"arrivaltime", "arrivalTime"}, {"route_date", "routeDate"}, {"busSeats", "busSeats"}};
        // JsonObject.get returns null for an absent field, so a route missing any listed field
        // makes this line throw a NullPointerException.
        for (String[] extra : extras) intent.putExtra(extra[0], route.get(extra[1]).getAsString());
        return intent;
    }

    /**
     * Scans only the grid's attached child views. A seat outside the laid-out rows, or a number
     * the route does not have, ends in an AssertionError.
     */
    static TextView seat(SeatsActivity activity, String number) {
        RecyclerView grid = activity.findViewById(R.id.rcvSeat);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView seat = grid.getChildAt(i).findViewById(R.id.tvSeat);
            if (seat.getText().toString().equals(number)) return seat;
        }
        throw new AssertionError("no seat " + number);
    }

    /**
     * Casts the found view to TextView; an id missing from the layout gives a
     * NullPointerException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the live array from the server's data, so reading it after the app acts shows what
     * was stored.
     */
    static JsonArray bookings(BackendRule backend) {
        return backend.server.data.get("buses").getAsJsonArray("bookings");
    }

    @Test
    public void chooseSeatsAndBookWithoutPayment() {
        SeatsActivity seats = openSeats(backend);
        // Seat 2 starts disabled. The later click on it checks that a disabled seat is not added
        // to the selection.
        assertFalse(seat(seats, "2").isEnabled());
        seat(seats, "4").performClick();
        seat(seats, "5").performClick();
        seat(seats, "2").performClick();
        // The selection reads as the chosen seats joined by commas with no spaces, and the total
        // covers both seats.
        assertEquals("4,5", text(seats, R.id.tvSeatNoMain));
        assertEquals("190000", text(seats, R.id.tvTotal));

        // With seats chosen, booking opens the payment dialog. Closing it with btnClose books
        // without paying.
        seats.findViewById(R.id.btnBook).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("Ayaan Warsame", ((EditText) payment.findViewById(R.id.etFullName)).getText().toString());
        payment.findViewById(R.id.btnClose).performClick();
        // The booking finishes asynchronously, so this waits until an activity start is recorded.
        // peek leaves it queued for getNextStartedActivity below.
        BackendRule.waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
        SuccessBookingActivity success = Robolectric.buildActivity(SuccessBookingActivity.class,
                shadowOf(seats).getNextStartedActivity()).setup().get();
        // Index 1 is taken because the server's bookings already hold one entry before the test;
        // phoneNotOfNineDigitsIsRefused checks that the count stays at 1.
        JsonObject stored = bookings(backend).get(1).getAsJsonObject();
        assertEquals("634000001", stored.get("passengerPhoneNumber").getAsString());
        // The ticket number shown is the id the server gave the stored booking.
        assertEquals("Ticket No: " + stored.get("id").getAsString(), text(success, R.id.tvBookingId));
        assertEquals("Hargeisa - Berbera", text(success, R.id.tvfromTo));
        assertEquals("Seats: 4,5", text(success, R.id.tvSeatNo));
        assertEquals("SHL 190000", text(success, R.id.tvTotalFare));
        success.findViewById(R.id.btnHome).performClick();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());

        // A second seat screen for the same route reloads from the server. Seats 4 and 5 now
        // disabled show the booking was kept.
        SeatsActivity nextCustomer = openSeats(backend);
        assertFalse(seat(nextCustomer, "4").isEnabled());
        assertFalse(seat(nextCustomer, "5").isEnabled());
    }

    @Test
    public void bookWithoutSeatAsksForOne() {
        SeatsActivity seats = openSeats(backend);
        seats.findViewById(R.id.btnBook).performClick();
        // Without a seat, only a toast appears. The latest dialog shown lacks the payment dialog's
        // contact field, so the payment dialog never opened.
        assertEquals(seats.getString(R.string.msg_please_select_seat), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.etContactNumber));
    }

    @Test
    public void phoneNotOfNineDigitsIsRefused() {
        SeatsActivity seats = openSeats(backend);
        seat(seats, "4").performClick();
        seats.findViewById(R.id.btnBook).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        ((EditText) payment.findViewById(R.id.etContactNumber)).setText("63400001");
        // Eight digits were typed. The dialog refuses them with a toast, starts no activity, and
        // the server keeps its single booking.
        payment.findViewById(R.id.btnClose).performClick();
        assertEquals(seats.getString(R.string.msg_enter_email_or_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(seats).getNextStartedActivity());
        assertEquals(1, bookings(backend).size());
    }

    @Test
    public void refusedSmsPermissionIsNotAskedAgain() {
        // Denying RECEIVE_SMS, granted in logIn, makes the seat screen start a permission request
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECEIVE_SMS);
        ActivityController<SeatsActivity> controller = Robolectric.buildActivity(SeatsActivity.class, seatsIntent(backend)).setup();
        SeatsActivity seats = controller.get();
        assertNotNull(shadowOf(seats).getNextStartedActivity()); // the permission's request
        // Feeds back request code 1 with a denial for the array the screen asked with (its
        // smsPermissions field).
        seats.onRequestPermissionsResult(1, seats.smsPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Pause and resume run the screen's resume path again; after the denial it must start no
        // second request.
        controller.pause().resume(); // the request's window has closed
        assertNull(shadowOf(seats).getNextStartedActivity());
    }
}
