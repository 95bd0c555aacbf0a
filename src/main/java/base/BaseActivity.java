/*
 * Gives its subclasses a shared toolbar, the stored session helpers, and dialogs for lost network,
 * GPS off and an unapproved user. A broadcast receiver is registered in onResume and removed in
 * onPause. It turns connectivity and location-provider broadcasts into calls on the
 * ConnectivityListener a subclass set, so listeners hear of changes only while the activity is in
 * the foreground. The preference, response-handler and address singletons are fetched in onCreate,
 * so subclasses may use them only after calling super.onCreate. Log-out and the post-login routing
 * both finish this activity and start the next screen.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.api.ResponseHandler;

import listeners.AdminApprovedListener;
import listeners.ConnectivityListener;

import com.dalbetec.transport.DocumentActivity;
import com.dalbetec.transport.MainDrawerActivity;
import com.dalbetec.transport.R;
import com.dalbetec.transport.models.singleton.AddressUtils;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import utils.AppPreferences;
import utils.UiUtils;

/**
 * The one base of the app's activities: the toolbar, the session, and the five hooks it calls
 * when their event happens: the toolbar's back arrow, the network and the GPS going on or off,
 * and the admin's approval of the user (known from the session).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        ConnectivityListener, AdminApprovedListener {

    /**
     * Taken from the runtime subclass, so log lines from shared code carry the concrete screen's
     * name.
     */
    protected String TAG = getClass().getSimpleName();
    public AppPreferences preferenceHelper;
    public ResponseHandler responseHandler;
    public AddressUtils tripData;
    public Toolbar toolbar;
    public TextView tvTitle;

    /**
     * Null until a subclass calls setConnectivityListener; until then the receiver drops every
     * broadcast.
     */
    private ConnectivityListener connectivityListener;
    /**
     * Each dialog is built on first need and reused, so repeated opens show the same dialog
     * instead of stacking new ones.
     */
    private AlertDialog internetDialog, gpsDialog, approvalDialog;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityListener == null) return;
            // Both actions share one receiver: a provider change reports GPS state, and the only
            // other registered action, the connectivity one, reports network state.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                connectivityListener.onGpsConnectionChanged(UiUtils.isGpsEnabled(context));
            } else {
                connectivityListener.onNetworkConnectionChanged(UiUtils.isInternetConnected(context));
            }
        }
    };

    /**
     * Called by the toolbar's navigation arrow set in initToolbar; each subclass decides what back
     * means on its screen.
     */
    public abstract void onToolbarBackPressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = AppPreferences.getInstance(this);
        responseHandler = ResponseHandler.getInstance();
        tripData = AddressUtils.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registering here and unregistering in onPause keeps each registration matched by exactly
        // one removal across resume and pause cycles.
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    public void setConnectivityListener(ConnectivityListener listener) {
        connectivityListener = listener;
    }

    /**
     * Tells the listener at once whether the admin approved the logged-in user.
     */
    public void setAdminApprovedListener(AdminApprovedListener listener) {
        // Nothing is reported when the listener is null or no session token is stored.
        if (listener != null && !TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
            // Only a stored approval of exactly 1 counts as approved; any other value, e.g. 0,
            // reports a decline.
            if (preferenceHelper.getIsApproved() == 1) {
                listener.onAdminApproved();
            } else {
                listener.onAdminDeclined();
            }
        }
    }

    // region toolbar
    public void initToolbar() {
        // The layout must hold toolbar and tvTitle, so call this after setContentView;
        // setToolbarTitle and setToolbarColor use these fields and fail before it.
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        // The back arrow uses AppCompat's own drawable, so no app resource is needed.
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarBackPressed();
            }
        });
    }

    public void setToolbarTitle(String title) {
        tvTitle.setText(title);
    }

    public void setToolbarColor(int colorRes) {
        // colorRes is a color resource id resolved here, not a packed color value.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public void setToolbarAction(String text, View.OnClickListener listener) {
        TextView action = findViewById(R.id.tvToolbarAction);
        action.setText(text);
        action.setOnClickListener(listener);
        // A null or empty text hides the action, which is how a screen removes it.
        action.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setToolbarRightIcon(Drawable icon, View.OnClickListener listener) {
        TextView iconView = findViewById(R.id.ivToolbarIcon);
        iconView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        iconView.setOnClickListener(listener);
        // A null icon hides the view; the listener is still attached.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** The word beside the toolbar's right icon: what a tap on it does. */
    public void setToolbarRightWord(int word) {
        ((TextView) findViewById(R.id.ivToolbarIcon)).setText(word);
    }
    // endregion

    // region what the hooks show
    public void openInternetDialog() {
        if (internetDialog == null) {
            internetDialog = settingsDialog(R.string.msg_no_internet, Settings.ACTION_WIRELESS_SETTINGS);
        }
        // Later calls show the same dialog again instead of building a new one.
        internetDialog.show();
    }

    public void closeInternetDialog() {
        // Closing before any open does nothing.
        if (internetDialog != null) internetDialog.dismiss();
    }

    public void openGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = settingsDialog(R.string.msg_gps_off, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        gpsDialog.show();
    }

    public void closeGpsDialog() {
        if (gpsDialog != null) gpsDialog.dismiss();
    }

    /**
     * Not cancelable, so back presses and outside taps leave it up; its one button opens the
     * system settings screen named by settingsAction.
     */
    private AlertDialog settingsDialog(int message, final String settingsAction) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.text_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(settingsAction));
                    }
                })
                .create();
    }

    public void handleAdminApproved() {
        // Dismisses the decline dialog only if it was ever built.
        if (approvalDialog != null) approvalDialog.dismiss();
    }

    public void handleAdminDeclined() {
        if (approvalDialog == null) {
            approvalDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_not_approved)
                    .setCancelable(false)
                    .setPositiveButton(R.string.text_logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only way out of this non-cancelable dialog is to log out.
                            logOut();
                        }
                    })
                    .create();
        }
        approvalDialog.show();
    }
    // endregion

    public String getAppVersion() {
        try {
            // Reads this package's versionName; a NameNotFoundException falls back to an empty
            // name.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getPhoneLengthErrorMessage(int minLength, int maxLength) {
        // The message takes the minimum, then the maximum, as its two format arguments.
        return getString(R.string.msg_phone_length, minLength, maxLength);
    }

    public void goToMainDrawerActivity() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // CLEAR_TOP removes the activities above an existing MainDrawerActivity in the task, and
        // finish closes this screen in either case.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * After a log in: the documents screen while the user's documents are not all uploaded,
     * else the main screen.
     */
    public void openNextScreenAfterLogin() {
        // Only a stored flag of exactly 1 skips the documents screen.
        if (preferenceHelper.getAllDocumentsUploaded() == 1) {
            goToMainDrawerActivity();
        } else {
            Intent intent = new Intent(this, DocumentActivity.class);
            intent.putExtra("is_click_inside_drawer", false);
            startActivity(intent);
            finish();
        }
    }

    public void logOut() {
        // The session and the current trip are both cleared before the main screen is started
        // again.
        preferenceHelper.clearSession();
        CurrentTrip.getInstance().clear();
        goToMainDrawerActivity();
    }
}
