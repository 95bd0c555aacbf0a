package utils;

/**
 * One cell of the seat grid of SeatsActivity: a seat by the window (EdgeItem), a seat by the
 * aisle (CenterItem) or the aisle itself (EmptyItem).
 */
public abstract class SeatItem {
}
