/*
 * Holds one trip's state and bill as read-only values; promoId is the only field a caller can
 * change. Status is kept as int flags and the bill as separate doubles. The class computes
 * nothing, so total and totalAfterSurgeFees are taken as given and never checked against their
 * parts. Unfilled fields read as 0, false or null.
 */
package com.dalbetec.transport.models.datamodels;

import java.util.List;

public class Trip {
    private String id;
    private String uniqueId;
    private String confirmedProvider;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * Coordinates are stored as a list of doubles. This class does not fix the order of the two
     * numbers, and the list can be null or short, so check it before reading by index.
     */
    private List<Double> sourceLocation;
    private List<Double> destinationLocation;
    private String currencycode;
    private String carRentalId;
    private String promoId;
    private int unit;
    private int tripType;
    private int paymentMode;
    /**
     * These status flags are ints, not booleans, and nothing here limits them to 0 and 1, so
     * compare each one with the exact value the caller expects.
     */
    private int isTripCancelled;
    private int isTripEnd;
    private int isProviderAccepted;
    private int isProviderStatus;
    private int isProviderRated;
    /**
     * The fixedPrice value is simply stored. Nothing in this class ties whether it applies to
     * isFixedFare.
     */
    private boolean isFixedFare;
    private boolean isTip;
    private boolean isFavouriteProvider;
    private double fixedPrice;
    private double tripTypeAmount;
    private double distanceCost;
    private double timeCost;
    private double waitingTimeCost;
    private double taxFee;
    /**
     * surgeFee and surgeMultiplier are stored separately, and neither is derived from the other
     * here. A trip could carry a multiplier of 1.5 together with any fee, such as 4.0.
     */
    private double surgeFee;
    private double surgeMultiplier;
    private double tipAmount;
    private double tollAmount;
    private double userMiscellaneousFee;
    private double userTaxFee;
    /**
     * The payment fields show how the bill was covered (referral, promo, wallet, card, cash and
     * remaining). The class does not check that they add up to total.
     */
    private double referralPayment;
    private double promoPayment;
    private double walletPayment;
    private double remainingPayment;
    private double cardPayment;
    private double cashPayment;
    private double total;
    private double totalAfterSurgeFees;
    private double totalTime;

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getConfirmedProvider() {
        return confirmedProvider;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getCarRentalId() {
        return carRentalId;
    }

    public String getPromoId() {
        return promoId;
    }

    /**
     * This is the class's only setter, so promoId is the one trip field that can change after the
     * object exists.
     */
    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getUnit() {
        return unit;
    }

    public int getTripType() {
        return tripType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public boolean isIsTip() {
        return isTip;
    }

    public boolean isFavouriteProvider() {
        return isFavouriteProvider;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public double getUserTaxFee() {
        return userTaxFee;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalAfterSurgeFees() {
        return totalAfterSurgeFees;
    }

    public double getTotalTime() {
        return totalTime;
    }
}
