/*
 * Stand-in for Google's Maps SDK (play-services-maps): its map is rendered by the Google Play
 * services app, which these machines lack, so this keeps the map's state (markers, polylines,
 * camera) in memory and draws nothing. Only the members the app calls (see README).
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    /**
     * Only stored; the SDK toggles the toolbar.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
