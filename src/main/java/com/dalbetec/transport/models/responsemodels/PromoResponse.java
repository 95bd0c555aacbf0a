/*
 * Read-only reply to a promo request: a success flag, a message, an error code and a promo id that
 * stays null when none was set.
 */
package com.dalbetec.transport.models.responsemodels;

public class PromoResponse {
    private boolean success;
    private String message;
    private int errorCode;
    private String promoId;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPromoId() {
        return promoId;
    }
}
