/*
 * Runs the rider's screen for a trip in progress: it loads the trip status from the server,
 * responds to status changes with dialogs, sounds and timers, and tracks the driver on a Google
 * Map. Updates arrive from several sources: refreshTrip, local broadcasts caught by TripReceiver,
 * socket trip-detail events and a Firebase listener for chat messages. Most of these end in
 * refreshTrip or updateDriverPosition. The shared activity.currentTrip and the lastStatus field
 * together decide which one-time transition handler runs. onStart wires the live listeners and
 * onStop removes them, so live updates flow only while the fragment is started.
 */
package app.trip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import adapter.PaymentSpinnerAdapter;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dalbetec.transport.ChatActivity;
import com.dalbetec.transport.MainDrawerActivity;
import com.dalbetec.transport.R;
import com.dalbetec.transport.components.AddressPickerDialog;
import com.dalbetec.transport.components.ConfirmDialog;
import com.dalbetec.transport.components.CustomEventMapView;
import com.dalbetec.transport.components.MyFontEdittextView;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.components.MyFontTextViewMedium;
import com.dalbetec.transport.components.PaymentDialog;
import com.dalbetec.transport.components.TripStatusDialog;
import com.dalbetec.transport.components.VerifyAccountDialog;
import com.dalbetec.transport.models.datamodels.Message;
import com.dalbetec.transport.models.datamodels.PaymentGateway;
import com.dalbetec.transport.models.datamodels.TripDetailOnSocket;
import com.dalbetec.transport.models.responsemodels.AllEmergencyContactsResponse;
import com.dalbetec.transport.models.responsemodels.CancelTripResponse;
import com.dalbetec.transport.models.responsemodels.IsSuccessResponse;
import com.dalbetec.transport.models.responsemodels.PromoResponse;
import com.dalbetec.transport.models.responsemodels.ProviderDetailResponse;
import com.dalbetec.transport.models.responsemodels.TripPathResponse;
import com.dalbetec.transport.models.responsemodels.TripResponse;
import com.dalbetec.transport.models.responsemodels.UpdateDestinationResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import io.socket.emitter.Emitter;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import route.RouteHelper;

import utils.AppLogger;
import utils.Constants;
import utils.LatLngInterpolator;
import utils.SocketHelper;
import utils.UiUtils;

/**
 * The fragment serves as its own listener for the map, routes, location, cancel, socket,
 * trip-request and Firebase value callbacks. The activity callbacks reach it only while it is
 * registered through setLocationListener, setTripSocketListener and setTripRequestListener.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.LocationReceivedListener, RouteHelper.OnRouteListener, MainDrawerActivity.CancelTripListener, ValueEventListener, MainDrawerActivity.TripSocketListener, MainDrawerActivity.TripRequestListener {
    private ImageView driverCarImage, chatButton, messageBadge, driverPhotoView, callDriverButton, callWhatsappButton, etaShareButton;
    /**
     * promoButton's tag holds the Boolean written by setPromoState. onClick reads it to choose
     * between removing and applying a promo, and to decide whether a payment change must be
     * confirmed first.
     */
    private TextView carNumberText, carModelText, tripNumberText, pickupAddressText, destAddressText, ratingText, promoButton, waitTimeValue, selectPaymentLabel;
    /**
     * Cleared while an ETA share is in progress, so repeated taps on the share button are ignored.
     * Each exit of shareEta, its request callbacks and shareText set it back to true.
     */
    private boolean etaShareEnabled = true;
    private MyFontTextViewMedium driverNameText, plateNoLabel, carIdLabel, waitTimeLabel;
    private MyFontTextView completedTripsText;
    private GoogleMap googleMap;
    private CustomEventMapView mapView;
    private IntentFilter tripIntentFilter;
    private LocalBroadcastManager broadcastManager;
    private TripReceiver tripReceiver;
    /**
     * my_latLng is the pickup point of the trip. src_latLng is the driver's latest known position,
     * taken from provider details or socket events. dest_latLng is the destination and stays null
     * until the trip carries nonzero destination coordinates.
     */
    private LatLng my_latLng, src_latLng, dest_latLng;
    /**
     * Collects the red travelled path: fetchTripPath adds the recorded trip points and
     * followProviderCamera adds driver positions. Only initRoutePaint creates a new instance, so
     * every polyline drawn from it holds all the points added so far.
     */
    private PolylineOptions options;
    private LinearLayout cardLayout, cashLayout, driverDetailLayout, waitTimeLayout, tripNoLayout, carTimeLayout;
    private Spinner paymentSpinner;
    private ConfirmDialog sosDialog;
    private ImageButton cardButton, cashButton;
    private FloatingActionButton targetLocationFab, paymentFab;
    private FrameLayout paymentContainer;
    private VerifyAccountDialog promoDialog;
    private String cancelReason = "";
    private PaymentDialog paymentDialog;
    private String distanceUnit;
    private TripStatusDialog waitingDialog;
    private AddressPickerDialog destEditDialog;
    private SoundPool soundPool;
    private SocketHelper socketClient;
    /**
     * When true, the next updateCamera call may move the camera. updateCamera clears it right
     * after starting its animation, and the target button and a successful destination update set
     * it again. While it is false, updateDriverPosition pans the camera along with the driver
     * instead.
     */
    private boolean soundLoaded, soundPlaying, cameraFollowing = true;
    private int bulletinSoundId, arrivedSoundId, playingStreamId;
    private DatabaseReference databaseRef;
    /**
     * Holds the provider status whose one-time handler should run next, not the last status seen.
     * It is -1 before the first load, and the started, arrived and trip-started handlers then move
     * it to 4, 6 and 9. A value of 9 also makes the cancel button run the SOS flow.
     */
    private int lastStatus = -1;
    private Button cancelButton;
    /**
     * The points that fitRouteBounds frames. updateDriverPosition rebuilds the list on every call
     * from the driver position plus either the destination (statuses 4 and 6) or the pickup point.
     */
    private ArrayList<LatLng> latLngList;
    /**
     * The last trip status response. removePromo and applyPromo read and write its promo id, and
     * handleProviderStatus reads its fixed-fare flag, so those paths depend on refreshTrip having
     * succeeded at least once.
     */
    private TripResponse tripResponse;
    private Dialog loadingDialog;
    private Dialog cancelDialog;
    private NumberFormat currencyFormat;
    private RouteHelper routeHelper;

    /**
     * Only the wait timer writes waitTimerRunning and waitCountDown. The stop method and the
     * timer's onFinish clear the flag, and the flag stops a second timer from starting over a
     * running one.
     */
    private CountDownTimer waitCountDown;
    private boolean waitTimerRunning;
    private boolean minuteTimerRunning;
    /**
     * Declared static, so every instance of this fragment class shares one Timer slot.
     * startMinuteTimer replaces it and stopMinuteTimer cancels it.
     */
    private static Timer minuteTimer;
    /**
     * The camera bearing that updateCamera applied last. Socket updates subtract it from the
     * reported heading before they rotate the car marker.
     */
    private float lastBearing = 0;

    private Marker srcMarker;
    private Marker userMarker;
    private Marker destMarker;
    /**
     * The route line drawn by onRouteReady. It is kept so the previous route can be removed before
     * a new one is added, which leaves a single route on the map.
     */
    private Polyline dottedPolyline;
    private PaymentSpinnerAdapter paymentAdapter;
    private ArrayList<PaymentGateway> paymentGateways;
    private boolean paymentMenuOpen;

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Firebase passes the whole node for this trip on each change. The badge shows when any child
     * message is unread and has type 11, and the loop stops at the first such message. An empty
     * node, or children that all map to null, leave the badge hidden.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppLogger.logD(TripFragment.class.getCanonicalName(), "message = " + dataSnapshot.getKey());
        int badgeVisibility = View.GONE;
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Message message = snapshot.getValue(Message.class);
            if (message != null && !message.isIs_read() && message.getType() == 11) {
                badgeVisibility = View.VISIBLE;
                break;
            }
        }
        messageBadge.setVisibility(badgeVisibility);
    }

    /**
     * Handles the local broadcasts listed in initTripReceiver. It is registered in onStart and
     * unregistered in onStop, so it acts only while the fragment is started.
     */
    public class TripReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the activity is closing or after the fragment has
            // detached. Handling it then would update views or navigate from a fragment that is no
            // longer on screen, so it is dropped.
            if (activity.isFinishing() || !isAdded()) {
                return;
            }
            // The start, tip-wait, driver-started and driver-arrived events only request fresh
            // status. The response then decides, through handleProviderStatus, which dialog, sound
            // or timer applies.
            switch (intent.getAction()) {
                case "eber.client.TRIP_START":
                case "eber.client.WAITING_FOR_TIP":
                case "eber.client.PROVIDER_STARTED":
                case "eber.client.PROVIDER_ARRIVED":
                    refreshTrip();
                    break;
                // A cancel by the provider first lets the activity react, then leaves for the main
                // map. exitTrip does nothing if the fragment has already detached.
                case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                    activity.onTripCanceledByProvider();
                    exitTrip();
                    break;
                case "eber.client.TRIP_END":
                    activity.goToInvoiceFragment();
                    break;
            }
        }
    }

    // Counts trip minutes and shows them on the UI thread
    private class TripTimeTask extends TimerTask {
        /**
         * The next value to display. It starts at the total time the server reported, so the
         * counter resumes rather than starting again at zero.
         */
        private int minutes;

        TripTimeTask(int minutes) {
            this.minutes = minutes;
        }

        @Override
        public void run() {
            // Post-increment makes the first run show the starting value and each later run one
            // more. With minutes = 5 and the schedule in startMinuteTimer, the label reads 5 after
            // one second, 6 after 61 seconds and 7 after 121 seconds.
            final int elapsed = minutes++;
            // A TimerTask runs on the Timer's background thread, and views may be changed only on
            // the UI thread, so the label update is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTotalTimeText(elapsed);
                }
            });
        }
    }

    /**
     * Listens on the trip's socket event, which subscribeTrip subscribes to. If the trip-updated
     * flag is set it triggers a full refresh. Otherwise it applies the driver position and heading
     * directly, plus the running distance while the trip is in progress (status 6).
     */
    private Emitter.Listener tripDetailListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only a null array is checked. args[0] is cast to a JSONObject and parsed with the
            // shared Gson instance before the view work is posted to the UI thread.
            if (args != null) {
                JSONObject object = (JSONObject) args[0];
                TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(object.toString(), TripDetailOnSocket.class);
                AppLogger.logD("onTripDetail", object.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isVisible() is false when the fragment is hidden or detached, so updates
                        // that arrive then are dropped and the next refresh or event brings the
                        // screen up to date.
                        if (isVisible()) {
                            if (tripDetail.isTripUpdated()) {
                                refreshTrip();
                            } else {
                                if (activity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                                    setTotalDistanceText(tripDetail.getTotalDistance());
                                }
                                List<Double> location = tripDetail.getProviderLocations();
                                // The location list is read as [latitude, longitude]. A missing or
                                // empty list keeps the previous driver position.
                                if (location != null && !location.isEmpty()) {
                                    src_latLng = new LatLng(location.get(0), location.get(1));
                                }
                                // The marker rotation is the reported heading minus lastBearing,
                                // the camera bearing updateCamera applied last. For example, a
                                // heading of 90 with the camera at 30 gives 60.
                                updateDriverPosition(src_latLng, my_latLng, dest_latLng, (float)(tripDetail.getBearing() - lastBearing));
                            }
                        }
                    }
                });
            }
        }
    };


    /**
     * Slides a marker from its current position to endPosition over 3 seconds, using the
     * interpolator to place each frame. The rotation is applied at once, before the slide starts.
     * A null marker is ignored.
     */
    private void animateMarker(Marker marker, LatLng endPosition, LatLngInterpolator interpolator, float markerAngle) {
        if (marker == null) {
            return;
        }
        final LatLng startLatLng = marker.getPosition();
        // Copied into a new LatLng, so the end point stays fixed for the whole animation whatever
        // the caller does with its object.
        final LatLng endLatLng = new LatLng(endPosition.latitude, endPosition.longitude); // clone
        marker.setRotation(markerAngle);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(3000); // duration 3 second
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An exception thrown while a frame is placed is caught, and that frame is skipped
                // without ending the animation.
                try {
                    float v = animation.getAnimatedFraction();
                    LatLng newPosition = interpolator.interpolate(v, startLatLng, endLatLng);
                    marker.setPosition(newPosition);
                    // An anchor of 0.5, 0.5 centres the icon on the coordinate, so rotation turns
                    // it around its middle.
                    marker.setAnchor(0.5f, 0.5f);
                } catch (Exception ex) {
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        valueAnimator.start();
    }


    /**
     * Does nothing when the fragment is detached or a timer is already running, so repeated
     * status-6 refreshes never stack timers. The first tick comes after 1,000 ms and later ticks
     * every 60,000 ms.
     */
    private void startMinuteTimer(int minutes) {
        if (!isAdded()) return;
        AppLogger.logD("MINUTE", minutes + "");
        AppLogger.logD("TripTimeCounter", "Start");


        if (!minuteTimerRunning) {
            minuteTimerRunning = true;
            // The only place minuteTimerRunning is cleared is stopMinuteTimer, which also cancels
            // the timer, so any Timer dropped here has already been cancelled.
            minuteTimer = null;
            minuteTimer = new Timer();
            minuteTimer.scheduleAtFixedRate(new TripTimeTask(minutes), 1000, 1000 * 60);
        }
    }

    /**
     * A java.util.Timer that has been cancelled drops its scheduled task and cannot schedule
     * again, which is why startMinuteTimer always creates a new one.
     */
    private void stopMinuteTimer() {

        if (minuteTimerRunning) {
            AppLogger.logD("TripTimeCounter", "Stop");

            minuteTimerRunning = false;
            minuteTimer.cancel();

        }
    }

    /**
     * Maps the trip's accepted flag. 1 closes the pending request dialog. 2 asks the activity to
     * offer a retry, which reports back through onTripRequestResult. Any other value changes
     * nothing.
     */
    private void handleAcceptedState(int acceptStatus) {
        switch (acceptStatus) {
            case 1:
                activity.hideTripRequestDialog();
                break;
            case 2:
                activity.showRetryRequestDialog(this);
                break;
        }
    }

    /**
     * Shows elapsed waiting seconds, starting from sec, which is negative while the "starts after"
     * label is shown. Nothing happens if a wait timer is already running.
     */
    private void startWaitTimer(int sec) {

        if (!waitTimerRunning) {
            AppLogger.logD("SECONDS", String.valueOf(sec));
            AppLogger.logD("WaitTimeCountDownTimerStart", "Start");
            toggleWaitLayout(true);
            waitTimerRunning = true;
            // 60,000 × 60 × 24 = 86,400,000 ms, which is 24 hours. The span is only an upper bound
            // for the ticks; the displayed value comes from the counter, not from
            // millisUntilFinished.
            final long waitMilSecs = 60000L * 60 * 24;
            waitCountDown = null;
            waitCountDown = new CountDownTimer(waitMilSecs, 1000) {
                // The counter lives inside the anonymous timer, so each start resumes from the
                // value passed in.
                long elapsedSeconds = sec;

                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds++;
                    // The counter is incremented before the check, so the first tick shows sec +
                    // 1. The label changes from "starts after" to the plain wait-time text once,
                    // on the first positive count.
                    if (elapsedSeconds > 0 && TextUtils.equals(waitTimeLabel.getText().toString(), activity.getResources().getString(R.string.text_wait_time_start_after))) {
                        waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time));
                    }

                    // Negative counts are printed without their sign. Tracing sec = -3: the ticks
                    // show 2s, 1s and 0s, then 1s under the switched label, then 2s and onwards.
                    waitTimeValue.setText(elapsedSeconds < 0 ? String.format("%ss", String.valueOf(elapsedSeconds * -1)) : String.format("%ss", String.valueOf(elapsedSeconds)));
                }

                @Override
                public void onFinish() {
                    waitTimerRunning = false;
                }
            }.start();
        }
    }

    /**
     * Does nothing unless the wait timer is running. onStop and onTripStarted both call it, and it
     * switches the layout back to the car and time details.
     */
    private void stopWaitTimer() {
        AppLogger.logD("WaitTimeCountDownTimerStart", "Stop");
        if (waitTimerRunning) {
            //Stop Waiting Timer Here
            toggleWaitLayout(false);
            waitTimerRunning = false;
            waitCountDown.cancel();
        }
    }

    /**
     * Called once, on the first status load, after the server's gateways have been added to the
     * list. The mode preferences then decide which payment buttons remain and whether the payment
     * button can still be tapped.
     */
    private void setupPaymentOptions(ArrayList<PaymentGateway> paymentGateways) {
        if (activity.preferenceHelper.getPaymentModeCard() == 0) {
            cardLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            // With card payments off (getPaymentModeCard() == 0), the server gateways are dropped
            // and the list holds only a cash entry with id 1.
            paymentGateways.clear();
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        } else {
            // With cash off, the cash button is hidden and the payment button is locked, while the
            // server gateways stay in the list unchanged.
            if (activity.preferenceHelper.getPaymentModeCash() == 0) {
                cashLayout.setVisibility(View.GONE);
                paymentFab.setClickable(false);
            } else {
                // With both modes on, a cash entry with id 1 is appended after the server
                // gateways.
                PaymentGateway paymentGateway = new PaymentGateway();
                paymentGateway.setId(1);
                paymentGateway.setName(activity.getResources().getString(R.string.text_cash));
                paymentGateways.add(paymentGateway);
            }
        }

        // Re-applies the trip's current mode through setPaymentIcon, which writes the mode back: 0
        // stays card (0) and any other value becomes cash (1).
        setPaymentIcon(activity.currentTrip.getPaymentMode() == 0);


    }

    /**
     * Besides the icon and label, this writes the payment mode into the shared current trip: 0 for
     * card and 1 for cash. Other code compares against exactly these two values.
     */
    private void setPaymentIcon(boolean isPaymentCard) {
        if (isPaymentCard) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            selectPaymentLabel.setText(activity.getResources().getString(R.string.text_card));
            activity.currentTrip.setPaymentMode(0);
        } else {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            selectPaymentLabel.setText(activity.getResources().getString(R.string.text_cash));
            activity.currentTrip.setPaymentMode(1);
        }
    }
    /**
     * Each transition handler runs only when status equals lastStatus, and each moves lastStatus
     * on, so its dialog and sound fire once. Trace: a first load at 2 sets lastStatus to 2, and
     * onDriverStarted runs and sets 4. Another refresh at 2 then does nothing. At 4,
     * onDriverArrived runs and sets 6. At 6, onTripStarted runs and sets 9.
     */
    private void handleProviderStatus(int status) {
        switch (status) {
            case 1:
                // Status 1 sets lastStatus to 2, so the first status-2 refresh that follows shows
                // the driver-started notice.
                lastStatus = 2;
                break;
            case 2:
                if (lastStatus == status) {
                    onDriverStarted();
                }
                break;
            case 4:

                if (lastStatus == status) {
                    onDriverArrived();
                }
                // Checked on every status-4 refresh, not only the first. The wait timer starts
                // only if waiting has a price, the trip is not fixed fare and no timer is running.
                // tripResponse has been set by the refreshTrip call that led here.
                if (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning && !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(activity.currentTrip.getTotalWaitTime());
                }
                break;

            case 6:
                if (lastStatus == status) {
                    onTripStarted();
                }
                // Runs on every status-6 refresh. The label is set straight away, and the minute
                // timer resumes from the server total or is left alone if it is already running.
                setTotalTimeText(CurrentTrip.getInstance().getTotalTime());
                startMinuteTimer(CurrentTrip.getInstance().getTotalTime());

                dismissCancelDialog();
                break;
            case 9:
                // Status 9 does not depend on lastStatus, so every status-9 response tries to open
                // the invoice.
                onTripEnded();
                break;
        }
    }

    /**
     * Handles the driver-started transition. It moves lastStatus to 4, shows the notice with the
     * status sound, loads the trip path and closes any open cancel dialog.
     */
    private void onDriverStarted() {


        lastStatus = 4;
        showWaitingDialog(activity.getResources().getString(R.string.text_driver_started));
        playBulletinSound();
        fetchTripPath();
        dismissCancelDialog();

    }

    /**
     * Opens the system share chooser with plain text, then turns the ETA share button back on.
     */
    private void shareText(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * An ETA is shared only once the trip has started (status 6) and only toward a known
     * destination. In the other cases a toast explains why and the button is turned back on at
     * once.
     */
    private void shareEta() {
        etaShareEnabled = false;
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            if (dest_latLng != null) {
                // The origin passed is the pickup point my_latLng, not the driver's live position.
                showEtaToShare(my_latLng, dest_latLng);
            } else {
                etaShareEnabled = true;
                UiUtils.showToast(activity.getResources().getString(R.string.msg_with_out_destination_eta_not_share), activity);
            }
        } else {
            etaShareEnabled = true;
            UiUtils.showToast(activity.getResources().getString(R.string.msg_share_et_after_trip_start), activity);
        }

    }

    /**
     * Asks the Distance Matrix service for the travel time between two points, sent as "lat,lng"
     * strings together with the server key. The parsed destination address and duration text are
     * then put into a share message.
     */
    private void showEtaToShare(LatLng srcLatLng, LatLng destLatLng) {
        AppLogger.logD("API_DISTANCE_MATRIX", "called");
        UiUtils.showCustomProgressDialog(activity, "", false, null);
        String origins = srcLatLng.latitude + "," + srcLatLng.longitude;
        String destinations = destLatLng.latitude + "," + destLatLng.longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", origins);
        params.put("destinations", destinations);
        params.put("key", activity.preferenceHelper.getGoogleServerKey());
        new ApiClient().getGoogleClient(Constants.GOOGLE_BASE_URL)
                .create(ApiService.class).getGoogleDistanceMatrix(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLogger.handleThrowable(MainMapFragment.class.getSimpleName(), t);
                UiUtils.hideCustomProgressDialog();
                etaShareEnabled = true;
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                etaShareEnabled = true;
                if (ResponseHandler.getInstance().isResponseValid(response)) {
                    UiUtils.hideCustomProgressDialog();
                    HashMap<String, String> etaMap = activity.responseHandler.parseDistanceMatrixResponse(response);
                    if (etaMap != null) {
                        // The message joins the pieces with single spaces: reach text, destination
                        // address, "with", driver first and last name, "in", then the duration
                        // text.
                        String reach_in = activity.getResources().getString(R.string.text_i_will_reach) + " ";
                        String details = etaMap.get("destination_addresses") + " ";
                        String with = activity.getResources().getString(R.string.text_with) + " ";
                        String driver = activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName() + " ";
                        String in = activity.getResources().getString(R.string.text_in) + " ";
                        String time = etaMap.get("text");

                        String out = reach_in
                                + details
                                + with
                                + driver
                                + in
                                + time;

                        shareText(out);
                    }
                }
            }
        });


    }

    /**
     * Stores the encoded pickup-to-destination route on the server, where fetchTripPath reads it
     * back in place of a new route request. The start-to-pickup field is sent empty. Failures are
     * only logged, and the response is ignored.
     */
    private void sendPathToServer(String path) {
        JSONObject tripObj = new JSONObject();
        try {
            tripObj.put("trip_id", activity.preferenceHelper.getTripId());
            tripObj.put("googlePathStartLocationToPickUpLocation", "");
            tripObj.put("googlePickUpLocationToDestinationLocation", path);
            tripObj.put("token", activity.preferenceHelper.getSessionToken());
            tripObj.put("user_id", activity.preferenceHelper.getUserId());
            ApiClient.getClient().create(ApiService.class).setTripPath(ApiClient.makeJSONRequestBody(tripObj))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Shows the distance and travel time between two points, only when both points are known and
     * the ETA preference is on. loadProviderDetail calls it with the pickup point and the driver
     * position.
     */
    private void fetchRouteDistance(LatLng srcLatLng, LatLng destLatLng) {

        if (srcLatLng != null && destLatLng != null && activity.preferenceHelper.getIsShowEta()) {
            AppLogger.logD("API_DISTANCE_MATRIX", "called");
           String origins = srcLatLng.latitude + "," + srcLatLng.longitude;
            String destinations = destLatLng.latitude + "," + destLatLng.longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origins", origins);
            params.put("destinations", destinations);
            params.put("key", activity.preferenceHelper.getGoogleServerKey());
            new ApiClient().getGoogleClient(Constants.GOOGLE_BASE_URL)
                    .create(ApiService.class).getGoogleDistanceMatrix(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (ResponseHandler.getInstance().isResponseValid(response)) {
                        try {
                            HashMap<String, String> distancesMap = activity.responseHandler.parseDistanceMatrix(response.body().string());
                            if (distancesMap != null) {
                                double distance = Double.valueOf(distancesMap.get("distance"));
                                double mins = Double.valueOf(distancesMap.get("duration"));
                                // The raw distance is taken as metres and multiplied by
                                // 0.000621371 (miles) for the unit_code_0 unit, or by 0.001
                                // (kilometres) otherwise. 5,000 gives about 3.11 or 5.0.
                                double distanceLocation = distance * (distanceUnit.equals(activity.getResources().getString(R.string.unit_code_0)) ? 0.000621371 : 0.001);
                                // The duration is divided by 60 before it is shown in minutes, so
                                // 900 becomes 15.
                                setDurationText(mins / 60);
                                setDistanceText(distanceLocation);
                            }
                        } catch (IOException i) {
                            AppLogger.handleException(TripFragment.class.getSimpleName(), i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Centres the camera on latLng at zoom 17 with the given bearing over 3 seconds, and records
     * that bearing in lastBearing. It acts only while cameraFollowing is true.
     */
    private void updateCamera(float bearing, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (cameraFollowing && googleMap != null) {
            lastBearing = bearing;
            AppLogger.logD("CAMERA_BEARING", String.valueOf(bearing));
            CameraPosition pos = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(bearing) // bearing
                    .target(latLng) // provider position
                    .zoom(17f)
                    // Zoom
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    AppLogger.logD("CAMERA", "cancelling camera");
                    cameraFollowing = false;
                }

                @Override
                public void onFinish() {
                    AppLogger.logD("CAMERA", "FINISH");
                    cameraFollowing = false;
                }
            });
            // The flag is cleared as soon as the animation starts, and again in both callbacks, so
            // one follow move happens for each time follow mode is switched on.
            cameraFollowing = false;
        }
    }

    /**
     * Returns Location.bearingTo, the initial bearing in degrees east of true north in the range
     * -180 to 180. It returns 0 when either point is null. A point due east gives about 90.
     */
    private float computeBearing(LatLng start, LatLng end) {
        float bearing = 0;
        if (start != null && end != null) {
            Location startLoc = new Location("start");
            startLoc.setLatitude(start.latitude);
            startLoc.setLongitude(start.longitude);

            Location endLoc = new Location("end");
            endLoc.setLatitude(end.latitude);
            endLoc.setLongitude(end.longitude);

            bearing = startLoc.bearingTo(endLoc);
            AppLogger.logD("BEARING", String.valueOf(bearing));
        }
        return bearing;
    }

    /**
     * Runs only when path drawing is enabled. The server's stored pickup-to-destination path is
     * decoded if present; otherwise a new route is requested, and onRouteReady stores that route
     * back through sendPathToServer.
     */
    private void fetchTripPath() {
        if (activity.preferenceHelper.getIsPathDraw()) {
            JSONObject tripObj = new JSONObject();
            try {
                tripObj.put("token", activity.preferenceHelper.getSessionToken());
                tripObj.put("user_id", activity.preferenceHelper.getUserId());
                tripObj.put("trip_id", activity.preferenceHelper.getTripId());
                ApiClient.getClient().create(ApiService.class).getTripPath(ApiClient.makeJSONRequestBody(tripObj))
                        .enqueue(new Callback<TripPathResponse>() {
                            @Override
                            public void onFailure(Call<TripPathResponse> call, Throwable t) {
                                AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            }

                            @Override
                            public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                                if (ResponseHandler.getInstance().isResponseValid(response)) {
                                    if (response.body().isSuccess()) {
                                        String path = response.body().getTriplocation().getGooglePickUpLocationToDestinationLocation();
                                        if (dest_latLng != null) {
                                            // No route is drawn when the trip has no destination;
                                            // in that case only the recorded trip points below are
                                            // added.
                                            if (TextUtils.isEmpty(path)) {
                                                routeHelper.getRoute(my_latLng, dest_latLng, activity.preferenceHelper.getIsPathDraw());
                                            } else {
                                                routeHelper.new PolylineParserTask(39).execute(path);
                                            }

                                        } else {
                                            AppLogger.logD("tripFragment", "destLatLng = " + dest_latLng);
                                        }

                                        List<List<Double>> list = response.body().getTriplocation().getStartTripToEndTripLocations();
                                        for (int i = 0; i < list.size(); i++) {
                                            List<Double> doubles = list.get(i);
                                            LatLng latLng = new LatLng(doubles.get(0), doubles.get(1));
                                            // The points go into the options object, not onto the
                                            // map. They appear when followProviderCamera next
                                            // draws a polyline from it.
                                            options.add(latLng);
                                        }

                                    }
                                }
                            }
                        });
            } catch (JSONException e) {
                AppLogger.handleException("MainDrawerActivity", e);
            }
        }

    }

    /**
     * From status 4 onward the camera faces from the driver toward the destination, and before
     * that toward the pickup. It is centred on the driver in both cases. A null target gives
     * bearing 0.
     */
    private void updateCameraBearing() {
        LatLng from, to;
        if (activity.currentTrip.getIsProviderStatus() >= 4) {
            from = src_latLng;
            to = dest_latLng;
        } else {
            from = src_latLng;
            to = my_latLng;
        }
        float bearing = computeBearing(from, to);
        updateCamera(bearing, src_latLng);

    }

    /**
     * Handles the driver-arrived transition. It moves lastStatus to 6, shows the notice and plays
     * the arrival sound, which stays stoppable until onTripStarted calls stopArrivedSound.
     */
    private void onDriverArrived() {
        lastStatus = 6;
        showWaitingDialog(activity.getResources().getString(R.string.text_driver_arrvied));
        playArrivedSound();
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * Closes any status dialog, which also stops its sound, before the invoice is opened.
     */
    private void onTripEnded() {
        boolean isRatingDone = activity.currentTrip.getIsProviderRated() == 1;
        dismissWaitingDialog();
        if (isRatingDone || isAdded()) {
            activity.goToInvoiceFragment();
        }
    }

    /**
     * Switches the screen into trip mode. It stops the wait timer and the arrival sound, sets
     * lastStatus to 9 so the cancel button runs SOS, and relabels the two detail fields to total
     * distance and total time.
     */
    private void onTripStarted() {
        stopWaitTimer();
        stopArrivedSound();
        lastStatus = 9;
        cancelButton.setText(activity.getResources().getString(R.string.text_sos));
        showWaitingDialog(activity.getResources().getString(R.string.text_trip_started));
        playBulletinSound();
        carIdLabel.setText(activity.getResources().getString(R.string.text_total_distance));
        plateNoLabel.setText(activity.getResources().getString(R.string.text_total_time));
        setTotalDistanceText(0);
        fetchTripPath();
        dismissCancelDialog();
        
    }

    /**
     * Sets the red colour and the 15-pixel width shared by every travelled-path polyline drawn
     * from options.
     */
    private void initRoutePaint() {
        options = new PolylineOptions();
        options.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_red_path, null));
        options.width(15);
    }

    /**
     * The adapter keeps this list, so the later addAll and notifyDataSetChanged in refreshTrip
     * refresh the spinner without a new adapter being set.
     */
    private void initPaymentSpinner() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentSpinnerAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * The action strings must match the cases in TripReceiver. LocalBroadcastManager delivers only
     * within this app's process, and the receiver is registered in onStart.
     */
    private void initTripReceiver() {
        tripIntentFilter = new IntentFilter();
        tripIntentFilter.addAction("eber.client.TRIP_START");
        tripIntentFilter.addAction("eber.client.TRIP_END");
        tripIntentFilter.addAction("eber.client.PROVIDER_STARTED");
        tripIntentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        tripIntentFilter.addAction("eber.client.WAITING_FOR_TIP");
        tripIntentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        tripReceiver = new TripReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Both samples load asynchronously. soundLoaded takes the status of whichever load finished
     * last (0 means success), and plays asked for before that are skipped.
     */
    private void initSounds() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        // Allows one stream, so the status sound and the arrival sound never play at the same
        // time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attrs).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = status == 0;
            }
        });
        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);

    }

    /**
     * True swaps the trip number for the wait counter. False hides both and shows the car and time
     * details. The trip-number row ends up hidden in both cases.
     */
    private void toggleWaitLayout(boolean showWaiting) {
        if (showWaiting) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.GONE);
            carTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reference is dropped so the next showCancelDialog builds a new dialog.
     */
    private void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    /**
     * Builds a new reason dialog on each call, unless the activity is finishing or a cancel dialog
     * is already showing.
     */
    private void showCancelDialog() {
        if (activity.isFinishing()) {
            return;
        }

        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }

        cancelDialog = new Dialog(activity);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancle_trip_reason);
        LinearLayout cancelChrgLayout = (LinearLayout) cancelDialog.findViewById(R.id.llCancelCharge);

        final MyFontEdittextView otherReason = (MyFontEdittextView) cancelDialog.findViewById(R.id.etOtherReason);
        final RadioButton reasonOne = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwo = (RadioButton) cancelDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton reasonThree = (RadioButton) cancelDialog.findViewById(R.id.rbReasonThree);
        final RadioButton reasonOther = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOther);

        final RadioGroup radioGroup = (RadioGroup) cancelDialog.findViewById(R.id.dialogRadioGroup);
        MyFontTextViewMedium cancelChargeTv = (MyFontTextViewMedium) cancelDialog.findViewById(R.id.tvCancelCharge);

        // The cancellation fee row appears only at status 4. The fee is formatted with
        // currencyFormat, which refreshTrip sets from the trip currency.
        if (activity.currentTrip.getIsProviderStatus() == 4) {
            cancelChargeTv.setText(currencyFormat.format(activity.currentTrip.getCancellationFee()));
            cancelChrgLayout.setVisibility(LinearLayout.VISIBLE);
        }

        cancelDialog.findViewById(R.id.btnIamSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A preset radio choice stores its label in the field as soon as it is picked,
                // while "other" reads the text box only on confirm. Only the dialog's cancel
                // button resets the field, so a reason picked earlier carries into the next
                // dialog.
                if (reasonOther.isChecked()) {
                    cancelReason = otherReason.getText().toString();
                }
                if (!cancelReason.isEmpty()) {
                    // The trip-request listener is removed first, so a request result that arrives
                    // later no longer reaches this fragment. The cancel outcome returns through
                    // onCancelTrip.
                    activity.setTripRequestListener(null);
                    activity.cancelTrip(cancelReason, TripFragment.this);
                    cancelDialog.dismiss();
                } else {
                    UiUtils.showToast(activity.getResources().getString(R.string.msg_plz_give_valid_reason), activity);
                }
            }
        });
        cancelDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReason = "";
                dismissCancelDialog();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        cancelReason = reasonOne.getText().toString();
                        otherReason.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonTwo:
                        cancelReason = reasonTwo.getText().toString();
                        otherReason.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonThree:
                        cancelReason = reasonThree.getText().toString();
                        otherReason.setVisibility(View.GONE);
                        break;

                    case R.id.rbReasonOther:
                        // Choosing "other" only reveals the text box; its text is read when the
                        // rider confirms.
                        otherReason.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The window is full width with a transparent background, so the layout's own shape shows.
        // Because it is not cancellable, only its two buttons close it.
        WindowManager.LayoutParams lp = cancelDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelDialog.getWindow().setAttributes(lp);
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setCancelable(false);
        cancelDialog.show();
    }

    /**
     * Also stops the playing sound, since the status and arrival sounds share a single stream.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();

            waitingDialog = null;
            stopBulletinSound();
        }
    }

    /**
     * Opens an address picker in mode 2, seeded with the current destination. A mode-2 choice is
     * sent to the server, and the destination marker is moved or created at once, before the
     * server confirms.
     */
    private void showDestinationDialog() {
        if (activity.isFinishing()) {
            return;
        }

        if (destEditDialog != null && destEditDialog.isShowing()) {
            return;
        }

       destEditDialog = new AddressPickerDialog(activity, dest_latLng, activity.currentTrip.getDestAddress(), 2) {
            @Override
            public void onAddressSelected(String address, LatLng latLng, int mode) {
                if (mode == 2) {
                    updateDestination(latLng, address);
                    if (destMarker != null) {
                        destMarker.setPosition(latLng);
                    } else {
                        addDestMarker(latLng);
                    }

                }
            }
        };
        destEditDialog.show();
    }

    private void showPaymentDialog() {
        if (activity.isFinishing()) {
            return;
        }

        if (paymentDialog != null && paymentDialog.isShowing()) {
            return;
        }
        paymentDialog = new PaymentDialog(activity) {
            @Override
            public void onPaymentSelected(int paymentType) {
                // Choosing the mode already in use closes the dialog without sending a request.
                if (CurrentTrip.getInstance().getPaymentMode() != paymentType) {
                    updatePaymentType(paymentType);
                }
                dismiss();
            }
        };
        paymentDialog.setPaymentTypes(activity.preferenceHelper.getPaymentModeCard(), activity.preferenceHelper.getPaymentModeCash());
        paymentDialog.show();
    }

    /**
     * Sets clickability to the opposite of its argument. refreshTrip passes the fixed-rate flag,
     * so the destination can be edited only on trips that are not fixed rate.
     */
    private void setDestClickable(boolean isClickable) {
        destAddressText.setClickable(!isClickable);
    }

    /**
     * Opens the promo entry dialog unless one is already showing. An empty code gives a toast and
     * keeps the dialog open; applyPromo closes it only after a successful apply.
     */
    private void showPromoDialog() {
        if (activity.isFinishing()) {
            return;
        }

        if (promoDialog != null && promoDialog.isShowing()) {
            return;
        }
        promoDialog = new VerifyAccountDialog(activity, activity.getResources().getString(R.string.text_promo_apply),
                activity.getResources().getString(R.string.text_apply),
                activity.getResources().getString(R.string.text_cancel),
                activity.getResources().getString(R.string.text_enter_promo_hint), false) {
            @Override
            public void onClickExtra() {

            }

            @Override
            public void onClickNegative() {
                dismiss();
            }

            @Override
            public void onClickPositive(EditText editText) {
                String promo = editText.getText().toString();
                if (!promo.isEmpty()) {
                    applyPromo(promo);
                } else {
                    UiUtils.showToast(activity.getResources().getString(R.string.text_enter_promo_code), activity);
                }
            }
        };
        // Input is set to capital letters.
        promoDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        promoDialog.show();
    }

    /**
     * Reuses an open status dialog by replacing its message, so notices do not stack. A new dialog
     * is not shown while the activity is finishing.
     */
    private void showWaitingDialog(String msg) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setStatusMessage(msg);
        } else {
            waitingDialog = new TripStatusDialog(activity, msg) {
                @Override
                public void onClickOkButton() {
                    dismissWaitingDialog();
                }
            };
            if (!activity.isFinishing()) {
                waitingDialog.show();
            }
        }
    }

    /**
     * The first step of SOS, entered from the cancel button once lastStatus is 9. The countdown
     * starts only when the server reports success for the emergency-contact lookup.
     */
    private void checkEmergencyContacts() {
        JSONObject jsonObject = new JSONObject();
        UiUtils.showCustomProgressDialog(activity, getResources().getString(R.string.msg_loading), false, null);
        try {
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getEmergencyContacts(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<AllEmergencyContactsResponse>() {
                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {

                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {

                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                UiUtils.hideCustomProgressDialog();
                                if (response.body().isSuccess()) {
                                    // The rider gets 10 seconds to send at once or cancel before
                                    // the SOS is sent on its own.
                                    sendSosCountdown(10);
                                } else {
                                    UiUtils.showToast(activity.getResources().getString(R.string.text_no_emergency_contact), activity);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Does nothing when the trip has no promo id. On success the button goes back to its "have a
     * promo code" state.
     */
    private void removePromo() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            UiUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("promo_id", tripResponse.getTrip().getPromoId());
                jsonObject.put("user_id", activity.preferenceHelper.getUserId());
                jsonObject.put("token", activity.preferenceHelper.getSessionToken());
                jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
                ApiClient.getClient().create(ApiService.class).removePromoCode(ApiClient.makeJSONRequestBody(jsonObject))
                        .enqueue(new Callback<IsSuccessResponse>() {
                            @Override
                            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {

                                AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                                UiUtils.hideCustomProgressDialog();
                            }

                            @Override
                            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {

                                UiUtils.hideCustomProgressDialog();
                                if (ResponseHandler.getInstance().isResponseValid(response)) {
                                    if (response.body().isSuccess()) {
                                        UiUtils.showToast(response.body().getMessage(), activity);
                                        setPromoState(false);
                                    } else {
                                        UiUtils.showErrorToast(response.body().getErrorCode(), activity);

                                    }
                                }
                            }
                        });
            } catch (JSONException e) {
                AppLogger.handleException("tripFragment", e);
            }
        }
    }

    /**
     * Shows a confirmation whose message counts down from sec. If the rider neither sends nor
     * cancels, the SOS is sent when the timer finishes.
     */
    private void sendSosCountdown(int sec) {
        if (activity.isFinishing()) {
            return;
        }

      // The timer is built before the dialog so both dialog buttons can cancel it, and it starts
      // only after the dialog is shown.
      final CountDownTimer countDownTimer = new CountDownTimer(1000L * sec, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long remainingSec = millisUntilFinished / 1000;
                // Whole seconds left, rounded down by integer division: 4,999 ms shows 4.
                sosDialog.setDialogMessage(String.valueOf(remainingSec));
            }

            @Override
            public void onFinish() {
                // Reached only when neither button was pressed, because both buttons cancel the
                // timer first.
                sosDialog.dismiss();
                sendSos();
            }
        };

        sosDialog = new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_sos),
                "",
                activity.getResources().getString(R.string.text_send),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onClickNegativeButton() {
                // Cancel Button
                countDownTimer.cancel();
                dismiss();
            }

            @Override
            public void onClickPositiveButton() {
                // Send Button
                countDownTimer.cancel();
                dismiss();
                sendSos();
            }
        };
        ((MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage)).setTextSize(activity.getResources().getDimension(R.dimen.size_general));
        sosDialog.show();
        countDownTimer.start();
    }

    /**
     * Warns that changing the payment type voids the applied promo, and continues to the payment
     * dialog only if the rider agrees.
     */
    private void showPromoRemoveDialog() {

        new ConfirmDialog(activity, activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onClickNegativeButton() {
                // Cancel Button
                dismiss();
            }

            @Override
            public void onClickPositiveButton() {
                // Continue Button
                dismiss();
                showPaymentDialog();
            }
        }.show();
    }

    /**
     * Uses the device's last known location. If there is none, the progress dialog closes and a
     * GPS toast appears.
     */
    private void sendSos() {
        UiUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading), false, null);

        activity.locationHelper.getLastLocation(activity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location == null) {
                    UiUtils.hideCustomProgressDialog();
                    UiUtils.showToast(activity.getResources().getString(R.string.msg_gps_off), activity);
                    return;
                }
                // The coordinates are sent as a map place link, formed as the link prefix followed
                // by "latitude,longitude".
                StringBuilder res = new StringBuilder().append("https://www.google.co.in/maps/place/");
                res.append(location.getLatitude()).append(",").append(location.getLongitude());
                JSONObject rootObj = new JSONObject();
                try {
                    rootObj.put("user_id", activity.preferenceHelper.getUserId());
                    rootObj.put("token", activity.preferenceHelper.getSessionToken());
                    rootObj.put("map", res.toString());
                    ApiClient.getClient().create(ApiService.class).sendSosRequest(ApiClient.makeJSONRequestBody(rootObj))
                            .enqueue(new Callback<IsSuccessResponse>() {
                                @Override
                                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                                    UiUtils.hideCustomProgressDialog();
                                }

                                @Override
                                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                    if (ResponseHandler.getInstance().isResponseValid(response)) {
                                        if (response.body().isSuccess()) {
                                            UiUtils.hideCustomProgressDialog();
                                            UiUtils.showToast(response.body().getMessage(), activity);
                                        } else {
                                            UiUtils.showErrorToast(response.body().getErrorCode(), activity);
                                            UiUtils.hideCustomProgressDialog();
                                        }
                                    }
                                }
                            });
                } catch (JSONException e) {
                    AppLogger.handleException("MainDrawerActivity", e);
                }
            }
        });


    }

    /**
     * Besides the text, this sets the Boolean tag that the promo and payment click handlers read.
     */
    private void setPromoState(boolean isEnabled) {
        if (isEnabled) {
            promoButton.setText(String.format("%s %s", activity.getResources().getString(R.string.text_promo_applied), activity.getResources().getString(R.string.text_tap_to_remove)));
            promoButton.setTag(true);
        } else {
            promoButton.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoButton.setTag(false);
        }
    }

    /**
     * Sends the new destination with its coordinates and address. The progress dialog stays until
     * a valid response or a failure arrives.
     */
    private void updateDestination(LatLng latLng, String address) {

        UiUtils.showCustomProgressDialog(activity, activity.getString(R.string.msg_waiting_for_update_destination), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("d_latitude", latLng.latitude);
            jsonObject.put("d_longitude", latLng.longitude);
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("destination_address", address);

            ApiClient.getClient().create(ApiService.class).updateDestination(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<UpdateDestinationResponse>() {
                        @Override
                        public void onFailure(Call<UpdateDestinationResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<UpdateDestinationResponse> call, Response<UpdateDestinationResponse> response) {
                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    UiUtils.showToast(response.body().getMessage(), activity);
                                    // Only once the driver has arrived or the trip is running (4
                                    // or 6) is a new route from the pickup to the destination
                                    // confirmed by the server drawn.
                                    if (activity.currentTrip.getIsProviderStatus() == 6 || activity.currentTrip.getIsProviderStatus() == 4) {
                                        routeHelper.getRoute(my_latLng,
                                                new LatLng(response.body().getDestinationLocation().get(0), response.body().getDestinationLocation().get(1)),
                                                activity.preferenceHelper.getIsPathDraw());

                                    }
                                    // Follow mode is switched back on, so the next driver update
                                    // moves the camera again.
                                    cameraFollowing = true;
                                } else {
                                    UiUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                                UiUtils.hideCustomProgressDialog();
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * The caller has already switched the icon to the new type. Every failed path applies
     * paymentType != 0, which shows the other mode: switching to card (0) and failing stores cash
     * (1) again.
     */
    private void updatePaymentType(final int paymentType) {

        UiUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("payment_type", paymentType);
            ApiClient.getClient().create(ApiService.class).changePaymentType(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                            // A network failure restores the previous mode just as a rejected
                            // request does.
                            setPaymentIcon(paymentType != 0);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    UiUtils.showToast(response.body().getMessage(), activity);
                                    // On success the new mode is stored. If promos are not allowed
                                    // for that mode (its promo-apply preference is 0), the applied
                                    // promo is removed.
                                    setPaymentIcon(paymentType == 0);

                                    // Promo not allowed for the chosen payment type
                                    if ((activity.preferenceHelper.getPromoApplyForCard() == 0 && paymentType == 0) || ((activity.preferenceHelper.getPromoApplyForCash() == 0 && paymentType == 1)))
                                    {
                                        removePromo();
                                    }

                                } else {
                                    // the card and cash buttons showed the new type before the request
                                    setPaymentIcon(paymentType != 0);
                                    UiUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                                UiUtils.hideCustomProgressDialog();
                            } else {
                                setPaymentIcon(paymentType != 0);
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }

    }

    /**
     * Writes to the same view as setDurationText. Before the trip starts the view holds the time
     * to the driver, and after onTripStarted it holds the total trip minutes.
     */
    final void setTotalTimeText(int time) {
        // Display time in mins
        carModelText.setText(String.format("%s %s", activity.responseHandler.wholeNumberFormat.format(time), activity.getResources().getString(R.string.text_unit_mins)));

    }

    /**
     * Shares carNumberText with setTotalDistanceText. The label that onTripStarted sets tells the
     * rider which meaning applies.
     */
    private void setDistanceText(double distance) {
        carNumberText.setText(String.format("%s %s", activity.responseHandler.priceFormat.format(distance), distanceUnit));
    }

    private void setTotalDistanceText(double distance) {
        carNumberText.setText(String.format("%s %s", activity.responseHandler.priceFormat.format(distance), distanceUnit));

    }

    private void setDurationText(double mins) {
        carModelText.setText(String.format("%s %s", activity.responseHandler.wholeNumberFormat.format(mins), activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Uses googleMap directly, so callers must only call it once the map is ready.
     */
    private void addDestMarker(LatLng latLngDest) {
        //Destination
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(UiUtils.getBitmapFromDrawable(activity, R.drawable.destination_pin));
        destMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLngDest)
                .icon(icon).anchor(0.5f, 0.5f));
    }

    /**
     * Moves or animates the camera so it contains every point. A null or empty list does nothing,
     * and a single point gives a zero-size bounds around it.
     */
    private void fitRouteBounds(boolean shouldAnimate, ArrayList<LatLng> latLngs) {
        if (latLngs != null && !latLngs.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0, len = latLngs.size(); i < len; ++i) {
                builder.include(latLngs.get(i));
            }
            // newLatLngBounds with padding throws IllegalStateException if the map view has not
            // been laid out yet, which is why updateDriverPosition wraps this call in a try block.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (shouldAnimate) {
                googleMap.animateCamera(update);
            } else {
                googleMap.moveCamera(update);
            }
        }
    }

    /**
     * Does nothing until onMapReady has stored the map, so positions that arrive earlier appear
     * only on a later call. Markers are created on first use, and the driver marker slides to its
     * new position.
     */
    private void updateDriverPosition(LatLng src_latLng, LatLng my_latLng, LatLng dest_latLng, float angle) {
        if (googleMap == null) {
            return;
        }
        // The framing list is rebuilt on every call, so it reflects only the latest positions.
        latLngList.clear();
        boolean drawPath = false;
        if (src_latLng != null) {
            if (srcMarker == null) {
                // The car icon is copied from driverCarImage, which Glide fills in refreshTrip.
                // The marker keeps whatever bitmap was there when it was first created.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(UiUtils.drawableToBitmap(driverCarImage.getDrawable()));
                srcMarker = googleMap.addMarker(new MarkerOptions()
                        .position(src_latLng)
                        .icon(icon));
                srcMarker.setAnchor(0.5f, 0.5f);
            }

            animateMarker(srcMarker, src_latLng, new LatLngInterpolator.Linear(), angle);
            // Read right after the slide starts, while the marker still reports its previous
            // position, so this is the heading of the move just begun. Two identical points give
            // 0.
            float markerAngle = computeBearing(srcMarker.getPosition(), src_latLng);
            if (!Float.isNaN(markerAngle)) {
                // With follow mode off, the camera pans along with the driver at the movement
                // heading.
                if (!cameraFollowing) {
                    animateCameraAlongRoute(src_latLng, markerAngle);
                }
            }
            latLngList.add(src_latLng);
        }

        // The pickup marker is created once. Only the call that creates it sets drawPath, so the
        // first call frames the route and later calls turn the camera.
        if (userMarker == null) {
            //Current Location
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(UiUtils.getBitmapFromDrawable(activity, R.drawable.user_pin));
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(my_latLng)
                    .icon(icon).anchor(0.5f, 0.5f));
            drawPath = true;
        }

        if (dest_latLng != null) {
            if (destMarker == null) {
                addDestMarker(dest_latLng);
            } else {
                destMarker.setPosition(dest_latLng);
            }
        }
        // During statuses 4 and 6 the frame covers the driver and the destination (when one is
        // known); otherwise it covers the driver and the pickup.
        if (activity.currentTrip.getIsProviderStatus() == 4 || activity.currentTrip.getIsProviderStatus() == 6) {
            if(dest_latLng != null){
                latLngList.add(dest_latLng);
            }
        } else {
            latLngList.add(my_latLng);
        }

        // The first call snaps the camera to the bounds without animation. Later calls re-aim it
        // through updateCameraBearing.
        if (drawPath) {
            try {
                fitRouteBounds(false, latLngList);
            } catch (Exception ex) {
                AppLogger.handleException("tripFragment", ex);
            }
        } else {
            updateCameraBearing();
        }
    }

    /**
     * Sets a normal map type, hides the map toolbar and the my-location button, and applies the
     * trip padding.
     */
    private void configureMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // normal map type
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        int paddingTop = activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top);
        int paddingBottom = activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom);
        // Top and bottom padding make camera centring and bounds fitting use only the area between
        // them.
        googleMap.setPadding(0, paddingTop, 0, paddingBottom);
    }

    private void registerLocationListener() {
        activity.setLocationListener(this);
    }

    /**
     * synchronized covers only building and enqueueing the request; Retrofit delivers the response
     * later on the main thread. A response that applyTripResponse rejects is treated as a
     * cancelled trip: dialogs close and the fragment leaves.
     */
    private synchronized void refreshTrip() {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("user_id", activity.preferenceHelper.getUserId());
            reqObj.put("token", activity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getTripStatus(ApiClient.makeJSONRequestBody(reqObj))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                        }

                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                stopBulletinSound();
                                tripResponse = response.body();
                                // A false result goes to the cancelled branch further down instead
                                // of updating the screen.
                                if (activity.responseHandler.applyTripResponse(tripResponse)) {
                                    currencyFormat = activity.currencyHelper.getCurrencyFormat(activity.currentTrip.getCurrencyCode());
                                    setDestClickable(activity.currentTrip.isFixedRate());
                                    Glide.with(activity.getApplicationContext()).load(activity.currentTrip.getDriverCarImage()).override(
                                            activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                            activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height)
                                    ).placeholder(R.drawable.driver_car)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(driverCarImage);
                                    my_latLng = new LatLng(activity.currentTrip.getSrcLatitude(), activity.currentTrip.getSrcLongitude());
                                    // The destination is set only when both coordinates are
                                    // nonzero. Otherwise dest_latLng keeps its previous value,
                                    // which is null on the first load.
                                    if (activity.currentTrip.getDestLatitude() != 0 && activity.currentTrip.getDestLongitude() != 0) {
                                        dest_latLng = new LatLng(activity.currentTrip.getDestLatitude(), activity.currentTrip.getDestLongitude());
                                    }

                                    // An empty driver name means provider details have not loaded
                                    // yet, so the title and the provider request run once for each
                                    // view.
                                    if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                        tripNumberText.setText(activity.currentTrip.getTripNumber());
                                        String tripNo = activity.getResources().getString(R.string.text_trip_number) + activity.currentTrip.getTripNumber();
                                        activity.tvTitle.setText(tripNo);
                                        loadProviderDetail();
                                    }
                                    distanceUnit = UiUtils.getUnitString(activity, (activity.currentTrip.getUnit()));
                                    if (!TextUtils.isEmpty(activity.currentTrip.getSrcAddress())) {
                                        pickupAddressText.setText(UiUtils.trimAddress(activity.currentTrip.getSrcAddress()));
                                    }

                                    if (!TextUtils.isEmpty(activity.currentTrip.getDestAddress())) {
                                        destAddressText.setText(UiUtils.trimAddress(activity.currentTrip.getDestAddress()));
                                    }

                                    // The promo state comes from the trip's is-promo-used flag,
                                    // where 1 means a promo is applied.
                                    setPromoState(activity.currentTrip.getIsPromoUsed() == 1);
                                    handleAcceptedState(activity.currentTrip.getIsProviderAccepted());
                                    // Payment options are built only on the first load with status
                                    // 1 or above. Later refreshes do not add the gateways again.
                                    if (lastStatus == -1 && (activity.currentTrip.getIsProviderStatus() >= 1)) {
                                        lastStatus = activity.currentTrip.getIsProviderStatus();
                                        paymentGateways.addAll(tripResponse.getPaymentGateway());
                                        setupPaymentOptions(paymentGateways);
                                        paymentAdapter.notifyDataSetChanged();
                                    }

                                    handleProviderStatus(activity.currentTrip.getIsProviderStatus());
                                    UiUtils.hideCustomProgressDialog();

                                } else {

                                    UiUtils.hideCustomProgressDialog();
                                    dismissCancelDialog();
                                    dismissWaitingDialog();
                                    activity.currentTrip.setIsTripCanceled(1);
                                    exitTrip();
                                }

                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
    }

    /**
     * Requests the provider by id. On success it fills the driver card and places the driver on
     * the map.
     */
    private void loadProviderDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", CurrentTrip.getInstance().getProviderId());
            ApiClient.getClient().create(ApiService.class).getProviderDetail(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {

                            AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                        }

                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {

                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                if (activity.responseHandler.applyProviderDetails(response.body())) {
                                    driverNameText.setText(String.format("%s %s",
                                            activity.currentTrip.getProviderFirstName(),
                                            activity.currentTrip.getProviderLastName()));

                                    Glide.with(activity).load(activity.currentTrip.getProviderProfileImage()).override(200, 200)
                                          .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).circleCrop().into(driverPhotoView);

                                    ratingText.setText((activity.currentTrip.getRating()));
                                    // Read as [latitude, longitude]. A missing or empty list
                                    // leaves src_latLng as it was.
                                    List<Double> location = response.body().getProvider().getProviderLocation();
                                    if (location != null && !location.isEmpty()) {
                                        src_latLng = new LatLng(location.get(0), location.get(1));

                                    }
                                        // The first placement uses rotation 0, because no heading
                                        // is known yet.
                                        updateDriverPosition(src_latLng, my_latLng, dest_latLng, 0);
                                    // Draws the route from the pickup to the driver. onRouteReady
                                    // uploads it only at status 4 or 6.
                                    routeHelper.getRoute(my_latLng, src_latLng, activity.preferenceHelper.getIsPathDraw());
                                    fetchRouteDistance(my_latLng, src_latLng);
                                    completedTripsText.setText("Waxa U dhameeyey " + response.body().getProvider().getCompletedRequest() + " Socdaal ");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    private void openChat() {
        Intent intent = new Intent(activity, ChatActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Skipped when the fragment is detached, because navigation needs the fragment to be attached.
     */
    private void exitTrip() {
        if (isAdded()) {
            activity.goToMapFragment();
        }
    }

    /**
     * Plays the slide animation on the cash button if it is visible, otherwise on the card button,
     * then hides both.
     */
    private void hidePaymentMenu() {
        Animation anim;
        if (cashLayout.getVisibility() == View.VISIBLE) {
            anim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cashLayout.startAnimation(anim);
        } else {
            anim = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cardLayout.startAnimation(anim);
        }

        // The 300 ms delay lets the slide animation play before the views are set to GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardLayout.setVisibility(LinearLayout.GONE);
                cashLayout.setVisibility(LinearLayout.GONE);
            }
        }, 300);
        paymentMenuOpen = false;
    }

    /**
     * Sends the code together with the trip. On success it closes the promo dialog and shows the
     * applied state.
     */
    private void applyPromo(String promo) {
        UiUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promo);
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            ApiClient.getClient().create(ApiService.class).applyPromoCode(ApiClient.makeJSONRequestBody(jsonObject))
                    .enqueue(new Callback<PromoResponse>() {
                        @Override
                        public void onFailure(Call<PromoResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            UiUtils.hideCustomProgressDialog();
                        }

                        @Override
                        public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                            if (ResponseHandler.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    if (promoDialog != null && promoDialog.isShowing()) {
                                        promoDialog.dismiss();
                                    }

                                    UiUtils.showToast(response.body().getMessage(), activity);
                                    setPromoState(true);
                                    // The returned promo id is kept so that a later removePromo
                                    // can send it.
                                    tripResponse.getTrip().setPromoId(response.body().getPromoId());
                                } else {
                                    UiUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                                UiUtils.hideCustomProgressDialog();
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Applies the same handling as tripDetailListener, for events that the activity passes on
     * while this fragment is its trip socket listener, which is from onStart to onStop.
     */
    @Override
    public void onTripDetail(TripDetailOnSocket tripDetail) {
        if (isVisible()) {
            if (tripDetail.isTripUpdated()) {
                refreshTrip();
            } else {
                if (activity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                    setTotalDistanceText(tripDetail.getTotalDistance());
                }
                List<Double> location = tripDetail.getProviderLocations();
                if (location != null && !location.isEmpty()) {
                    src_latLng = new LatLng(location.get(0), location.get(1));
                }
                updateDriverPosition(src_latLng, my_latLng, dest_latLng, (float)(tripDetail.getBearing() - lastBearing));
            }
        }
    }

    /**
     * The result of the retry offered by handleAcceptedState. Success loads the trip again, and
     * failure only hides the progress dialog.
     */
    @Override
    public void onTripRequestResult(boolean isSuccess) {
        if (isSuccess) {
            refreshTrip();
        } else {
            UiUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Forwards the map view lifecycle, turns on the click handling and shows a progress dialog
     * until the first status response is handled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarBackground(false, R.color.color_white, 0);
        mapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady, which is why map code checks googleMap for null.
        mapView.getMapAsync(this);

        UiUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        paymentContainer.setVisibility(View.VISIBLE);
        paymentFab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        callWhatsappButton.setOnClickListener(this);
        etaShareButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetLocationFab.setOnClickListener(this);
        destAddressText.setOnClickListener(this);

        registerLocationListener();

        // Created here so updateDriverPosition always finds a list; that method returns early
        // until the map is ready.
        latLngList = new ArrayList<>();
        initPaymentSpinner();
        // setOnClickListener above makes the view clickable, so this call must come after it to
        // keep destination editing off until refreshTrip decides.
        setDestClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTripCancel:
                // Once onTripStarted has run, lastStatus is 9 and the button reads SOS.
                if (lastStatus == 9) {
                    checkEmergencyContacts();
                } else {
                    showCancelDialog();
                }
                break;

            case R.id.ivEtaShare:
                if (etaShareEnabled) {
                    shareEta();
                }
                break;

            case R.id.ivTripTargetLocation:
                // Turns follow mode back on and frames the current points with animation.
                if (!cameraFollowing) {
                    cameraFollowing = true;
                }

                if (latLngList != null) {
                    fitRouteBounds(true, latLngList);
                }
                break;

            case R.id.tvDestinationAddress:
                showDestinationDialog();
                break;

            case R.id.ivBtnCard:
                // Tapping card while the mode is cash (1) switches the icon at once and then asks
                // the server. Tapping the active mode only closes the menu.
                if (activity.currentTrip.getPaymentMode() == 1) {
                    setPaymentIcon(true);
                    hidePaymentMenu();
                    updatePaymentType(0);
                } else {
                    hidePaymentMenu();
                }
                break;

            case R.id.ivBtnPromo:
                // The tag comes from setPromoState. It is null before the first refresh, which
                // counts as no promo applied.
                if (promoButton.getTag() != null && (Boolean) promoButton.getTag()) {
                    removePromo();
                } else {
                    showPromoDialog();
                }
                break;

            case R.id.ivSelectPayment:
                // With a promo applied, the rider first confirms that a payment change voids it.
                if (promoButton.getTag() != null && (Boolean) promoButton.getTag()) {
                    showPromoRemoveDialog();
                } else {
                    showPaymentDialog();
                }
                break;

            case R.id.ivBtnCash:
                if (activity.currentTrip.getPaymentMode() == 0) {
                    setPaymentIcon(false);
                    hidePaymentMenu();
                    updatePaymentType(1);
                } else {
                    hidePaymentMenu();
                }
                break;

            case R.id.btnCallDriver:
                // Both the country code and the phone must be non-empty. The number dialled is the
                // country code followed by the phone.
                if (!TextUtils.isEmpty(activity.currentTrip.getPhoneCountryCode()) && !TextUtils.isEmpty(activity.currentTrip.getProviderPhone())) {
                    if (activity.preferenceHelper.getIsCallMaskEnable()) {
                    } else {
                        String number = activity.currentTrip.getPhoneCountryCode() + activity.currentTrip.getProviderPhone();
                        activity.makePhoneCall(number);
                    }
                } else {
                    UiUtils.showToast(activity.getResources().getString(R.string.text_phone_not_available), activity);
                }
                break;
            case R.id.btnCallWhatsappDriver:
                AppLogger.logD("clicked","Clicked");
                if (!TextUtils.isEmpty(activity.currentTrip.getPhoneCountryCode()) && !TextUtils.isEmpty(activity.currentTrip.getProviderPhone())) {
                    // Builds a chat link from the country code and phone with an empty text
                    // parameter, and limits the intent to one app package. If that app is not
                    // installed, the ActivityNotFoundException is caught and nothing opens.
                    String p = "https://api.whatsapp.com/send?phone=" + activity.currentTrip.getPhoneCountryCode() + activity.currentTrip.getProviderPhone() + "&text=";//Setting the phone number and the link message
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(p));
                    i.setPackage("com.whatsapp");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException err) {
                        System.out.println("Error Message");
                    }
                }
                break;
            case R.id.btnChat:
                openChat();
                break;
        }
    }

    /**
     * Loads the sounds before any status handler can play them, and registers for trip-request
     * results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarRightIcon(null, null);
        // subscribeTrip returns without subscribing unless the fragment is attached and the socket
        // client exists and is connected.
        subscribeTrip(true);
        initSounds();
        activity.setTripRequestListener(this);
    }

    /**
     * Adds or removes tripDetailListener on the trip's socket event. It returns quietly when the
     * fragment is detached, the socket is missing or disconnected, or there is no trip id.
     */
    private void subscribeTrip(boolean isSubscribe) {
        if (!isAdded() || socketClient == null || !socketClient.isConnected() || TextUtils.isEmpty(activity.preferenceHelper.getTripId())) {
            return;
        }
        // The event name is the trip id wrapped in single quotes, so id abc gives 'abc'.
        String tripRef = String.format("'%s'", activity.preferenceHelper.getTripId());
        if (isSubscribe) {
            socketClient.getSocket().on(tripRef, tripDetailListener);
        } else {
            socketClient.getSocket().off(tripRef, tripDetailListener);
        }
    }

    /**
     * Both stop methods stop the stream started last, whichever sample it was. Only they clear
     * soundPlaying.
     */
    public void stopArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(playingStreamId);
            soundPlaying = false;
        }
    }

    public void stopBulletinSound() {
        if (soundPlaying) {
            soundPool.stop(playingStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Plays only when the samples have loaded, no stream is marked as playing and the
     * arrival-sound preference is on. It plays once, at full volume, with no loop.
     */
    public void playArrivedSound() {
        AppLogger.logD("LOADED", soundLoaded + "");
        if (soundLoaded && !soundPlaying && activity.preferenceHelper.getIsDriverArrivedSoundOn()) {
            playingStreamId = soundPool.play(arrivedSoundId, 1f, 1f, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    public void playBulletinSound() {
        AppLogger.logD("LOADED", soundLoaded + "");
        if (soundLoaded && !soundPlaying && activity.preferenceHelper.getIsTripStatusSoundOn()) {
            playingStreamId = soundPool.play(bulletinSoundId, 1f, 1f, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    /**
     * Binds the views, then starts the first status request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);

        driverNameText = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
        driverPhotoView = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) view.findViewById(R.id.tripMapView);
        carNumberText = (TextView) view.findViewById(R.id.tvCarNumber);
        carModelText = (TextView) view.findViewById(R.id.tvCarModal);
        cardLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
        callDriverButton = (ImageView) view.findViewById(R.id.btnCallDriver);
        callWhatsappButton = (ImageView) view.findViewById(R.id.btnCallWhatsappDriver);
        cashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
        plateNoLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelPlateNo);
        carIdLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelCarId);
        driverDetailLayout = (LinearLayout) view.findViewById(R.id.llDriverDetail);
        cardButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
        cashButton = (ImageButton) view.findViewById(R.id.ivBtnCash);
        paymentFab = (FloatingActionButton) view.findViewById(R.id.ivSelectPayment);
        selectPaymentLabel = (MyFontTextView) view.findViewById(R.id.tvSelectPayment);
        paymentContainer = (FrameLayout) view.findViewById(R.id.llSelectPayment);
        promoButton = (TextView) view.findViewById(R.id.ivBtnPromo);
        targetLocationFab = (FloatingActionButton) view.findViewById(R.id.ivTripTargetLocation);
        tripNumberText = (TextView) view.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
        carTimeLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValue = (MyFontTextView) view.findViewById(R.id.tvWaitTimeValue);
        etaShareButton = (ImageView) view.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = (ImageView) view.findViewById(R.id.ivDriverCar);
        cancelButton = (Button) view.findViewById(R.id.btnTripCancel);
        pickupAddressText = (TextView) view.findViewById(R.id.tvPickupAddress);
        destAddressText = (TextView) view.findViewById(R.id.tvDestinationAddress);
        chatButton = (ImageView) view.findViewById(R.id.btnChat);
        messageBadge = (ImageView) view.findViewById(R.id.ivHaveMessage);
        ratingText = (TextView) view.findViewById(R.id.tvRatting);
        completedTripsText= ( MyFontTextView) view.findViewById(R.id.lblTotalComplete);

        // options must exist before refreshTrip's response can reach fetchTripPath, which adds
        // points to it.
        initRoutePaint();
        initTripReceiver();
        refreshTrip();
        // Created after refreshTrip is enqueued. This works because the response is delivered
        // later on the main thread, after this method returns.
        routeHelper = new RouteHelper(activity, this);

        return view;
    }

    /**
     * Closes the dialogs, forwards destroy to the map view and releases the sound pool.
     */
    @Override
    public void onDestroy() {
        dismissWaitingDialog();
        mapView.onDestroy();
        soundPool.release();
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onLocationReceived(Location location) {

    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Forwards resume to the map view, then decides whether to load the trip again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // Refreshes on every resume except at status 4 when waiting is free, fixed rate, or
        // already being timed. For example, status 4 with a waiting price and the timer stopped by
        // onStop refreshes, and the refresh restarts the timer.
        if (activity.currentTrip.getIsProviderStatus() != 4 || (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning && !activity.currentTrip.isFixedRate())) {
            refreshTrip();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Connects the socket, then registers the Firebase chat listener, the trip socket listener and
     * the local broadcast receiver. onStop removes each of them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        socketClient = SocketHelper.getInstance();
        socketClient.socketConnect();
        activity.preferenceHelper.putTripScreenFlag(false);
        activity.hideTripRequestDialog();
        // Listens on the database child named by the trip id; its changes reach onDataChange and
        // drive the message badge.
        databaseRef = FirebaseDatabase.getInstance().getReference().child(activity.preferenceHelper.getTripId());
        if (databaseRef != null) {
            databaseRef.addValueEventListener(this);
        }
        activity.setTripSocketListener(this);
        broadcastManager.registerReceiver(tripReceiver, tripIntentFilter);
    }

    /**
     * Stops both timers while the fragment is not visible. The refresh in onResume restarts them
     * through handleProviderStatus.
     */
    @Override
    public void onStop() {
        super.onStop();
        // stopWaitTimer does nothing when no wait timer is running.
        stopWaitTimer();
        broadcastManager.unregisterReceiver(tripReceiver);
        if (databaseRef != null) {
            databaseRef.removeEventListener(this);
        }
        activity.setTripSocketListener(null);
        stopMinuteTimer();
    }

    /**
     * Replaces the previous route line with the new one. Only routes reported as ROUTE_FETCHED are
     * uploaded, and only at status 4 or 6.
     */
    @Override
    public void onRouteReady(PolylineOptions options, String path, int eventType) {
        if (options != null && googleMap != null) {
            // Removing the old line first keeps a single route on the map.
            if (dottedPolyline != null) dottedPolyline.remove();
            dottedPolyline = googleMap.addPolyline(options);
            if (eventType == RouteHelper.ROUTE_FETCHED) {
                if (CurrentTrip.getInstance().getIsProviderStatus() == 4 || CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                    sendPathToServer(path);
                }
            }
        }

    }

    /**
     * Pans to the driver with the movement heading while keeping the current zoom. 3 seconds after
     * the animation finishes or is cancelled, followProviderCamera runs.
     */
    private void animateCameraAlongRoute(final LatLng latLng,float markerAngle) {
        if (latLng != null && googleMap != null) {
            CameraPosition pos = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(markerAngle) // bearing
                    .target(latLng) // provider position
                    .build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    AppLogger.logD("CameraPathDraw", "cancelling camera");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the src_latLng field when the delayed task runs, not the
                            // latLng captured here, so it uses the newest driver position.
                            followProviderCamera(src_latLng);
                        }
                    }, 3000);

                }

                @Override
                public void onFinish() {
                    AppLogger.logD("CameraPathDraw", "FINISH");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            followProviderCamera(src_latLng);
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Stores the map and sets its options. Nothing is drawn until the next driver position update.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        AppLogger.logD("tripFragment", "GoogleMapReady");
        this.googleMap = googleMap;
        configureMap();
    }

    /**
     * On success it marks the trip's accepted flag as 2, closes dialogs, leaves the socket room
     * and returns to the main map. Otherwise it shows the error code.
     */
    @Override
    public void onCancelTrip(CancelTripResponse response) {
        if (response.isSuccess()) {
            activity.hideTripRequestDialog();
            dismissWaitingDialog();
            activity.currentTrip.setIsProviderAccepted(2);
            UiUtils.showToast(response.getMessage(), activity);
            // Leaves the trip room before exitTrip navigates away.
            leaveTripRoom();
            exitTrip();
        } else {
            UiUtils.showErrorToast(response.getErrorCode(), activity);
        }
    }

    /**
     * Emits a leave message with type 10, the trip id and the device type. It is skipped when the
     * socket is missing or disconnected.
     */
    private void leaveTripRoom() {
        if (socketClient != null && socketClient.isConnected()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", activity.preferenceHelper.getUserId());
                obj.put("token", activity.preferenceHelper.getSessionToken());
                obj.put("type", 10);
                obj.put("trip_id", activity.preferenceHelper.getTripId());
                obj.put("device_type", "Android");
                socketClient.getSocket().emit(SocketHelper.CHANNEL_LEAVE, obj);
            } catch (JSONException e) {
                AppLogger.handleException(TripFragment.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Closes loadingDialog if it exists and is showing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
    }

    /**
     * During status 6, appends the driver position to the travelled path and adds a polyline drawn
     * from every point so far. Each call adds a new polyline.
     */
    private void followProviderCamera(LatLng latLng) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            options.add(latLng);
            googleMap.addPolyline(options);
        }
    }

}
