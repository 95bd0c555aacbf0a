/*
 * Read-only result of cancelling a trip: a success flag, a message and an error code, with no
 * setters of its own.
 */
package com.dalbetec.transport.models.responsemodels;

public class CancelTripResponse {
    private boolean success;
    private String message;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
