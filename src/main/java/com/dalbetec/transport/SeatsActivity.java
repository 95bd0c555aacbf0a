/*
 * Lets the user pick seats on one bus route and book them. onCreate reads the route from the
 * launching Intent, builds a 5-column seat grid, asks the server for the route's booked seats and
 * shows the ticket price. Pressing the book button checks that a seat is chosen and opens a bottom
 * payment dialog. That dialog then sends one of two booking requests and opens the matching next
 * screen. The book button is shown from onResume, onRequestPermissionsResult and
 * onGpsConnectionChanged once the SMS-receive permission is granted.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.DatabaseHelper;
import utils.SeatItem;
import utils.UiUtils;

import app.api.ApiClient;
import app.api.ApiService;

import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.MyFontTextViewMedium;
import com.dalbetec.transport.models.CenterItem;
import com.dalbetec.transport.models.EdgeItem;
import com.dalbetec.transport.models.EmptyItem;
import com.dalbetec.transport.models.datamodels.Seats;
import com.dalbetec.transport.models.responsemodels.BookingResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

import app.adapter.SeatAdapter;

/**
 * The activity is itself the click listener of the book button (onCreate passes this to
 * setOnClickListener), so clicks land in onClick below.
 */
public class SeatsActivity extends BaseActivity {

    private Button bookButton;
    private TextView ticketPriceText;
    private TextView totalText;
    private TextView seatNoText;
    private TextView seatArrayText;
    /**
     * Route details copied from the Intent extras in onCreate; the booking requests, the payment
     * dialog and the next screens all read them from here.
     */
    private String price;
    private String busName;
    private String departure;
    private String arrival;
    private String departureTime;
    private String arrivalTime;
    private String routeDate;
    private String routeId;
    private String transitPrice;
    private String busSeats;

    private RadioGroup paymentGroup;
    private MyFontEdittextView fullNameEdit;
    private MyFontEdittextView phoneEdit;
    /**
     * Running seat number given to each numbered grid cell; it is a field and is not reset, so
     * numbering would continue from its last value if the grid were built again.
     */
    private int seatCounter = 0;
    private int selectedCount = 0;
    private List<Seats> seats;
    /**
     * List handed to the seat adapter when the grid is built and filled later by loadSeats; the
     * adapter and this screen share the same list object.
     */
    private ArrayList seatIds;
    private RecyclerView seatRecyclerView;
    private SeatAdapter seatAdapter;


    private MyFontTextView fromToText;
    private MyFontTextView arrivalText;
    private MyFontTextView routeIdText;
    private MyFontTextView departureTimeText;
    private MyFontTextView arrivalTimeText;
    private LinearLayout offerLayout;

    /**
     * Request code passed with the SMS permission request; onRequestPermissionsResult does not
     * compare it and re-checks the permission directly.
     */
    int permissionRequestCode = 1;
    String[] smsPermissions = {Manifest.permission.RECEIVE_SMS};
    // the user refused the SMS permission on this screen: it is not asked again at each resume
    private boolean smsPermissionDenied;

    /**
     * Builds the 8-row by 5-column grid model and attaches it to the RecyclerView; it must run
     * before loadSeats, which needs seatIds and seatAdapter to exist.
     */
    private void setupSeatGrid() {
        List<SeatItem> seatItems = new ArrayList<>();
        int columns = 5; // Set the number of columns

        // Fill the RecyclerView with empty, edge, and center items
        for (int i = 0; i < 8 * columns; i++) {
            // Each row gets seat cells in columns 0, 1 and 3 and empty cells in columns 2 and 4;
            // for example the first row is edge "1", center "2", empty, edge "3", empty, so 8 rows
            // give 24 numbered seats.
            switch (i % columns) {
                case 0:
                case 3:
                    seatCounter++;
                    seatItems.add(new EdgeItem(String.valueOf(seatCounter)));
                    break;
                case 1:
                    seatCounter++;
                    seatItems.add(new CenterItem(String.valueOf(seatCounter)));
                    break;
                default:
                    seatItems.add(new EmptyItem((ArrayList) seats));
                    break;
            }
            // These steps sit inside the loop, so the list, layout manager and adapter are rebuilt
            // on every pass; the ones left after the last pass hold all 40 items, and those are
            // what loadSeats fills and refreshes.
            seatIds = new ArrayList<>();
            seatRecyclerView = (RecyclerView) findViewById(R.id.rcvSeat);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
            seatRecyclerView.setLayoutManager(gridLayoutManager);
            seatAdapter = new SeatAdapter(this, seatItems, this, seatIds);
            seatRecyclerView.setAdapter(seatAdapter);
        }
    }



    /**
     * Paid booking path, chosen by the payment dialog: posts the booking to the payment endpoint
     * and on success opens the payment-checking screen with the trip details and a request id.
     */
    private void bookWithPayment() {
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        // Request id is the first 12 characters of a random UUID, which in the standard 8-4-4-4-12
        // form are 8 hex digits, a hyphen and 3 more hex digits; it is not put in the JSON body
        // and only travels in the Intent.
        final String requestId = UUID.randomUUID().toString().substring(0, 12);
        String pattern = "MM/dd/yyyy HH::ss";
        DateFormat df = new SimpleDateFormat(pattern);
        Date today = Calendar.getInstance().getTime();
        String todayAsString = df.format(today);
        // The formatted time is only printed to standard output and is not sent.
        System.out.println("Today is== + \n ==____ : " + todayAsString);
        String CreatedAt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Marks the seat update with a 14-digit local timestamp: four year digits, then two digits
        // each for month, day, hour, minute and second.
        String UpdateSeats = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());


        JSONObject jsData = new JSONObject();
        try {
            // The "phone" field gets a fixed prefix in front of the typed digits, while
            // PassengerPhoneNumber keeps the digits as typed; phoneEdit is the field found in the
            // payment dialog, so that dialog must have been opened first.
            jsData.put("phone", "252" + phoneEdit.getText().toString());
            jsData.put("PassengerPhoneNumber", phoneEdit.getText().toString());
            // Amount and TotalAmount both come from the total shown on screen, which onCreate sets
            // to the single ticket price.
            jsData.put("Amount", totalText.getText().toString());
            jsData.put("Departure", departure);
            jsData.put("departureTime", departureTime);
            jsData.put("Arrival", arrival);
            jsData.put("arrivalTime", arrivalTime);
            jsData.put("DepartureDate", routeDate);
            jsData.put("Bus_name", busName);
            jsData.put("Seats", seatNoText.getText());
            jsData.put("UpdateSeats", UpdateSeats);
            jsData.put("Address", preferenceHelper.getAddress());
            jsData.put("Description", "Sahal APP");
            jsData.put("TaxiFare", "0");
            jsData.put("PaymentType", "API");
            jsData.put("CurrencyType", "SHL");
            jsData.put("messageType", "null");
            jsData.put("TripStatus", Integer.valueOf("0"));
            jsData.put("created_by", "admin");
            jsData.put("created_on", CreatedAt);
            jsData.put("PassengerName", fullNameEdit.getText().toString());
            jsData.put("TotalAmount", totalText.getText().toString());
            jsData.put("RefundAmount", Double.valueOf("0"));
            jsData.put("Discount", Double.valueOf("0"));
            jsData.put("route_id", routeId);

            // Runs asynchronously; the progress dialog opened above stays up until a callback
            // hides it.
            ApiClient.getClient().create(ApiService.class).createPaymentBooking(ApiClient.makeJSONRequestBody(jsData))
                    .enqueue(new Callback<BookingResponse>() {
                        @Override
                        public void onFailure(Call<BookingResponse> call, Throwable t) {
                            AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                        }

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onResponse(Call<BookingResponse> call, Response<BookingResponse> response) {
                            // Success leads to two actions: the payment-checking screen starts,
                            // and a success dialog is shown on this screen whose button returns to
                            // the main drawer screen.
                            if (responseHandler.isResponseValid(response)) {
                                UiUtils.hideCustomProgressDialog();
                                if (response.body().isSuccess()) {

                                    // Extras come from this screen's own fields and views, not
                                    // from the server reply, plus the locally made requestId.
                                    Intent intent = new Intent(SeatsActivity.this, CheckPaymentActivity.class);
                                    intent.putExtra("departure",departure);
                                    intent.putExtra("requestId",requestId);
                                    intent.putExtra("arrival",arrival);
                                    intent.putExtra("departureTime",departureTime);
                                    intent.putExtra("arrivalTime",arrivalTime);
                                    intent.putExtra("departureDate",routeDate);
                                    intent.putExtra("seatNo",seatNoText.getText().toString());
                                    intent.putExtra("busName",busName);
                                    intent.putExtra("totalAmount",totalText.getText().toString());
                                    intent.putExtra("currencyType","SHL");
                                    intent.putExtra("routeId",routeId);
                                    intent.putExtra("passengerPhoneNumber",phoneEdit.getText().toString());
                                    intent.putExtra("passengerName",fullNameEdit.getText().toString());
                                    startActivity(intent);
                                    showResultDialog(getResources().getString(R.string.text_succesfully_booked), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.ic_checkbox_circle_line), getResources().getColor(R.color.color_check));
                                } else {
                                    showResultDialog(getResources().getString(R.string.text_not_booking_title), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon), getResources().getColor(R.color.color_cancel));
                                }

                            }

                        }


                    });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Booking path without payment: builds the same JSON as bookWithPayment, but the seat-update
     * field is the literal "NULL" and the request goes to the plain booking endpoint.
     */
    private void bookWithoutPayment() {
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        String pattern = "MM/dd/yyyy HH::ss";
        DateFormat df = new SimpleDateFormat(pattern);
        Date today = Calendar.getInstance().getTime();
        String todayAsString = df.format(today);
        System.out.println("Today is== + \n ==____ : " + todayAsString);
        String CreatedAt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
        JSONObject jsData = new JSONObject();
        try {
            jsData.put("phone", "252" + phoneEdit.getText().toString());
            jsData.put("PassengerPhoneNumber", phoneEdit.getText().toString());
            jsData.put("Amount", totalText.getText().toString());
            jsData.put("Departure", departure);
            jsData.put("departureTime", departureTime);
            jsData.put("Arrival", arrival);
            jsData.put("arrivalTime", arrivalTime);
            jsData.put("DepartureDate", routeDate);
            jsData.put("Bus_name", busName);
            jsData.put("Seats", seatNoText.getText());
            jsData.put("UpdateSeats", "NULL");
            jsData.put("Address", preferenceHelper.getAddress());
            jsData.put("Description", "Sahal APP");
            jsData.put("TaxiFare", "0");
            jsData.put("PaymentType", "API");
            jsData.put("CurrencyType", "SHL");
            jsData.put("messageType", "null");
            jsData.put("TripStatus", Integer.valueOf("0"));
            jsData.put("created_by", "admin");
            jsData.put("created_on", CreatedAt);
            jsData.put("PassengerName", fullNameEdit.getText().toString());
            jsData.put("TotalAmount", totalText.getText().toString());
            jsData.put("RefundAmount", Double.valueOf("0"));
            jsData.put("Discount", Double.valueOf("0"));
            jsData.put("route_id", routeId);

            // On success the next screen is filled from the booking the server returns, including
            // its id, so what it shows is what the server stored rather than what was typed here.
            ApiClient.getClient().create(ApiService.class).createBooking(ApiClient.makeJSONRequestBody(jsData))
                    .enqueue(new Callback<BookingResponse>() {
                        @Override
                        public void onFailure(Call<BookingResponse> call, Throwable t) {
                            AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                        }

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onResponse(Call<BookingResponse> call, Response<BookingResponse> response) {
                            if (responseHandler.isResponseValid(response)) {
                                UiUtils.hideCustomProgressDialog();
                                if (response.body().isSuccess()) {
                                    // Only the failure branch shows a dialog on this screen;
                                    // success goes straight to the booking-success screen.
                                    String bookingId = response.body().getBooking().getId();
                                    Intent intent = new Intent(SeatsActivity.this, SuccessBookingActivity.class);
                                    intent.putExtra("bookingId", bookingId);
                                    intent.putExtra("departure", response.body().getBooking().getDeparture());
                                    intent.putExtra("arrival", response.body().getBooking().getArrival());
                                    intent.putExtra("departureTime", response.body().getBooking().getDepartureTime());
                                    intent.putExtra("arrivalTime", response.body().getBooking().getArrivalTime());
                                    intent.putExtra("departureDate", response.body().getBooking().getDepartureDate());
                                    intent.putExtra("seatNo", response.body().getBooking().getSeats());
                                    intent.putExtra("busName", response.body().getBooking().getBus_name());
                                    intent.putExtra("totalAmount", response.body().getBooking().getTotalAmount());
                                    intent.putExtra("currencyType", response.body().getBooking().getCurrencyType());
                                    startActivity(intent);

                                } else {
                                    showResultDialog(getResources().getString(R.string.text_not_booking_title), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon), getResources().getColor(R.color.color_cancel));
                                }

                            }

                        }


                    });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Shows a full-width result dialog with the given title, body, icon and button color; its only
     * button dismisses it and always goes to the main drawer screen, whatever the result.
     */
    @SuppressLint("ResourceAsColor")
    private void showResultDialog(String headerText, String bodyText, Drawable icon, int buttonColor) {
        final Dialog dialog = new Dialog(SeatsActivity.this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Width is set to MATCH_PARENT on the window attributes before the content view is set.
        WindowManager.LayoutParams layoutParams = dialog.
                getWindow().getAttributes();
        layoutParams.width = width;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setContentView(R.layout.dialog_success);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.headerIcon);
        iconImage.setImageDrawable(icon);
        TextView title = dialog.findViewById(R.id.tvDailogTitle);
        TextView body = dialog.findViewById(R.id.tvdailogBody);


        title.setText(headerText);
        body.setText(bodyText);
        Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
        dialogButton.setBackgroundColor(buttonColor);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToMainDrawerActivity();
            }
        });
        dialog.show();
    }

    /**
     * Opens the bottom sheet-style dialog where the passenger confirms name, phone and payment
     * method; pressing its button runs one of the two booking methods.
     */
    @SuppressLint("ResourceAsColor")
    private void showPaymentDialog(String headerText, Drawable edahab, Drawable zad, int drawable) {
        final Dialog dialog = new Dialog(SeatsActivity.this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams layoutParams = dialog.
                getWindow().getAttributes();
        layoutParams.width = width;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setContentView(R.layout.dialog_info_payment);
        dialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        MyFontTextViewMedium body = dialog.findViewById(R.id.tvdailogBody);
        MyFontTextView from_city = (MyFontTextView) dialog.findViewById(R.id.from_city);
        from_city.setText(departure);
        MyFontTextView to_city = (MyFontTextView) dialog.findViewById(R.id.to_city);
        to_city.setText(arrival);
        MyFontTextView busName_dailog = (MyFontTextView) dialog.findViewById(R.id.busName);
        busName_dailog.setText(busName);
        MyFontTextView tvSeatNo = (MyFontTextView) dialog.findViewById(R.id.tvSeatNo);
        tvSeatNo.setText(seatNoText.getText().toString());
        MyFontTextView tvDepartureTime = (MyFontTextView) dialog.findViewById(R.id.tvDepartureTime);
        tvDepartureTime.setText(departureTime);
        MyFontTextView tvDepartureDate = (MyFontTextView) dialog.findViewById(R.id.tvDepartureDate);
        // Shows only the first 10 characters of the route date, so routeDate must be at least 10
        // characters long or substring throws.
        tvDepartureDate.setText(routeDate.substring(0, 10));

        // Reassigns the activity fields to the edit views inside this dialog; both booking methods
        // read name and phone from these fields, so each new dialog replaces the ones the booking
        // will read.
        fullNameEdit = (MyFontEdittextView) dialog.findViewById(R.id.etFullName);
        fullNameEdit.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
        phoneEdit = (MyFontEdittextView) dialog.findViewById(R.id.etContactNumber);
        phoneEdit.setText(preferenceHelper.getContactNumber());
        paymentGroup = dialog.findViewById(R.id.paymentRadioGroup);
        // When payment is enabled and the prefilled number starts with "63", the body shows the
        // update message from the start, before any radio choice is made.
        if (preferenceHelper.isPaymentEnabled()) {
            if (phoneEdit.getText().toString().startsWith("63")) {
                body.setText(R.string.msg_available_payments_update);
            }
        }
        // Picking a payment method rewrites the phone field; a number starting with "65" never
        // meets the paid-path test below, so that choice always books without payment.
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.edahab:
                        phoneEdit.setText("65");
                        body.setText(R.string.msg_available_payments);
                        phoneEdit.requestFocus();
                        break;
                    // Three cases: payment enabled and the saved number starts with "63" gives the
                    // saved number and the update message; payment disabled with such a number
                    // gives the saved number and the plain message; any other saved number leaves
                    // "63" as a prefix to complete and clears the body.
                    case R.id.zaad:
                        if (preferenceHelper.isPaymentEnabled() && preferenceHelper.getContactNumber().startsWith("63")) {
                            phoneEdit.setText(preferenceHelper.getContactNumber());
                            body.setText(R.string.msg_available_payments_update);
                        } else if (!preferenceHelper.isPaymentEnabled() && preferenceHelper.getContactNumber().startsWith("63")) {
                            phoneEdit.setText(preferenceHelper.getContactNumber());
                            body.setText(R.string.msg_available_payments);
                        } else {
                            phoneEdit.setText("63");
                            body.setText("");
                        }
                        break;
                }
            }
        });
        // Despite its id, this is the dialog's confirm button; it validates the phone field and
        // then books.
        Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input is rejected with a toast and focus returns to the field.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    UiUtils.showToast(getString(R.string.msg_enter_email_or_phone), getApplicationContext());
                    phoneEdit.requestFocus();
                    return;
                } else if (phoneEdit.getText().toString().length() > 9 || phoneEdit.getText().toString().length() < 9) {
                    phoneEdit.requestFocus();
                    UiUtils.showToast(getString(R.string.msg_enter_email_or_phone), getApplicationContext());
                    return;
                }
                // Only a number starting with "63" while payment is enabled goes to the paid path;
                // every other valid number is booked without payment.
                if (phoneEdit.getText().toString().startsWith("63") && preferenceHelper.isPaymentEnabled()) {
                    bookWithPayment();
                } else {
                    bookWithoutPayment();
                }
            }
        });
        // Animation style and bottom gravity are set on the window before show() so they apply
        // when it opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }


    /**
     * Asks the server for the route's booked seats; the reply arrives after onCreate returns, so
     * views looked up later in onCreate, such as seatArrayText, are set by then.
     */
    private void loadSeats(String routeId) {
        UiUtils.showCustomProgressDialog(SeatsActivity.this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        ApiClient.getClient().create(ApiService.class).getBookedSeats(routeId).enqueue(new Callback<List<Integer>>() {
            @Override
            public void onFailure(Call<List<Integer>> call, Throwable t) {
                AppLogger.handleThrowable(SeatsActivity.class.getSimpleName(), t);
                UiUtils.showToast(getString(R.string.text_try_again), SeatsActivity.this);
                UiUtils.hideCustomProgressDialog();
            }

            @Override
            public void onResponse(Call<List<Integer>> call, Response<List<Integer>> response) {
                if (responseHandler.isResponseValid(response)) {
                    List<Integer> status = response.body();

                    // The seat map depends only on the bus size passed in the Intent, not on the
                    // server list: "10", "14" and "16" each pick their own array (19, 26 and 31
                    // entries), and any other value falls back to the same array as "14".
                    final Integer[] seatMap;
                    if (busSeats.equals("10")) {
                        seatMap = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8,
                                9, 0, 10};
                    } else if (busSeats.equals("14")) {
                        seatMap = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8,
                                9, 0, 10, 0, 11, 12, 0, 13, 0, 14};
                    } else if (busSeats.equals("16")) {
                        seatMap = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 98, 0, 4, 5, 0, 6, 0, 7,
                                8, 0, 9, 0, 10, 11, 0, 12, 0, 13, 14, 0, 15, 0, 16};
                    } else {
                        seatMap = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8,
                                9, 0, 10, 0, 11, 12, 0, 13, 0, 14};
                    }
                    // Appends to the list the adapter already holds and then notifies it; the list
                    // is never cleared here, so a second successful load would append the map
                    // again.
                    seatIds.addAll(Arrays.asList(seatMap));
                    // The booked-seat list from the server is only shown as text in seatArrayText,
                    // e.g. "[3, 7]".
                    seatArrayText.setText(status.toString());
                    seatAdapter.notifyDataSetChanged();
                } else {
                    UiUtils.showHttpErrorToast(response.code(), SeatsActivity.this);
                }
                UiUtils.hideCustomProgressDialog();
            }
        });
    }

    /**
     * Returns false at the first permission not granted; a null context, a null array or an empty
     * array all give true, since the loop is skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The only check is that the seat-number text is not blank after trimming; that text is not
     * set in this class, so an untouched view blocks booking.
     */
    protected boolean validateSeatSelection() {
        String errorMessage = null;
        if (TextUtils.isEmpty(seatNoText.getText().toString().trim())) {
            UiUtils.showToast(getString(R.string.msg_please_select_seat), SeatsActivity.this);
            errorMessage = getString(R.string.msg_please_select_seat);
        }
        if (errorMessage != null) {
            UiUtils.showToast(errorMessage, SeatsActivity.this);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    /**
     * Checks run in a fixed order from current device state (internet, then GPS, then SMS
     * permission) rather than from isConnected, and only when all three pass is the book button
     * shown and both dialogs closed.
     */
    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        if (!UiUtils.isInternetConnected(this))
            openInternetDialog();
        else if (!UiUtils.isGpsEnabled(this)) {
            openGpsDialog();
        } else if (!hasPermissions(this, smsPermissions)) {
            ActivityCompat.requestPermissions(this, smsPermissions, permissionRequestCode);
        } else {
            bookButton.setVisibility(View.VISIBLE);
            closeGpsDialog();
            closeInternetDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

    /**
     * Only the internet dialog reacts to plain network changes; the GPS check stays in
     * onGpsConnectionChanged.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    /**
     * Only the book button is handled; any other view id falls through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBook:
                if (validateSeatSelection()) {
                    showPaymentDialog(getResources().getString(R.string.text_not_booking_title), getResources().getDrawable(R.drawable.edahab), getResources().getDrawable(R.drawable.zad), getResources().getColor(R.color.color_check));
                }
                break;
        }
    }


    /**
     * Order matters: extras are read before the grid and seat request use routeId and busSeats,
     * and the price views are found after the request is queued but before its callback can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seats);
        offerLayout = (LinearLayout) findViewById(R.id.llOffer);

        // below line is used for setting
        // status bar color for our android application.
        Window window = getWindow();
        // below line is use to add flag for window
        // which we are specifying for our status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // below line is use to make status
        // bar color for our text view.
        window.setStatusBarColor(ContextCompat.getColor(SeatsActivity.this, R.color.color_yellow));

        // Extra keys are case-sensitive, e.g. "departuretime" and "route_date"; a missing key
        // leaves the field null.
        price = getIntent().getStringExtra("price");
        busName = getIntent().getStringExtra("busName");
        departure = getIntent().getStringExtra("departure");
        arrival = getIntent().getStringExtra("arrival");
        departureTime = getIntent().getStringExtra("departuretime");
        arrivalTime = getIntent().getStringExtra("arrivaltime");
        routeDate = getIntent().getStringExtra("route_date");
        routeId = getIntent().getStringExtra("route_id");
        transitPrice = getIntent().getStringExtra("transitPrice");
        busSeats = getIntent().getStringExtra("busSeats");


        routeIdText = (MyFontTextView) findViewById(R.id.tvRouteId);
        routeIdText.setText(routeId);


        // The helper's upgrade routine is called directly on a writable database, and the helper
        // is closed right after, so this screen keeps no open connection.
        DatabaseHelper dbH = new DatabaseHelper(this);
        SQLiteDatabase database = dbH.getWritableDatabase();
        dbH.onUpgrade(database, 3, 3);
        dbH.close();
        initToolbar();
        setupSeatGrid();
        loadSeats(routeId);
        setToolbarTitle(getResources().getString(R.string.available_seats));


        ticketPriceText = (TextView) findViewById(R.id.txtTicketPrice);
        totalText = (TextView) findViewById(R.id.tvTotal);
        seatNoText = (TextView) findViewById(R.id.tvSeatNoMain);
        seatArrayText = (TextView) findViewById(R.id.tvArray);

        // The city comparison is exact and case-sensitive: if either the saved departure or
        // arrival city equals "Berbera", both the ticket price and total show transitPrice,
        // otherwise both show price; the total is not multiplied by the seat count here.
        if (preferenceHelper.getFromCity().equals("Berbera")) {
            AppLogger.logD("transitPrice", transitPrice);
            ticketPriceText.setText(transitPrice);
            totalText.setText(transitPrice);
        } else if (preferenceHelper.getToCity().equals("Berbera")) {
            ticketPriceText.setText(transitPrice);
            totalText.setText(transitPrice);
        } else {
            ticketPriceText.setText(price);
            totalText.setText(price);
        }
        // The button's visibility is changed only by the permission and connection handlers; this
        // line only wires the click.
        bookButton = (Button) findViewById(R.id.btnBook);
        bookButton.setOnClickListener(this);


        fromToText = (MyFontTextView) findViewById(R.id.tvfromTo);
        fromToText.setText(departure);
        departureTimeText = (MyFontTextView) findViewById(R.id.tvDayName);
        departureTimeText.setText(departureTime);
        arrivalText = (MyFontTextView) findViewById(R.id.airport_shortcode2);
        arrivalText.setText(arrival);
        arrivalTimeText = (MyFontTextView) findViewById(R.id.route_date);
        arrivalTimeText.setText(arrivalTime);
    }

    /**
     * A refusal sets the flag that stops onResume from asking again; a grant shows the book button
     * at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!hasPermissions(SeatsActivity.this, smsPermissions)) {
            smsPermissionDenied = true;
        } else {
            bookButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for the SMS permission on each resume until it is granted or refused once, and shows
     * the book button whenever it is already granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPermissions(this, smsPermissions) && !smsPermissionDenied) {
            ActivityCompat.requestPermissions(this, smsPermissions, permissionRequestCode);
        } else if (hasPermissions(this, smsPermissions)) {
            bookButton.setVisibility(View.VISIBLE);
        }
    }
}
