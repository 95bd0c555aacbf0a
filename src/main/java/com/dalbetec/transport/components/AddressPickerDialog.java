/*
 * Turns the typed text, or the given position when the text is empty, into an address through the
 * geocoding web service, called with the stored server key. On a parsed result it passes the
 * formatted address, the coordinates and the constructor's type to the subclass's
 * onAddressSelected and closes. With nothing to look up, an invalid response, no result or a
 * failure, it stays open.
 */
package com.dalbetec.transport.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dalbetec.transport.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashMap;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppPreferences;
import utils.Constants;

/**
 * Lets the user type or confirm an address, finds it with Google's geocoding service and hands
 * the formatted address and its position back. The type says what the address is for:
 * 1 pickup, 2 destination, 3 home, 4 work.
 */
public abstract class AddressPickerDialog extends Dialog implements View.OnClickListener {
    private final EditText addressEdit;
    private final LatLng latLng;
    private final int type;

    /**
     * The address fills the field in advance; latLng is used only if the field is left empty.
     */
    public AddressPickerDialog(Context context, LatLng latLng, String address, int type) {
        super(context);
        this.latLng = latLng;
        this.type = type;
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_picker);
        addressEdit = findViewById(R.id.etAddress);
        addressEdit.setText(address);
        findViewById(R.id.btnDialogPositive).setOnClickListener(this);
        findViewById(R.id.btnDialogNegative).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other click, which is the negative button, closes the dialog without a result.
        if (view.getId() == R.id.btnDialogPositive) {
            geocode(addressEdit.getText().toString().trim());
        } else {
            dismiss();
        }
    }

    private void geocode(String address) {
        HashMap<String, String> params = new HashMap<>();
        // Typed text takes priority and is looked up by address; otherwise the coordinates are
        // looked up, for example latitude 1.5 and longitude 2.25 sent as "1.5,2.25".
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        } else if (latLng != null) {
            params.put("latlng", latLng.latitude + "," + latLng.longitude);
        } else {
            // Nothing to look up, so no request is sent and the dialog stays open.
            return;
        }
        params.put("key", AppPreferences.getInstance(getContext()).getGoogleServerKey());
        // A client for the service's base URL; the body is read as raw text and parsed by
        // ResponseHandler.
        new ApiClient().getGoogleClient(Constants.GOOGLE_BASE_URL).create(ApiService.class)
                .getGoogleGeocode(params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!ResponseHandler.getInstance().isResponseValid(response)) return;
                        try {
                            // OkHttp's string() reads the whole body and closes it, so the body
                            // can be read only once.
                            HashMap<String, String> place = ResponseHandler.getInstance().parseGeocodeResponse(response.body().string());
                            // A null result leaves the dialog open for another try.
                            if (place != null) {
                                onAddressSelected(place.get("formatted_address"),
                                        new LatLng(Double.parseDouble(place.get("lat")), Double.parseDouble(place.get("lng"))), type);
                                dismiss();
                            }
                        } catch (IOException e) {
                            AppLogger.handleException(AddressPickerDialog.class.getSimpleName(), e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppLogger.handleThrowable(AddressPickerDialog.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * Runs on the main thread, since the Retrofit callback delivers there, and before the dialog
     * is dismissed.
     */
    public abstract void onAddressSelected(String address, LatLng latLng, int type);
}
