package com.dalbetec.transport.models.responsemodels;

public class VerificationResponse {
    private boolean success;
    private int errorCode;
    private String otpForSMS;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOtpForSMS() {
        return otpForSMS;
    }
}
