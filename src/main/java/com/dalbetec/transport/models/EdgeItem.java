package com.dalbetec.transport.models;

import utils.SeatItem;

/**
 * A seat by the window in the seat grid.
 */
public class EdgeItem extends SeatItem {
    private final String seatNo;

    public EdgeItem(String seatNo) {
        this.seatNo = seatNo;
    }
}
