/*
 * Wraps a booking reply: a success flag and the booking it carries. The booking is null when not
 * filled, so check isSuccess and check getBooking for null before reading its fields.
 */
package com.dalbetec.transport.models.responsemodels;

public class BookingResponse {
    private boolean success;
    private Booking booking;

    public boolean isSuccess() {
        return success;
    }

    public Booking getBooking() {
        return booking;
    }

    /**
     * A bus booking as the backend stored it.
     */
    public static class Booking {
        /**
         * Every booking value is a String, including seats and totalAmount. A total such as
         * "25.50" has to be parsed before any calculation, and its currency comes separately from
         * currencyType.
         */
        private String id;
        private String departure;
        private String arrival;
        private String departureTime;
        private String arrivalTime;
        private String departureDate;
        private String seats;
        /**
         * bus_name keeps the underscore in both the field and its getter, unlike the other fields
         * of this class.
         */
        private String bus_name;
        private String totalAmount;
        private String currencyType;

        public String getId() {
            return id;
        }

        public String getDeparture() {
            return departure;
        }

        public String getArrival() {
            return arrival;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public String getArrivalTime() {
            return arrivalTime;
        }

        public String getDepartureDate() {
            return departureDate;
        }

        public String getSeats() {
            return seats;
        }

        public String getBus_name() {
            return bus_name;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getCurrencyType() {
            return currencyType;
        }
    }
}
