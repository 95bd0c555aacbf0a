/*
 * Read-only list of scheduled Trip records with a success flag; unlike most replies here it
 * carries no error code or message.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.Trip;

import java.util.List;

public class SchedulesTripResponse {
    private boolean success;
    private List<Trip> scheduledTrips;

    public boolean isSuccess() {
        return success;
    }

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
