package com.dalbetec.transport.models.responsemodels;

import java.util.List;

public class TripPathResponse {
    private boolean success;
    private TripLocation triplocation;

    public boolean isSuccess() {
        return success;
    }

    public TripLocation getTriplocation() {
        return triplocation;
    }

    /** The trip's route: the one drawn from pickup to destination, and the driver's since the start. */
    public static class TripLocation {
        private String googlePickUpLocationToDestinationLocation;
        private List<List<Double>> startTripToEndTripLocations;

        public String getGooglePickUpLocationToDestinationLocation() {
            return googlePickUpLocationToDestinationLocation;
        }

        public List<List<Double>> getStartTripToEndTripLocations() {
            return startTripToEndTripLocations;
        }
    }
}
