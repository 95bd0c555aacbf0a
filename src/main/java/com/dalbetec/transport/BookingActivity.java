/*
 * Shows the user's scheduled trips in a list, lets the user cancel one, and shows a card for the
 * current ongoing trip. onCreate wires the views, starts loadSchedules and reads the CurrentTrip
 * singleton to decide whether the ongoing-trip card is visible. Tapping a row stores its index in
 * selectedPosition and opens the cancel dialog. The dialog collects a reason into the cancelReason
 * field and passes it to cancelTrip, whose success callback removes that same index from trips.
 * Both network calls post JSON with the stored user id and session token and show a progress
 * dialog while they wait.
 */
package com.dalbetec.transport;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppLogger;
import utils.UiUtils;

import app.adapter.TripAdapter;
import app.api.ApiClient;
import app.api.ApiService;

import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.MyTitleFontTextView;
import com.dalbetec.transport.models.datamodels.Trip;
import com.dalbetec.transport.models.responsemodels.CancelTripResponse;
import com.dalbetec.transport.models.responsemodels.SchedulesTripResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

import listeners.ItemClickListener;
import listeners.RecyclerItemClickListener;

public class BookingActivity extends BaseActivity {

    private RecyclerView bookingRecycler;

    private CardView ongoingTripCard;
    private MyFontTextView ongoingTripNameText, ongoingTripAddressText, ongoingTripStatusText;

    /**
     * Backing list for tripAdapter: created empty in onCreate, filled by loadSchedules, and shrunk
     * by cancelTrip after a successful cancel.
     */
    private ArrayList<Trip> trips;
    private TripAdapter tripAdapter;
    /**
     * Reason picked in the cancel dialog. The radio listener sets it, or the confirm button sets
     * it for the free-text option; it is reset to empty when the dialog opens and after a
     * successful cancel.
     */
    private String cancelReason = "";
    /**
     * Index of the row last tapped. cancelTrip's callback removes this index, so it must still
     * point at the same trip when the response arrives.
     */
    private int selectedPosition;
    private MyTitleFontTextView itemsNotFound;

    // region Cancel Trip
    private void cancelTrip(final String tripId, String cancelReason) {

        // Posts user id, trip id, reason and session token to the cancel endpoint. The progress
        // dialog shown here is hidden by onFailure or by a response that isResponseValid accepts.
        UiUtils.showCustomProgressDialog(this, "", false, null);

        JSONObject requestNode = new JSONObject();

        try {
            requestNode.put("user_id", preferenceHelper.getUserId());
            requestNode.put("trip_id", tripId);
            requestNode.put("cancel_reason", cancelReason);
            requestNode.put("token", preferenceHelper.getSessionToken());

            Call<CancelTripResponse> call = ApiClient.getClient().create(ApiService.class).cancelTrip(ApiClient.makeJSONRequestBody(requestNode));
            call.enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(BookingActivity.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }

                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    if (responseHandler.isResponseValid(response)) {

                        UiUtils.hideCustomProgressDialog();

                        // On success the row at selectedPosition is removed. For example, tapping
                        // the third row sets selectedPosition to 2 and trips.remove(2) deletes it.
                        // When the last trip goes, the list is swapped for the empty-state text.
                        if (response.body().isSuccess()){
                            trips.remove(selectedPosition);
                            tripAdapter.notifyDataSetChanged();

                            BookingActivity.this.cancelReason = "";

                            if (trips.isEmpty()){
                                showTripList(false);
                            }
                        }
                        else {
                            // On a failed result the server's error code is passed to
                            // showErrorToast and the list stays as it is.
                            UiUtils.showErrorToast(response.body().getErrorCode(), BookingActivity.this);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException while building the body is logged and no request is enqueued.
            AppLogger.handleException("BookingActivity", e);
        }

    }
    // endregion

    // region load schedules
    private void loadSchedules() {

        // Requests the scheduled trips for the stored user id and session token.
        UiUtils.showCustomProgressDialog(this, "", false, null);

        JSONObject requestNode = new JSONObject();

        try {
            requestNode.put("user_id", preferenceHelper.getUserId());
            requestNode.put("token", preferenceHelper.getSessionToken());

            Call<SchedulesTripResponse> call = ApiClient.getClient().create(ApiService.class).getScheduledTrips(ApiClient.makeJSONRequestBody(requestNode));
            call.enqueue(new Callback<SchedulesTripResponse>() {
                @Override
                public void onFailure(Call<SchedulesTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(BookingActivity.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }

                @Override
                public void onResponse(Call<SchedulesTripResponse> call, Response<SchedulesTripResponse> response) {
                    if (responseHandler.isResponseValid(response)) {

                        UiUtils.hideCustomProgressDialog();

                        if (response.body().isSuccess()){

                            // Results are appended to trips, and a new TripAdapter is built over
                            // that same list. Later removals in cancelTrip therefore show up
                            // through this adapter after notifyDataSetChanged.
                            trips.addAll(response.body().getScheduledTrips());

                            tripAdapter = new TripAdapter(trips);
                            bookingRecycler.setAdapter(tripAdapter);

                            showTripList(true);

                        }
                        else {
                            // An unsuccessful result shows the empty-state text instead of the
                            // list.
                            showTripList(false);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            AppLogger.handleException("BookingActivity", e);
        }

    }
    // endregion

    // region show cancel dialog
    private void showCancelDialog(final String tripId){
        // Cleared on each open so that a reason picked in an earlier dialog is not reused.
        cancelReason = "";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancle_trip_reason);

        final MyFontEdittextView otherReasonText = (MyFontEdittextView) dialog.findViewById(R.id.etOtherReason);
        final RadioButton reasonOneBtn = dialog.findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwoBtn = dialog.findViewById(R.id.rbReasonTwo);
        final RadioButton reasonThreeBtn = dialog.findViewById(R.id.rbReasonThree);
        final RadioButton reasonOtherBtn = dialog.findViewById(R.id.rbReasonOther);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.dialogRadioGroup);

        // On confirm, the free-text option takes the typed text as the reason; the other options
        // already stored their label through the radio listener. An empty reason, such as no
        // option picked or a blank free-text box, shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.btnIamSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reasonOtherBtn.isChecked()){
                    BookingActivity.this.cancelReason = otherReasonText.getText().toString();
                }
                if (!cancelReason.isEmpty()){
                    cancelTrip(tripId, cancelReason);
                    dialog.dismiss();
                }
                else {
                    UiUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), BookingActivity.this);
                }

            }
        });

        // Closes the dialog without cancelling, hiding the soft keyboard first in case the
        // free-text field has focus.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hideSoftInput(BookingActivity.this);
                dialog.dismiss();
            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // The three fixed options store their label text at once and hide the free-text
                // field. The free-text option only reveals the field; its text is read when the
                // user confirms.
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        cancelReason = reasonOneBtn.getText().toString();
                        otherReasonText.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonTwo:
                        cancelReason = reasonTwoBtn.getText().toString();
                        otherReasonText.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonThree:
                        cancelReason = reasonThreeBtn.getText().toString();
                        otherReasonText.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonOther:
                        otherReasonText.setVisibility(View.VISIBLE);
                        break;
                }

            }

        });

        // Widens the dialog to the full screen width and makes the window background transparent
        // so the layout's own background shows.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.show();

    }
    // endregion

    // region showOngoingTrip
    // shows the label for the provider status of the ongoing trip
    private void showTripStatus(int status) {

        // Maps status values 2, 4, 6 and 9 to their label strings. Any other value leaves the
        // label's previous text unchanged.
        switch (status) {
            case 2:
                ongoingTripStatusText.setText(getResources().getString(R.string.text_driver_started));
                break;

            case 4:
                ongoingTripStatusText.setText(getResources().getString(R.string.text_driver_arrvied));
                break;

            case 6:
                ongoingTripStatusText.setText(getResources().getString(R.string.text_trip_started));
                break;

            case 9:

                ongoingTripStatusText.setText(getResources().getString(R.string.text_trip_completed));
                break;

            default:
                break;
        }
    }
    // endregion

    private void showTripList(boolean isFound){
        // Shows either the recycler or the empty-state text, never both at once.
        if (isFound){
            bookingRecycler.setVisibility(View.VISIBLE);
            itemsNotFound.setVisibility(View.GONE);
        }
        else {
            bookingRecycler.setVisibility(View.GONE);
            itemsNotFound.setVisibility(View.VISIBLE);
        }
    }

    private void setOngoingTripVisible(boolean IsVisible){
        // The ongoing-trip title text and its card are toggled together.
        if (IsVisible){
            ongoingTripNameText.setVisibility(View.VISIBLE);
            ongoingTripCard.setVisibility(View.VISIBLE);
        }
        else {
            ongoingTripNameText.setVisibility(View.GONE);
            ongoingTripCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarBackPressed() {
        // Toolbar back behaves like the system back key, including its slide transition.
        onBackPressed();
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        // Opens or closes the BaseActivity GPS dialog to match the connection state.
        if (isConnected){
            closeGpsDialog();
        }
        else {
            openGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        handleAdminApproved();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Opens or closes the BaseActivity internet dialog to match the connection state.
        if (isConnected){
            closeInternetDialog();
        }
        else {
            openInternetDialog();
        }
    }

    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide transition after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the ongoing-trip card goes back to the previous screen.
            case R.id.cvOngoingTrip:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_my_booking));

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setToolbarColor(R.color.color_yellow);

        bookingRecycler         =                  findViewById(R.id.rcvBooking);

        ongoingTripCard         =        findViewById(R.id.cvOngoingTrip);
        ongoingTripCard.setOnClickListener(this);
        ongoingTripNameText     =     findViewById(R.id.tvOngoingTrip);
        ongoingTripAddressText  =  findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatusText   =   findViewById(R.id.tvOngoingTripStatus);

        itemsNotFound           =      findViewById(R.id.tvNoItemBooking);

        trips = new ArrayList<>();

        // Row taps are caught by an item touch listener on the recycler. The tapped index is saved
        // for cancelTrip before the dialog opens.
        bookingRecycler.setLayoutManager(new LinearLayoutManager(this));
        bookingRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, bookingRecycler, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                selectedPosition = position;
                showCancelDialog(trips.get(position).getId());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // load scheduled trips
        loadSchedules();
        // loadSchedules only enqueues the request, so this line runs before any response arrives.
        // The list stays hidden until a successful response shows it.
        showTripList(false);

        // region Setup Ongoing Trip View
        if (CurrentTrip.getInstance().getIsProviderAccepted() == 1 && CurrentTrip.getInstance().getIsTripEnd() == 0 && CurrentTrip.getInstance().getIsTripCanceled() == 0){

            // This branch runs only when CurrentTrip reports provider accepted == 1, trip end == 0
            // and canceled == 0. The card then shows the source address, and showTripStatus sets
            // its status label.
            setOngoingTripVisible(true);
            int tripStatus = CurrentTrip.getInstance().getIsProviderStatus();

            ongoingTripAddressText.setText(CurrentTrip.getInstance().getSrcAddress());
            showTripStatus(tripStatus);
        }
        else {
            setOngoingTripVisible(false);
        }
        // endregion
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so that BaseActivity delivers connectivity and admin approval
        // events to this activity.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

}
