/*
 * Holds, in one app-wide object, the point the taxi request picks up from and goes to, plus saved
 * home and work places. getInstance makes the object on its first call and then returns that same
 * object, so every setter call is seen by every reader. Pickup and destination keep their point as
 * a LatLng, while home and work keep separate latitude and longitude doubles. Each of the three
 * clear methods resets destination, home or work without touching the others.
 */
package com.dalbetec.transport.models.singleton;

import com.google.android.gms.maps.model.LatLng;

/**
 * The addresses of the taxi request: pickup, destination and the saved home and work.
 */
public class AddressUtils {
    private String pickupAddress;
    /**
     * Shortened form of the pickup address; it is set apart from pickupAddress, so nothing here
     * keeps the two in step.
     */
    private String trimedPickupAddress;
    private LatLng pickupLatLng;
    private String destinationAddress;
    private String trimedDestinationAddress;
    private LatLng destinationLatLng;
    private String homeAddress;
    private String trimmedHomeAddress;
    /**
     * Home point as two doubles rather than a LatLng; both read 0 before any setter call and after
     * clearHomeAddress.
     */
    private double homeLatitude;
    private double homeLongitude;
    private String workAddress;
    private String trimmedWorkAddress;
    /**
     * Work point, stored like home: 0 before being set and 0 again after clearWorkAddress.
     */
    private double workLatitude;
    private double workLongitude;

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getTrimedPickupAddress() {
        return trimedPickupAddress;
    }

    public void setTrimedPickupAddress(String trimedPickupAddress) {
        this.trimedPickupAddress = trimedPickupAddress;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTrimedDestinationAddress() {
        return trimedDestinationAddress;
    }

    public void setTrimedDestinationAddress(String trimedDestinationAddress) {
        this.trimedDestinationAddress = trimedDestinationAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getTrimmedHomeAddress() {
        return trimmedHomeAddress;
    }

    public void setTrimmedHomeAddress(String trimmedHomeAddress) {
        this.trimmedHomeAddress = trimmedHomeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getTrimmedWorkAddress() {
        return trimmedWorkAddress;
    }

    public void setTrimmedWorkAddress(String trimmedWorkAddress) {
        this.trimmedWorkAddress = trimmedWorkAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(double workLatitude) {
        this.workLatitude = workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(double workLongitude) {
        this.workLongitude = workLongitude;
    }

    /**
     * The one shared object; it stays null until getInstance first runs.
     */
    private static AddressUtils instance;

    private AddressUtils() {
    }

    /**
     * Creates the object on the first call and returns it on every later call, so all callers read
     * and write the same fields.
     */
    public static AddressUtils getInstance() {
        if (instance == null) {
            instance = new AddressUtils();
        }
        return instance;
    }

    /**
     * Drops the destination's text, trimmed text and point; pickup, home and work keep their
     * values.
     */
    public void clearDestination() {
        destinationAddress = null;
        trimedDestinationAddress = null;
        destinationLatLng = null;
    }

    /**
     * Puts home back in its unset state, matching a freshly made object: both texts null and both
     * coordinates 0.
     */
    public void clearHomeAddress() {
        homeAddress = null;
        trimmedHomeAddress = null;
        homeLatitude = 0;
        homeLongitude = 0;
    }

    /**
     * Puts work back in its unset state, the same way clearHomeAddress does for home.
     */
    public void clearWorkAddress() {
        workAddress = null;
        trimmedWorkAddress = null;
        workLatitude = 0;
        workLongitude = 0;
    }
}
