/*
 * Read-only reply holding one Provider with success and error code; getProvider returns null until
 * a value is filled in.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.Provider;

public class ProviderDetailResponse {
    private boolean success;
    private int errorCode;
    private Provider provider;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Provider getProvider() {
        return provider;
    }
}
