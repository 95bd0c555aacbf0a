package com.dalbetec.transport;

import static com.dalbetec.transport.SeatBookingTest.bookings;
import static com.dalbetec.transport.SeatBookingTest.seat;
import static com.dalbetec.transport.SeatBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;

/** Pay the booking by USSD; the payment SMS books it. */
@RunWith(RobolectricTestRunner.class)
public class UssdPaymentTest {
    /** A ZAAD payment SMS as the receiver reads it: merchant name, reference and merchant number at fixed places. */
    private static final String SAHAL_SMS = "(-ZAAD SHILLING-) Waxad u dirtay SAHAL BUS TRANSPORT AGENCY, Tix: 4827163950, "
            + "Tar: 05/01/2027 10:15, 435966 Haraaga: 5000";

    /**
     * Each test starts from the backend's seeded data: one booking before any payment.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Logged in, with the server's settings (payment enabled) applied as the app applies them. */
    @Before
    public void logIn() throws Exception {
        backend.login("634000001", "123456");
        // Granted up front so the payment screen dials at once and the SMS receiver gets messages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        // The settings are fetched and applied as the app does, which enables USSD payment.
        ResponseHandler.getInstance().applySettings(ApiClient.getClient().create(ApiService.class)
                .getSettingDetails(ApiClient.makeJSONRequestBody(new JSONObject())).execute().body());
    }

    @Test
    public void payByUssdAndBookWithTheSmsReference() {
        SeatsActivity seats = SeatBookingTest.openSeats(backend);
        seat(seats, "4").performClick();
        seat(seats, "5").performClick();
        seats.findViewById(R.id.btnBook).performClick();
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.tvdailogBody);
        assertEquals(seats.getString(R.string.msg_available_payments_update), body.getText().toString());
        // Closing the payment notice opens the payment check screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        BackendRule.waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
        CheckPaymentActivity check = Robolectric.buildActivity(CheckPaymentActivity.class,
                shadowOf(seats).getNextStartedActivity()).setup().get();
        // The phone-state permission is granted, so the USSD call is started while the screen is
        // built.
        Intent call = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The merchant number from the SMS comes first, then the amount (95000 gives
        // "*223*435966*95000#" below).
        assertEquals("*223*435966*170000#", call.getData().getSchemeSpecificPart());

        deliverSms(SAHAL_SMS);
        BackendRule.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        SuccessBookingActivity success = Robolectric.buildActivity(SuccessBookingActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        // Index 1 is the booking this payment made, after the seeded one.
        JsonObject stored = bookings(backend).get(1).getAsJsonObject();
        assertEquals(2, bookings(backend).size());
        // The SMS's "Tix" reference is stored as the booking's request_id.
        assertEquals("4827163950", stored.get("request_id").getAsString());
        assertFalse(stored.get("paymentPending").getAsBoolean());
        assertEquals("Ticket No: " + stored.get("id").getAsString(), text(success, R.id.tvBookingId));
        assertEquals("Seats: 4,5", text(success, R.id.tvSeatNo));
    }

    /**
     * The amount and the other details travel as string extras.
     */
    private static Intent checkPayment() {
        return new Intent(RuntimeEnvironment.getApplication(), CheckPaymentActivity.class)
                .putExtra("totalAmount", "95000").putExtra("departureDate", "2027-01-05").putExtra("seatNo", "6")
                .putExtra("routeId", "r1").putExtra("passengerPhoneNumber", "634000001");
    }

    @Test
    public void smsNotOfAPaymentToSahalBooksNothing() {
        CheckPaymentActivity check = Robolectric.buildActivity(CheckPaymentActivity.class, checkPayment()).setup().get();
        // The USSD call started on creation is discarded, so a started activity below would mean a
        // booking.
        shadowOf(check).getNextStartedActivity();
        // Another merchant's name: nothing must be booked.
        deliverSms(SAHAL_SMS.replace("SAHAL", "HODAN"));
        // a payment to another merchant whose name holds SAHAL
        deliverSms(SAHAL_SMS.replace("435966", "771204"));
        // Runs the queued broadcasts before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals(1, bookings(backend).size());
    }

    @Test
    public void paymentIsDialledOnceThePhoneStatePermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CheckPaymentActivity check = Robolectric.buildActivity(CheckPaymentActivity.class, checkPayment()).setup().get();
        // With the permission denied, the screen asks for it with code 1003 and dials nothing yet.
        assertEquals(1003, shadowOf(check).getLastRequestedPermission().requestCode);
        shadowOf(check).getNextStartedActivity(); // the permission's request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not call back on its own, so the result is delivered by hand.
        check.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*223*435966*95000#", call.getData().getSchemeSpecificPart());
    }

    /** Delivers the SMS as Android does: SMS_RECEIVED with its SMS-DELIVER PDUs in "pdus". */
    private static void deliverSms(String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{smsDeliverPdu(text)});
        // Marks the PDUs as 3GPP, matching the ones built below.
        sms.putExtra("format", "3gpp");
        // Robolectric queues the broadcast on the main looper; callers wait or idle before
        // checking.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    /** 3GPP TS 23.040 SMS-DELIVER from the number 192, its text packed in the GSM 7-bit alphabet. */
    private static byte[] smsDeliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC; SMS-DELIVER; sender "192"; PID; DCS 7-bit; time stamp 27-01-05 10:15:00; length in septets
        int[] header = {0x00, 0x04, 0x03, 0x81, 0x91, 0xF2, 0x00, 0x00, 0x72, 0x10, 0x50, 0x01, 0x51, 0x00, 0x00, text.length()};
        for (int octet : header) pdu.write(octet);
        // Seven bits per character, rounded up to whole octets: 3 characters take (21 + 7) / 8 = 3
        // octets.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Each character's code is used as its septet, so only characters whose GSM code
            // equals their char value come through unchanged.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // At a bit offset of 0 or 1 the seven bits fit in one octet; from 2 on, the high bits
            // spill into the next octet.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }
}
