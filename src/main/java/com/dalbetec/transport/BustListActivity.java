/*
 * Lists bus routes between two cities for a date passed in the launching Intent. onCreate reads
 * the extras and starts a shimmer placeholder. setupBusList then builds an empty list and the
 * adapter, and loadBuses fetches routes for fromCity, toCity and date and appends them to the list
 * the adapter already holds. The shimmer is stopped and hidden on failure, on a valid response and
 * on a rejected one. The extras and the adapter must both exist before loadBuses enqueues its
 * call.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.UiUtils;

import app.adapter.RouteAdapter;
import app.api.ApiClient;
import app.api.ApiService;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.models.datamodels.Routes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

public class BustListActivity extends BaseActivity {

    private RecyclerView busRecycler;
    /**
     * Raw list shared with busAdapter. loadBuses adds to it in place and then notifies the
     * adapter.
     */
    private ArrayList buses;
    private RouteAdapter busAdapter;
    private ShimmerFrameLayout shimmerLayout;

    private String  fromCity, toCity, dayName, date, pickUp;
    private MyFontTextView fromToText, dayNameText, toCityText,dateText;


    private void loadBuses() {

        Call<List<Routes>> call = ApiClient.getClient().create(ApiService.class).
                getBusRoutes(fromCity, toCity, date);

        call.enqueue(new Callback<List<Routes>>() {
            @Override
            public void onFailure(Call<List<Routes>> call, Throwable t) {
                AppLogger.handleThrowable(BustListActivity.class.getSimpleName(), t);
                UiUtils.showToast(getString(R.string.text_try_again), BustListActivity.this);
                UiUtils.hideCustomProgressDialog();
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<Routes>> call, Response<List<Routes>> response) {
                if (responseHandler.isResponseValid(response)) {

                        List<Routes> routesList = response.body();
                        // Routes are appended to the shared list. For example, a body with three
                        // routes adds three rows after any rows already present.
                        buses.addAll(Arrays.asList(routesList.toArray()));
                        for (Routes routes:routesList){
                        }

                        busAdapter.notifyDataSetChanged();
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                } else {
                    // A response the handler rejects shows a toast keyed by its HTTP status code,
                    // then hides the progress dialog and the shimmer.
                    UiUtils.showHttpErrorToast(response.code(),BustListActivity.this);
                    UiUtils.hideCustomProgressDialog();
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    private void setupBusList() {
        // The adapter gets this same list instance, which is how later additions reach it.
        buses = new ArrayList();
        busRecycler = findViewById(R.id.rcvBusList);
        busRecycler.setLayoutManager(new LinearLayoutManager(this));
        busAdapter = new RouteAdapter(this,this,buses);
        busRecycler.setAdapter(busAdapter);
    }

    @Override
    public void onToolbarBackPressed() {
        // Toolbar back starts home_booking as a new activity rather than finishing this one.
        startActivity(new Intent(this, home_booking.class));
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }

    }

    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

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

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bust_list);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_yellow));
        // The extras must be read before loadBuses runs, because it sends fromCity, toCity and
        // date.
        fromCity = getIntent().getStringExtra("fromCity");
        toCity = getIntent().getStringExtra("toCity");
        date = getIntent().getStringExtra("date");
         pickUp = getIntent().getStringExtra("pickUp");
         dayName = getIntent().getStringExtra("dayName");
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // The shimmer stays visible as a placeholder until a loadBuses callback hides it.
        shimmerLayout.startShimmer();
        shimmerLayout.animate();
        shimmerLayout.setVisibility(View.VISIBLE);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.bus_list));
        // setupBusList must run before loadBuses so that the callback finds buses and busAdapter
        // already set.
        setupBusList();
        loadBuses();

        // The header texts show the city, day name and date values read from the Intent.
        fromToText=findViewById(R.id.tvfromTo);
        fromToText.setText(fromCity);
        dayNameText=findViewById(R.id.tvDayName);
        dayNameText.setText(dayName);
        toCityText=findViewById(R.id.airport_shortcode2);
        toCityText.setText(toCity);
        dateText=findViewById(R.id.route_date);
        dateText.setText(date);

        // Check if permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1003);
        }

    }
}
