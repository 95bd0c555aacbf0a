package com.dalbetec.transport.models;

import utils.SeatItem;

/**
 * A seat by the aisle in the seat grid.
 */
public class CenterItem extends SeatItem {
    private final String seatNo;

    public CenterItem(String seatNo) {
        this.seatNo = seatNo;
    }
}
