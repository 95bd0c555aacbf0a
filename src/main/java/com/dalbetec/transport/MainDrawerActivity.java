/*
 * Hosts the navigation drawer and a content frame that shows the map, trip or invoice fragment.
 * onCreate wires location updates, the toolbar and the menu clicks, and shows the map. It then
 * asks the server in the background for settings and for an unfinished trip, switching to the trip
 * screen if one is found. Fragments reach back through the public fields, trip methods and
 * listener setters; the activity holds at most one listener of each kind and forwards location
 * fixes, socket trip events and retry-dialog answers to it. Login state is read from the stored
 * session token, and location tracking runs between onResume and onPause.
 */
package com.dalbetec.transport;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.api.ApiClient;
import app.api.ApiService;
import app.trip.InvoiceFragment;
import app.trip.MainMapFragment;
import app.trip.TripFragment;

import base.BaseActivity;

import com.dalbetec.transport.components.ConfirmDialog;
import com.dalbetec.transport.components.MyAppTitleFontTextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.VerifyAccountDialog;
import com.dalbetec.transport.models.datamodels.Country;
import com.dalbetec.transport.models.datamodels.TripDetailOnSocket;
import com.dalbetec.transport.models.responsemodels.CancelTripResponse;
import com.dalbetec.transport.models.responsemodels.SettingsDetailsResponse;
import com.dalbetec.transport.models.responsemodels.TripResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.LocationHelper;
import utils.SocketHelper;
import utils.UiUtils;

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
        // The shared trip singleton; showTripInProgress reads its cancel and end flags after
        // applyTripResponse.
        currentTrip = CurrentTrip.getInstance();
        locationHelper = new LocationHelper(this);
        // Each fix is forwarded only while a listener is registered through setLocationListener;
        // with none set, fixes are dropped.
        locationHelper.setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                if (locationListener != null) {
                    locationListener.onLocationReceived(location);
                }
            }
        });
        initToolbar();
        // Replaces the back arrow; onToolbarBackPressed below opens the drawer instead of leaving.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        setToolbarTitle(getString(R.string.app_name));
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerUserNameText = findViewById(R.id.tvDrawerUserName);
        loginMenuText = findViewById(R.id.tvMenuLogin);
        // All menu entries share this activity as click listener and onClick tells them apart by
        // id, so a new entry needs both an id here and a case there.
        int[] menuItems = {R.id.tvMenuBookBus, R.id.tvMenuParcel, R.id.tvMenuMyBooking, R.id.tvMenuProfile,
                R.id.tvMenuDocument, R.id.tvMenuContact, R.id.tvMenuLogin};
        for (int id : menuItems) {
            findViewById(id).setOnClickListener(this);
        }
        // The map fills the frame at once; showTripInProgress may replace it when its request
        // returns.
        goToMapFragment();
        showTripInProgress();
        loadSettings();
        // Request code 2 must match the check in onRequestPermissionsResult. When permission is
        // already held, no request is made and onResume starts tracking.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers the empty result Android delivers when the request is
        // interrupted. Only index 0 is read because a single permission was requested.
        if (grantResults.length > 0 && requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.start();
        }
    }

    // region account: the admin settings; the phone asked before log in
    private void loadSettings() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("token", preferenceHelper.getSessionToken());
            object.put("app_version", getAppVersion());
            object.put("device_type", "android");
        } catch (JSONException e) {
            // A failed put is only logged; the request below still goes out with the fields added
            // so far.
            AppLogger.handleException(TAG, e);
        }
        ApiClient.getClient().create(ApiService.class).getSettingDetails(ApiClient.makeJSONRequestBody(object)).enqueue(new Callback<SettingsDetailsResponse>() {
            @Override
            public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                // Settings are applied only when the response is valid and its body reports
                // success; otherwise the current settings stay.
                if (responseHandler.isResponseValid(response) && response.body().isSuccess()) {
                    responseHandler.applySettings(response.body());
                }
            }

            @Override
            public void onFailure(Call<SettingsDetailsResponse> call, Throwable throwable) {
                AppLogger.handleThrowable(TAG, throwable);
            }
        });
    }

    private void askPhoneForLogin() {
        // The extra button does nothing here, and cancel just closes the dialog.
        VerifyAccountDialog phoneDialog = new VerifyAccountDialog(this, getString(R.string.text_login), getString(R.string.text_continue_or_next),
                getString(R.string.text_cancel), getString(R.string.text_phone_hint), false) {
            @Override
            public void onClickExtra() {
            }

            @Override
            public void onClickNegative() {
                dismiss();
            }

            @Override
            public void onClickPositive(EditText editText) {
                String phone = editText.getText().toString().trim();
                // An empty number keeps the dialog open and marks the field with an error.
                if (TextUtils.isEmpty(phone)) {
                    editText.setError(getString(R.string.msg_enter_number));
                    return;
                }
                dismiss();
                // the country whose phone code the number starts with; Somaliland (+252) by default
                Country country = null;
                // Example: input "+252123" with codes "+1" then "+252". "+1" matches nothing; at
                // "+252" the default is set, the prefix matches, and phone becomes "123". A number
                // with no known prefix stays as typed, with the +252 entry as country, or null if
                // the list has none.
                for (Country item : responseHandler.loadCountryList()) {
                    // The null check keeps only the first +252 entry as default; a later prefix
                    // match still overrides it.
                    if (country == null && TextUtils.equals(item.getCountryPhoneCode(), "+252")) {
                        country = item;
                    }
                    // The first matching code wins, so if one code is a prefix of another, list
                    // order decides which is stripped.
                    if (phone.startsWith(item.getCountryPhoneCode())) {
                        country = item;
                        phone = phone.substring(item.getCountryPhoneCode().length());
                        break;
                    }
                }
                // The number goes on without its country code, and the country travels as a
                // separate extra.
                Intent intent = new Intent(MainDrawerActivity.this, EnterPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("country", country);
                startActivity(intent);
            }
        };
        // Phone keyboard for the number field.
        phoneDialog.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneDialog.show();
    }
    // endregion

    // region content: the taxi map, the trip in progress, the invoice of the finished trip
    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the frame held, so only one of map, trip or invoice is
        // shown. commitAllowingStateLoss lets network callbacks switch fragments after the
        // activity has saved its state; such a change can be lost if that state is restored.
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

    /** The trip screen instead of the map while the user's trip is neither cancelled nor ended. */
    private void showTripInProgress() {
        // With no session token there is no trip to look up, and the map stays.
        if (!isLoggedIn()) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("token", preferenceHelper.getSessionToken());
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
        ApiClient.getClient().create(ApiService.class).getTripStatus(ApiClient.makeJSONRequestBody(object)).enqueue(new Callback<TripResponse>() {
            @Override
            public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                // The trip screen replaces the map only if the response is valid,
                // applyTripResponse returns true, and both flags are 0. A trip marked cancelled or
                // ended keeps the map.
                if (responseHandler.isResponseValid(response) && responseHandler.applyTripResponse(response.body())
                        && currentTrip.getIsTripCanceled() == 0 && currentTrip.getIsTripEnd() == 0) {
                    goToTripFragment();
                }
            }

            @Override
            public void onFailure(Call<TripResponse> call, Throwable throwable) {
                AppLogger.handleThrowable(TAG, throwable);
            }
        });
    }
    // endregion

    // region trip: what the trip screen asks of its host
    public interface LocationReceivedListener {
        /**
         * Receives each location fix while registered.
         */
        void onLocationReceived(Location location);
    }

    /**
     * Receives the server's answer to cancelTrip.
     */
    public interface CancelTripListener {
        void onCancelTrip(CancelTripResponse response);
    }

    /**
     * Receives each trip update parsed from the socket, on the UI thread.
     */
    public interface TripSocketListener {
        void onTripDetail(TripDetailOnSocket tripDetail);
    }

    /**
     * true when the user picks retry in the retry dialog, false on cancel.
     */
    public interface TripRequestListener {
        void onTripRequestResult(boolean isSuccess);
    }

    /** Amounts in a currency: its code, then the amount with two decimals. */
    public static class CurrencyHelper {
        /**
         * A new formatter on each call. Example: code "USD" and 1234.5 give "USD 1,234.50", and -3
         * gives "-USD 3.00", because the prefixes replace the default sign.
         */
        public NumberFormat getCurrencyFormat(String currencyCode) {
            DecimalFormat format = new DecimalFormat("#,##0.00");
            format.setPositivePrefix(currencyCode + " ");
            format.setNegativePrefix("-" + currencyCode + " ");
            return format;
        }
    }

    /**
     * Public so any code holding this activity can read the trip, the formatter and the location
     * helper.
     */
    public CurrentTrip currentTrip;
    public final CurrencyHelper currencyHelper = new CurrencyHelper();
    public LocationHelper locationHelper;
    /**
     * One listener per kind; each setter call replaces the previous listener.
     */
    private LocationReceivedListener locationListener;
    private TripRequestListener tripRequestListener;
    private TripSocketListener tripSocketListener;
    /**
     * The socket event currently subscribed, kept so the same listener can be detached later; null
     * when nothing is subscribed.
     */
    private String socketTripEvent;
    private ConfirmDialog tripRequestDialog;

    /** The trip's changes and the driver's position, as the socket brings them. */
    private final Emitter.Listener tripDetailListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // args[0] is the event payload. It is parsed on the thread the socket calls from, and
            // only delivery moves to the UI thread.
            final TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(args[0].toString(), TripDetailOnSocket.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, so an event that arrives just
                    // after the listener is cleared is dropped.
                    if (tripSocketListener != null) {
                        tripSocketListener.onTripDetail(tripDetail);
                    }
                }
            });
        }
    };

    public void setLocationListener(LocationReceivedListener listener) {
        locationListener = listener;
    }

    public void setTripRequestListener(TripRequestListener listener) {
        tripRequestListener = listener;
    }

    /** Follows the current trip's socket events for the listener; null stops following. */
    public void setTripSocketListener(TripSocketListener listener) {
        tripSocketListener = listener;
        Socket socket = SocketHelper.getInstance().getSocket();
        // Without a socket only the field is stored and nothing is subscribed.
        if (socket == null) {
            return;
        }
        // The old subscription is removed first, so registering again never attaches the listener
        // twice.
        if (socketTripEvent != null) {
            socket.off(socketTripEvent, tripDetailListener);
            socketTripEvent = null;
        }
        // A null listener or an empty trip id leaves nothing subscribed.
        if (listener != null && !TextUtils.isEmpty(preferenceHelper.getTripId())) {
            // The event name is the trip id in single quotes; for example, trip id abc1 gives the
            // event 'abc1'.
            socketTripEvent = String.format("'%s'", preferenceHelper.getTripId());
            socket.on(socketTripEvent, tripDetailListener);
        }
    }

    /**
     * Elevation goes to View.setElevation, which takes pixels.
     */
    public void setToolbarBackground(boolean isTransparent, int colorRes, int elevation) {
        if (isTransparent) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            setToolbarColor(colorRes);
        }
        toolbar.setElevation(elevation);
    }

    /**
     * Cancels the trip whose id is stored in preferences, with the given reason.
     */
    public void cancelTrip(String cancelReason, final CancelTripListener listener) {
        UiUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("token", preferenceHelper.getSessionToken());
            object.put("trip_id", preferenceHelper.getTripId());
            object.put("cancel_reason", cancelReason);
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
        ApiClient.getClient().create(ApiService.class).cancelTrip(ApiClient.makeJSONRequestBody(object)).enqueue(new Callback<CancelTripResponse>() {
            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                // The progress dialog is hidden before the listener runs, so the listener can show
                // its own UI.
                if (responseHandler.isResponseValid(response)) {
                    UiUtils.hideCustomProgressDialog();
                    listener.onCancelTrip(response.body());
                }
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable throwable) {
                AppLogger.handleThrowable(TAG, throwable);
                UiUtils.hideCustomProgressDialog();
            }
        });
    }

    public void hideTripRequestDialog() {
        // Does nothing when no dialog exists or it is already closed.
        if (tripRequestDialog != null && tripRequestDialog.isShowing()) {
            tripRequestDialog.dismiss();
        }
    }

    /** No driver took the trip: the user asks again (the listener looks at the trip again) or gives up. */
    public void showRetryRequestDialog(TripRequestListener listener) {
        // While a retry dialog is showing, a second call is ignored, including its listener.
        if (tripRequestDialog != null && tripRequestDialog.isShowing()) {
            return;
        }
        // The buttons read the field at click time, so a later setTripRequestListener call
        // redirects the answer.
        setTripRequestListener(listener);
        tripRequestDialog = new ConfirmDialog(this, getString(R.string.text_attention), getString(R.string.msg_no_driver_accepted),
                getString(R.string.text_re_try), getString(R.string.text_cancel)) {
            @Override
            public void onClickPositiveButton() {
                // Dismissing before notifying lets the listener open a new retry dialog; otherwise
                // the isShowing check would ignore that call.
                dismiss();
                if (tripRequestListener != null) {
                    tripRequestListener.onTripRequestResult(true);
                }
            }

            @Override
            public void onClickNegativeButton() {
                dismiss();
                if (tripRequestListener != null) {
                    tripRequestListener.onTripRequestResult(false);
                }
            }
        };
        tripRequestDialog.show();
    }

    public void makePhoneCall(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void onTripCanceledByProvider() {
        // 1 marks the trip cancelled, the flag that showTripInProgress compares with 0.
        currentTrip.setIsTripCanceled(1);
        UiUtils.showToast(getString(R.string.msg_trip_canceled_by_provider), this);
    }
    // endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts on every resume and stops in onPause, so no fixes arrive while the
        // screen is hidden.
        locationHelper.start();
        // The drawer header is refreshed on each resume, so a login or logout made on another
        // screen shows on return.
        showUser();
        // Registers this activity for the connectivity and admin callbacks handled by the
        // overrides below.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onPause() {
        locationHelper.stop();
        super.onPause();
    }

    private boolean isLoggedIn() {
        // A non-empty session token is this class's only test of being logged in.
        return !TextUtils.isEmpty(preferenceHelper.getSessionToken());
    }

    private void showUser() {
        if (isLoggedIn()) {
            // Example: first name "Ali" and last name "Omar" show as "Ali Omar".
            drawerUserNameText.setText(preferenceHelper.getFirstName() + " " + preferenceHelper.getLastName());
            loginMenuText.setText(R.string.text_logout);
        } else {
            drawerUserNameText.setText(R.string.app_name);
            loginMenuText.setText(R.string.text_login);
        }
    }

    @Override
    public void onClick(View view) {
        // The drawer is closed for every item, so it is shut when the user comes back.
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
                // The profile needs a login; a logged-out user gets the phone login dialog
                // instead.
                if (isLoggedIn()) {
                    startActivity(new Intent(this, ProfileActivity.class));
                } else {
                    askPhoneForLogin();
                }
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
                // The same item logs out or starts login, matching the label set in showUser.
                if (isLoggedIn()) {
                    logOut();
                } else {
                    askPhoneForLogin();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed leaves the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onToolbarBackPressed() {
        // The toolbar's navigation icon opens the drawer instead of going back.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A dialog is shown while offline and closed when the connection returns.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isConnected) {
        // The same for GPS: a dialog while it is off, closed when it comes back.
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        // Admin decisions go to the handlers inherited from BaseActivity.
        handleAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        handleAdminDeclined();
    }
}
