/*
 * Holds a city's payment and fare options as read-only values. The card and cash ints fit
 * PaymentDialog.setPaymentTypes, which treats 1 as available and any other value as not. No setter
 * or constructor writes the fields, so the getters return 0, null or false unless the object is
 * filled by reflection.
 */
package com.dalbetec.transport.models.datamodels;

public class CityDetail {
    private int isPaymentModeCard;
    private int isPaymentModeCash;
    private int isPromoApplyForCard;
    private int isPromoApplyForCash;
    private String timezone;
    private boolean isAskUserForFixedFare;

    public int getIsPaymentModeCard() {
        return isPaymentModeCard;
    }

    public int getIsPaymentModeCash() {
        return isPaymentModeCash;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isIsAskUserForFixedFare() {
        return isAskUserForFixedFare;
    }
}
