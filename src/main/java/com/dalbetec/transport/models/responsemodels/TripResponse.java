/*
 * Read-only reply describing one trip, together with its city details, payment gateways,
 * waiting-time price and total wait, cancellation fee, promo use, map pin image URL and service
 * type.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.CityDetail;
import com.dalbetec.transport.models.datamodels.CityType;
import com.dalbetec.transport.models.datamodels.PaymentGateway;
import com.dalbetec.transport.models.datamodels.Trip;
import java.util.List;

public class TripResponse {
    private boolean success;
    private int errorCode;
    private Trip trip;
    private CityDetail cityDetail;
    private List<PaymentGateway> paymentGateway;
    /**
     * priceForWaitingTime, totalWaitTime and cancellationFee have the same names and types as
     * fields of CurrentTrip, which has setters that take these values.
     */
    private double priceForWaitingTime;
    private int totalWaitTime;
    private double cancellationFee;
    /**
     * isPromoUsed is an int, not a boolean, like CurrentTrip's field of the same name, so callers
     * compare it to a number.
     */
    private int isPromoUsed;
    private String mapPinImageUrl;
    private CityType tripService;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Trip getTrip() {
        return trip;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public CityType getTripService() {
        return tripService;
    }
}
