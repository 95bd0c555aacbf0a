package com.dalbetec.transport.models.datamodels;

/**
 * An area of a city with its parcel price, or a parcel the user sent (receiver, city, area, status).
 */
public class Parcel {
    private String area;
    private String price;
    private String receiverName;
    private String receiverCity;
    private String receiverArea;
    private String status;

    public String getArea() {
        return area;
    }

    public String getPrice() {
        return price;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public String getReceiverArea() {
        return receiverArea;
    }

    public String getStatus() {
        return status;
    }
}
