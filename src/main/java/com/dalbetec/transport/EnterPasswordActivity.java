/*
 * Asks for the password of a phone number and country passed in by the previous screen and signs
 * the user in through the login API. On a valid success it clears the current trip singleton and
 * opens the post-login screen. The forgot-password link forwards the same phone and country. The
 * toolbar is restyled to a white, flat bar with a black back icon and no title.
 */
package com.dalbetec.transport;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import base.BaseActivity;

import app.api.ApiClient;
import app.api.ApiService;

import utils.AppLogger;
import utils.UiUtils;

import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.models.datamodels.Country;
import com.dalbetec.transport.models.responsemodels.UserDataResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPasswordActivity extends BaseActivity {

    /**
     * The password text is sent as entered; the emptiness check trims spaces only for validation.
     */
    private MyFontEdittextView passwordField;
    private String phone;
    /**
     * Country of the phone number, read from the launching intent. signIn reads its phone code, so
     * it must be present before login.
     */
    private Country country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        // The navigation icon is tinted black so it stays visible on the white toolbar set above.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        readIntentExtras();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        passwordField = (MyFontEdittextView) findViewById(R.id.etPassword);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // Both values come from the intent that started this screen; without extras they stay
            // null.
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    passwordField.setError(getString(R.string.msg_enter_password));
                    passwordField.requestFocus();
                } else {
                    // Login is attempted only with a non-blank password, and the login method is
                    // sent as "manual".
                    signIn("manual");
                }
                break;

            case R.id.tvForgotPassword:
                openForgotPassword();
                break;
        }
    }

    private void openForgotPassword() {
        // Passes the same phone and country on, so the reset screen does not ask for them again.
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("country", country);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void signIn(String loginBy) {
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);
        JSONObject object = new JSONObject();
        try {
            // The phone number is sent under the "email" key, together with the country phone
            // code, device token, login method and app version.
            object.put("email", phone);
            object.put("password", passwordField.getText().toString());
            object.put("device_type", "android");
            object.put("device_token", preferenceHelper.getDeviceToken());
            object.put("login_by", loginBy);
            object.put("country_phone_code", country.getCountryPhoneCode());
            object.put("app_version", getAppVersion());
            ApiClient.getClient().create(ApiService.class)
                    .login(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<UserDataResponse>() {
                        @Override
                        public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                            if (responseHandler.isResponseValid(response)) {
                                // applyUserDataResponse processes the returned user data and
                                // reports whether login succeeded; only then is the previous trip
                                // state cleared and the next screen opened.
                                if (responseHandler.applyUserDataResponse(response.body(), true, true)) {
                                    /*
                                     * Clears previous trip history
                                     * */
                                    CurrentTrip.getInstance().clear();
                                    UiUtils.hideCustomProgressDialog();
                                    openNextScreenAfterLogin();
                                } else {
                                    UiUtils.hideCustomProgressDialog();
                                    // On failure the progress dialog is hidden and the failure is
                                    // only logged here.
                                    AppLogger.logD("RegisterActivity", "LogIn Failed");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDataResponse> call, Throwable throwable) {
                            UiUtils.hideCustomProgressDialog();
                            AppLogger.handleThrowable(EnterPasswordActivity.class.getSimpleName(), throwable);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onAdminDeclined() {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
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
    public void onToolbarBackPressed() {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        UiUtils.hideSoftInput(this);
        onBackPressed();
    }
}
