/*
 * Holds a driver's profile, vehicle, contact, rating and location data as read-only values. No
 * field has a setter, so an unfilled object returns null, 0 or 0.0.
 */
package com.dalbetec.transport.models.datamodels;

import java.util.List;

public class Provider {
    private String id;
    private String firstName;
    private String lastName;
    private String carModel;
    private String carNumber;
    private String picture;
    private String phone;
    private String countryPhoneCode;
    private double rate;
    /**
     * A list of doubles rather than a fixed pair. This class does not fix the order of the two
     * coordinates, and the list may be null or hold fewer than two entries, so check it before
     * reading by index.
     */
    private List<Double> providerLocation;
    private int completedRequest;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getPicture() {
        return picture;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public double getRate() {
        return rate;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    /**
     * completedRequest is an int here, whereas UserData keeps its completed_request as a String.
     */
    public int getCompletedRequest() {
        return completedRequest;
    }
}
