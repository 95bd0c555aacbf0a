/*
 * Holds a user's profile, token, referral data and counters as read-only values, along with a
 * nested CountryDetail. No field has a setter, so the object keeps whatever it was filled with,
 * and empty fields read as null, 0 or false.
 */
package com.dalbetec.transport.models.datamodels;

import java.util.List;

public class UserData {
    private String userId;
    private String phone;
    private String firstName;
    private String lastName;
    private String picture;
    private String countryPhoneCode;
    private String email;
    private String address;
    private String city;
    private String walletCurrencyCode;
    private String token;
    private String referralCode;
    private List<String> socialIds;
    private int isDocumentUploaded;
    private int isApproved;
    /**
     * There are two referral flags: this int and the boolean in CountryDetail. They are separate
     * fields, and setting one does not set the other.
     */
    private int isReferral;
    /**
     * Can be null, so check it before calling isReferral on the nested object.
     */
    private CountryDetail countryDetail;
    /**
     * Typed as Object, so a caller has to check its type and cast before using it; it is null when
     * absent.
     */
    private Object corporateDetail;
    /**
     * The three counters are strings, not numbers, so a value such as "12" has to be parsed before
     * any arithmetic, and it may be null.
     */
    private String total_booking;
    private String total_parcel;
    private String completed_request;

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public String getToken() {
        return token;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public List<String> getSocialIds() {
        return socialIds;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public CountryDetail getCountryDetail() {
        return countryDetail;
    }

    public Object getCorporateDetail() {
        return corporateDetail;
    }

    public String getTotal_booking() {
        return total_booking;
    }

    public String getTotal_parcel() {
        return total_parcel;
    }

    public String getCompleted_request() {
        return completed_request;
    }

    /**
     * A static nested class, so it can be created without a UserData instance; it carries only the
     * one boolean.
     */
    public static class CountryDetail {
        private boolean isReferral;

        public boolean isReferral() {
            return isReferral;
        }
    }
}
