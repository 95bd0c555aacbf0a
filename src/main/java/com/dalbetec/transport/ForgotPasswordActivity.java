/*
 * Resets a forgotten password in two server calls. The phone and country come from the starting
 * intent. A tap on reset first checks that the new password has at least six characters after
 * trimming, then asks the server to send a code to that phone. When that succeeds, an OtpDialog
 * collects the SMS code, and a non-empty code is sent with the phone and new password; success
 * closes the screen. Of BaseActivity's hooks, only network changes are acted on; GPS and approval
 * calls do nothing.
 */
package com.dalbetec.transport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import app.api.ApiClient;
import app.api.ApiService;

import utils.AppLogger;
import utils.UiUtils;

import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.OtpDialog;
import com.dalbetec.transport.models.datamodels.Country;
import com.dalbetec.transport.models.responsemodels.IsSuccessResponse;
import com.dalbetec.transport.models.responsemodels.VerificationResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a new password for the phone given on EnterPasswordActivity, with the code sent to the
 * phone (sendVerification) as entered in the OtpDialog; the server checks the code.
 */
public class ForgotPasswordActivity extends BaseActivity {

    private MyFontEdittextView newPasswordField;
    private String phone;
    private Country country;
    /**
     * Set by the code dialog just before resetPassword reads it.
     */
    private String otpCode;
    private OtpDialog otpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        setToolbarTitle(getString(R.string.text_forgot_password));
        phone = getIntent().getStringExtra("phone");
        // Both extras must be present, as country is dereferenced on the next line.
        country = getIntent().getParcelableExtra("country");
        ((TextView) findViewById(R.id.tvForgotPasswordPhone)).setText(country.getCountryPhoneCode() + " " + phone);
        newPasswordField = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnResetPassword) {
            // Length is checked on the trimmed text, e.g. "  abc12 " trims to 5 characters and is
            // refused.
            if (newPasswordField.getText().toString().trim().length() < 6) {
                newPasswordField.setError(getString(R.string.msg_enter_valid_password));
                newPasswordField.requestFocus();
            } else {
                requestOtp();
            }
        }
    }

    private void requestOtp() {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", country.getCountryPhoneCode());
            object.put("type", 2);
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
        UiUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        // The progress dialog is hidden once isResponseValid accepts the response, or in
        // onFailure.
        ApiClient.getClient().create(ApiService.class).sendVerification(ApiClient.makeJSONRequestBody(object)).enqueue(new Callback<VerificationResponse>() {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                if (responseHandler.isResponseValid(response)) {
                    UiUtils.hideCustomProgressDialog();
                    // Only a successful send opens the code dialog; a failure shows the body's
                    // error code.
                    if (response.body().isSuccess()) {
                        showOtpDialog();
                    } else {
                        UiUtils.showErrorToast(response.body().getErrorCode(), ForgotPasswordActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable throwable) {
                UiUtils.hideCustomProgressDialog();
                AppLogger.handleThrowable(TAG, throwable);
            }
        });
    }

    private void showOtpDialog() {
        // Only the SMS field is read when verifying; the email field passed to onVerifyClick is
        // ignored.
        otpDialog = new OtpDialog(this, false, true) {
            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onVerifyClick(EditText emailOtpEdit, EditText smsOtpEdit) {
                // the server checks the code with the new password
                otpCode = smsOtpEdit.getText().toString();
                // Only an empty code is refused here; any other input, even one digit, closes the
                // dialog and goes to the server.
                if (!TextUtils.isEmpty(otpCode)) {
                    dismiss();
                    resetPassword();
                } else {
                    UiUtils.showToast(getString(R.string.msg_otp_wrong), ForgotPasswordActivity.this);
                }
            }
        };
        otpDialog.show();
    }

    private void resetPassword() {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", country.getCountryPhoneCode());
            object.put("otp", otpCode);
            // The password is sent as typed, untrimmed, though its length was checked on the
            // trimmed text.
            object.put("password", newPasswordField.getText().toString());
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
        UiUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        ApiClient.getClient().create(ApiService.class).resetPassword(ApiClient.makeJSONRequestBody(object)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (responseHandler.isResponseValid(response)) {
                    UiUtils.hideCustomProgressDialog();
                    if (response.body().isSuccess()) {
                        UiUtils.showToast(getString(R.string.msg_password_changed), ForgotPasswordActivity.this);
                        // Finishing returns the user to the screen that started this one.
                        finish();
                    } else {
                        UiUtils.showErrorToast(response.body().getErrorCode(), ForgotPasswordActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                UiUtils.hideCustomProgressDialog();
                AppLogger.handleThrowable(TAG, throwable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, after super.onResume has registered the receiver that calls it.
        setConnectivityListener(this);
    }

    @Override
    public void onToolbarBackPressed() {
        // The toolbar arrow behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the no-internet dialog while offline and hides it again when the network returns.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onAdminDeclined() {
    }
}
