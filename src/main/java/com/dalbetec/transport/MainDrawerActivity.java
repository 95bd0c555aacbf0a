package com.dalbetec.transport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.trip.InvoiceFragment;
import app.trip.MainMapFragment;
import app.trip.TripFragment;

import com.dalbetec.transport.components.MyAppTitleFontTextView;
import com.dalbetec.transport.components.MyFontTextView;

import base.BaseActivity;

/**
 * The app's main window: the drawer menu that opens every screen, and the taxi map, trip and
 * invoice as its content.
 */
public class MainDrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private MyAppTitleFontTextView drawerUserNameText;
    private MyFontTextView loginMenuText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        setToolbarTitle(getString(R.string.app_name));
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerUserNameText = findViewById(R.id.tvDrawerUserName);
        loginMenuText = findViewById(R.id.tvMenuLogin);
        int[] menuItems = {R.id.tvMenuBookBus, R.id.tvMenuParcel, R.id.tvMenuMyBooking, R.id.tvMenuProfile,
                R.id.tvMenuDocument, R.id.tvMenuContact, R.id.tvMenuLogin};
        for (int id : menuItems) {
            findViewById(id).setOnClickListener(this);
        }
        goToMapFragment();
    }

    // region content: the taxi map, the trip in progress, the invoice of the finished trip
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contain_frame, fragment).commitAllowingStateLoss();
    }

    public void goToMapFragment() {
        showFragment(new MainMapFragment());
    }

    public void goToTripFragment() {
        showFragment(new TripFragment());
    }

    public void goToInvoiceFragment() {
        showFragment(new InvoiceFragment());
    }
    // endregion

    @Override
    protected void onResume() {
        super.onResume();
        showUser();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(preferenceHelper.getSessionToken());
    }

    private void showUser() {
        if (isLoggedIn()) {
            drawerUserNameText.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
            loginMenuText.setText(R.string.text_logout);
        } else {
            drawerUserNameText.setText(R.string.app_name);
            loginMenuText.setText(R.string.text_login);
        }
    }

    @Override
    public void onClick(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            case R.id.tvMenuBookBus:
                startActivity(new Intent(this, home_booking.class));
                break;
            case R.id.tvMenuParcel:
                startActivity(new Intent(this, Parcel_Activity.class));
                break;
            case R.id.tvMenuMyBooking:
                startActivity(new Intent(this, BookingActivity.class));
                break;
            case R.id.tvMenuProfile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.tvMenuDocument:
                Intent intent = new Intent(this, DocumentActivity.class);
                intent.putExtra("is_click_inside_drawer", true);
                startActivity(intent);
                break;
            case R.id.tvMenuContact:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.tvMenuLogin:
                if (isLoggedIn()) {
                    logOut();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onToolbarBackPressed() {
        drawerLayout.openDrawer(GravityCompat.START);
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
    public void onAdminDeclined() {
        handleAdminDeclined();
    }
}
