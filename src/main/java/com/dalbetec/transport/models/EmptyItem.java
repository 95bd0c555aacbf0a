package com.dalbetec.transport.models;

import java.util.ArrayList;

import utils.SeatItem;

/**
 * The aisle in the seat grid: no seat.
 */
public class EmptyItem extends SeatItem {
    private final ArrayList seats;

    public EmptyItem(ArrayList seats) {
        this.seats = seats;
    }
}
