/*
 * Shows, as a list, the parcels the server returns for the stored contact number. onCreate binds a
 * RecyclerView to a ParcelAdapter built over the parcels list, then starts loadSentParcels. When
 * the answer arrives, that same list object is cleared, refilled and the adapter is notified.
 * Network, GPS and admin events are ignored on this screen.
 */
package com.dalbetec.transport;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ParcelAdapter;
import app.api.ApiClient;
import app.api.ApiService;

import base.BaseActivity;

import com.dalbetec.transport.models.datamodels.Parcel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.UiUtils;

/**
 * Track parcels: the parcels sent from the logged-in user's phone, with their receiver, city and status.
 */
public class GetParcelActivity extends BaseActivity {
    /**
     * Final, so the list handed to ParcelAdapter in onCreate stays the one that the response
     * callback clears and refills.
     */
    private final ArrayList<Parcel> parcels = new ArrayList<>();
    private ParcelAdapter parcelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_parcel);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.track_parcel));
        RecyclerView parcelRecycler = findViewById(R.id.rcvParcelList);
        parcelRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before loadSentParcels runs, so the callback always has an
        // adapter to notify.
        parcelAdapter = new ParcelAdapter(this, parcels);
        parcelRecycler.setAdapter(parcelAdapter);
        loadSentParcels();
    }

    private void loadSentParcels() {
        // A progress dialog stays up while the request is in flight; a valid response or a failure
        // hides it.
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        // Asynchronous call. Retrofit on Android delivers the callback on the main thread, so the
        // list and adapter are changed directly in it.
        ApiClient.getClient().create(ApiService.class).getSentParcels(preferenceHelper.getContactNumber()).enqueue(new Callback<List<Parcel>>() {
            @Override
            public void onResponse(Call<List<Parcel>> call, Response<List<Parcel>> response) {
                if (responseHandler.isResponseValid(response)) {
                    // Clearing before addAll replaces the rows instead of appending, so a second
                    // load shows no duplicates.
                    parcels.clear();
                    parcels.addAll(response.body());
                    parcelAdapter.notifyDataSetChanged();
                    UiUtils.hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<List<Parcel>> call, Throwable t) {
                // On failure the previous rows stay as they were; the error is only logged.
                AppLogger.handleThrowable(TAG, t);
                UiUtils.hideCustomProgressDialog();
            }
        });
    }

    /**
     * The toolbar arrow behaves exactly like the system back button.
     */
    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    /**
     * Left empty, as are the GPS, admin and click overrides below, so this screen reacts to none
     * of these events.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }

    @Override
    public void onClick(View view) {
    }
}
