/*
 * Holds the pricing figures of one vehicle type in a city, read through getters only. The class
 * does no arithmetic, so how the base price, per-distance rate and per-time rates combine into a
 * fare is left to its callers. Nothing here writes the fields, so an unfilled object reports 0 for
 * every price and null for the id and name.
 */
package com.dalbetec.transport.models.datamodels;

public class CityType {
    private String id;
    private String typeName;
    private double basePrice;
    private double basePriceDistance;
    private double basePriceTime;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    private double pricePerUnitDistance;
    private double tax;
    private double userTax;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getBasePriceTime() {
        return basePriceTime;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getTax() {
        return tax;
    }

    public double getUserTax() {
        return userTax;
    }
}
