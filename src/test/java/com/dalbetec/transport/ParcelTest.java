/*
 * Tests the parcel screens against the backend rule's parcel data. send fills the receiver fields
 * and confirms the send dialog, stored reads the rule's parcel lists, and sentParcel builds a
 * stored parcel record. The tests pick a city and an area and check the parcel the server stores,
 * and refuse an eight-digit receiver phone without sending anything. They also check that the
 * tracking screen lists only parcels whose sender phone is the logged-in user's, and that the
 * receiver phone is stored with its leading zero.
 */
package com.dalbetec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.AppPreferences;

/**
 * Send a parcel from Parcel_Activity, and track the parcels sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private JsonArray stored(String list) {
        // Reads one list from the server's parcel data. The tests add to it and read back what the
        // screens sent.
        return backend.server.data.get("parcels").getAsJsonArray(list);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Fills the receiver and confirms the send dialog. */
    private static void send(Parcel_Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.etReceiverFirstName)).setText("Hodan Ali");
        ((EditText) activity.findViewById(R.id.etReceiverPhoneNo)).setText(phone);
        ((EditText) activity.findViewById(R.id.note)).setText("Two boxes of books");
        activity.findViewById(R.id.btnSendParcel).performClick();
        // The send button only opens a confirm dialog, and the parcel goes out on its positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
    }

    @Test
    public void sendParcelToAnAreaOfBerbera() throws Exception {
        backend.login("634000001", "123456");
        Parcel_Activity activity = Robolectric.buildActivity(Parcel_Activity.class).setup().get();
        assertEquals("Ayaan Warsame", ((TextView) activity.findViewById(R.id.tvSenderName)).getText().toString());
        RecyclerView cities = activity.findViewById(R.id.rcvCityList);
        // Row 1 of the city list is picked, and the stored parcel is later checked for Berbera.
        cities.findViewHolderForAdapterPosition(1).itemView.performClick();
        final RecyclerView areas = activity.findViewById(R.id.rcvAreasList);
        // The areas load in the background, and the looper is then idled so the rows are bound
        // before they are read.
        BackendRule.waitFor(() -> areas.getAdapter().getItemCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, areas.getAdapter().getItemCount());
        assertEquals("Port", text(areas, 1, R.id.tvAreaName));
        // The price is shown as the number followed by the currency code, as in 35000 SHL.
        assertEquals("35000 SHL", text(areas, 1, R.id.tvAreaPrice));
        areas.findViewHolderForAdapterPosition(1).itemView.performClick();

        send(activity, "634567890");
        // Waiting for one stored alert marks the send as done before the stored parcel is read.
        BackendRule.waitFor(() -> stored("alerts").size() == 1);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_succesfully_send_parcel),
                ((TextView) success.findViewById(R.id.tvDailogTitle)).getText().toString());
        JsonObject parcel = stored("sent").get(0).getAsJsonObject();
        assertEquals("634000001", parcel.get("senderPhoneNumber").getAsString());
        assertEquals("Berbera", parcel.get("receiverCity").getAsString());
        assertEquals("Port", parcel.get("receiverArea").getAsString());
        assertEquals(634567890, parcel.get("receiverPhoneNumber").getAsInt());
        assertEquals("Pending", parcel.get("status").getAsString());
    }

    @Test
    public void phoneOfEightDigitsIsRefused() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // City and area come from the preferences instead of the lists, so the screen can send
        // without a pick.
        preferences.setReceiverCity("Berbera");
        preferences.setReceiverArea("Port");
        Parcel_Activity activity = Robolectric.buildActivity(Parcel_Activity.class).setup().get();

        send(activity, "63456789");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The expected text comes from the screen's own helper, called with 9 and 9.
        assertEquals(activity.getPhoneLengthErrorMessage(9, 9), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server's sent list after the refusal.
        assertEquals(0, stored("sent").size());
    }

    @Test
    public void trackParcelListsTheParcelsSentFromTheUsersPhone() throws Exception {
        backend.login("634000001", "123456");
        // Two parcels are stored, one from this user's phone and one from another, so the list's
        // filter can be seen.
        stored("sent").add(sentParcel("634000001", "Hodan Ali", "In transit"));
        stored("sent").add(sentParcel("634999999", "Someone Else", "Pending"));
        Parcel_Activity parcelActivity = Robolectric.buildActivity(Parcel_Activity.class).setup().get();
        // The toolbar action opens the tracking screen.
        parcelActivity.findViewById(R.id.tvToolbarAction).performClick();
        Intent intent = shadowOf(parcelActivity).getNextStartedActivity();
        GetParcelActivity activity = Robolectric.buildActivity(GetParcelActivity.class, intent).setup().get();
        final RecyclerView parcels = activity.findViewById(R.id.rcvParcelList);
        BackendRule.waitFor(() -> parcels.getAdapter().getItemCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the parcel with the user's sender phone is listed.
        assertEquals(1, parcels.getAdapter().getItemCount());
        assertEquals("Hodan Ali", text(parcels, 0, R.id.tvParcelReceiver));
        // The place joins the city and the area with a comma and a space.
        assertEquals("Berbera, Port", text(parcels, 0, R.id.tvParcelPlace));
        assertEquals("In transit", text(parcels, 0, R.id.tvParcelStatus));
    }

    /** A parcel as Parcel_Activity sends it (the fields that matter here). */
    private static JsonObject sentParcel(String senderPhone, String receiver, String status) {
        JsonObject parcel = new JsonObject();
        parcel.addProperty("senderPhoneNumber", senderPhone);
        parcel.addProperty("receiverName", receiver);
        parcel.addProperty("receiverCity", "Berbera");
        parcel.addProperty("receiverArea", "Port");
        parcel.addProperty("status", status);
        return parcel;
    }

    @Test
    public void receiverPhoneIsSentAsTyped() throws Exception {
        backend.login("634000001", "123456");
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setReceiverCity("Berbera");
        preferences.setReceiverArea("Port");
        Parcel_Activity activity = Robolectric.buildActivity(Parcel_Activity.class).setup().get();
        send(activity, "063456789");
        BackendRule.waitFor(() -> stored("sent").size() == 1);
        // The value is read back as a string, so the leading zero is checked as well.
        assertEquals("063456789", stored("sent").get(0).getAsJsonObject().get("receiverPhoneNumber").getAsString());
    }
}
