/*
 * Lets the signed-in user view and edit their profile: on creation it fills the fields from the
 * stored preferences, fetches trip, parcel and booking counts, and sets the phone length limits
 * for the stored country code, from the cached country list or from the server. The toolbar icon
 * switches the screen into edit mode; the next tap validates the fields, asks for an SMS code when
 * the phone number changed and SMS verification is on, asks non-social accounts for their current
 * password, and then sends a multipart update. A new picture goes through a permission check, a
 * camera-or-gallery choice, the cropper and compression before its file path is stored in
 * imagePath for the upload. The fields editing, imageUri, imagePath, otpCode, verifiedPhone and
 * currentPassword carry state between these steps.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.api.ApiClient;
import app.api.ApiService;

import utils.AppLogger;
import utils.ImageHelper;
import utils.ImageCompressTask;
import utils.UiUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.dalbetec.transport.components.CustomCircularProgressView;
import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.MyFontTextViewMedium;
import com.dalbetec.transport.components.ConfirmDialog2;
import com.dalbetec.transport.components.VerifyAccountDialog;
import com.dalbetec.transport.components.OtpDialog;
import com.dalbetec.transport.components.ImageSourceDialog;
import com.dalbetec.transport.models.datamodels.Country;
import com.dalbetec.transport.models.responsemodels.CountriesResponse;
import com.dalbetec.transport.models.responsemodels.SettingsDetailsResponse;
import com.dalbetec.transport.models.responsemodels.UserDataResponse;
import com.dalbetec.transport.models.responsemodels.VerificationResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import base.BaseActivity;

public class ProfileActivity extends BaseActivity {
    /**
     * Request codes checked in onActivityResult; results from the two launchers below go to their
     * own callbacks instead.
     */
    private static final int REQUEST_PICK_IMAGE = 4;
    private static final int REQUEST_CAMERA = 5;
    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontEdittextView addressInput;
    private MyFontEdittextView zipCodeInput;
    private MyFontEdittextView phoneInput;
    private MyFontEdittextView emailInput;
    private MyFontEdittextView newPasswordInput;
    private MyFontEdittextView cityInput;
    private LinearLayout emailLayout;
    private LinearLayout newPasswordLayout;
    private LinearLayout genderSelectLayout;
    private LinearLayout genderLayout;
    private TextInputLayout passwordLayout;
    private Button changePasswordButton;
    private MyFontTextView tripsCountText;
    private MyFontTextView parcelCountText;
    private MyFontTextView bookingCountText;
    private ImageView profileImageView;
    private CustomCircularProgressView progressView;
    /**
     * Holds either the camera's output target or the picked content URI. It is saved under
     * "picUri" so a capture can still be cropped after the activity is recreated.
     */
    private Uri imageUri;
    /**
     * An empty imagePath means no new picture, and updateProfile then sends no picture part.
     */
    private String placeholder = "", imagePath = "";
    /**
     * Upper and lower phone length bounds taken from the country matching the stored phone code;
     * both stay 0 until loadCountryCodes finds a match.
     */
    private int phoneNumberLength, phoneNumberMinLength;
    /**
     * Typed into the verify-account dialog and sent as old_password.
     */
    private String currentPassword;
    /**
     * Filled in onCreate from responseHandler.loadCountryList(); the countries fetch updates its
     * entries in place and then caches the list on CurrentTrip.
     */
    private ArrayList<Country> countries;
    private MyFontTextViewMedium countryCodeText;
    private ImageSourceDialog imageSourceDialog;
    private ConfirmDialog2 activeDialog;
    private VerifyAccountDialog verifyAccountDialog;
    private ImageHelper imageHelper;
    private OtpDialog otpDialog;
    /**
     * otpCode is sent as "otp" on save. verifiedPhone is the country code joined to the number for
     * which a code was entered, and onClick compares against it; a failed save clears it.
     */
    private String otpCode, verifiedPhone;
    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the activity reaches STARTED. Any result other than RESULT_OK, such as a cancelled
     * pick, is ignored.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == RESULT_OK)
                    cropPickedImage(result.getData());
            }
        }
    });
    /**
     * The camera writes to imageUri, set in launchCamera, so only the result code is checked and
     * the returned intent is not read.
     */
    ActivityResultLauncher<Intent> captureImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null) {
                if (result.getResultCode() == RESULT_OK)
                    cropCapturedImage();
            }
        }
    });
    /**
     * False in view mode. A toolbar tap while it is false enters edit mode; a tap while it is true
     * tries to save.
     */
    private boolean editing;

    /**
     * The cropper reports back through onActivityResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, where handleCropResult takes over.
     */
    private void startCrop(Uri uri) {
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pickImageLauncher.launch(intent);
    }

    /**
     * Clears the reference only when the dialog is still showing. Both dialog builders check
     * isShowing, so a dialog that is still referenced but no longer showing does not block a new
     * one.
     */
    private void dismissActiveDialog() {
        if (activeDialog != null) {
            if (activeDialog.isShowing()) {
                activeDialog.dismiss();
                activeDialog = null;
            }
        }
    }

    /**
     * Uses the cached country list when CurrentTrip has one and stops at the first code match.
     * Otherwise it fetches the countries, merges them into the countries field and caches that
     * list.
     */
    private void loadCountryCodes() {
        if (CurrentTrip.getInstance().getCountryCodes() != null) {
            for (Country country : CurrentTrip.getInstance().getCountryCodes()) {
                if (TextUtils.equals(country.getCountryPhoneCode(), preferenceHelper.getCountryPhoneCode())) {
                    phoneNumberLength = country.getPhoneNumberLength();
                    phoneNumberMinLength = country.getPhoneNumberMinLength();
                    setPhoneLengthFilter(phoneNumberLength);
                    break;
                }
            }
        } else {
            // The progress dialog blocks input until the fetch ends; both the failure path and a
            // valid response hide it.
            UiUtils.showCustomProgressDialog(this, "", false, null);
            ApiClient.getClient().create(ApiService.class).getCountries().enqueue(new Callback<CountriesResponse>() {
                @Override
                public void onFailure(Call<CountriesResponse> call, Throwable throwable) {
                    UiUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), throwable);
                }

                @Override
                public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                    if (responseHandler.isResponseValid(response)) {
                        UiUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            // Each local country takes the lengths of every server entry with the
                            // same phone code, so with duplicate codes the last one wins. For
                            // example, if the user's entry gets lengths 10 and 8, the filter caps
                            // input at 10 characters and validateInputs accepts 8 to 10.
                            for (Country oldItem : countries) {
                                for (Country newItem : response.body().getCountry()) {
                                    if (TextUtils.equals(newItem.getCountryPhoneCode(), oldItem.getCountryPhoneCode())) {
                                        oldItem.setPhoneNumberLength(newItem.getPhoneNumberLength());
                                        oldItem.setPhoneNumberMinLength(newItem.getPhoneNumberMinLength());
                                    }
                                }
                                if (TextUtils.equals(oldItem.getCountryPhoneCode(), preferenceHelper.getCountryPhoneCode())) {
                                    phoneNumberLength = oldItem.getPhoneNumberLength();
                                    phoneNumberMinLength = oldItem.getPhoneNumberMinLength();
                                    setPhoneLengthFilter(phoneNumberLength);
                                }
                            }
                            // Once this list is cached, later calls take the first branch and make
                            // no request.
                            CurrentTrip.getInstance().setCountryCodes(countries);
                        } else {
                            UiUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the session details to the settings endpoint. responseHandler.applySettings applies
     * the response and the three counters are updated; populateFields calls this, so the counts
     * reload after every save.
     */
    private void loadProfileStats() {
        JSONObject requestObject = new JSONObject();
        try {
            // With no session token the value is null, and JSONObject.put with a null value
            // removes the key, so user_id is left out.
            requestObject.put("user_id", !TextUtils.isEmpty(preferenceHelper.getSessionToken()) ? preferenceHelper.getUserId() : null);
            requestObject.put("token", preferenceHelper.getSessionToken());
            requestObject.put("app_version", getAppVersion());
            requestObject.put("device_type", "android");
            ApiClient.getClient().create(ApiService.class).getSettingDetails(ApiClient.makeJSONRequestBody(requestObject)).enqueue(new Callback<SettingsDetailsResponse>() {
                @Override
                public void onFailure(Call<SettingsDetailsResponse> call, Throwable throwable) {
                    AppLogger.handleThrowable(BaseActivity.class.getSimpleName(), throwable);
                }

                @Override
                public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                    if (responseHandler.isResponseValid(response)) {
                        responseHandler.applySettings(response.body());
                        bookingCountText.setText(response.body().getUserData().getTotal_booking());
                        parcelCountText.setText(response.body().getUserData().getTotal_parcel());
                        tripsCountText.setText(response.body().getUserData().getCompleted_request());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE, the order both request calls use. If
     * both are granted, the source dialog opens and now passes its own check. If a permission was
     * denied and the system still offers a rationale, the retry dialog is shown; otherwise it
     * falls through to the denied dialog.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            showImageSourceDialog();
        else {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showCameraRationale();
                    return;
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showCameraRationale();
                    return;
                }
            } else {
                // Reached only when neither result is PERMISSION_DENIED.
                return;
            }
            // The active dialog is dismissed first because showPermissionDenied does nothing while
            // another dialog is showing.
            dismissActiveDialog();
            showPermissionDenied(3);
        }
    }

    /**
     * On RESULT_OK the cropped URI becomes a file path that is compressed in the background. The
     * preview and imagePath change only when compression finishes, so until then imagePath points
     * at the uncompressed crop. A cancelled crop matches neither branch and is ignored.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            imagePath = imageHelper.getRealPathFromUri(result.getUri());
            new ImageCompressTask(this).setListener(new ImageCompressTask.Callback() {
                @Override
                public void onImageCompressed(String path) {
                    loadImagePreview(result.getUri());
                    imagePath = path;
                }
            }).execute(imagePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // cropper reported an error
            UiUtils.showToast(result.getError().getMessage(), this);
        }
    }

    /**
     * Uses imageUri as set by launchCamera or restored in onRestoreInstanceState.
     */
    private void cropCapturedImage() {
        startCrop(imageUri);
    }

    /**
     * A null intent leaves imageUri as it was and starts no crop.
     */
    private void cropPickedImage(Intent data) {
        if (data != null) {
            imageUri = data.getData();
            startCrop(imageUri);
        }
    }

    /**
     * Does nothing while another dialog is showing. Retry asks again for both permissions under
     * code 3, and the answer comes back to onRequestPermissionsResult.
     */
    private void showCameraRationale() {
        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }
        activeDialog = new ConfirmDialog2(this, getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissActiveDialog();
            }

            @Override
            public void onClickRightButton() {
                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissActiveDialog();
            }
        };
        activeDialog.show();
    }

    /**
     * The code is only checked for being non-empty here; the save request carries it as "otp". An
     * empty code shows a toast, clears verifiedPhone and leaves the dialog open.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) {
            return;
        }
        otpDialog = new OtpDialog(this, false, true) {
            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onVerifyClick(EditText editText, EditText otpEditText) {
                // the server checks the code when the profile is saved
                otpCode = otpEditText.getText().toString();
                if (!TextUtils.isEmpty(otpCode)) {
                    dismiss();
                    verifyThenSave();
                    // Recording the verified number lets a later Done tap with the same code and
                    // number skip a new OTP request.
                    verifiedPhone = countryCodeText.getText().toString() + phoneInput.getText().toString();
                } else {
                    verifiedPhone = "";
                    UiUtils.showToast(getResources().getString(R.string.msg_otp_wrong), ProfileActivity.this);
                }
            }
        };
        otpDialog.show();
    }

    /**
     * Exit closes the whole task with finishAffinity. Settings calls showImageSourceDialog, which
     * asks for the permissions again if they are still missing.
     */
    private void showPermissionDenied(final int type) {
        if (activeDialog != null && activeDialog.isShowing()) {
            return;
        }
        activeDialog = new ConfirmDialog2(this, getResources().getString(R.string.msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onClickLeftButton() {
                dismissActiveDialog();
                finishAffinity();
            }

            @Override
            public void onClickRightButton() {
                dismissActiveDialog();
                showImageSourceDialog();
            }
        };
        activeDialog.show();
    }

    /**
     * Accounts without a social id must enter their current password first; with an empty entry
     * the dialog stays open. Social accounts save straight away and send an empty old_password.
     */
    private void verifyThenSave() {
        if (TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            verifyAccountDialog = new VerifyAccountDialog(this, getResources().getString(R.string.text_verify_account), getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no), getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onClickExtra() {
                    dismiss();
                }

                @Override
                public void onClickNegative() {
                    dismiss();
                }

                @Override
                public void onClickPositive(EditText editText) {
                    currentPassword = editText.getText().toString();
                    if (!TextUtils.isEmpty(currentPassword)) {
                        verifyAccountDialog.dismiss();
                        updateProfile();
                    }
                }
            };
            verifyAccountDialog.show();
        } else {
            updateProfile();
        }
    }

    /**
     * Replaces every filter on phoneInput with one length cap, so any other filter set earlier is
     * dropped.
     */
    private void setPhoneLengthFilter(int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        phoneInput.setFilters(FilterArray);
    }

    /**
     * The email field is unlocked only for accounts without a social id. Turning editing on moves
     * focus to the first name.
     */
    private void setEditable(boolean editable) {
        firstNameInput.setEnabled(editable);
        lastNameInput.setEnabled(editable);
        addressInput.setEnabled(editable);
        phoneInput.setEnabled(editable);
        zipCodeInput.setEnabled(editable);
        cityInput.setEnabled(editable);
        profileImageView.setClickable(editable);
        countryCodeText.setEnabled(editable);
        if (TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            emailInput.setEnabled(editable);
            emailInput.setFocusableInTouchMode(editable);
        }
        firstNameInput.setFocusableInTouchMode(editable);
        lastNameInput.setFocusableInTouchMode(editable);
        addressInput.setFocusableInTouchMode(editable);
        phoneInput.setFocusableInTouchMode(editable);
        zipCodeInput.setFocusableInTouchMode(editable);
        cityInput.setFocusableInTouchMode(editable);
        if (editable) {
            firstNameInput.requestFocus();
        }
        changePasswordButton.setEnabled(editable);
        passwordLayout.setEnabled(editable);
    }

    /**
     * Reads only from preferences. After a save it runs again, so the fields show whatever
     * applyUserDataResponse stored, and the stats reload too.
     */
    private void populateFields() {
        firstNameInput.setText(preferenceHelper.getFirstName());
        lastNameInput.setText(preferenceHelper.getLastName());
        addressInput.setText(preferenceHelper.getAddress());
        emailInput.setText(preferenceHelper.getEmail());
        phoneInput.setText(preferenceHelper.getContactNumber());
        cityInput.setText(preferenceHelper.getCity());
        countryCodeText.setText(preferenceHelper.getCountryPhoneCode());
        Glide.with(this).load(preferenceHelper.getProfilePicture()).circleCrop().placeholder(R.drawable.ellipse).override(200, 200).into(profileImageView);
        loadProfileStats();
    }

    /**
     * Shows the cropped picture without a circle crop and falls back to the ellipse drawable if
     * loading fails.
     */
    private void loadImagePreview(Uri imageUri) {
        Glide.with(this).load(imageUri).error(R.drawable.ellipse).into(profileImageView);
    }

    /**
     * From Nougat on, a FileProvider content URI with the package name as its authority is used,
     * and read and write grants let the camera app fill it. Older versions pass a plain file URI.
     * Either way imageUri keeps the target so the capture callback can crop it.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (UiUtils.isNougatOrAbove()) {
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), imageHelper.createImageFile());
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(imageHelper.createImageFile().getAbsoluteFile());
        }
        AppLogger.logD("URI", imageUri.toString());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        captureImageLauncher.launch(takePictureIntent);
    }

    /**
     * For social accounts the email stays locked and the new-password section is removed.
     */
    private void hidePasswordSection() {
        emailInput.setEnabled(false);
        newPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Every field goes out as a text part. old_password carries the current password only for
     * non-social accounts, and otp is sent on every save, whether or not a code was entered. The
     * "pictureData" file part is added only when imagePath is non-empty.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> params = new HashMap<>();
        hideKeyboard();
        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        params.put("old_password", ApiClient.makeTextBody(TextUtils.isEmpty(preferenceHelper.getSocialId()) ? currentPassword : ""));
        params.put("first_name", ApiClient.makeTextBody(firstNameInput.getText().toString()));
        params.put("last_name", ApiClient.makeTextBody(lastNameInput.getText().toString()));
        params.put("new_password", ApiClient.makeTextBody(newPasswordInput.getText().toString()));
        params.put("phone", ApiClient.makeTextBody(phoneInput.getText().toString()));
        params.put("user_id", ApiClient.makeTextBody(preferenceHelper.getUserId()));
        params.put("email", ApiClient.makeTextBody(emailInput.getText().toString()));
        params.put("country_phone_code", ApiClient.makeTextBody(countryCodeText.getText().toString()));
        params.put("city", ApiClient.makeTextBody(cityInput.getText().toString().trim()));
        params.put("token", ApiClient.makeTextBody(preferenceHelper.getSessionToken()));
        params.put("otp", ApiClient.makeTextBody(otpCode));
        Call<UserDataResponse> call;
        if (!TextUtils.isEmpty(imagePath))
            call = ApiClient.getClient().create(ApiService.class).updateProfile(ApiClient.makeMultipartBody(this, imagePath, "pictureData"), params);
        else
            call = ApiClient.getClient().create(ApiService.class).updateProfile(null, params);
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable throwable) {
                UiUtils.hideCustomProgressDialog();
                AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), throwable);
            }

            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                // If applyUserDataResponse reports success the screen closes. Otherwise
                // verifiedPhone is cleared, so the next save asks for a new OTP. The fields are
                // repopulated in both cases.
                if (responseHandler.isResponseValid(response)) {
                    UiUtils.hideCustomProgressDialog();
                    if (responseHandler.applyUserDataResponse(response.body(), false, true))
                        onBackPressed();
                    else
                        verifiedPhone = "";
                    populateFields();
                }
            }
        });
    }

    /**
     * Type 1 is sent with the phone and country code. On success the OTP dialog opens; on a
     * server-side failure its error code is shown as a toast.
     */
    private void requestOtp() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phoneInput.getText());
            params.put("country_phone_code", countryCodeText.getText().toString());
            params.put("type", 1);
            UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
            ApiClient.getClient().create(ApiService.class).sendVerification(ApiClient.makeJSONRequestBody(params)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable throwable) {
                    UiUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), throwable);
                }

                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (responseHandler.isResponseValid(response)) {
                        VerificationResponse verificationResponse = response.body();
                        boolean success = verificationResponse.isSuccess();
                        UiUtils.hideCustomProgressDialog();
                        if (success) {
                            showOtpDialog();
                        } else {
                            UiUtils.showErrorToast(verificationResponse.getErrorCode(), ProfileActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    /**
     * Uses the focused view's window token and does nothing when no view has focus.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * The name and password checks are exclusive, so the password is not checked when the name is
     * empty. The phone checks run after them and overwrite the message and focus. For example,
     * name "Ann" with password "abc" (3 < 6) fails, and an empty password skips that check. With
     * bounds 8 to 10, "12345" fails. The result is true only if no check set a message.
     */
    protected boolean validateInputs() {
        String errorMessage = null;
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
            firstNameInput.setError(errorMessage);
        } else if (!TextUtils.isEmpty(newPasswordInput.getText().toString().trim()) && newPasswordInput.getText().toString().trim().length() < 6) {
            newPasswordInput.requestFocus();
            errorMessage = getString(R.string.msg_enter_valid_password);
            newPasswordInput.setError(errorMessage);
            // Clears the visibility toggle's tint while the error is shown; the watcher added in
            // onCreate restores MULTIPLY on the next edit.
            passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        }
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
            phoneInput.setError(errorMessage);
        } else if (phoneInput.getText().toString().length() > phoneNumberLength || phoneInput.getText().toString().length() < phoneNumberMinLength) {
            errorMessage = getPhoneLengthErrorMessage(phoneNumberMinLength, phoneNumberLength);
            phoneInput.requestFocus();
            phoneInput.setError(errorMessage);
        }
        return TextUtils.isEmpty(errorMessage);
    }

    /**
     * Both permissions must be granted before the dialog opens. Otherwise they are requested under
     * code 3, and handlePermissionResult calls this method again once both are granted.
     */
    protected void showImageSourceDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            imageSourceDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };
            imageSourceDialog.show();
        }
    }

    /**
     * Shows or hides the base class's GPS dialog to match the connection state.
     */
    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    /**
     * Delegates to the base class handler.
     */
    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

    /**
     * Shows or hides the base class's internet dialog to match the connection state.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    /**
     * Delegates to the base class handler.
     */
    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    /**
     * Cropper results arrive here under the library's request code. The camera and pick codes are
     * handled here too, in case results arrive under those codes. Code 3 reopens the source
     * dialog, which checks the permissions again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    cropCapturedImage();
                }
                break;
            case REQUEST_PICK_IMAGE:
                cropPickedImage(data);
                break;
            case 3:
                showImageSourceDialog();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // result of the image cropper activity
                handleCropResult(resultCode, data);
                break;
        }
    }

    /**
     * Also used by the toolbar back button and after a successful save; it hides the keyboard and
     * plays a slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UiUtils.hideSoftInput(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * One listener serves the profile image, the toolbar's right icon and the change-password
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfileImage:
                showImageSourceDialog();
                break;
            case R.id.ivToolbarIcon:
                if (editing) {
                    if (validateInputs()) {
                        // An OTP is needed only when SMS verification is on, the number or country
                        // code differs from the stored one, and the joined code and number differ
                        // from verifiedPhone. For example, if the user changes the number to N2,
                        // requestOtp runs; after a code is entered, verifiedPhone holds the
                        // country code plus N2, so the next tap goes straight to verifyThenSave.
                        if (preferenceHelper.isSmsVerificationOn() && (!TextUtils.equals(phoneInput.getText().toString(), preferenceHelper.getContactNumber()) || !TextUtils.equals(countryCodeText.getText().toString(), preferenceHelper.getCountryPhoneCode())) && (!TextUtils.equals(verifiedPhone, (countryCodeText.getText().toString() + phoneInput.getText().toString()))))
                            requestOtp();
                        else
                            verifyThenSave();
                    }
                } else {
                    // Switches to the done icon. Nothing here returns to view mode; a successful
                    // save leaves the screen instead.
                    setEditable(true);
                    editing = true;
                    setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
                    setToolbarRightWord(R.string.text_done);
                }
                break;
            // Cancelling clears the new password, because updateProfile sends whatever the field
            // holds.
            case R.id.btnChangePassword:
                if (newPasswordInput.isEnabled()) {
                    newPasswordInput.setEnabled(false);
                    changePasswordButton.setText(getResources().getString(R.string.text_change));
                    newPasswordInput.getText().clear();
                } else {
                    newPasswordInput.setEnabled(true);
                    changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                    newPasswordInput.requestFocus();
                }
                break;
        }
    }

    /**
     * Views must be bound before populateFields and setEditable. The country list must be loaded
     * before loadCountryCodes, whose fetch merges into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Window window = getWindow();
        // The status bar colour takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));
        tripsCountText = (MyFontTextView) findViewById(R.id.tvTrips);
        parcelCountText = (MyFontTextView) findViewById(R.id.tvParcel);
        bookingCountText = (MyFontTextView) findViewById(R.id.tvBooking);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
        setToolbarRightWord(R.string.text_edit);
        imageHelper = new ImageHelper(this);
        editing = false;
        emailInput = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
        addressInput = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
        zipCodeInput = (MyFontEdittextView) findViewById(R.id.etProfileZipCode);
        phoneInput = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        newPasswordInput = (MyFontEdittextView) findViewById(R.id.etNewPassword);
        cityInput = (MyFontEdittextView) findViewById(R.id.etProfileCity);
        countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
        countryCodeText.setOnClickListener(this);
        profileImageView = (ImageView) findViewById(R.id.ivProfileImage);
        progressView = (CustomCircularProgressView) findViewById(R.id.ivProgressBarProfile);
        emailLayout = (LinearLayout) findViewById(R.id.llEmail);
        newPasswordLayout = (LinearLayout) findViewById(R.id.llNewPassword);
        genderSelectLayout = (LinearLayout) findViewById(R.id.llSelectGender);
        genderLayout = (LinearLayout) findViewById(R.id.llGender);
        changePasswordButton = (Button) findViewById(R.id.btnChangePassword);
        passwordLayout = (TextInputLayout) findViewById(R.id.tilPassword);
        changePasswordButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        // Starts disabled and empty, so only the change-password button unlocks it.
        newPasswordInput.setEnabled(false);
        newPasswordInput.getText().clear();
        populateFields();
        setEditable(false);
        countries = responseHandler.loadCountryList();
        loadCountryCodes();
        if (!TextUtils.isEmpty(preferenceHelper.getSocialId())) {
            hidePasswordSection();
        }
        // The gender rows are always hidden on this screen.
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    /**
     * Only calls through to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only request code 3 with a non-empty result array is passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == 3) {
            handlePermissionResult(grantResults);
        }
    }

    /**
     * A saved picUri means a capture or pick was in progress, so edit mode is restored and the
     * cropped picture can be saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("picUri");
        if (imageUri != null) {
            setEditable(true);
            editing = true;
            setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
            setToolbarRightWord(R.string.text_done);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", imageUri);
        super.onSaveInstanceState(outState);
    }
}
