/*
 * Stand-in for Google's Maps SDK (play-services-maps): its map is rendered by the Google Play
 * services app, which these machines lack, so this keeps the map's state (markers, polylines,
 * camera) in memory and draws nothing. Only the members the app calls (see README).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A move of the camera, as CameraUpdateFactory makes it. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
