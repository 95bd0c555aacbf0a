/*
 * Keeps, in a single app-wide object, the trip in progress and its driver. This covers the
 * driver's name, phone, photo and rating; the trip's status flags, money amounts, payment mode,
 * start and end addresses and points, unit, currency and times; and a list of country codes.
 * getInstance makes the object on its first call and returns that same object afterwards, so all
 * callers share these fields. The fields change only through the setters and clear().
 */
package com.dalbetec.transport.models.singleton;

import com.dalbetec.transport.models.datamodels.Country;
import java.util.ArrayList;

/**
 * The taxi trip in progress and its driver, as the backend last described them.
 */
public class CurrentTrip {
    private String providerId;
    private String providerFirstName;
    private String providerLastName;
    private String providerCarModal;
    private String providerCarNumber;
    private String providerProfileImage;
    private String providerPhone;
    /**
     * The phone country code is kept apart from providerPhone as text; nothing here joins the two.
     */
    private String phoneCountryCode;
    /**
     * The rating is held as text, not a number, so a caller must parse it before computing with
     * it.
     */
    private String rating;
    /**
     * The waiting-time price (double) and total wait (int) have the same names and types as
     * TripResponse's fields.
     */
    private double priceForWaitingTime;
    private int totalWaitTime;
    /**
     * The trip and driver status flags are ints, not booleans: callers compare them to numbers,
     * and clear() sets each to 0.
     */
    private int isTripCanceled;
    private int isTripEnd;
    private int isProviderAccepted;
    private int isProviderStatus;
    private int isProviderRated;
    private int isPromoUsed;
    /**
     * Money amounts are stored as doubles, each as given; the class does no arithmetic between
     * them.
     */
    private double total;
    private double promoPayment;
    private double referralPayment;
    private double totalAfterSurgeFees;
    /**
     * tip is a yes/no flag, not an amount.
     */
    private boolean tip;
    private double tripTypeAmount;
    private double cancellationFee;
    /**
     * fixedRate and askFroFixedRate are separate booleans; setting one never changes the other.
     */
    private boolean fixedRate;
    /**
     * Payment mode and trip type are ints whose values come from callers; clear() sets both to 0.
     */
    private int paymentMode;
    private int tripType;
    /**
     * Start and end of the trip: address texts plus latitude and longitude doubles, which are null
     * and 0 after clear().
     */
    private String srcAddress;
    private String destAddress;
    private double srcLatitude;
    private double srcLongitude;
    private double destLatitude;
    private double destLongitude;
    /**
     * unit is an int code set by callers; it is 0 after clear().
     */
    private int unit;
    private String currencyCode;
    private String tripNumber;
    private String driverCarImage;
    private int totalTime;
    private boolean favouriteProvider;
    /**
     * The server time and city time zone are kept as raw text; nothing here parses or converts
     * them.
     */
    private String serverTime;
    private String cityTimeZone;
    private boolean askFroFixedRate;
    /**
     * Typed Object, so any value is stored and a reader must check and cast it.
     */
    private Object corporateDetail;
    /**
     * Country list; it is the one field that clear() leaves untouched, so it outlasts a trip.
     */
    private ArrayList<Country> countryCodes;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public void setProviderCarModal(String providerCarModal) {
        this.providerCarModal = providerCarModal;
    }

    public void setProviderCarNumber(String providerCarNumber) {
        this.providerCarNumber = providerCarNumber;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public void setProviderProfileImage(String providerProfileImage) {
        this.providerProfileImage = providerProfileImage;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Stores the text as given; nothing checks that it holds a number.
     */
    public void setRating(String rating) {
        this.rating = rating;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    /**
     * Takes any int; nothing checks it against a set of allowed values.
     */
    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public void setTotalAfterSurgeFees(double totalAfterSurgeFees) {
        this.totalAfterSurgeFees = totalAfterSurgeFees;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setFavouriteProvider(boolean favouriteProvider) {
        this.favouriteProvider = favouriteProvider;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setCityTimeZone(String cityTimeZone) {
        this.cityTimeZone = cityTimeZone;
    }

    public void setAskFroFixedRate(boolean askFroFixedRate) {
        this.askFroFixedRate = askFroFixedRate;
    }

    public void setCorporateDetail(Object corporateDetail) {
        this.corporateDetail = corporateDetail;
    }

    /**
     * Returns the stored list itself, not a copy, so a change made by one caller shows up for
     * every other reader.
     */
    public ArrayList<Country> getCountryCodes() {
        return countryCodes;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to it are seen here too.
     */
    public void setCountryCodes(ArrayList<Country> countryCodes) {
        this.countryCodes = countryCodes;
    }

    /**
     * The shared object; it stays null until getInstance first runs.
     */
    private static CurrentTrip instance;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private CurrentTrip() {
    }

    /**
     * Makes the object on the first call and returns that same object on each later call.
     */
    public static CurrentTrip getInstance() {
        if (instance == null) {
            instance = new CurrentTrip();
        }
        return instance;
    }

    /**
     * Forgets the trip (and its driver) of the previous session.
     */
    public void clear() {
        // Each field is reset to the Java default for its type (null, 0 or false), so afterwards
        // the object reads like a freshly made one. countryCodes is the exception: it is not
        // assigned here, so a loaded country list survives.
        providerId = null;
        providerFirstName = null;
        providerLastName = null;
        providerCarModal = null;
        providerCarNumber = null;
        providerProfileImage = null;
        providerPhone = null;
        phoneCountryCode = null;
        rating = null;
        priceForWaitingTime = 0;
        totalWaitTime = 0;
        isTripCanceled = 0;
        isTripEnd = 0;
        isProviderAccepted = 0;
        isProviderStatus = 0;
        isProviderRated = 0;
        isPromoUsed = 0;
        total = 0;
        promoPayment = 0;
        referralPayment = 0;
        totalAfterSurgeFees = 0;
        tip = false;
        tripTypeAmount = 0;
        cancellationFee = 0;
        fixedRate = false;
        paymentMode = 0;
        tripType = 0;
        // Route ends are reset: addresses become null and coordinates 0.
        srcAddress = null;
        destAddress = null;
        srcLatitude = 0;
        srcLongitude = 0;
        destLatitude = 0;
        destLongitude = 0;
        unit = 0;
        currencyCode = null;
        tripNumber = null;
        driverCarImage = null;
        totalTime = 0;
        favouriteProvider = false;
        serverTime = null;
        cityTimeZone = null;
        askFroFixedRate = false;
        corporateDetail = null;
    }
}
