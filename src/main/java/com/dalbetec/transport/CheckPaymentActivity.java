/*
 * Confirms a bus booking by paying through a USSD code and then waiting for the payment SMS. In
 * onCreate, the trip details arrive as intent extras and are shown on screen. A receiver for
 * incoming SMS is registered, and the code built from MERCHANT_NO and the amount is dialled. When
 * an SMS with the expected merchant name and number arrives, onSmsReceived takes the reference
 * from it and passes it to submitBooking as request_id. On success, submitBooking opens the
 * success screen; on failure, it shows a dialog that leads back to the main screen. If the
 * phone-state permission is missing, dialUssd requests it and stops, and
 * onRequestPermissionsResult dials again once it is granted.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.api.ApiService;

import utils.AppLogger;
import utils.AppPreferences;
import utils.UiUtils;

import com.dalbetec.transport.components.MyFontButton;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.models.responsemodels.BookingResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trip fields copied from the launching intent are kept here so submitBooking can send them later,
 * when the payment SMS arrives; the view fields are only used for display.
 */
public class CheckPaymentActivity extends BaseActivity {
    /** the company's ZAAD merchant number, which the USSD code pays and the payment SMS names */
    private static final String MERCHANT_NO = "435966";
    private MyFontTextView passengerInfoView, fromToView, startTimeView, endTimeView, ticketNoView, seatNoView, routeIdView, totalFareView, departureDateView;
    /**
     * Filled from intent extras in onCreate; ussdCode is kept as a field so
     * onRequestPermissionsResult can redial the same code after permission is granted.
     */
    private String amount, departure, arrival, departureTime, arrivalTime, seatNo, busName, departureDate, currencyType, routeId, passengerName, passengerPhone, ussdCode;
    private MyFontButton retryButton;
    /**
     * Created with the activity, so the same object registered in onCreate is the one unregistered
     * in onDestroy; it is an inner class so it can call this activity's onSmsReceived.
     */
    private CheckPaymentActivity.SmsReceiver smsReceiver = new CheckPaymentActivity.SmsReceiver();


    /**
     * Shows the dialog_success layout with the given title, body, icon and button colour; here it
     * is only used for a booking the server rejected, and closing it always leaves this screen.
     */
    @SuppressLint("ResourceAsColor")
    private void showResultDailog(String tittle, String body, Drawable drawable, int color) {
        final Dialog dialog = new Dialog(CheckPaymentActivity.this);
        dialog.setContentView(R.layout.dialog_success);
        // Widens the dialog window to the full screen width, and the transparent background leaves
        // only the layout's own drawing visible.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // set the custom dialog components - text, image and button
        ImageView headerIcon = dialog.
                findViewById(R.id.headerIcon);
        TextView headerTittle = (TextView) dialog.
                findViewById(R.id.tvDailogTitle);
        TextView bodyText = (TextView) dialog.
                findViewById(R.id.tvdailogBody);
        headerIcon.setImageDrawable(drawable);
        headerTittle.setText(tittle);
        bodyText.setText(body);

        Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
        dialogButton.setBackgroundColor(color);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Dismisses first, then navigates with the inherited goToMainDrawerActivity, so
                // the dialog is not left attached to the activity being left.
                goToMainDrawerActivity();


            }
        });

        dialog.show();

    }

    /**
     * Turns a USSD string into a tel: URI and places the call; a raw '#' in a URI starts the
     * fragment and would be cut off, so it is percent-encoded.
     */
    private void dialUssd(String code, String type) {
        String dialCode = code;
        // A code like *1*2# becomes *1*2%23; a code like #12# becomes %2312%23; a code matching
        // neither pattern is dialled unchanged.
        if (code.startsWith("*") && code.endsWith("#")) {
            String text = code.substring(0, code.length() - 1);
            dialCode = text + Uri.encode("#");
        } else if (code.startsWith("#") && code.endsWith("#")) {
            String text = code.substring(1, code.length() - 1);
            dialCode = Uri.encode("#") + text + Uri.encode("#");
        }
        Log.e("TAG", "dialCode: dinal Ussd Code = " + dialCode);
        // ACTION_CALL starts the call directly rather than opening the dialer, and the intent is
        // aimed explicitly at the telecom service's call activity.
        Intent dialIntent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialIntent.setData(Uri.parse("tel:" + dialCode));
        dialIntent.putExtra("com.android.phone.force.slot", true);
        dialIntent.setClassName("com.android.server.telecom", "com.android.server.telecom.components.UserCallActivity");
        dialIntent.putExtra("Cdma_Supp", true);
        // From API 23 on, the call is routed to a chosen SIM account, which requires
        // READ_PHONE_STATE to list the accounts; without it, the request uses code 1003 and
        // nothing is dialled until onRequestPermissionsResult retries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1003);
                return;
            }
            // The index into this list picks the SIM. With a single account and the second-account
            // branch, no handle is set and the system chooses the account.
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();

            // Telesom calls go through the first call-capable account, others through the second
            if (type == "Telesom") {
                if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 0)
                    dialIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
            } else {
                if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 1)
                    dialIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(1));
            }
        }
        // Below API 23, the intent is sent without any account extra.
        startActivity(dialIntent);
    }

    /**
     * Sends the booking to the server, with request_id set to the reference number taken from the
     * payment SMS. The progress dialog shown first is hidden when a valid response arrives or when
     * the call fails.
     */
    private void submitBooking(String request_id) {
        final Resources res = getResources();

        UiUtils.showCustomProgressDialog(this, res.getString(R.string.msg_waiting_for_registering), false, null);
        // This timestamp is only printed to standard output; the value actually sent is
        // currentDateTime below.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH::ss");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        System.out.println("Today is== + \n ==____ : " + currentDateandTime);
        // created_on uses the yyyy/MM/dd HH:mm:ss pattern, with the device's default locale.
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdfs.format(new Date());
        JSONObject jsonObjectPublishing = new JSONObject();
        try {
            // The phone field gets the 252 prefix while PassengerPhoneNumber is sent as received;
            // for example, x becomes 252x.
            jsonObjectPublishing.put("phone", "252" + passengerPhone);
            jsonObjectPublishing.put("PassengerPhoneNumber", passengerPhone);
            jsonObjectPublishing.put("Departure", departure);
            jsonObjectPublishing.put("departureTime", departureTime);
            jsonObjectPublishing.put("Arrival", arrival);
            jsonObjectPublishing.put("arrivalTime", arrivalTime);
            jsonObjectPublishing.put("DepartureDate", departureDate);
            jsonObjectPublishing.put("Bus_name", busName);
            jsonObjectPublishing.put("Seats", seatNo);
            // The fields from here on are sent with fixed values, whatever the trip. CurrencyType
            // is always SHL here, while the currencyType extra is only displayed.
            jsonObjectPublishing.put("UpdateSeats", "NULL");
            jsonObjectPublishing.put("Address", preferenceHelper.getAddress());
            jsonObjectPublishing.put("Description", "Sahal APP USSD");
            jsonObjectPublishing.put("TaxiFare", "0");
            jsonObjectPublishing.put("PaymentType", "API");
            jsonObjectPublishing.put("CurrencyType", "SHL");
            jsonObjectPublishing.put("messageType", "null");
            jsonObjectPublishing.put("TripStatus", Integer.valueOf("0"));
            jsonObjectPublishing.put("created_by", "admin");
            jsonObjectPublishing.put("created_on", currentDateTime);
            jsonObjectPublishing.put("PassengerName", passengerName);
            // Amount and TotalAmount are both the same amount string from the intent, with refund
            // and discount fixed at zero.
            jsonObjectPublishing.put("Amount", amount);
            jsonObjectPublishing.put("TotalAmount", amount);
            jsonObjectPublishing.put("RefundAmount", Double.valueOf("0"));
            jsonObjectPublishing.put("Discount", Double.valueOf("0"));
            jsonObjectPublishing.put("route_id", routeId);
            jsonObjectPublishing.put("request_id", request_id);
            // enqueue runs the request off the main thread, and Retrofit delivers the callbacks on
            // the main thread on Android, so the UI calls inside them are allowed.
            ApiService apiService = ApiClient.getClient().create(ApiService.class);

            Call<BookingResponse> callBooking = apiService.createBooking(ApiClient.makeJSONRequestBody(jsonObjectPublishing));
            callBooking.enqueue(new Callback<BookingResponse>() {
                @Override
                public void onResponse(Call<BookingResponse> call, Response<BookingResponse> response) {
                    {
                        // Only a response that passes responseHandler's check from BaseActivity is
                        // read further.
                        if (responseHandler.isResponseValid(response)) {
                            UiUtils.hideCustomProgressDialog();

                            if (response.body().isSuccess()) {
                                // The success screen gets the booking as the server stored it,
                                // read from the response body rather than from this activity's
                                // fields.
                                String bookingId = response.body().getBooking().getId();

                                Intent inent = new Intent(CheckPaymentActivity.this, SuccessBookingActivity.class);
                                inent.putExtra("bookingId", bookingId);
                                inent.putExtra("departure", response.body().getBooking().getDeparture());
                                inent.putExtra("arrival", response.body().getBooking().getArrival());
                                inent.putExtra("departureTime", response.body().getBooking().getDepartureTime());
                                inent.putExtra("arrivalTime", response.body().getBooking().getArrivalTime());
                                inent.putExtra("departureDate", response.body().getBooking().getDepartureDate());
                                inent.putExtra("seatNo", response.body().getBooking().getSeats());
                                inent.putExtra("busName", response.body().getBooking().getBus_name());
                                inent.putExtra("totalAmount", response.body().getBooking().getTotalAmount());
                                inent.putExtra("currencyType", response.body().getBooking().getCurrencyType());
                                startActivity(inent);


                            } else {
                                // The server answered but did not accept the booking; closing this
                                // dialog returns to the main drawer screen.
                                showResultDailog(res.getString(R.string.text_not_booking_title), res.getString(R.string.text_try_again), res.getDrawable(R.drawable.cancel_icon), res.getColor(R.color.color_cancel));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookingResponse> call, Throwable t) {
                    // Covers network and conversion errors; the error is logged and the progress
                    // dialog removed, but no message is shown to the user.
                    AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();

                }

            });


        } catch (JSONException e) {
            // Thrown only by a JSONObject.put call, in which case no request is sent.
            AppLogger.handleException("ViewPaymentActivity", e);
        }


    }

    /**
     * These BaseActivity callbacks are not used on this screen and are left empty.
     */
    @Override
    public void onToolbarBackPressed() {

    }


    @Override
    public void onGpsConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onAdminDeclined() {

    }


    /**
     * The body has already had all whitespace removed by SmsReceiver, and the fields are cut at
     * fixed character positions: 28–51 for the name, 56–65 for a 10-character reference, and 87–92
     * for a 6-character merchant number. A body shorter than 93 characters throws here, and
     * SmsReceiver catches and logs it.
     */
    public void onSmsReceived(String sms) {
        String merchantName = sms.substring(28, 52);
        String referenceNo = sms.substring(56, 66);
        String merchantNo = sms.substring(87, 93);
        // The booking is submitted only when both checks pass, and each matching message triggers
        // its own submitBooking call.
        if (merchantName.contains("SAHAL") && merchantNo.equals(MERCHANT_NO)) {
            Toast.makeText(getApplicationContext(), "On Progess  Please Wait a Moment", Toast.LENGTH_SHORT).show();
            submitBooking(referenceNo);

        }
        // Logged for every message that gets this far, whether or not it matched.
        AppLogger.logD("message", ", message:  +++ \nmerchant No=" + merchantNo + "\n merchant Name=" + merchantName + "\n refrence No=" +
                referenceNo + "\namount=");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // The retry button only goes back to the previous screen; it does not dial again from
        // here.
        if (view.getId() == R.id.btnRetry) {

            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_payment);
        // The receiver is registered before dialUssd runs, so the payment SMS cannot arrive before
        // anyone is listening. It only receives while RECEIVE_SMS is granted, and only until
        // onDestroy.
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver, filter);
        initToolbar();
        Window window = this.getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));
        setToolbarTitle(getResources().getString(R.string.confirming));
        retryButton = findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        // Every extra is read as a String; amount goes into both the displayed fare and the USSD
        // code.
        amount = getIntent().getStringExtra("totalAmount");
        departure = getIntent().getStringExtra("departure");
        arrival = getIntent().getStringExtra("arrival");
        departureTime = getIntent().getStringExtra("departureTime");
        arrivalTime = getIntent().getStringExtra("arrivalTime");
        seatNo = getIntent().getStringExtra("seatNo");
        busName = getIntent().getStringExtra("busName");
        departureDate = getIntent().getStringExtra("departureDate");
        currencyType = getIntent().getStringExtra("currencyType");
        routeId = getIntent().getStringExtra("routeId");
        passengerName = getIntent().getStringExtra("passengerName");
        passengerPhone = getIntent().getStringExtra("passengerPhoneNumber");
        fromToView = findViewById(R.id.tvfromTo);
        startTimeView = findViewById(R.id.tvStartTime);
        endTimeView = findViewById(R.id.tvEndTime);
        seatNoView = findViewById(R.id.tvSeatNo);
        ticketNoView = findViewById(R.id.tvTicketNo);
        routeIdView = findViewById(R.id.tvRouteId);
        totalFareView = findViewById(R.id.tvTotalFare);
        passengerInfoView = findViewById(R.id.tvPassengerInfo);
        departureDateView = findViewById(R.id.tvDepartureDate);

        passengerInfoView.setTypeface(passengerInfoView.getTypeface(), Typeface.BOLD);
        totalFareView.setTypeface(totalFareView.getTypeface(), Typeface.BOLD);
        routeIdView.setTypeface(routeIdView.getTypeface(), Typeface.BOLD);
        departureDateView.setTypeface(departureDateView.getTypeface(), Typeface.BOLD);
        seatNoView.setTypeface(seatNoView.getTypeface(), Typeface.BOLD);
        ticketNoView.setTypeface(ticketNoView.getTypeface(), Typeface.BOLD);
        startTimeView.setTypeface(startTimeView.getTypeface(), Typeface.BOLD);
        endTimeView.setTypeface(endTimeView.getTypeface(), Typeface.BOLD);

        // Passenger info comes from the stored profile preferences, not from the passengerName
        // extra that is sent to the server.
        passengerInfoView.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName() + " " + preferenceHelper.getContactNumber());
        fromToView.setText("From :" + departure + " To " + arrival);
        startTimeView.setText(departureTime);
        endTimeView.setText(arrivalTime);
        seatNoView.setText(seatNo);
        routeIdView.setText(busName);
        // Only the first ten characters of departureDate are shown.
        departureDateView.setText(departureDate.substring(0, 10));
        totalFareView.setText(currencyType + " " + amount);
        // With amount 10, the code is *223*, then MERCHANT_NO, then *10#, which dialUssd sends
        // with the final # encoded as %23.
        ussdCode = "*223*" + MERCHANT_NO + "*" + amount + "#";
        dialUssd(ussdCode, "Telesom");
        // The retry button appears 50,000 ms (50 seconds) after the code is dialled, giving the
        // user a way out if no payment SMS arrives.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(View.VISIBLE);
            }
        }, 50000);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(smsReceiver);
    }

    /** The payment is dialled once the phone-state permission that dialUssd asked for is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This only reacts to the 1003 request from dialUssd. On denial nothing is dialled, and
        // the user is left with the retry button.
        if (requestCode == 1003 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialUssd(ussdCode, "Telesom");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Splits each SMS_RECEIVED broadcast into messages and passes each body to the enclosing
     * activity.
     */
    public class SmsReceiver extends BroadcastReceiver {
        String senderNumber;
        /**
         * These hold the last processed sender and body, with all whitespace removed.
         */
        String messageBody;

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle dataBundle = intent.getExtras();

            if (dataBundle != null) {
                try {
                    // Each PDU is decoded on its own, so each part of a multipart SMS reaches
                    // onSmsReceived separately.
                    Object[] smsData = (Object[]) dataBundle.get("pdus");

                    for (int n = 0; n < smsData.length; ++n) {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) smsData[n]);
                        String senderNum = smsMessage.getDisplayOriginatingAddress();
                        String message = smsMessage.getDisplayMessageBody();
                        senderNumber = senderNum.replaceAll("\\s", "");
                        // Whitespace is removed before parsing, so the fixed offsets in
                        // onSmsReceived count characters of this compacted text.
                        messageBody = message.replaceAll("\\s", "");


                        Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + messageBody);
                        onSmsReceived(messageBody);

                    }
                } catch (Exception e) {
                    // Any exception, including a too-short body in onSmsReceived, is logged and
                    // ends processing of the remaining PDUs in this broadcast.
                    Log.e("SmsReceiver", "Exception smsReceiver" + e);
                }
            }
        }





    }




    }
