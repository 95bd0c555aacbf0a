/*
 * Read-only reply to creating a trip: a success flag, a message, an error code and the new trip's
 * id, which stays null when none was set.
 */
package com.dalbetec.transport.models.responsemodels;

public class CreateTripResponse {
    private boolean success;
    private String message;
    private int errorCode;
    private String tripId;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTripId() {
        return tripId;
    }
}
