/*
 * Lets the user set a trip's pickup and destination, through an address-picker dialog or by
 * tapping saved home and work entries, and closes with result code 1 once both are complete. Every
 * choice is written into the shared tripData object and shown in the two autocomplete inputs;
 * focusedField decides which input a home, work or "set location" tap fills. Saving or deleting a
 * home or work address posts to updateAddress, and the row views change only after a successful
 * reply. onCreate must bind views in initViews before refreshAddressViews reads them, and the
 * LocationHelper runs only between onStart and onStop.
 */
package com.dalbetec.transport;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;

import utils.AppLogger;
import utils.LocationHelper;
import utils.UiUtils;

import com.google.android.gms.maps.model.LatLng;
import com.dalbetec.transport.components.AddressPickerDialog;
import com.dalbetec.transport.components.MyFontAutocompleteView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.models.responsemodels.IsSuccessResponse;
import com.dalbetec.transport.models.singleton.AddressUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

/**
 * Address type codes used throughout: 1 pickup, 2 destination, 3 home, 4 work.
 */
public class DestinationSelectionActivity extends BaseActivity implements LocationHelper.LocationCallback {

    private MyFontAutocompleteView destinationInput, pickupInput;
    private MyFontTextView clearPickupButton, clearDestinationButton;
    private LinearLayout destinationLaterLayout, homeLayout, workLayout, setLocationLayout;
    private LocationHelper locationTracker;
    // 1 = pickup field is the target, 2 = destination field is the target
    private int focusedField = 1;
    /**
     * Kept so showAddressPicker can refuse to open a second dialog while this one is showing.
     */
    private AddressPickerDialog addressPickerDialog;
    private MyFontTextView deleteHomeText, deleteWorkText, homeAddressText, workAddressText;

    /**
     * Clears the saved home address (isHomeTap true) or work address on the server by sending an
     * empty address with zero coordinates; only that one set of keys is sent. On success the row
     * returns to its "add" label with a plus icon, its delete text is hidden, and tripData drops
     * the address. On failure only the progress dialog is hidden. A JSONException stops the method
     * before any progress dialog or request.
     */
    private void deleteSavedAddress(final boolean isHomeTap) {

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferenceHelper.getUserId());
            params.put("token", preferenceHelper.getSessionToken());
            if (isHomeTap) {
                params.put("home_address", "");
                params.put("home_latitude", 0);
                params.put("home_longitude", 0);
            } else {
                params.put("work_address", "");
                params.put("work_latitude", 0);
                params.put("work_longitude", 0);
            }
            UiUtils.showCustomProgressDialog(this, "", false, null);
            Call<IsSuccessResponse> resultCall = ApiClient.getClient().create(ApiService.class).updateAddress(ApiClient.makeJSONRequestBody(params));
            resultCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(DestinationSelectionActivity.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // A response that ResponseHandler rejects ends here, leaving views and
                    // tripData unchanged.
                    if (!ResponseHandler.getInstance().isResponseValid(response)) return;
                    UiUtils.hideCustomProgressDialog();

                    if (response.body().isSuccess()) {
                        if (response.body().isSuccess()) {
                            if (isHomeTap) {
                                deleteHomeText.setVisibility(View.GONE);
                                homeAddressText.setText(getString(R.string.text_add_home));
                                homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
                                tripData.clearHomeAddress();
                            } else {
                                deleteWorkText.setVisibility(View.GONE);
                                workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(DestinationSelectionActivity.this, R.drawable.plus), null);
                                workAddressText.setText(getString(R.string.text_add_work));
                                tripData.clearWorkAddress();
                            }

                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("Setting Activity", e);
        }
    }

    /**
     * Hides the keyboard first so it does not stay open over the screen being returned to.
     */
    private void finishWithResult(int resultCode) {
        hideKeyboard();
        setResult(resultCode);
        finish();
    }

    /**
     * Finishes only when both addresses are non-empty and both LatLng values are non-null. A toast
     * is shown only when the pickup lacks both its text and its coordinates. Any other gap, such
     * as a pickup "A" with coordinates but no destination, matches neither branch, so the screen
     * stays open for the destination.
     */
    private void checkSelectionAndFinish() {
        if (!TextUtils.isEmpty(tripData.getPickupAddress()) && !TextUtils.isEmpty(tripData.getDestinationAddress()) && (!(tripData.getPickupLatLng() == null) && !(tripData.getDestinationLatLng() == null)))
            finishWithResult(1);
        else if (TextUtils.isEmpty(tripData.getPickupAddress()) && (tripData.getPickupLatLng() == null))
            UiUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
    }

    /**
     * The window token of any view in this window is enough to dismiss the keyboard, so
     * destinationInput serves whichever input has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(destinationInput.getWindowToken(), 0);
    }

    /**
     * Clicks on the rows, clear buttons and delete texts all go to onClick. Each focus listener
     * writes focusedField on both gain and loss, so the value ends up as whichever callback ran
     * last.
     */
    private void initViews() {
        destinationInput = findViewById(R.id.acDestinationLocation);
        pickupInput = findViewById(R.id.acPickupLocation);
        clearPickupButton = findViewById(R.id.ivClearPickUpTextMap);
        clearDestinationButton = findViewById(R.id.ivClearTextDestMap);
        setLocationLayout = findViewById(R.id.llSetLocation);
        destinationLaterLayout = findViewById(R.id.llDestinationLater);
        homeLayout = findViewById(R.id.llHome);
        workLayout = findViewById(R.id.llWork);
        homeAddressText = findViewById(R.id.tvHomeAddress);
        workAddressText = findViewById(R.id.tvWorkAddress);
        deleteHomeText = findViewById(R.id.tvDeleteHome);
        deleteWorkText = findViewById(R.id.tvDeleteWork);
        clearPickupButton.setOnClickListener(this);
        clearDestinationButton.setOnClickListener(this);
        setLocationLayout.setOnClickListener(this);
        destinationLaterLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        deleteWorkText.setOnClickListener(this);
        deleteHomeText.setOnClickListener(this);
        destinationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusedField = hasFocus ? 2 : 1;
            }
        });
        pickupInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusedField = hasFocus ? 1 : 2;
            }
        });
        // Pickup starts focused, matching focusedField's initial value of 1.
        pickupInput.requestFocus();
    }

    /**
     * Opens the picker for the given type, prefilled with location and address, which are null for
     * a new home or work entry. Pickup and destination choices update tripData and may finish the
     * screen. Home and work choices are saved to the server and return before the finish check.
     */
    private void showAddressPicker(int type, LatLng location, String address) {

        hideKeyboard();
        if (null != addressPickerDialog && addressPickerDialog.isShowing()) return;
        addressPickerDialog = new AddressPickerDialog(this, location, address, type) {
            @Override
            public void onAddressSelected(String addressString, LatLng location, int addressType) {


                switch (addressType) {

                    case 2:
                        setDestinationText(addressString);
                        // The coordinates are stored after the text, and checkSelectionAndFinish
                        // runs only after both are set.
                        tripData.setDestinationLatLng(location);
                        break;
                    case 1:
                        setPickupText(addressString);
                        tripData.setPickupLatLng(location);
                        break;
                    default:
                        // home (3) or work (4) favourite address
                        saveFavoriteAddress(addressType, addressString, location);
                        return;
                }
                checkSelectionAndFinish();
            }
        };
        addressPickerDialog.show();
    }

    /**
     * Saves a home address when type is 3; any other type writes the work keys. latLng must be
     * non-null because its fields are read directly. After a successful reply, tripData receives
     * the full and trimmed address plus coordinates, preferenceHelper stores the coordinates as
     * strings, and the row shows the trimmed text with its delete option and no plus icon.
     */
    private void saveFavoriteAddress(final int type, final String address, final LatLng latLng) {
        UiUtils.showCustomProgressDialog(this, "", false, null);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferenceHelper.getUserId());
            params.put("token", preferenceHelper.getSessionToken());
            if (type == 3) {
                params.put("home_address", address);
                params.put("home_latitude", latLng.latitude);
                params.put("home_longitude", latLng.longitude);
            } else {
                params.put("work_address", address);
                params.put("work_latitude", latLng.latitude);
                params.put("work_longitude", latLng.longitude);
            }
            Call<IsSuccessResponse> resultCall = ApiClient.getClient().create(ApiService.class).updateAddress(ApiClient.makeJSONRequestBody(params));
            resultCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(AddressPickerDialog.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();

                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // Like the delete call, a rejected response returns before any view or stored
                    // value changes.
                    if (!ResponseHandler.getInstance().isResponseValid(response))
                        return;
                    UiUtils.hideCustomProgressDialog();
                    if (response.body().isSuccess()) {


                        if (type == 3) {
                            tripData.setHomeAddress(address);
                            tripData.setTrimmedHomeAddress(UiUtils.trimAddress(address));
                            tripData.setHomeLatitude(latLng.latitude);
                            // String concatenation turns the double into its decimal text; for
                            // example, 12.97 becomes "12.97".
                            preferenceHelper.setHomeLatitude("" + latLng.latitude + "");

                            tripData.setHomeLongitude(latLng.longitude);
                            preferenceHelper.setHomeLongitude("" + latLng.longitude + "");
                            homeAddressText.setText(tripData.getTrimmedHomeAddress());
                            deleteHomeText.setVisibility(View.VISIBLE);
                            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        } else {
                            tripData.setWorkAddress(address);
                            tripData.setTrimmedWorkAddress(UiUtils.trimAddress(address));
                            tripData.setWorkLatitude(latLng.latitude);
                            preferenceHelper.setWorkLatitude("" + latLng.latitude + "");
                            tripData.setWorkLongitude(latLng.longitude);
                            preferenceHelper.setWorkLongitude("" + latLng.longitude + "");

                            workAddressText.setText(tripData.getTrimmedWorkAddress());
                            deleteWorkText.setVisibility(View.VISIBLE);
                            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                }
            });
        } catch (JSONException e) {

            AppLogger.handleException("DialogFavAddress", e);
        }
    }

    /**
     * Fills the pickup (1) or destination (2) from an already known address and then runs the
     * finish check. Any other type returns with nothing changed. onClick passes focusedField here,
     * so a saved home or work address fills whichever input is targeted.
     */
    private void applyAddressSelection(String address, LatLng latLng, int type) {

        switch (type) {

            case 2:
                setDestinationText(address);
                tripData.setDestinationLatLng(latLng);
                break;
            case 1:
                setPickupText(address);
                tripData.setPickupLatLng(latLng);
                break;
            default:
                return;
        }
        checkSelectionAndFinish();
    }

    /**
     * tripData keeps both forms of the address: the full one here and the trimmed one read back by
     * refreshAddressViews. The input briefly stops being focusable while its text is written, then
     * becomes focusable again.
     */
    private void setDestinationText(String address) {
        tripData.setDestinationAddress(address);
        tripData.setTrimedDestinationAddress(UiUtils.trimAddress(address));
        destinationInput.setFocusable(false);
        destinationInput.setFocusableInTouchMode(false);
        destinationInput.setText(address, false);
        destinationInput.setFocusable(true);
        destinationInput.setFocusableInTouchMode(true);
    }

    /**
     * Mirrors setDestinationText for the pickup input and its tripData fields.
     */
    private void setPickupText(String address) {
        tripData.setPickupAddress(address);
        tripData.setTrimedPickupAddress(UiUtils.trimAddress(address));
        pickupInput.setFocusable(false);
        pickupInput.setFocusableInTouchMode(false);
        pickupInput.setText(address, false);
        pickupInput.setFocusable(true);
        pickupInput.setFocusableInTouchMode(true);
    }

    /**
     * Rebuilds the screen from tripData. Clear buttons are only ever made visible here, never
     * hidden. The delete text's visibility on the home and work rows also serves as the "saved"
     * flag that onClick checks.
     */
    private void refreshAddressViews() {
        pickupInput.setText(tripData.getTrimedPickupAddress());
        destinationInput.setText(tripData.getTrimedDestinationAddress());
        // Moving focus to destination after pickup's initial focus makes the focus listeners leave
        // focusedField at 2 once onCreate ends.
        destinationInput.requestFocus();
        if (!TextUtils.isEmpty(tripData.getTrimedPickupAddress()))
            clearPickupButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(tripData.getTrimedDestinationAddress()))
            clearDestinationButton.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(tripData.getHomeAddress())) {
            homeAddressText.setText(tripData.getTrimmedHomeAddress());
            deleteHomeText.setVisibility(View.VISIBLE);
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            deleteHomeText.setVisibility(View.GONE);
            homeAddressText.setText(getString(R.string.text_add_home));
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.plus), null);
        }
        if (!TextUtils.isEmpty(tripData.getWorkAddress())) {
            workAddressText.setText(tripData.getTrimmedWorkAddress());
            deleteWorkText.setVisibility(View.VISIBLE);
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            deleteWorkText.setVisibility(View.GONE);
            workAddressText.setText(getString(R.string.text_add_work));
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.plus), null);
        }
    }

    @Override
    public void onToolbarBackPressed() {
        hideKeyboard();
        onBackPressed();
    }

    /**
     * Shows the GPS dialog while GPS is off and closes it when GPS returns.
     */
    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        if (isConnected)
            closeGpsDialog();
        else
            openGpsDialog();
    }

    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

    /**
     * Same pattern as the GPS dialog, driven by network connectivity.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected)
            closeInternetDialog();
        else
            openInternetDialog();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes every click registered in initViews.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.llSetLocation:
                // Reopens the picker for the targeted field, prefilled with that field's current
                // coordinates and address.
                LatLng location = focusedField == 2 ? tripData.getDestinationLatLng() : tripData.getPickupLatLng();
                String address = focusedField == 2 ? tripData.getDestinationAddress() : tripData.getPickupAddress();
                showAddressPicker(focusedField, location, address);
                break;
            case R.id.llWork:
                // When a work address is saved, its values are read from the AddressUtils
                // singleton and applied to the targeted field. For example, with focusedField 2
                // and pickup already set, the work address becomes the destination and the screen
                // finishes. With no saved address, the picker opens in work mode (4).
                if (deleteWorkText.getVisibility() == View.VISIBLE) {
                    applyAddressSelection(AddressUtils.getInstance().getWorkAddress(), new LatLng(AddressUtils.getInstance().getWorkLatitude(), AddressUtils.getInstance().getWorkLongitude()), focusedField);
                } else {
                    showAddressPicker(4, null, null);
                }
                break;
            case R.id.llHome:
                // Same flow as work, using the home values and picker mode 3.
                if (deleteHomeText.getVisibility() == View.VISIBLE) {
                    applyAddressSelection(AddressUtils.getInstance().getHomeAddress(), new LatLng(AddressUtils.getInstance().getHomeLatitude(), AddressUtils.getInstance().getHomeLongitude()), focusedField);
                } else {
                    showAddressPicker(3, null, null);
                }
                break;
            case R.id.llDestinationLater:
                // Skipping the destination still requires a pickup; otherwise the user sees the
                // same toast as in checkSelectionAndFinish.
                if (TextUtils.isEmpty(tripData.getPickupAddress()) && (tripData.getPickupLatLng() == null)) {
                    UiUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
                    return;
                }
                tripData.clearDestination();
                finishWithResult(1);
                break;
            case R.id.tvDeleteHome:
                deleteSavedAddress(true);
                break;
            case R.id.tvDeleteWork:
                deleteSavedAddress(false);
                break;
            // Sets the pickup text, trimmed text and coordinates to null, so a later finish check
            // sees no pickup. The clear button itself stays visible.
            case R.id.ivClearPickUpTextMap:
                pickupInput.getText().clear();
                tripData.setPickupAddress(null);
                tripData.setTrimedPickupAddress(null);
                tripData.setPickupLatLng(null);
                pickupInput.requestFocus();
                break;
            case R.id.ivClearTextDestMap:
                destinationInput.getText().clear();
                tripData.clearDestination();
                destinationInput.requestFocus();
                break;
        }
    }

    /**
     * The LocationHelper and its callback must exist before onStart calls start.
     * refreshAddressViews must follow initViews because it uses the views bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_selection);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_where_to_go));
         locationTracker = new LocationHelper(this);
        locationTracker.setCallback(this);
        initViews();
        refreshAddressViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop in onStop, so location tracking runs only while the screen is visible.
        locationTracker.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationTracker.stop();
    }
}
