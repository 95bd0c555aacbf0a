/*
 * Activity screen for sending a parcel. It shows the sender's saved details, a horizontal list of
 * destination cities taken from a string array, and a list of areas fetched for the stored
 * receiver city, and it collects the receiver's name, phone and a note. Pressing send opens a
 * confirmation dialog; on yes, validateInputs runs and then sendParcel posts a JSON body built
 * from preferences and the input fields, shows a result dialog and, on success, fires an alert
 * request. State is shared through preferenceHelper (receiver city and area) and through the areas
 * list that AreaAdapter displays and loadParcels refills.
 */
package com.dalbetec.transport;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ApiService;

import utils.AppLogger;
import utils.UiUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.dalbetec.transport.components.ConfirmDialog;
import com.dalbetec.transport.components.CustomCircularProgressView;
import com.dalbetec.transport.components.MyAppTitleFontTextView;
import com.dalbetec.transport.components.MyFontButton;
import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.models.datamodels.Parcel;
import com.dalbetec.transport.models.responsemodels.IsSuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

import app.adapter.AreaAdapter;
import app.adapter.CityAdapter;

public class Parcel_Activity extends BaseActivity {

    /**
     * These three layouts are hidden in onCreate and only made visible, with animations, once
     * loadParcels gets a valid area list.
     */
    private LinearLayout receiverProfileLayout, profileNoteLayout, profilePhoneLayout;
    private MyFontEdittextView receiverNameInput, receiverPhoneInput, noteInput, profileAddressInput, profilePhoneInput, profileNameInput;

    /**
     * Loaded in onCreate and played one per layout in loadParcels, so each receiver section enters
     * with its own animation.
     */
    private Animation animation1, animation2, animation3;
    private Spinner receiverCitySpinner;
    private MyFontButton sendParcelButton;
    private CustomCircularProgressView progressView;
    private ImageView profileImage;
    private MyAppTitleFontTextView senderNameText;
    private MyFontTextView senderPhoneText, senderAddressText, receiverAreaText, toCityText;
    /**
     * Assigned first by setupCityList and then by setupAreaList, so after onCreate it refers to
     * the area list view.
     */
    private RecyclerView recyclerView;
    /**
     * Raw list shared with AreaAdapter by reference; loadParcels clears and refills this same
     * instance so the adapter sees the new Parcel items after notifyDataSetChanged.
     */
    private ArrayList areas;

    /**
     * Kept in a field so the anonymous dialog subclass in confirmSend can dismiss itself from its
     * button callbacks.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Backing list for CityAdapter, filled once from the toCities string array resource.
     */
    private ArrayList cities;

    private AreaAdapter areaAdapter;

    private CityAdapter cityAdapter;


    /**
     * Builds a dialog from the dialog_success layout with the given title, body, icon and
     * close-button color; it is used for both the success and the failure outcome of sendParcel.
     * Closing it always dismisses and navigates to the main drawer screen.
     */
    @SuppressLint("ResourceAsColor")
    private void showSuccessDialog(String dialogTitle, String Body, Drawable drawable, int color) {
        final Dialog dialog = new Dialog(Parcel_Activity.this);
        dialog.setContentView(R.layout.dialog_success);

        // The width is forced to MATCH_PARENT after setContentView so the dialog spans the screen
        // width, and the transparent background lets the layout's own shape show.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView headerIcon = (ImageView) dialog.findViewById(R.id.headerIcon);
        headerIcon.setImageDrawable(drawable);
        TextView title = (TextView) dialog.findViewById(R.id.tvDailogTitle);
        TextView body = (TextView) dialog.findViewById(R.id.tvdailogBody);

        title.setText(dialogTitle);
        body.setText(Body);

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        btnClose.setBackgroundColor(color);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goToMainDrawerActivity();
            }
        });

        // Showing a dialog while the activity is finishing can fail with a window token error, so
        // the dialog is only shown when the activity is still alive.
        if (!isFinishing()) {
            dialog.show();
        }
    }
    /**
     * Creates the empty areas list and its adapter on a horizontal list; it must run before
     * loadParcels, whose callback writes into areas and notifies areaAdapter.
     */
    private void setupAreaList() {

        areas = new ArrayList();
        recyclerView = (RecyclerView) findViewById(R.id.rcvAreasList);
        recyclerView.setLayoutManager(new LinearLayoutManager(Parcel_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        areaAdapter = new AreaAdapter(this,Parcel_Activity.this, areas);
        recyclerView.setAdapter(areaAdapter);

    }

    /**
     * Fills cities from the toCities array before attaching the adapter, so the list is complete
     * on first layout.
     */
    private void setupCityList() {
        cities = new ArrayList();
        recyclerView = (RecyclerView) findViewById(R.id.rcvCityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(Parcel_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        cityAdapter = new CityAdapter(this,Parcel_Activity.this, cities);
        final String[] navigationTitles = getResources().getStringArray(R.array.toCities);
        cities.addAll(Arrays.asList(navigationTitles));
        recyclerView.setAdapter(cityAdapter);
         recyclerView.setOnClickListener(this);

    }
    /**
     * Shows a blocking progress dialog, builds the parcel JSON and posts it asynchronously; the
     * dialog is hidden again in the callbacks. It does no validation itself, so confirmSend calls
     * validateInputs first.
     */
    private void sendParcel() {

        UiUtils.showCustomProgressDialog(Parcel_Activity.this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        // created_on is the current time as month/day/year with 24-hour hours, minutes and
        // seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String created_on = formatter.format(Calendar.getInstance().getTime());

        // Digits are not pattern letters in SimpleDateFormat, so "00:00:00" is copied literally
        // and picked_date is today's date fixed at midnight.
        SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy 00:00:00");
        String picked_date = formatter1.format(Calendar.getInstance().getTime());


        System.out.println("Today is== + \n ==____ : " + created_on);

        JSONObject jsonObject = new JSONObject();
        try {
            // Sender fields come from stored preferences; senderArea reuses the stored address,
            // and the receiver's address and area are both the stored receiver area rather than a
            // typed value.
            jsonObject.put("senderName", preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
            jsonObject.put("senderPhoneNumber", preferenceHelper.getContactNumber());
            jsonObject.put("senderAddress", preferenceHelper.getAddress());
            jsonObject.put("senderCity", preferenceHelper.getCity());
            jsonObject.put("senderArea", preferenceHelper.getAddress());
            jsonObject.put("senderMethod", "");
            jsonObject.put("sendcollectorName", "");
            jsonObject.put("receiverName", receiverNameInput.getText().toString());
            jsonObject.put("receiverPhoneNumber", receiverPhoneInput.getText().toString());
            jsonObject.put("receiverAddress", preferenceHelper.getReceiverArea());
            jsonObject.put("receiverCity", preferenceHelper.getReceiverCity());
            jsonObject.put("receiverArea", preferenceHelper.getReceiverArea());
            // org.json removes a key when put is given a null value, so receivecollectorName is
            // left out of the request body.
            jsonObject.put("receivecollectorName", null);
            jsonObject.put("busName", "Coastline");
            jsonObject.put("driverName", "");
            jsonObject.put("datePicked", picked_date);
            jsonObject.put("paymentType", "CASH");
            jsonObject.put("currencyType", "SHL");
            jsonObject.put("note", noteInput.getText().toString());
            jsonObject.put("transitOffice", "No");
            jsonObject.put("onTransit", "No");
            jsonObject.put("created_by", "App");
            // parseInt("0") gives the number 0, so discount, amount and totalAmount are sent as
            // JSON numbers, not strings.
            jsonObject.put("discount", Integer.parseInt("0"));
            jsonObject.put("amount", Integer.parseInt("0"));
            jsonObject.put("totalAmount", Integer.parseInt("0"));
            jsonObject.put("created_on", created_on);
            jsonObject.put("transactiontype", "App");
            jsonObject.put("status", "Pending");

            // Retrofit runs the request off the main thread and delivers the callbacks back on it,
            // so the callbacks can update views directly.
            ApiClient.getClient().create(ApiService.class).addParcel(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                // Notifies about the newly created parcel
                private void sendAlertNotification() {
                    JSONObject alertObject = new JSONObject();
                    try {
                        alertObject.put("senderPhone", "612345678");
                        alertObject.put("status", "Alert !!! New Parcel From app " + senderNameText.getText().toString());
                        ApiClient.getClient().create(ApiService.class).sendAlert(ApiClient.makeJSONRequestBody(alertObject)).enqueue(new Callback<IsSuccessResponse>() {
                            @Override
                            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                            }

                            @Override
                            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                // The progress dialog was already hidden in the outer onResponse,
                                // so this hide only matters if another progress dialog is showing.
                                if (responseHandler.isResponseValid(response)) {
                                    UiUtils.hideCustomProgressDialog();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        AppLogger.handleException("ViewPaymentActivity", e);
                    }
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (responseHandler.isResponseValid(response)) {
                        UiUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            showSuccessDialog(getResources().getString(R.string.text_succesfully_send_parcel), "", getResources().getDrawable(R.drawable.ic_checkbox_circle_line),getResources().getColor(R.color.color_check));
                            sendAlertNotification();

                        } else {
                            showSuccessDialog(getResources().getString(R.string.text_not_send_parcel), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon),getResources().getColor(R.color.color_cancel));
                            Snackbar.make(Parcel_Activity.this.findViewById(android.R.id.content), getResources().getString(R.string.text_re_try), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }


    }

    /**
     * Loads the profile picture with Glide as a 200 by 200 circle with a placeholder, and fills
     * the sender name, phone and city labels from preferences.
     */
    private void setupProfile() {
        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        profileImage.setOnClickListener(this);
        Glide.with(Parcel_Activity.this).load(preferenceHelper.getProfilePicture()).circleCrop().placeholder(R.drawable.ellipse).override(200, 200).into(profileImage);
        senderNameText = (MyAppTitleFontTextView) findViewById(R.id.tvSenderName);
        senderPhoneText = (MyFontTextView) findViewById(R.id.tvsenderPhone);
        senderAddressText = (MyFontTextView) findViewById(R.id.tvSenderAddress);

        senderNameText.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
        senderPhoneText.setText(preferenceHelper.getContactNumber());
        senderAddressText.setText(preferenceHelper.getCity());

    }
    @Override
    public void onToolbarBackPressed(){
        // Starts the main drawer activity rather than finishing, so this screen stays on the back
        // stack.
        startActivity(new Intent(Parcel_Activity.this, MainDrawerActivity.class));
    }


    /**
     * The dialog open and close helpers come from BaseActivity; this screen only maps the
     * connection flag onto them.
     */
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

    }

    @Override
    public void onClick(View view) {

        // Handles views that registered this activity as their listener; the to-city label opens
        // the city list with cityKey "3", while the send button of this layout uses its own
        // listener set in onCreate.
        switch (view.getId()) {
            case R.id.tvtoCityReceiver:
                Intent cityListIntent = new Intent(Parcel_Activity.this, CityListActivity.class);
                cityListIntent.putExtra("cityKey", "3");
                startActivity(cityListIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnSend:
                sendParcel();
                break;
            default:
                break;
        }

    }

    /**
     * Finds all views before setupProfile, setupCityList and setupAreaList run, and sets up the
     * area list before loadParcels, because the load callback uses areas, areaAdapter and the
     * layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_);

        setStatusBarColor(R.color.color_yellow);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.send_parcel));
        // The toolbar action opens GetParcelActivity for tracking parcels.
        setToolbarAction(getResources().getString(R.string.track_parcel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Parcel_Activity.this, GetParcelActivity.class));
            }
        });
         animation1 = AnimationUtils.loadAnimation(this, R.anim.atg);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.atgtwo);
        animation3 = AnimationUtils.loadAnimation(this, R.anim.atgthree);

        profileNoteLayout=(LinearLayout)findViewById(R.id.llprofilenote);
        profilePhoneLayout=(LinearLayout)findViewById(R.id.llprofilePhone);

        receiverProfileLayout = (LinearLayout) findViewById(R.id.llreceiveProfile);
        // The receiver sections start hidden; if no receiver city is stored they stay hidden,
        // since loadParcels is then never called.
        receiverProfileLayout.setVisibility(View.GONE);


        profileNoteLayout.setVisibility(View.GONE);
        profilePhoneLayout.setVisibility(View.GONE);
        receiverAreaText = (MyFontTextView) findViewById(R.id.tvreceivearea);
        profileNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        profileAddressInput = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
        profilePhoneInput = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        progressView = (CustomCircularProgressView) findViewById(R.id.ivProgressBarProfile);

        sendParcelButton = (MyFontButton) findViewById(R.id.btnSendParcel);

        sendParcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmSend();
            }
        });

        receiverCitySpinner = (Spinner) findViewById(R.id.receiverCity);


        receiverNameInput = (MyFontEdittextView) findViewById(R.id.etReceiverFirstName);
        receiverPhoneInput = (MyFontEdittextView) findViewById(R.id.etReceiverPhoneNo);
        noteInput = (MyFontEdittextView) findViewById(R.id.note);

        toCityText = (MyFontTextView) findViewById(R.id.tvtoCityReceiver);
        toCityText.setText(preferenceHelper.getReceiverCity());
        toCityText.setTypeface(toCityText.getTypeface(), Typeface.BOLD);
        toCityText.setOnClickListener(this);
        setupProfile();
        setupCityList();
        setupAreaList();
        // An empty stored receiver city means none was chosen yet, so nothing is fetched.
        if (!preferenceHelper.getReceiverCity().equals("")) {
            loadParcels();
        }


    }

    /**
     * Fetches the Parcel list for the stored receiver city. A valid response replaces the area
     * list contents, then reveals and animates the receiver, phone and note sections; an invalid
     * one shows an HTTP error toast with the status code.
     */
    public void loadParcels() {


        UiUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);

        String city = preferenceHelper.getReceiverCity();
        ApiClient.getClient().create(ApiService.class).getParcelsByCity(city).enqueue(new Callback<List<Parcel>>() {
            @Override
            public void onResponse(Call<List<Parcel>> call, Response<List<Parcel>> response) {
                if (responseHandler.isResponseValid(response)) {
                    List<Parcel> areaAndPrices = response.body();
                    areas.clear();
                    // toArray then asList copies the typed list into the raw areas list without
                    // replacing the list instance the adapter holds.
                    areas.addAll(Arrays.asList(areaAndPrices.toArray()));
                    areaAdapter.notifyDataSetChanged();
                    UiUtils.hideCustomProgressDialog();
                    receiverProfileLayout.setVisibility(View.VISIBLE);
                    profileNoteLayout.setVisibility(View.VISIBLE);
                    profilePhoneLayout.setVisibility(View.VISIBLE);
                    receiverProfileLayout.startAnimation(animation1);
                    profilePhoneLayout.startAnimation(animation2);
                    profileNoteLayout.startAnimation(animation3);
                    receiverAreaText.setVisibility(View.VISIBLE);

                } else {
                    UiUtils.showHttpErrorToast(response.code(), Parcel_Activity.this);
                    UiUtils.hideCustomProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<List<Parcel>> call, Throwable t) {
                UiUtils.hideCustomProgressDialog();
                UiUtils.showToast(getString(R.string.text_try_again), Parcel_Activity.this);
            }
        });
    }

    /**
     * Checks run one after another and each failing check overwrites message, so only the last
     * failure is shown and focus ends on that field. Example: empty name and phone "12345" set the
     * name message first, then the phone length check replaces it with the length error.
     */
    protected boolean validateInputs() {
        String message = null;
        // City and area are an if/else chain, so at most one of these two messages is set, and
        // later field checks can replace it.
        if (preferenceHelper.getReceiverCity().equals("")) {
            message = getString(R.string.msg_please_select_city_send_from);
        } else if (preferenceHelper.getReceiverArea().equals("")) {
            message = getString(R.string.msg_please_enter_valid_tocity);
        }
       if (TextUtils.isEmpty(receiverNameInput.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_valid_name);
            receiverNameInput.requestFocus();
        }if (TextUtils.isEmpty(noteInput.getText().toString().trim())) {
            message = getString(R.string.msg_please_enter_note);
            noteInput.requestFocus();
        }
        if (TextUtils.isEmpty(receiverPhoneInput.getText().toString().trim())) {
            message = getString(R.string.msg_enter_number);
            receiverPhoneInput.setError(message);
            receiverPhoneInput.requestFocus();
        }

        // The phone must be exactly 9 characters; an empty phone also fails this test, so its
        // "enter number" message is always replaced by the length message.
        if(receiverPhoneInput.getText().toString().length() > 9  || receiverPhoneInput.getText().toString().length() < 9) {
            message = getPhoneLengthErrorMessage(9, 9);
            receiverPhoneInput.requestFocus();
            receiverPhoneInput.setError(message);
        }

        if (message != null) {
            UiUtils.showToast(message,Parcel_Activity.this);
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation before sending; "no" only dismisses, while "yes" dismisses, then
     * validates, and calls sendParcel only if validateInputs returns true.
     */
    protected void confirmSend(){
        confirmDialog = new ConfirmDialog(Parcel_Activity.this,
                getString(R.string.msg_are_you_sure_to_send), getString(R.string.msg_are_you_sure_to_send_body),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onClickNegativeButton() {
                confirmDialog.dismiss();
            }

            @Override
            public void onClickPositiveButton() {
                confirmDialog.dismiss();
                if (validateInputs()) {
                    sendParcel();
                }
            }
        };

        confirmDialog.show();

    }

}
