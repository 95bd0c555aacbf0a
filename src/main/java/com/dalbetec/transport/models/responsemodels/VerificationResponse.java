/*
 * An answer body holding only whether the call succeeded and its error code.
 */
package com.dalbetec.transport.models.responsemodels;

public class VerificationResponse {
    private boolean success;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
