/*
 * Drives the taxi request screen around a Google map. A tap on the where-to label starts
 * DestinationSelectionActivity through a result launcher registered in onCreate. A result code of
 * 1 redraws the label and pickup marker from the AddressUtils singleton, then asks the server for
 * the vehicle types at that pickup. The types fill the spinner and stay in cityTypes, in the same
 * order as the spinner's rows. The request button then sends the chosen type's id with the pickup,
 * the optional destination and the session's user id and token. A created trip hands control to
 * the host activity's goToTripFragment.
 */
package app.trip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalbetec.transport.DestinationSelectionActivity;
import com.dalbetec.transport.MainDrawerActivity;
import com.dalbetec.transport.R;
import com.dalbetec.transport.components.MyFontTextView;
import com.dalbetec.transport.models.datamodels.CityType;
import com.dalbetec.transport.models.responsemodels.CreateTripResponse;
import com.dalbetec.transport.models.responsemodels.TypesResponse;
import com.dalbetec.transport.models.singleton.AddressUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResponseHandler;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppPreferences;
import utils.UiUtils;

/**
 * The taxi map, MainDrawerActivity's content while no trip runs: "where to" opens the pickup and
 * destination choice; then the vehicle types at the pickup, and the request creates the trip.
 */
public class MainMapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {
    private MapView mapView;
    private GoogleMap googleMap;
    private MyFontTextView whereToText;
    private LinearLayout vehicleTypesLayout;
    private Spinner vehicleTypeSpinner;
    /**
     * Replaced, not appended to, by each successful types answer; index i holds the type shown in
     * spinner row i, which createTrip relies on.
     */
    private List<CityType> cityTypes = new ArrayList<>();
    /**
     * Opens the address choice; its answer comes back to the callback set in onCreate, not to
     * onActivityResult.
     */
    private ActivityResultLauncher<Intent> destinationLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity-result API requires registration no later than onCreate; registering after
        // the fragment is created throws IllegalStateException.
        destinationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only result code 1 counts as a chosen address; any other code, such as a cancel,
                // leaves the label, map and vehicle list as they were.
                if (result.getResultCode() == 1) {
                    // The addresses are shown first, then the types are fetched for the pickup
                    // that AddressUtils now holds.
                    showChosenAddresses();
                    getVehicleTypes();
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_map, container, false);
        mapView = view.findViewById(R.id.mapView);
        whereToText = view.findViewById(R.id.tvWhereTo);
        vehicleTypesLayout = view.findViewById(R.id.llVehicleTypes);
        vehicleTypeSpinner = view.findViewById(R.id.spVehicleType);
        whereToText.setOnClickListener(this);
        view.findViewById(R.id.btnRequestTrip).setOnClickListener(this);
        // MapView needs the fragment's lifecycle forwarded by hand: onCreate here, and onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady, so googleMap stays null until then, and
        // showChosenAddresses checks for that.
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvWhereTo:
                destinationLauncher.launch(new Intent(getActivity(), DestinationSelectionActivity.class));
                break;
            case R.id.btnRequestTrip:
                createTrip();
                break;
        }
    }

    private void showChosenAddresses() {
        AddressUtils tripData = AddressUtils.getInstance();
        // With no destination the label shows the trimmed pickup alone; otherwise both are joined
        // by a dash, e.g. pickup A and destination B give "A - B".
        whereToText.setText(TextUtils.isEmpty(tripData.getTrimedDestinationAddress()) ? tripData.getTrimedPickupAddress()
                : tripData.getTrimedPickupAddress() + " - " + tripData.getTrimedDestinationAddress());
        // If the map is not ready yet, only the label changes and no marker is drawn.
        if (googleMap != null) {
            // Clearing first drops the earlier pickup marker, so only the new one remains after
            // each choice.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(tripData.getPickupLatLng()));
            // The builder starts from the current camera, so bearing and tilt are kept while the
            // target moves to the pickup at zoom 15.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(googleMap.getCameraPosition()).target(tripData.getPickupLatLng()).zoom(15).build()));
        }
    }

    /**
     * Both requests start from this object with the stored user id and session token, then add
     * their own fields to it.
     */
    private JSONObject sessionParams() throws JSONException {
        AppPreferences preferences = AppPreferences.getInstance(getActivity());
        JSONObject params = new JSONObject();
        params.put("user_id", preferences.getUserId());
        params.put("token", preferences.getSessionToken());
        return params;
    }

    private void getVehicleTypes() {
        LatLng pickup = AddressUtils.getInstance().getPickupLatLng();
        try {
            JSONObject params = sessionParams();
            params.put("latitude", pickup.latitude);
            params.put("longitude", pickup.longitude);
            // Shown before the call; it is hidden in onResponse once isResponseValid accepts the
            // response, or in onFailure.
            UiUtils.showCustomProgressDialog(getActivity(), "", false, null);
            ApiClient.getClient().create(ApiService.class).getVehicleTypes(ApiClient.makeJSONRequestBody(params)).enqueue(new Callback<TypesResponse>() {
                @Override
                public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                    if (!ResponseHandler.getInstance().isResponseValid(response)) return;
                    UiUtils.hideCustomProgressDialog();
                    // the map may have been left while the answer came
                    if (!isAdded()) return;
                    // applyTypesResponse decides success; the spinner is then rebuilt from the
                    // type names in list order, so row i names cityTypes element i.
                    if (ResponseHandler.getInstance().applyTypesResponse(response.body())) {
                        cityTypes = response.body().getCityTypes();
                        ArrayList<String> typeNames = new ArrayList<>();
                        for (CityType type : cityTypes) {
                            typeNames.add(type.getTypeName());
                        }
                        vehicleTypeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, typeNames));
                        vehicleTypesLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The type row is hidden rather than left showing types for an earlier
                        // pickup.
                        vehicleTypesLayout.setVisibility(View.GONE);
                        UiUtils.showErrorToast(response.body().getErrorCode(), getActivity());
                    }
                }

                @Override
                public void onFailure(Call<TypesResponse> call, Throwable t) {
                    // A network or conversion failure is only logged; the type row keeps its
                    // previous state.
                    AppLogger.handleThrowable(MainMapFragment.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is thrown before the dialog is shown or the
            // call is made.
            AppLogger.handleException(MainMapFragment.class.getSimpleName(), e);
        }
    }

    private void createTrip() {
        AddressUtils tripData = AddressUtils.getInstance();
        try {
            JSONObject params = sessionParams();
            // The spinner's selected position indexes cityTypes directly, as both come from the
            // same types answer.
            params.put("service_type_id", cityTypes.get(vehicleTypeSpinner.getSelectedItemPosition()).getId());
            // The full pickup address is sent, while the label shows the trimmed form.
            params.put("source_address", tripData.getPickupAddress());
            params.put("latitude", tripData.getPickupLatLng().latitude);
            params.put("longitude", tripData.getPickupLatLng().longitude);
            // Destination fields are added only when a destination point is set, so a trip can be
            // requested with just a pickup.
            if (tripData.getDestinationLatLng() != null) {
                params.put("destination_address", tripData.getDestinationAddress());
                params.put("d_latitude", tripData.getDestinationLatLng().latitude);
                params.put("d_longitude", tripData.getDestinationLatLng().longitude);
            }
            UiUtils.showCustomProgressDialog(getActivity(), "", false, null);
            ApiClient.getClient().create(ApiService.class).createTrip(ApiClient.makeJSONRequestBody(params)).enqueue(new Callback<CreateTripResponse>() {
                @Override
                public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                    if (!ResponseHandler.getInstance().isResponseValid(response)) return;
                    UiUtils.hideCustomProgressDialog();
                    // Skips the UI work when the fragment left its activity while waiting, since
                    // getActivity would then return null.
                    if (!isAdded()) return;
                    // handleCreateTripResponse decides success; on success the host activity
                    // switches to the trip screen.
                    if (ResponseHandler.getInstance().handleCreateTripResponse(response.body())) {
                        ((MainDrawerActivity) getActivity()).goToTripFragment();
                    } else {
                        UiUtils.showErrorToast(response.body().getErrorCode(), getActivity());
                    }
                }

                @Override
                public void onFailure(Call<CreateTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MainMapFragment.class.getSimpleName(), t);
                    UiUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(MainMapFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView and resets the shared toolbar title to the app name each
        // time this screen returns.
        mapView.onResume();
        ((MainDrawerActivity) getActivity()).setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own pause runs.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mapView is null when onCreateView never ran, for example when the fragment is destroyed
        // before its view was made.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
