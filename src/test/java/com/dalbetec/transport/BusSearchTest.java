package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.components.AppUpdateDialog;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import utils.AppPreferences;
import utils.Constants;

/**
 * Search buses from home_booking.
 */
@RunWith(RobolectricTestRunner.class)
public class BusSearchTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Picks the city in CityListActivity, which returns to a new home_booking. */
    private home_booking pickCity(home_booking home, int element, String key, int position) {
        // Each call returns a newly built screen, so the caller must carry on with the returned
        // activity.
        home.findViewById(element).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The key tells the city list which side is being chosen; the tests pass "0" for the from
        // city and "1" for the to city.
        assertEquals(key, intent.getStringExtra("cityKey"));
        CityListActivity cityList = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
        RecyclerView cities = cityList.findViewById(R.id.rcvCityList);
        cities.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(home_booking.class, shadowOf(cityList).getNextStartedActivity()).setup().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        // The row must be bound and laid out, or findViewHolderForAdapterPosition returns null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheRoutesOfThePairAndDate() {
        home_booking home = Robolectric.buildActivity(home_booking.class).setup().get();
        home = pickCity(home, R.id.fromElement, "0", 0);
        home = pickCity(home, R.id.toElement, "1", 1);
        assertEquals("To  : Berbera", ((TextView) home.findViewById(R.id.to_city)).getText().toString());
        // the date picker's answer: tomorrow
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Calls the date listener directly with a zero-based month, as DatePickerDialog gives it;
        // for example, 5 March passes month 2.
        home.onDateSet(null, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        home.findViewById(R.id.btnSearch).performClick();

        Intent search = shadowOf(home).getNextStartedActivity();
        // The search sends the weekday as an English name, so the expected value uses Locale.US
        // whatever the device locale.
        assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), search.getStringExtra("dayName"));
        BustListActivity busList = Robolectric.buildActivity(BustListActivity.class, search).setup().get();
        final RecyclerView routes = busList.findViewById(R.id.rcvBusList);
        // Waits for the routes to arrive, then idles once more so the rows are bound before their
        // texts are read.
        BackendRule.waitFor(() -> routes.getAdapter().getItemCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, routes.getAdapter().getItemCount());
        assertEquals("Coastline", text(routes, 0, R.id.tvRouteBusName));
        assertEquals("07:00 - 10:00", text(routes, 0, R.id.tvRouteTime));
        assertEquals("Price: 80000 SHL · Transit: 90000 SHL", text(routes, 1, R.id.tvRoutePrice));

        routes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent seats = shadowOf(busList).getNextStartedActivity();
        assertEquals(SeatsActivity.class.getName(), seats.getComponent().getClassName());
        // All extras travel as strings, including the seat count and the date in ISO form.
        assertEquals("r2", seats.getStringExtra("route_id"));
        assertEquals("16", seats.getStringExtra("busSeats"));
        assertEquals("14:00", seats.getStringExtra("departuretime"));
        assertEquals(tomorrow.toString(), seats.getStringExtra("route_date"));
    }

    @Test
    public void searchWithoutToCityShowsTheError() {
        // Only the from city is stored; it is read back when the screen opens, so the screen has a
        // source but no destination.
        AppPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFromCity("Hargeisa");
        home_booking home = Robolectric.buildActivity(home_booking.class).setup().get();
        // Tomorrow's button gives a valid date, leaving the destination as the only missing field.
        home.findViewById(R.id.btnTommorrow).performClick();
        home.findViewById(R.id.btnSearch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Nothing is started; instead the destination field turns red and a snackbar shows the
        // message.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getColor(R.color.color_app_red), ((ColorDrawable) home.findViewById(R.id.toElement).getBackground()).getColor());
        TextView snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.msg_please_enter_valid_tocity), snackbar.getText().toString());
    }

    @Test
    public void smsAndCallPermissionsAskedOnceWhileEitherIsMissing() {
        home_booking home = Robolectric.buildActivity(home_booking.class).setup().get();
        // On first launch with neither permission, the dialog's positive button requests both, and
        // the request shows up as a started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdatePositive).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity()); // the permissions' request
        // Denying both starts nothing further on this screen, so the request is made only once.
        home.onRequestPermissionsResult(1, home.permissionList, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());

        // With only the SMS permission granted, the other is still missing, so a new screen shows
        // the dialog again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Robolectric.buildActivity(home_booking.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedSearchStopsTheLoadingPlaceholder() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BustListActivity.class)
                .putExtra("fromCity", "Hargeisa").putExtra("toCity", "Berbera").putExtra("date", LocalDate.now().toString());
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so the second round gets a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the server's error answer, then no server at all
        for (String url : new String[]{backend.server.url() + "down/", "http://127.0.0.1:" + closedPort + "/"}) {
            // Changed after the rule set it, so the activity built next sends its search to this
            // address.
            Constants.BASE_URL = url;
            BustListActivity busList = Robolectric.buildActivity(BustListActivity.class, search).setup().get();
            ShimmerFrameLayout shimmer = busList.findViewById(R.id.shimmerFrameLayout);
            // In both rounds the placeholder must end up GONE and no longer shimmering.
            BackendRule.waitFor(() -> shimmer.getVisibility() == View.GONE);
            assertFalse(shimmer.isShimmerStarted());
        }
    }
}
