/*
 * Read-only reply to changing a trip's destination: a success flag, a message, an error code and
 * the new point.
 */
package com.dalbetec.transport.models.responsemodels;

import java.util.List;

public class UpdateDestinationResponse {
    private boolean success;
    private String message;
    private int errorCode;
    /**
     * A bare list of numbers; nothing here checks its length or order.
     */
    private List<Double> destinationLocation;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
