/*
 * Holds one live trip update: whether the trip was updated, a total distance, provider locations
 * as a list of doubles, and a bearing. All are read-only and default to false, 0 or null.
 */
package com.dalbetec.transport.models.datamodels;

import java.util.List;

public class TripDetailOnSocket {
    private boolean isTripUpdated;
    private double totalDistance;
    private List<Double> providerLocations;
    private double bearing;

    public boolean isTripUpdated() {
        return isTripUpdated;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }

    public double getBearing() {
        return bearing;
    }
}
