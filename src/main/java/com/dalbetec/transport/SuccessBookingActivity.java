/*
 * Shows a finished booking entirely from intent extras, with no network call: ticket number,
 * route, date, times, bus, seats and total fare are each read by key and formatted into the
 * layout's text views. The home button and the toolbar arrow both lead to the main drawer screen.
 */
package com.dalbetec.transport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

/**
 * The booking the backend stored, from the extras SeatsActivity and CheckPaymentActivity put;
 * its button goes home.
 */
public class SuccessBookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_booking);
        initToolbar();
        setToolbarTitle(getString(R.string.text_succesfully_booked));
        // getStringExtra returns null for a missing key; the format strings and the fare
        // concatenation then show the text "null".
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tvBookingId)).setText(getString(R.string.text_ticket_no, intent.getStringExtra("bookingId")));
        ((TextView) findViewById(R.id.tvfromTo)).setText(getString(R.string.text_from_to, intent.getStringExtra("departure"), intent.getStringExtra("arrival")));
        ((TextView) findViewById(R.id.tvDepartureDate)).setText(intent.getStringExtra("departureDate"));
        ((TextView) findViewById(R.id.tvStartTime)).setText(getString(R.string.text_from_to, intent.getStringExtra("departureTime"), intent.getStringExtra("arrivalTime")));
        ((TextView) findViewById(R.id.busName)).setText(intent.getStringExtra("busName"));
        ((TextView) findViewById(R.id.tvSeatNo)).setText(getString(R.string.text_seats, intent.getStringExtra("seatNo")));
        ((TextView) findViewById(R.id.tvTotalFare)).setText(intent.getStringExtra("currencyType") + " " + intent.getStringExtra("totalAmount"));
        // This activity handles the click itself in onClick.
        findViewById(R.id.btnHome).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHome) {
            // The home button and the toolbar arrow both call goToMainDrawerActivity instead of
            // stepping back to the previous screen.
            goToMainDrawerActivity();
        }
    }

    @Override
    public void onToolbarBackPressed() {
        goToMainDrawerActivity();
    }

    /**
     * GPS, network and admin events are ignored on this screen.
     */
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
}
