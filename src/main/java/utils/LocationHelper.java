/*
 * Tracks the device position through LocationManager in two ways: start() registers this object
 * for periodic updates from whichever of the GPS and network providers are enabled, and each fix
 * it receives goes to the callback last given to setCallback until stop() removes the
 * registrations. getLastLocation instead reads the cached fix once, GPS first, and answers at
 * once. Neither path asks for permission: without fine or coarse location permission, start
 * registers nothing and getLastLocation reports null.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The device's location, from Android's LocationManager (GPS, else the network).
 */
public class LocationHelper implements LocationListener {

    /**
     * Fixes arrive on the main thread, because start() requests them on the main looper.
     */
    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    /**
     * Minimum gap between fixes in milliseconds; the minimum distance passed with it is 0, so
     * small moves still produce updates.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private final Context context;
    private final LocationManager locationManager;
    private LocationCallback callback;

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        if (!hasPermission()) return;
        // Both providers can be registered at once, so the callback may get GPS and network fixes
        // interleaved.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * Hands the last known location (null when none is known) to the listener.
     */
    @SuppressWarnings("MissingPermission")
    public void getLastLocation(Activity activity, OnSuccessListener<Location> listener) {
        Location last = null;
        if (hasPermission()) {
            last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS is preferred even when the network fix is newer; if neither provider has a
            // cached fix, the listener gets null.
            if (last == null) last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // The listener runs before getLastLocation returns; nothing here waits for a fresh fix.
        listener.onSuccess(last);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before setCallback is called, or after it is given null, are dropped.
        if (callback != null) callback.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
