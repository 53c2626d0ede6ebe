package com.lorvelix.callback;

/**
 * A tap on a seat: the seat's data and its index in the seat list.
 */
public interface SeatClickListener<T> {

    void onSeatClick(T data, int position);
}
