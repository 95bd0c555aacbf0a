/*
 * Shows a list of cities for a booking and sets the screen title to match the direction passed in.
 * onCreate clears the stored city key, then setupCityList loads two string-array resources into
 * lists that go to CityAdapter. It then shows the "cityKey" intent extra in a text view and picks
 * the toolbar title from it. The GPS, network and admin callbacks show or hide the base activity's
 * dialogs. Both back actions open another activity instead of closing this one.
 */
package com.dalbetec.transport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CityAdapter;

import utils.AppPreferences;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class CityListActivity extends BaseActivity {
    private RecyclerView cityRecycler;
    /**
     * Raw list of city names from R.array.toCities, filled only by setupCityList.
     */
    private ArrayList cities;
    private CityAdapter cityAdapter;
    /**
     * Raw list of region names from R.array.regions, handed to the adapter together with cities.
     */
    private ArrayList regions;

    private TextView cityKeyView;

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

    /**
     * Makes new lists on each call and fills both before the adapter is built, so the adapter
     * never sees a half-filled list.
     */
    private void setupCityList() {
        cities = new ArrayList<>();
        regions = new ArrayList<>();
        cityRecycler = (RecyclerView) findViewById(R.id.rcvCityList);
        cityRecycler.setLayoutManager(new LinearLayoutManager(this));
        //set data and list adapter
        String[] toCity = getResources().getStringArray(R.array.toCities);
        cities.addAll(Arrays.asList(toCity));
        String[] arregions = getResources().getStringArray(R.array.regions);
        regions.addAll(Arrays.asList(arregions));

        cityAdapter = new CityAdapter(this, this,cities,regions);
        cityRecycler.setAdapter(cityAdapter);
    }






    @Override
    public void onToolbarBackPressed() {
        Intent intent = new Intent(this,MainDrawerActivity.class);
        startActivity(intent);

    }

    /**
     * super.onBackPressed is not called, so this activity is not finished and stays under
     * home_booking.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,home_booking.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Clears any saved city key before a city is chosen on this screen.
        preferenceHelper.setCityKey("");
        setupCityList();
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_yellow));
        cityKeyView =findViewById(R.id.cityKey);
        String key = getIntent().getStringExtra("cityKey");
        cityKeyView.setText(key);
        // initToolbar has to run before setToolbarTitle below.
        initToolbar();
        // Parses the shown extra as an integer, so a missing or non-numeric extra throws
        // NumberFormatException. For example "0" gives the from-city title, while "1" or any other
        // number gives the to-city title.
        if (Integer.valueOf(cityKeyView.getText().toString())==0) {
            setToolbarTitle(getResources().getString(R.string.fromCityDetailBooking));
        }else {
            setToolbarTitle(getResources().getString(R.string.toCityDetailBooking));
        }
    }



}
