/*
 * Holds one route offer as read-only strings. Times, date, seat count and both prices are text, so
 * comparing, sorting or adding them means the caller parses first. Nothing here writes the fields,
 * so an unfilled value is null.
 */
package com.dalbetec.transport.models.datamodels;

public class Routes {
    private String id;
    private String departure;
    private String arrival;
    private String routeDate;
    private String departureTime;
    private String arrivalTime;
    private String busName;
    private String busSeats;
    private String price;
    private String transitPrice;

    public String getId() {
        return id;
    }

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public String getRouteDate() {
        return routeDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getBusName() {
        return busName;
    }

    public String getBusSeats() {
        return busSeats;
    }

    public String getPrice() {
        return price;
    }

    public String getTransitPrice() {
        return transitPrice;
    }
}
