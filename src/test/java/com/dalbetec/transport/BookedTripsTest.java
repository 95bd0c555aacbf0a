package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookedTripsTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private BookingActivity activity;

    /** Opens the user's booked trips once the stand-in's list is shown. */
    private RecyclerView openBookedTrips() throws Exception {
        backend.login("634000001", "123456");
        activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvBooking);
        // Waiting until the child count equals the item count lets tap reach any position through
        // getChildAt.
        BackendRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** A finger tap on the list's item. */
    private static void tap(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        // The tap lands on the item's centre, in the list's own coordinates.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up pair, 50 ms apart, goes through the list's touch handling instead of
        // performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelsABookedTripWithAReason() throws Exception {
        RecyclerView list = openBookedTrips();
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rbReasonTwo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnIamSure).performClick();
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1);

        JsonObject cancelled = backend.server.data.get("trips").getAsJsonArray("trips").get(0).getAsJsonObject();
        assertEquals(1, cancelled.get("isTripCancelled").getAsInt());
        assertEquals(activity.getString(R.string.text_cancel_reason_two), cancelled.get("cancelReason").getAsString());
    }

    @Test
    public void noReasonIsRefused() throws Exception {
        RecyclerView list = openBookedTrips();
        tap(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnIamSure).performClick();
        assertEquals(activity.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.data.get("trips").getAsJsonArray("trips").get(1).getAsJsonObject().get("isTripCancelled").getAsInt());
    }
}
