package com.dalbetec.transport.models.datamodels;

/**
 * The seats of a bus (SeatsActivity declares a list of them; the booked seats come as numbers).
 */
public class Seats {
}
