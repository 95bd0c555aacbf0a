/*
 * Read-only reply with success, message, error code and the user's UserData, which stays null when
 * none was set.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.UserData;

public class UserDataResponse {
    private boolean success;
    private String message;
    private int errorCode;
    private UserData userData;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public UserData getUserData() {
        return userData;
    }
}
