/*
 * Adds nothing to MapView: both constructors pass straight through, so it behaves as a plain map
 * view whether built in code or from layout XML.
 */
package com.dalbetec.transport.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The trip screen's map.
 */
public class CustomEventMapView extends MapView {

    public CustomEventMapView(Context context) {
        super(context);
    }

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
